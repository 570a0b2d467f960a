/*
 * Makes LSO treat a position covered by a sub-level as sheltered: undercover checks may flip to
 * true, and precipitation checks may flip to false. Both hooks run on return and only override
 * LSO's answer in one direction.
 */
package dev.patch.hwarchivepatch.mixin.lso;

import dev.patch.hwarchivepatch.sable.SubLevelCover;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import sfiomn.legendarysurvivaloverhaul.util.WorldUtil;

/**
 * Adds "being on a sub-level" as a cover from precipitation/rain
 * to LSO mechanisms exposed via {@link WorldUtil}
 */
@Mixin(value = WorldUtil.class, remap = false)
public abstract class WorldUtilMixin {

    @Inject(method = "isPlayerOrPosUndercover",
        at = @At("RETURN"), cancellable = true)
    private static void hwarchivepatch$undercoverBySubLevel(final Level level,
        final Player player, final BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // A true result from LSO is kept as is, and SubLevelCover is only asked when LSO found no
        // cover.
        if (!cir.getReturnValueZ() && SubLevelCover.blocksRain(level, pos))
            cir.setReturnValue(true);
    }

    @Inject(method = "isRainingOrSnowingAt",
        at = @At("RETURN"), cancellable = true)
    private static void hwarchivepatch$noPrecipitationUnderSubLevel(
        final Level level, final BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // Only a "raining" answer can be overturned; a dry result is never changed.
        if (cir.getReturnValueZ() && SubLevelCover.blocksRain(level, pos))
            cir.setReturnValue(false);
    }
}
