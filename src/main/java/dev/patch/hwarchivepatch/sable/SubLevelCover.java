package dev.patch.hwarchivepatch.sable;

import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Vector3d;

/**
 * Answers whether sub-levels above a main-world position cover it from the sky, the sun or rain.
 * Positions inside the plot grid are never considered covered.
 */
public final class SubLevelCover {
    /** Vertical sampling step, in blocks, of the column walk in {@link #isCovered}. */
    private static final double STEP = 0.5;

    private SubLevelCover() {
    }

    /** Whether a sub-level block above {@code pos} stops sky light. */
    public static boolean blocksSky(Level level, BlockPos pos) {
        return isCovered(level, pos, true);
    }

    /**
     * Wider than {@link #blocksSky}: additionally counts any sub-level collider hit by a ray cast
     * straight up from {@code pos}.
     */
    public static boolean blocksSun(Level level, BlockPos pos) {
        return blocksSky(level, pos) || rayHitsSubLevel(level, pos);
    }

    /**
     * Casts a collider ray from the bottom center of {@code pos} up to one block above the highest
     * sub-level intersecting its column, ignoring main-level blocks.
     */
    private static boolean rayHitsSubLevel(Level level, BlockPos pos) {
        // Plot-grid positions are never treated as covered.
        if (SableCompanion.INSTANCE.isInPlotGrid(level, pos)) {
            return false;
        }
        BoundingBox3d column = new BoundingBox3d(
                pos.getX(), pos.getY(), pos.getZ(),
                pos.getX() + 1, Double.POSITIVE_INFINITY, pos.getZ() + 1);
        double top = Double.NEGATIVE_INFINITY;
        for (SubLevelAccess subLevel : SableCompanion.INSTANCE.getAllIntersecting(level, column)) {
            // The +1 lets the ray end past the top face of the highest bounding box.
            top = Math.max(top, subLevel.boundingBox().maxY() + 1);
        }
        // With no sub-level above, no ray is cast.
        if (top == Double.NEGATIVE_INFINITY) {
            return false;
        }
        // Starts at pos's own bottom, so unlike isCovered a collider overlapping pos itself
        // counts.
        Vec3 start = Vec3.atBottomCenterOf(pos);
        ClipContext context = new ClipContext(start, new Vec3(start.x, top, start.z),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, CollisionContext.empty());
        // Only sub-level blocks count.
        ((ClipContextExtension) context).sable$setIgnoreMainLevel(true);
        return level.clip(context).getType() != HitResult.Type.MISS;
    }

    /** Whether a sub-level block above {@code pos} stops rain. */
    public static boolean blocksRain(Level level, BlockPos pos) {
        return isCovered(level, pos, false);
    }

    /**
     * Walks the column above {@code pos} through each intersecting sub-level at {@link #STEP},
     * mapping every sample into plot space with the inverse pose. For sky light a block covers when
     * it doesn't let sky light through; for rain when it blocks motion or holds a fluid. Unloaded
     * plot chunks are skipped.
     */
    private static boolean isCovered(Level level, BlockPos pos, boolean skyLight) {
        if (SableCompanion.INSTANCE.isInPlotGrid(level, pos)) {
            return false;
        }
        double x = pos.getX() + 0.5;
        double z = pos.getZ() + 0.5;
        // Sampling starts one block up, so the block at pos itself is never checked.
        double startY = pos.getY() + 1;
        BoundingBox3d column = new BoundingBox3d(
                pos.getX(), startY, pos.getZ(),
                pos.getX() + 1, Double.POSITIVE_INFINITY, pos.getZ() + 1);
        Vector3d local = new Vector3d();
        BlockPos.MutableBlockPos plotPos = new BlockPos.MutableBlockPos();
        for (SubLevelAccess subLevel : SableCompanion.INSTANCE.getAllIntersecting(level, column)) {
            Pose3dc pose = subLevel.logicalPose();
            // Each sub-level is walked only over the part of its world bounding box above startY.
            double fromY = Math.max(startY, subLevel.boundingBox().minY());
            double toY = subLevel.boundingBox().maxY();
            LevelChunk chunk = null;
            // Long.MIN_VALUE marks "no block yet". With a step of 0.5, each plot block is usually
            // hit twice, and the repeat is skipped.
            long lastBlock = Long.MIN_VALUE;
            for (double y = fromY; y <= toY; y += STEP) {
                pose.transformPositionInverse(local.set(x, y, z));
                // Setting from doubles floors each coordinate to the containing block.
                plotPos.set(local.x, local.y, local.z);
                long key = plotPos.asLong();
                if (key == lastBlock) {
                    continue;
                }
                lastBlock = key;
                int chunkX = SectionPos.blockToSectionCoord(plotPos.getX());
                int chunkZ = SectionPos.blockToSectionCoord(plotPos.getZ());
                // The chunk is cached while samples stay in the same chunk. getChunkNow returns
                // null for unloaded chunks and does not load them.
                if (chunk == null || chunk.getPos().x != chunkX || chunk.getPos().z != chunkZ) {
                    chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
                }
                if (chunk == null) {
                    continue;
                }
                BlockState state = chunk.getBlockState(plotPos);
                if (state.isAir()) {
                    continue;
                }
                // Sky light: the block does not pass sky light down. Rain: it blocks motion or
                // holds any fluid.
                if (skyLight ? !state.propagatesSkylightDown(level, plotPos)
                        : (state.blocksMotion() || !state.getFluidState().isEmpty())) {
                    return true;
                }
            }
        }
        return false;
    }
}
