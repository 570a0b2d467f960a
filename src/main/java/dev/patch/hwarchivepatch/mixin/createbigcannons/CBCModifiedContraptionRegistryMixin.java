/*
 * Adds null guards to two static queries of Create Big Cannons' CBCModifiedContraptionRegistry; a
 * null contraption yields false at the method head, and non-null contraptions reach the original
 * logic.
 */
package dev.patch.hwarchivepatch.mixin.createbigcannons;

import com.simibubi.create.content.contraptions.Contraption;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import rbasamoyai.createbigcannons.cannon_loading.CBCModifiedContraptionRegistry;

@Mixin(value = CBCModifiedContraptionRegistry.class, remap = false)
public abstract class CBCModifiedContraptionRegistryMixin {

    // A missing (null) contraption is treated as neither fragile nor able to load a big cannon.

    @Inject(method = "isFragileContraption", at = @At("HEAD"), cancellable = true)
    private static void hwarchivepatch$nullIsNotFragile(Contraption contraption,
        CallbackInfoReturnable<Boolean> cir
    ) {
        // Setting the return value cancels the call, so the original body never sees the null.
        if (contraption == null) {
            cir.setReturnValue(false);
        }
    }

    /**
     * The same guard for canLoadBigCannon keeps both queries consistent on null input.
     */
    @Inject(method = "canLoadBigCannon", at = @At("HEAD"), cancellable = true)
    private static void hwarchivepatch$nullCannotLoad(Contraption contraption,
        CallbackInfoReturnable<Boolean> cir
    ) {
        if (contraption == null) {
            cir.setReturnValue(false);
        }
    }
}
