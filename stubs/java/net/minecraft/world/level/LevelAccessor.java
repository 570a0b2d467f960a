// Stand-in for Minecraft's level view; canSeeSky is BlockAndTintGetter's default: full sky light.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelAccessor {
    boolean isClientSide();

    int getBrightness(LightLayer layer, BlockPos pos);

    int getMaxLightLevel();

    default boolean canSeeSky(BlockPos pos) {
        return getBrightness(LightLayer.SKY, pos) >= getMaxLightLevel();
    }
}
