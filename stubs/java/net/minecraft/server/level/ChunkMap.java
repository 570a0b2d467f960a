// Stand-in for Minecraft's chunk map: which chunks a player tracks (within view distance of the player's
// chunk), chunks handed to players when ready, and entity tracking.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public class ChunkMap {
    final ServerLevel level;
    public int viewDistance = 10;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    private void onChunkReadyToSend(LevelChunk chunk) {
        for (ServerPlayer player : level.players()) {
            if (isChunkTracked(player, chunk.getPos().x, chunk.getPos().z)) {
                markChunkPendingToSend(player, chunk);
            }
        }
    }

    private static void markChunkPendingToSend(ServerPlayer player, LevelChunk chunk) {
        player.chunksPendingToSend.add(chunk.getPos());
    }

    public boolean isChunkTracked(ServerPlayer player, int x, int z) {
        ChunkPos at = player.chunkPosition();
        return player.level() == level && Math.max(Math.abs(at.x - x), Math.abs(at.z - z)) <= viewDistance;
    }

    public class TrackedEntity {
        public Entity entity;
        private final int range;
        public final Set<ServerPlayer> seenBy = new HashSet<>();

        /**
         * updateInterval and trackDelta are ignored here; Minecraft builds its server entity with
         * them.
         */
        public TrackedEntity(Entity entity, int range, int updateInterval, boolean trackDelta) {
            this.entity = entity;
            this.range = range;
        }

        public void updatePlayer(ServerPlayer player) {
            if (player == entity) {
                return;
            }
            Vec3 delta = player.position().subtract(entity.position());
            double range = Math.min(this.range, viewDistance * 16);
            boolean sees = delta.x * delta.x + delta.z * delta.z <= range * range && entity.broadcastToPlayer(player)
                    && isChunkTracked(player, entity.chunkPosition().x, entity.chunkPosition().z);
            // Only seenBy changes here; Minecraft also starts or stops sending the entity to the
            // player.
            if (sees) {
                seenBy.add(player);
            } else {
                seenBy.remove(player);
            }
        }
    }
}
