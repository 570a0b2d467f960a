/*
 * While Immersive Portals renders a portal view, replaces the position Camera.setup computed with
 * the camera position of the innermost world render info, and keeps the block position in step
 * with it.
 */
package dev.patch.hwarchivepatch.mixin.immptl.client;

import net.minecraft.client.Camera;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;

@Mixin(value = Camera.class, priority = 2000)
public abstract class SableCameraPortalMixin {
    @Shadow
    private Vec3 position;
    @Shadow
    @Final
    private BlockPos.MutableBlockPos blockPosition;

    @Inject(method = "setup", at = @At("RETURN"))
    private void hwarchivepatch$keepPortalCameraPosition(final CallbackInfo ci) {
        // Both flags must be set; otherwise normal rendering keeps the setup result.
        if (!PortalRendering.isRendering() || !WorldRenderInfo.isRendering()) {
            return;
        }

        Vec3 mapped = WorldRenderInfo.getTopRenderInfo().cameraPos;
        // A null or already equal position needs no write.
        if (mapped == null || mapped.equals(this.position)) {
            return;
        }
        this.position = mapped;
        // blockPosition is final, so it is updated in place; set with doubles floors each
        // coordinate.
        this.blockPosition.set(mapped.x, mapped.y, mapped.z);
    }
}
