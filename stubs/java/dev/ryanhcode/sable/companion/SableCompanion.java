// Stand-in for Sable's companion API: plot grid membership, the sub-level containing a position, sub-levels
// intersecting a box, and projection of plot positions into the world.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SableCompanion {
    public static final SableCompanion INSTANCE = new SableCompanion();

    public boolean isInPlotGrid(Level level, BlockPos pos) {
        return LevelPlot.isInGrid(pos.getX() >> 4);
    }

    public boolean isInPlotGrid(Level level, Vec3 pos) {
        return isInPlotGrid(level, BlockPos.containing(pos));
    }

    public SubLevelAccess getContaining(Level level, BlockPos pos) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        LevelPlot plot = container == null ? null : container.getPlot(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4));
        return plot == null ? null : plot.getSubLevel();
    }

    public SubLevelAccess getContaining(Entity entity) {
        return getContaining(entity.level(), entity.blockPosition());
    }

    public Iterable<SubLevelAccess> getAllIntersecting(Level level, BoundingBox3d box) {
        List<SubLevelAccess> found = new ArrayList<>();
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        for (SubLevel subLevel : container == null ? List.<SubLevel>of() : container.getAllSubLevels()) {
            if (!subLevel.isRemoved() && subLevel.boundingBox().intersects(box)) {
                found.add(subLevel);
            }
        }
        return found;
    }

    public Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        SubLevelAccess subLevel = isInPlotGrid(level, pos) ? getContaining(level, BlockPos.containing(pos)) : null;
        return subLevel == null ? pos : subLevel.logicalPose().transformPosition(pos);
    }
}
