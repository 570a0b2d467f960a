/*
 * Forwards each Sable block move to SablePortalAnchor, passing the level, transform and block list
 * unchanged.
 */
package dev.patch.hwarchivepatch.mixin.sable;

import dev.patch.hwarchivepatch.sable.SablePortalAnchor;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Listens to Sable's block move operation and lets portal anchors
 * sync their data before the blocks are moved.
 */
@Mixin(value = SubLevelAssemblyHelper.class, remap = false)
public abstract class SubLevelAssemblyHelperMixin {

    /**
     * Runs at HEAD, so the anchors see the blocks at their original positions, before any are
     * moved.
     */
    @Inject(method = "moveBlocks", at = @At("HEAD"))
    private static void hwarchivepatch$movePortalShapes(final ServerLevel level,
        final SubLevelAssemblyHelper.AssemblyTransform transform,
        final Iterable<BlockPos> blocks, CallbackInfo ci) {
        SablePortalAnchor.beforeMoveBlocks(level, transform, blocks);
    }
}
