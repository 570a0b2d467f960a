// Stand-in for Immersive Portals' per-frame render state.
package qouteall.imm_ptl.core.render.context_management;

import net.minecraft.client.Minecraft;

public final class RenderStates {
    public static long renderStartNanoTime;

    private RenderStates() {
    }

    public static float getPartialTick() {
        return Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
    }
}
