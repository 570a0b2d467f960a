/*
 * Injects at the head of Sable's PhysicsChunkTicketManager.isChunkLoadedEnough. It returns true
 * when the chunk is loaded right now and Immersive Portals reports a viewer; otherwise the
 * original test decides.
 */
package dev.patch.hwarchivepatch.mixin.immptl;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.chunk_loading.ImmPtlChunkTracking;

/**
 * A chunk that is loaded and watched by any player through Immersive Portals counts as
 * loaded enough for Sable's physics chunk tickets.
 */
@Mixin(
    targets = "dev.ryanhcode.sable.sublevel.system.ticket.PhysicsChunkTicketManager",
    remap = false, priority = 900
)
public abstract class PhysicsChunkPortalWatchMixin {
    
    @Inject(method = "isChunkLoadedEnough", at = @At("HEAD"), cancellable = true)
    private static void hwarchivepatch$keepPortalWatchedChunks(
        ServerLevel level, int x, int z, CallbackInfoReturnable<Boolean> cir
    ) {
        // getChunkNow gives null for chunks that are not loaded at once, and those fall through to
        // Sable's own test.
        if (level.getChunkSource().getChunkNow(x, z) == null) {
            return;
        }
        // Passing false asks for all viewers; for plot chunks this call is answered by
        // ImmPtlChunkTrackingMixin with the sub-level's tracking players.
        if (!ImmPtlChunkTracking.getPlayersViewingChunk(
            level.dimension(), x, z, false
        ).isEmpty()) {
            cir.setReturnValue(true);
        }
    }
}
