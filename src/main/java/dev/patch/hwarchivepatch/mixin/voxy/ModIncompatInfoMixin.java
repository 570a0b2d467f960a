/*
 * Makes the Immersive Portals incompatibility entry whose modId is "voxy" report false from
 * isModLoadedWithinVersion without running its check. Every other entry runs the original method.
 */
package dev.patch.hwarchivepatch.mixin.voxy;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.compat.IPModInfoChecking;

@Mixin(value = IPModInfoChecking.ModIncompatInfo.class, remap = false)
public abstract class ModIncompatInfoMixin {
    
    @Shadow
    @Final
    private String modId;
    
    /**
     * 让Voxy的不兼容判定永远为否
     */
    @Inject(
        method = "isModLoadedWithinVersion",
        at = @At("HEAD"), cancellable = true
    )
    private void hwarchivepatch$voxyHandled(CallbackInfoReturnable<Boolean> cir) {
        // The constant sits on the left, so a null modId simply compares unequal.
        if ("voxy".equals(this.modId)) {
            cir.setReturnValue(false);
        }
    }
}
