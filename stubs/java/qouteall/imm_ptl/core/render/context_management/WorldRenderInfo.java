// Stand-in for Immersive Portals' world render info stack: the world and camera position of each nested render.
package qouteall.imm_ptl.core.render.context_management;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public class WorldRenderInfo {
    private static final Deque<WorldRenderInfo> STACK = new ArrayDeque<>();

    public final ClientLevel world;
    public final Vec3 cameraPos;

    public WorldRenderInfo(ClientLevel world, Vec3 cameraPos) {
        this.world = world;
        this.cameraPos = cameraPos;
    }

    public static void pushRenderInfo(WorldRenderInfo info) {
        STACK.push(info);
    }

    public static void popRenderInfo() {
        STACK.pop();
    }

    public static boolean isRendering() {
        return !STACK.isEmpty();
    }

    public static WorldRenderInfo getTopRenderInfo() {
        return STACK.peek();
    }
}
