// Stand-in for Immersive Portals' client helper.
package qouteall.imm_ptl.core;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class CHelper {
    private CHelper() {
    }

    public static Vec3 getCurrentCameraPos() {
        return Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
    }
}
