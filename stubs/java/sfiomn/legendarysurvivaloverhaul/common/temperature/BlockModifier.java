// Stand-in for LSO's block temperature modifier: the world influence at a position is the summed temperature
// of the blocks (with a temperature) within the influence distance.
package sfiomn.legendarysurvivaloverhaul.common.temperature;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModifier {
    public static final Map<BlockState, Float> BLOCK_TEMPERATURES = new HashMap<>();

    private float influence;

    public int tempInfluenceMaximumDist() {
        return 3;
    }

    public float getWorldInfluence(Player player, Level level, BlockPos pos) {
        influence = 0;
        doBlocksAndFluidsRoutine(level, pos);
        return influence;
    }

    private void doBlocksAndFluidsRoutine(Level level, BlockPos pos) {
        int dist = tempInfluenceMaximumDist();
        for (int x = -dist; x <= dist; x++) {
            for (int y = -dist; y <= dist; y++) {
                for (int z = -dist; z <= dist; z++) {
                    influence += BLOCK_TEMPERATURES.getOrDefault(level.getBlockState(pos.offset(x, y, z)), 0f);
                }
            }
        }
    }
}
