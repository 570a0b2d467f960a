/*
 * Short-circuits ImmPtlChunkTracking.getPlayersViewingChunk for chunk coordinates inside a Sable
 * sub-level container's bounds, returning that container's tracking players and ignoring
 * boundaryOnly. Without a server, level or container, or outside the bounds, the original lookup
 * runs.
 */
package dev.patch.hwarchivepatch.mixin.immptl;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.chunk_loading.ImmPtlChunkTracking;
import qouteall.q_misc_util.MiscHelper;

// For chunks inside a Sable sub-level plot, report the players tracking that plot chunk
// instead of Immersive Portals' own watchers.

@Mixin(value = ImmPtlChunkTracking.class, remap = false)
public abstract class ImmPtlChunkTrackingMixin {
    
    @Inject(
        method = "getPlayersViewingChunk(Lnet/minecraft/resources/ResourceKey;IIZ)Ljava/util/List;",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void hwarchivepatch$sablePlotWatchers(
        ResourceKey<Level> dimension, int x, int z, boolean boundaryOnly,
        CallbackInfoReturnable<List<ServerPlayer>> cir
    ) {
        MinecraftServer server = MiscHelper.getServer();
        // With no running server, the dimension cannot be resolved, so the original method handles
        // the call.
        if (server == null) {
            return;
        }
        ServerLevel level = server.getLevel(dimension);
        if (level == null) {
            return;
        }
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        ChunkPos pos = new ChunkPos(x, z);
        // The null check comes first because the container is queried for bounds; chunks outside
        // the bounds keep Immersive Portals' own watcher list.
        if (container != null && container.inBounds(pos)) {
            cir.setReturnValue(container.getPlayersTracking(pos));
        }
    }
}
