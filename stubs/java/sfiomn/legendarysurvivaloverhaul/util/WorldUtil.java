// Stand-in for LSO's world helpers: a position is under cover when a motion-blocking block is above it, and it
// rains or snows there when the level rains and nothing is above it.
package sfiomn.legendarysurvivaloverhaul.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class WorldUtil {
    private WorldUtil() {
    }

    public static boolean isPlayerOrPosUndercover(Level level, Player player, BlockPos pos) {
        for (int y = pos.getY() + 1; y < Level.MAX_BUILD_HEIGHT; y++) {
            if (level.getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).blocksMotion()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRainingOrSnowingAt(Level level, BlockPos pos) {
        return level.isRaining() && !isPlayerOrPosUndercover(level, null, pos);
    }
}
