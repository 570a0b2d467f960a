/*
 * Extends LSO's block temperature scan to sub-levels whose blocks lie near the scanned position.
 * Once LSO has run its block-and-fluid routine for the world position, the injected method builds
 * a box around that position and asks Sable for every intersecting sub-level. For each sub-level,
 * it maps the position into the sub-level's plot coordinates. It then runs the same routine again
 * at that plot position.
 */
package dev.patch.hwarchivepatch.mixin.lso;

import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import sfiomn.legendarysurvivaloverhaul.common.temperature.BlockModifier;

/**
 * Adds the blocks and fluids of nearby sub-levels to LSO's block temperature influence.
 */
@Mixin(value = BlockModifier.class, remap = false)
public abstract class BlockModifierMixin {

    /**
     * Maximum distance, in blocks, that LSO lets a block influence temperature; the search box
     * below is sized from it.
     */
    @Shadow
    public abstract int tempInfluenceMaximumDist();

    /**
     * Calls reach BlockModifier's own routine; this empty body never runs.
     */
    @Shadow
    private void doBlocksAndFluidsRoutine(Level level, BlockPos pos) {}

    /**
     * Injected after the call returns, so the world-position scan is always done before any
     * sub-level scans.
     */
    @Inject(method = "getWorldInfluence",
            at = @At(value = "INVOKE", shift = At.Shift.AFTER,
                target = "Lsfiomn/legendarysurvivaloverhaul/common/temperature/BlockModifier;" +
                    "doBlocksAndFluidsRoutine(Lnet/minecraft/world/level/Level;" +
                    "Lnet/minecraft/core/BlockPos;)V"))
    private void hwarchivepatch$addSubLevelBlocks(final Player player,
        final Level level, final BlockPos pos, CallbackInfoReturnable<Float> cir) {

        // Plot positions are in the same level, so skipping positions already in the plot grid
        // keeps sub-level blocks from being scanned a second time.
        final SableCompanion sable = SableCompanion.INSTANCE;

        // Positions inside the plot grid are already on a sub-level
        if (sable.isInPlotGrid(level, pos)) return;

        // Search range is the influence distance padded by two blocks
        final double influenceDist = this.tempInfluenceMaximumDist() + 2.0;

        // The box covers the block and the one above it, padded on every side. For example, with a
        // maximum distance of 5 (padded to 7) and a position of (10, 64, 10), x and z span 3 to 18
        // and y spans 57 to 73.
        final BoundingBox3d bounds = new BoundingBox3d(
            pos.getX() - influenceDist,
            pos.getY() - influenceDist,
            pos.getZ() - influenceDist,
            pos.getX() + 1 + influenceDist,
            pos.getY() + 2 + influenceDist,
            pos.getZ() + 1 + influenceDist);
        // Using the block centre means the inverse-transformed point lands mid-block, so
        // BlockPos.containing picks the matching plot block even when the sub-level is rotated.
        final Vec3 posVec = Vec3.atCenterOf(pos);

        for (SubLevelAccess subLevel : sable.getAllIntersecting(level, bounds)) {
            // {@code plotPos} is the position in the sub-level's plot coordinates.
            final BlockPos plotPos = BlockPos.containing(
                subLevel.logicalPose().transformPositionInverse(posVec));
            // Runs with the host level, since plot blocks are stored there.
            this.doBlocksAndFluidsRoutine(level, plotPos);
        }
    }
}
