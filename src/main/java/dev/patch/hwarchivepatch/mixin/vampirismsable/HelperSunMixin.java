/*
 * Wraps Vampirism's sun check so that a position which would see the sun is reported as shaded
 * when SubLevelCover.blocksSun says a sub-level covers it.
 */
package dev.patch.hwarchivepatch.mixin.vampirismsable;

import de.teamlapen.vampirism.util.Helper;

import dev.patch.hwarchivepatch.sable.SubLevelCover;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 防止处于子级位面下的吸血鬼被晒
 */
@Mixin(value = Helper.class, remap = false)
public abstract class HelperSunMixin {
    
    @Inject(method = "canBlockSeeSun", at = @At("RETURN"), cancellable = true)
    private static void hwarchivepatch$noSunUnderSubLevel(
        LevelAccessor world, BlockPos pos, CallbackInfoReturnable<Boolean> cir
    ) {
        // Only a true result is changed, so this can turn sun exposure off but never on. Accessors
        // that are not a Level keep the original result, because blocksSun needs a Level.
        if (cir.getReturnValueZ() && world instanceof Level level && SubLevelCover.blocksSun(level, pos)) {
            cir.setReturnValue(false);
        }
    }
    
}
