// Stand-in for Sable's server sub-level container: allocation, force-load tickets and plot tracking players.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

public class ServerSubLevelContainer extends SubLevelContainer {
    ServerSubLevelContainer(ServerLevel level) {
        super(level);
    }

    @Override
    public ServerLevel getLevel() {
        return (ServerLevel) level;
    }

    @Override
    public ServerSubLevel allocate(UUID id, int plot, Pose3d pose) {
        ServerSubLevel subLevel = new ServerSubLevel(id, getLevel(), plot, pose);
        subLevels.put(subLevel.getUniqueId(), subLevel);
        return subLevel;
    }

    public <T> void addForceLoadTicket(ServerSubLevel subLevel, SubLevelLoadingTicketType<T> type, T value) {
        subLevel.getForceLoadTickets().add(List.of(type, value));
    }

    public <T> void removeForceLoadTicket(ServerSubLevel subLevel, SubLevelLoadingTicketType<T> type, T value) {
        subLevel.getForceLoadTickets().remove(List.of(type, value));
    }

    public List<ServerPlayer> getPlayersTracking(ChunkPos pos) {
        List<ServerPlayer> players = new ArrayList<>();
        LevelPlot plot = getPlot(pos);
        if (plot != null) {
            for (UUID id : ((ServerSubLevel) plot.getSubLevel()).getTrackingPlayers()) {
                ServerPlayer player = getLevel().getServer().getPlayerList().getPlayer(id);
                if (player != null) {
                    players.add(player);
                }
            }
        }
        return players;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerSubLevel> getAllSubLevels() {
        return (List<ServerSubLevel>) (List<?>) new ArrayList<>(subLevels.values());
    }
}
