// Stand-in for Sable's assembly helper: moves blocks by a transform that turns them by quarter turns about
// the Y axis around an origin and places them at a target.
package dev.ryanhcode.sable.api;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public final class SubLevelAssemblyHelper {
    private SubLevelAssemblyHelper() {
    }

    public static void moveBlocks(ServerLevel level, AssemblyTransform transform, Iterable<BlockPos> blocks) {
        Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        for (BlockPos pos : blocks) {
            states.put(pos.immutable(), level.getBlockState(pos));
        }
        states.keySet().forEach(pos -> level.setBlock(pos, BlockState.AIR, 3));
        states.forEach((pos, state) -> transform.getLevel().setBlock(transform.apply(pos), state, 3));
    }

    public static class AssemblyTransform {
        private final ServerLevel level;
        private final BlockPos origin;
        private final BlockPos target;
        private final int angle;

        public AssemblyTransform(ServerLevel level, BlockPos origin, BlockPos target, int angle) {
            this.level = level;
            this.origin = origin;
            this.target = target;
            this.angle = angle;
        }

        public ServerLevel getLevel() {
            return level;
        }

        /** Turns (dx, dz) to (dz, -dx) per quarter turn, as Vec3.yRot does for a quarter of pi. */
        public BlockPos apply(BlockPos pos) {
            int dx = pos.getX() - origin.getX();
            int dz = pos.getZ() - origin.getZ();
            for (int i = 0; i < (angle & 3); i++) {
                int x = dx;
                dx = dz;
                dz = -x;
            }
            return target.offset(dx, pos.getY() - origin.getY(), dz);
        }
    }
}
