// Stand-in for Sable's sub-level tracking: each tick, tracking players that should no longer load a sub-level
// are dropped, and players of the level within range start tracking it with a full sync.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3dc;

public class SubLevelTrackingSystem {
    private static final double RANGE = 128;

    private final ServerLevel level;

    public SubLevelTrackingSystem(ServerLevel level) {
        this.level = level;
    }

    public boolean shouldLoad(Player player, Vector3dc pos) {
        return player.level() == level && player.position().distanceToSqr(pos.x(), player.position().y, pos.z()) < RANGE * RANGE;
    }

    public void tick(SubLevelContainer container) {
        for (SubLevel subLevel : container.getAllSubLevels()) {
            if (!(subLevel instanceof ServerSubLevel serverSubLevel)) {
                continue;
            }
            Vector3dc pos = subLevel.logicalPose().position();
            serverSubLevel.getTrackingPlayers().removeIf(id -> {
                ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
                return player == null || !shouldLoad(player, pos);
            });
            for (ServerPlayer player : level.players()) {
                if (!serverSubLevel.getTrackingPlayers().contains(player.getUUID()) && shouldLoad(player, pos)) {
                    serverSubLevel.getTrackingPlayers().add(player.getUUID());
                    sendFullSync(player, serverSubLevel, null);
                }
            }
        }
    }

    private void sendFullSync(ServerPlayer player, ServerSubLevel subLevel, CustomPacketPayload warp) {
        subLevel.fullSyncs.add(player);
    }
}
