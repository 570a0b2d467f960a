// Stand-in for Sable's sub-level: a plot of blocks placed in the world by its pose. Its bounding box is
// the plot-space box of its blocks turned into the world by the pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class SubLevel implements SubLevelAccess {
    private final UUID id;
    private final Level level;
    private final LevelPlot plot;
    private Pose3d pose;
    private Pose3d lastPose;
    private boolean removed;
    private BlockPos min;
    private BlockPos max;

    protected SubLevel(UUID id, Level level, int plotIndex, Pose3d pose) {
        this.id = id;
        this.level = level;
        this.plot = new LevelPlot(plotIndex, this);
        this.pose = pose;
        this.lastPose = pose;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    public Level getLevel() {
        return level;
    }

    public LevelPlot getPlot() {
        return plot;
    }

    @Override
    public Pose3d logicalPose() {
        return pose;
    }

    /** The pose before the last move. */
    public Pose3d lastPose() {
        return lastPose;
    }

    public void setPose(Pose3d pose) {
        this.lastPose = this.pose;
        this.pose = pose;
    }

    /** Calls the action for every non-air block of the plot. */
    public void forEachBlock(BiConsumer<BlockPos, BlockState> action) {
        for (int x = min == null ? 0 : min.getX(); min != null && x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockState state = level.getBlockState(new BlockPos(x, y, z));
                    if (!state.isAir()) {
                        action.accept(new BlockPos(x, y, z), state);
                    }
                }
            }
        }
    }

    public boolean isRemoved() {
        return removed;
    }

    public void markRemoved() {
        removed = true;
    }

    /** Places a block in this sub-level's plot. */
    public void setBlock(BlockPos plotPos, BlockState state) {
        level.setBlock(plotPos, state, 3);
        min = min == null ? plotPos : new BlockPos(Math.min(min.getX(), plotPos.getX()), Math.min(min.getY(), plotPos.getY()), Math.min(min.getZ(), plotPos.getZ()));
        max = max == null ? plotPos : new BlockPos(Math.max(max.getX(), plotPos.getX()), Math.max(max.getY(), plotPos.getY()), Math.max(max.getZ(), plotPos.getZ()));
    }

    @Override
    public BoundingBox3d boundingBox() {
        if (min == null) {
            Vec3 at = pose.transformPosition(Vec3.atCenterOf(plot.getCenterBlock()));
            return new BoundingBox3d(at.x, at.y, at.z, at.x, at.y, at.z);
        }
        double[] lo = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] hi = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int corner = 0; corner < 8; corner++) {
            Vec3 world = pose.transformPosition(new Vec3((corner & 1) == 0 ? min.getX() : max.getX() + 1,
                    (corner & 2) == 0 ? min.getY() : max.getY() + 1, (corner & 4) == 0 ? min.getZ() : max.getZ() + 1));
            double[] xyz = {world.x, world.y, world.z};
            for (int i = 0; i < 3; i++) {
                lo[i] = Math.min(lo[i], xyz[i]);
                hi[i] = Math.max(hi[i], xyz[i]);
            }
        }
        return new BoundingBox3d(lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]);
    }
}
