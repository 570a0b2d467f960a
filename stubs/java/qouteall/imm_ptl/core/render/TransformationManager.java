// Stand-in for old Immersive Portals' camera transformation manager: the camera rotation for a pitch, yaw and
// gravity, and the animation that eases the camera from a rotation delta back to none.
package qouteall.imm_ptl.core.render;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.compat.GravityChangerInterface;
import qouteall.imm_ptl.core.render.context_management.RenderStates;
import qouteall.q_misc_util.my_util.DQuaternion;

public final class TransformationManager {
    private static DQuaternion animationDeltaStart;
    private static long interpolationStartTime;
    private static long interpolationEndTime;

    private TransformationManager() {
    }

    private static double getAnimationDurationSeconds() {
        return 1;
    }

    private static DQuaternion getCameraRotationWithGravity(Direction gravity, float pitch, float yaw) {
        return DQuaternion.rotationByDegrees(new Vec3(1, 0, 0), pitch)
                .hamiltonProduct(DQuaternion.rotationByDegrees(new Vec3(0, 1, 0), yaw))
                .hamiltonProduct(DQuaternion.fromNullable(GravityChangerInterface.invoker.getExtraCameraRotation(gravity)));
    }

    /** The remaining animation delta at this frame, or null when none runs. */
    private static DQuaternion getCurrentAnimationDelta() {
        long now = RenderStates.renderStartNanoTime;
        if (animationDeltaStart == null || now >= interpolationEndTime) {
            return null;
        }
        double progress = (double) (now - interpolationStartTime) / (interpolationEndTime - interpolationStartTime);
        return slerpToIdentity(animationDeltaStart, progress);
    }

    private static DQuaternion slerpToIdentity(DQuaternion delta, double progress) {
        double angle = Math.toRadians(delta.getRotatingAngleDegrees());
        double s = Math.sin(angle / 2);
        if (s < 1e-9) {
            return DQuaternion.identity;
        }
        Vec3 axis = new Vec3(delta.x / s, delta.y / s, delta.z / s).scale(delta.w < 0 ? -1 : 1);
        return DQuaternion.rotationByDegrees(axis, Math.toDegrees(angle) * (1 - progress));
    }

    /** Sets the client's camera up again from the player. */
    private static void updateCamera(Minecraft client) {
        client.gameRenderer.getMainCamera().setup(client.level, client.player, false, false, RenderStates.getPartialTick());
    }
}
