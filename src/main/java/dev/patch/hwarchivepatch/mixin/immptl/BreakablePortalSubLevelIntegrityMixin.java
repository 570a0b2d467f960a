/*
 * Adjusts two checks of Immersive Portals' BreakablePortalEntity for portals anchored inside a
 * Sable plot grid. checkPortalIntegrity is skipped while the containing sub-level or any chunk of
 * the frame or area is missing, so the check never runs on unloaded blocks. isPortalPaired is
 * decided early on the server from the reverse portal entity in the destination level, and for
 * sub-level portals it can re-point that reverse portal here. Cases not settled in these hooks
 * fall through to the original methods.
 */
package dev.patch.hwarchivepatch.mixin.immptl;

import dev.ryanhcode.sable.companion.SableCompanion;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.portal.nether_portal.BlockPortalShape;
import qouteall.imm_ptl.core.portal.nether_portal.BreakablePortalEntity;

@Mixin(value = BreakablePortalEntity.class, remap = false)
public abstract class BreakablePortalSubLevelIntegrityMixin {
    
    @Shadow
    public UUID reversePortalId;
    
    // For a portal whose anchor lies in a Sable plot, skip the integrity check until the
    // containing sub-level exists and every chunk of the frame and the area is loaded.
    @Inject(method = "checkPortalIntegrity", at = @At("HEAD"), cancellable = true)
    private void hwarchivepatch$waitForSubLevel(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not statically a
        // BreakablePortalEntity.
        BreakablePortalEntity self = (BreakablePortalEntity) (Object) this;
        BlockPortalShape shape = self.blockPortalShape;
        Level level = self.level();
        // Portals with no shape, or anchored outside the plot grid, keep the original integrity
        // check.
        if (shape == null || !SableCompanion.INSTANCE.isInPlotGrid(level, shape.anchor)) {
            return;
        }
        // The chunk scan runs only once a containing sub-level exists; either failure cancels this
        // tick's check.
        if (SableCompanion.INSTANCE.getContaining(level, shape.anchor) == null
            || !hwarchivepatch$loaded(level, shape)
        ) {
            ci.cancel();
        }
    }
    
    // On the server, a reverse portal that points back at this portal counts as paired.
    // For a portal on a sub-level, a reverse portal pointing elsewhere is re-pointed here,
    // and a missing reverse portal still counts as paired.
    @Inject(method = "isPortalPaired", at = @At("HEAD"), cancellable = true)
    private void hwarchivepatch$ownReversePortal(CallbackInfoReturnable<Boolean> cir) {
        BreakablePortalEntity self = (BreakablePortalEntity) (Object) this;
        // One-way portals, portals without a reverse id, and client-side calls all use the
        // original pairing logic.
        if (self.isOneWay() || reversePortalId == null || self.level().isClientSide()) {
            return;
        }
        // A destination that is not a ServerLevel cannot be searched by UUID here, so the original
        // method decides.
        if (!(self.getDestWorld() instanceof ServerLevel destination)) {
            return;
        }
        boolean onSubLevel = self.blockPortalShape != null
            && SableCompanion.INSTANCE.isInPlotGrid(self.level(), self.blockPortalShape.anchor);
        Entity reverse = destination.getEntity(reversePortalId);
        if (reverse instanceof BreakablePortalEntity reversePortal && !reversePortal.isRemoved()) {
            // A reverse portal leading to another dimension is left for the original logic to
            // judge.
            if (reversePortal.getDestDim() != self.level().dimension()) {
                return;
            }
            // The squared distance 1.0 means within one block; for example, an offset of (0.6,
            // 0.6, 0) gives 0.72 and counts as paired.
            if (reversePortal.getDestPos().distanceToSqr(self.getOriginPos()) <= 1.0) {
                cir.setReturnValue(true);
            }
            else if (onSubLevel) {
                // After re-pointing, a reload and sync are scheduled so clients receive the new
                // destination.
                reversePortal.setDestination(self.getOriginPos());
                reversePortal.reloadAndSyncToClientNextTick();
                cir.setReturnValue(true);
            }
            return;
        }
        // Reached when the reverse entity is missing, removed or not a breakable portal; only
        // sub-level portals are then forced to count as paired.
        if (onSubLevel) {
            cir.setReturnValue(true);
        }
    }
    
    /**
     * Every frame block except corners and every area block must be in a loaded chunk; the first
     * missing one returns false.
     */
    private static boolean hwarchivepatch$loaded(Level level, BlockPortalShape shape) {
        for (BlockPos pos : shape.frameAreaWithoutCorner) {
            if (!level.hasChunkAt(pos)) {
                return false;
            }
        }
        for (BlockPos pos : shape.area) {
            if (!level.hasChunkAt(pos)) {
                return false;
            }
        }
        return true;
    }
}
