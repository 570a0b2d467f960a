// Stand-in for Sable's server sub-level: the players tracking it, its force-load tickets, and the full
// syncs sent (standing for the sync packets).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class ServerSubLevel extends SubLevel {
    private final Set<UUID> trackingPlayers = new HashSet<>();
    private final Set<Object> forceLoadTickets = new HashSet<>();
    public final List<ServerPlayer> fullSyncs = new ArrayList<>();

    public ServerSubLevel(UUID id, ServerLevel level, int plotIndex, Pose3d pose) {
        super(id, level, plotIndex, pose);
    }

    @Override
    public ServerLevel getLevel() {
        return (ServerLevel) super.getLevel();
    }

    public Collection<UUID> getTrackingPlayers() {
        return trackingPlayers;
    }

    public Set<Object> getForceLoadTickets() {
        return forceLoadTickets;
    }
}
