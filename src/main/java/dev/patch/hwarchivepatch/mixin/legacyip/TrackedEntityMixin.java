package dev.patch.hwarchivepatch.mixin.legacyip;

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
 * IP says it watches the entity's chunk, taken at its position projected out of a sub-level.
 */
@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public abstract class TrackedEntityMixin {
    @Shadow
    public Entity entity;

    @ModifyVariable(method = "updatePlayer", at = @At("STORE"), ordinal = 0)
    private boolean hwarchivepatch$watchedThroughPortals(boolean sees, ServerPlayer player) {
        ChunkPos chunk = LegacySableHooks.getEntityTrackingChunk(entity.level(), entity.position());
        return ImmPtlChunkTracking.isPlayerWatchingChunk(player, entity.level().dimension(), chunk.x, chunk.z);
    }
}
