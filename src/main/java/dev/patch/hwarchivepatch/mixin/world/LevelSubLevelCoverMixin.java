package dev.patch.hwarchivepatch.mixin.world;

import dev.patch.hwarchivepatch.sable.SubLevelCover;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Level-wide guard: positions covered by a Sable sub-level can't see the sky and get no rain.
 */
@Mixin(Level.class)
public abstract class LevelSubLevelCoverMixin implements LevelAccessor {

    /**
     * The sky is visible only at full sky light and when no sub-level covers the position.
     */
    @Override
    public boolean canSeeSky(final BlockPos pos) {
        final Level self = (Level) (Object) this;
        // The light check runs first, so the cover lookup only runs at full sky light.
        if (self.getBrightness(LightLayer.SKY, pos) < self.getMaxLightLevel()) {
            return false;
        }
        return !SubLevelCover.blocksSky(self, pos);
    }

    @Inject(method = "isRainingAt", at = @At("RETURN"), cancellable = true)
    private void hwarchivepatch$noRainUnderSubLevel(final BlockPos pos, final CallbackInfoReturnable<Boolean> cir) {
        // Only a true result is checked, so cover can turn rain off but never on, and the lookup
        // is skipped when vanilla already says no rain.
        if (cir.getReturnValueZ() && SubLevelCover.blocksRain((Level) (Object) this, pos)) {
            cir.setReturnValue(false);
        }
    }
}
