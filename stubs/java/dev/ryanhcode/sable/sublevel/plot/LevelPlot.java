// Stand-in for Sable's plot: the square of chunks in the plot grid (far along +X) where a sub-level's blocks
// live. Plots are numbered across all levels, and a sub-level keeps its plot when it migrates.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public class LevelPlot {
    public static final int GRID_ORIGIN = 1_250_000;
    public static final int SIZE = 8;

    private final int index;
    private final SubLevel subLevel;

    public LevelPlot(int index, SubLevel subLevel) {
        this.index = index;
        this.subLevel = subLevel;
    }

    public static boolean isInGrid(int chunkX) {
        return chunkX >= GRID_ORIGIN;
    }

    public int getIndex() {
        return index;
    }

    public SubLevel getSubLevel() {
        return subLevel;
    }

    public boolean contains(ChunkPos pos) {
        int minX = GRID_ORIGIN + index * SIZE;
        return pos.x >= minX && pos.x < minX + SIZE && pos.z >= 0 && pos.z < SIZE;
    }

    public BlockPos getCenterBlock() {
        return centerOf(index);
    }

    public static BlockPos centerOf(int index) {
        return new BlockPos((GRID_ORIGIN + index * SIZE) * 16 + SIZE * 8, 64, SIZE * 8);
    }
}
