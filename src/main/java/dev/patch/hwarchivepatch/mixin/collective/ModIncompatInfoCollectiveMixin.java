/*
 * Overrides Immersive Portals' incompatibility check for the collective entry. Unless
 * justplayerheads is also loaded, isModLoadedWithinVersion reports false for that entry; other
 * entries run the original check.
 */
package dev.patch.hwarchivepatch.mixin.collective;

import dev.patch.hwarchivepatch.ModPresence;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.compat.IPModInfoChecking;

@Mixin(value = IPModInfoChecking.ModIncompatInfo.class, remap = false)
public abstract class ModIncompatInfoCollectiveMixin {
    
    @Shadow
    @Final
    private String modId;
    
    private static final String JUST_PLAYER_HEADS = "justplayerheads";
    
    /**
     * Runs before the original body; modId is the shadowed final field of the entry being checked,
     * and any other id returns normally.
     */
    @Inject(method = "isModLoadedWithinVersion", at = @At("HEAD"), cancellable = true)
    private void hwarchivepatch$collectiveHandled(CallbackInfoReturnable<Boolean> cir) {
        if ("collective".equals(modId) && !ModPresence.isLoaded(JUST_PLAYER_HEADS)) {
            cir.setReturnValue(false);
        }
    }
}
