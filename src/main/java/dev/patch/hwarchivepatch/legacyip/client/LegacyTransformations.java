/*
 * Keeps the local player's view direction continuous when passing through a rotating portal.
 * capturePlayerRotationContext records the camera rotation, with gravity and any running animation
 * delta folded in, plus the base gravity direction. managePlayerRotationAndChangeGravity takes
 * that context (the only shown producer of it) and undoes the portal rotation. It then switches
 * gravity through changePlayerGravity, turns the result back into raw pitch and yaw, and writes
 * them with setPlayerRawRotation. It finally starts a compensating animation so the visible camera
 * does not jump. All camera and animation state is read and written through
 * TransformationManagerAccessor.
 */
package dev.patch.hwarchivepatch.legacyip.client;

import dev.patch.hwarchivepatch.mixin.legacyip.client.TransformationManagerAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Direction;
import net.minecraft.util.Tuple;

import qouteall.imm_ptl.core.compat.GravityChangerInterface;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.RenderStates;
import qouteall.q_misc_util.Helper;
import qouteall.q_misc_util.my_util.DQuaternion;

/**
 * Client-side helpers that keep the player's camera rotation and gravity consistent
 * when teleporting through a rotating portal.
 */
public final class LegacyTransformations {

    private LegacyTransformations() {}
    
    /**
     * cameraRotation is the full on-screen rotation at capture time; baseGravityDirection is the
     * base gravity, not the effective gravity used to build the rotation.
     */
    public record PlayerRotationContext(
        DQuaternion cameraRotation, Direction baseGravityDirection
    ) {}
    
    /**
     * Reads the view angles at the render partial tick, so the rotation matches the frame being
     * drawn rather than the last tick.
     */
    public static PlayerRotationContext capturePlayerRotationContext() {
        LocalPlayer player = Minecraft.getInstance().player;
        Direction gravity = GravityChangerInterface.invoker.getGravityDirection(player);
        DQuaternion cameraRotation = TransformationManagerAccessor.hwarchivepatch$getCameraRotationWithGravity(
            gravity, player.getViewXRot(RenderStates.getPartialTick()),
            player.getViewYRot(RenderStates.getPartialTick())
        );
        // A running animation delta is appended so a mid-animation view is captured as seen; with
        // none, only the gravity-adjusted pitch and yaw remain.
        DQuaternion animation = TransformationManagerAccessor.hwarchivepatch$getCurrentAnimationDelta();
        if (animation != null) {
            cameraRotation = cameraRotation.hamiltonProduct(animation);
        }
        // The base gravity is stored because changePlayerGravity maps the base direction through
        // the portal, not the effective one read above.
        return new PlayerRotationContext(cameraRotation, GravityChangerInterface.invoker.getBaseGravityDirection(player));
    }
    
    public static void changePlayerGravity(
        Portal portal, Direction oldBaseGravityDir
    ) {
        LocalPlayer player = Minecraft.getInstance().player;
        // The new gravity is set only when the portal actually changes the direction, so a
        // same-direction teleport leaves gravity untouched.
        Direction newBaseGravityDir = portal.getTeleportedGravityDirection(oldBaseGravityDir);
        if (newBaseGravityDir != oldBaseGravityDir) {
            GravityChangerInterface.invoker.setClientPlayerGravityDirection(player, newBaseGravityDir);
        }
    }
    
    /**
     * Current, previous-tick and bob angles all get the same value, so interpolation between ticks
     * has nothing to blend and the view snaps. The camera is then refreshed.
     */
    public static void setPlayerRawRotation(LocalPlayer player, float pitch, float yaw) {
        player.setYRot(yaw);
        player.setXRot(pitch);
        player.yRotO = yaw;
        player.xRotO = pitch;
        player.yBob = yaw;
        player.xBob = pitch;
        player.yBobO = yaw;
        player.xBobO = pitch;
        TransformationManagerAccessor.hwarchivepatch$updateCamera(Minecraft.getInstance());
    }
    
    public static void managePlayerRotationAndChangeGravity(
        Portal portal, PlayerRotationContext context
    ) {
        // A portal without rotation leaves the player's rotation and gravity as they were.
        if (portal.getRotation() == null) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;

        // Multiplying by the conjugate of the portal rotation removes that rotation from the
        // captured camera, giving the rotation the player should see after teleporting.
        DQuaternion immediateFinalRot = context.cameraRotation().hamiltonProduct(portal.getRotation().getConjugated());
        changePlayerGravity(portal, context.baseGravityDirection());
        // Read after the gravity change, because changePlayerGravity may have replaced the
        // direction the camera must be built on.
        Direction immediateNewGravityDir = GravityChangerInterface.invoker.getGravityDirection(player);

        DQuaternion newGravityRot =
            DQuaternion.fromNullable(GravityChangerInterface.invoker.getExtraCameraRotation(immediateNewGravityDir));
        // Removing the new gravity's extra camera rotation leaves the raw rotation, from which
        // plain pitch and yaw can be extracted.
        DQuaternion newRawCameraRotation = immediateFinalRot.hamiltonProduct(newGravityRot.getConjugated());

        Tuple<Double, Double> pitchYaw = DQuaternion.getPitchYawFromRotation(newRawCameraRotation);
        // The boxed Double is unboxed before narrowing; B holds yaw and A holds pitch.
        float finalYaw = (float) ((double) pitchYaw.getB());
        float finalPitch = (float) ((double) pitchYaw.getA());

        // keep the pitch within [-90, 90] by reflecting it at the limits
        if (finalPitch > 90) {
            // Example: a pitch of 100 becomes 90 - 10 = 80, and a pitch of -95 becomes -90 + 5 =
            // -85.
            finalPitch = 90 - (finalPitch - 90);
        }
        else if (finalPitch < -90) {
            finalPitch = -90 + (-90 - finalPitch);
        }

        setPlayerRawRotation(player, finalPitch, finalYaw);

        // Rebuilt from the clamped pitch and yaw, so it is the rotation the camera will settle on,
        // which can differ from immediateFinalRot.
        DQuaternion newCameraRotationWithGravity = TransformationManagerAccessor.hwarchivepatch$getCameraRotationWithGravity(
            immediateNewGravityDir, finalPitch, finalYaw
        );

        // start a (opposite) animation immediately to cancel the animation generated due to
        // gravity change
        DQuaternion newAnimationDelta = newCameraRotationWithGravity.getConjugated().hamiltonProduct(immediateFinalRot);
        // The delta rotates the settled camera back to immediateFinalRot; below 0.1 degrees no
        // animation is started and the camera simply snaps.
        if (newAnimationDelta.getRotatingAngleDegrees() > 0.1) {
            // Start and end share the current render start time as base; the accessor's duration
            // in seconds is converted to nanoseconds for the end.
            long start = RenderStates.renderStartNanoTime;
            TransformationManagerAccessor.hwarchivepatch$setAnimationDeltaStart(newAnimationDelta);
            TransformationManagerAccessor.hwarchivepatch$setInterpolationStartTime(start);
            TransformationManagerAccessor.hwarchivepatch$setInterpolationEndTime(
                start + Helper.secondToNano(TransformationManagerAccessor.hwarchivepatch$getAnimationDurationSeconds())
            );
        }

        // refresh the camera with the new rotation
        TransformationManagerAccessor.hwarchivepatch$updateCamera(Minecraft.getInstance());
    }
}
