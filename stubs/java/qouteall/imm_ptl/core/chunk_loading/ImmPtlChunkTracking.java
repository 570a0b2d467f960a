// Stand-in for Immersive Portals' chunk tracking: a player watches the chunks within view distance of itself in
// its own dimension, and of the far end of each portal within 128 blocks of it.
package qouteall.imm_ptl.core.chunk_loading;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.IPMcHelper;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.q_misc_util.MiscHelper;

public final class ImmPtlChunkTracking {
    private static final int VIEW_DISTANCE = 8;

    private ImmPtlChunkTracking() {
    }

    public static boolean isPlayerWatchingChunk(ServerPlayer player, ResourceKey<Level> dimension, int x, int z) {
        return isPlayerWatchingChunkWithinRadius(player, dimension, x, z, VIEW_DISTANCE * 16);
    }

    /** Watched from a point (the player, or a portal's far end) at most that many blocks (in chunks) away. */
    public static boolean isPlayerWatchingChunkWithinRadius(ServerPlayer player, ResourceKey<Level> dimension, int x, int z, int radiusBlocks) {
        int radius = Math.min(VIEW_DISTANCE, radiusBlocks >> 4);
        if (player.level().dimension() == dimension && near(player.position(), x, z, radius)) {
            return true;
        }
        for (Portal portal : IPMcHelper.getNearbyPortalList(player.level(), player.position(), 128, p -> p.getDestDim() == dimension)) {
            if (near(portal.getDestPos(), x, z, radius)) {
                return true;
            }
        }
        return false;
    }

    public static List<ServerPlayer> getPlayersViewingChunk(ResourceKey<Level> dimension, int x, int z, boolean boundaryOnly) {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : MiscHelper.getServer().getPlayerList().getPlayers()) {
            if (isPlayerWatchingChunk(player, dimension, x, z)) {
                players.add(player);
            }
        }
        return players;
    }

    private static boolean near(Vec3 pos, int x, int z, int radius) {
        return Math.max(Math.abs(SectionPos.blockToSectionCoord(pos.x) - x), Math.abs(SectionPos.blockToSectionCoord(pos.z) - z)) <= radius;
    }
}
