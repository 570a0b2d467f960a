/*
 * Gives LegacyTransformations Mixin access to private static members of TransformationManager.
 * Four invokers call its camera rotation, animation delta, camera update and animation duration
 * methods. Three accessors set the animation's starting delta and its interpolation start and end
 * times.
 */
package dev.patch.hwarchivepatch.mixin.legacyip.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

import qouteall.imm_ptl.core.render.TransformationManager;
import qouteall.q_misc_util.my_util.DQuaternion;

/**
 * Old Immersive Portals keeps these camera transformation members private; LegacyTransformations needs them.
 */
@Mixin(value = TransformationManager.class, remap = false)
public interface TransformationManagerAccessor {

    @Invoker("getCameraRotationWithGravity")
    static DQuaternion hwarchivepatch$getCameraRotationWithGravity(Direction gravity, float pitch, float yaw) {
        // Mixin swaps in a call to the target when it applies this interface, so this throw is
        // reached only if it was not applied.
        throw new AssertionError();
    }

    @Invoker("getCurrentAnimationDelta")
    static DQuaternion hwarchivepatch$getCurrentAnimationDelta() {
        throw new AssertionError();
    }

    @Invoker("updateCamera")
    static void hwarchivepatch$updateCamera(Minecraft client) {
        throw new AssertionError();
    }

    @Invoker("getAnimationDurationSeconds")
    static double hwarchivepatch$getAnimationDurationSeconds() {
        throw new AssertionError();
    }

    /**
     * Setters for static fields: each writes the named field directly, with no check on the value.
     */
    @Accessor("animationDeltaStart")
    static void hwarchivepatch$setAnimationDeltaStart(DQuaternion delta) {
        throw new AssertionError();
    }

    @Accessor("interpolationStartTime")
    static void hwarchivepatch$setInterpolationStartTime(long time) {
        throw new AssertionError();
    }

    @Accessor("interpolationEndTime")
    static void hwarchivepatch$setInterpolationEndTime(long time) {
        throw new AssertionError();
    }
}
