package dev.patch.hwarchivepatch.mixin.legacyip;

import com.llamalad7.mixinextras.sugar.Local;

import dev.patch.hwarchivepatch.legacyip.LegacySableHooks;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import qouteall.imm_ptl.core.chunk_loading.ImmPtlChunkTracking;

/**
 * Replaces old Immersive Portals' tracked-entity mixin (cancelled with Sable): a player tracks an entity when
 * IP says it watches the entity's chunk, taken at its position projected out of a sub-level, within the entity's
 * tracking range of where it watches from, and the entity is shown to that player.
 */
@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public abstract class TrackedEntityMixin {
    @Shadow
    public Entity entity;

    /**
     * Replaces the first boolean local stored in updatePlayer outright, so the visibility it held
     * is ignored; range is the first double local there.
     */
    @ModifyVariable(method = "updatePlayer", at = @At("STORE"), ordinal = 0)
    private boolean hwarchivepatch$watchedThroughPortals(boolean sees, ServerPlayer player, @Local(ordinal = 0) double range) {
        // The position is projected out of a sub-level first, so players watching the spot where
        // the entity appears in the world track it.
        ChunkPos chunk = LegacySableHooks.getEntityTrackingChunk(entity.level(), entity.position());
        // The range is truncated to an int for IP's radius, and broadcastToPlayer is asked only
        // once the chunk check passes.
        return ImmPtlChunkTracking.isPlayerWatchingChunkWithinRadius(player, entity.level().dimension(), chunk.x, chunk.z, (int) range)
            && entity.broadcastToPlayer(player);
    }
}
