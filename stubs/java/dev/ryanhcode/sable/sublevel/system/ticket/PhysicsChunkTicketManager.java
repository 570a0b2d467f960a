// Stand-in for Sable's physics chunk tickets: a chunk is loaded enough when loaded and tracked by a player.
package dev.ryanhcode.sable.sublevel.system.ticket;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class PhysicsChunkTicketManager {
    private PhysicsChunkTicketManager() {
    }

    public static boolean isChunkLoadedEnough(ServerLevel level, int x, int z) {
        if (level.getChunkSource().getChunkNow(x, z) == null) {
            return false;
        }
        for (ServerPlayer player : level.players()) {
            if (level.getChunkSource().chunkMap.isChunkTracked(player, x, z)) {
                return true;
            }
        }
        return false;
    }
}
