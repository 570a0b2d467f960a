/*
 * Once a second, the post-tick handler visits each level that has a sub-level container. It
 * collects the origins of live breakable portals whose destination has a player within range, then
 * marks the sub-levels whose pose position lies within range of any of those origins. TICKETED
 * remembers, per level, which sub-level ids hold this class's force-load ticket, so each ticket is
 * added once and only tickets added here are removed. Calling registerTicketType creates the
 * ticket type before the first tick uses it.
 */
package dev.patch.hwarchivepatch.sable;

import dev.patch.hwarchivepatch.HwArchivePatch;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.SharedConstants;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3dc;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.nether_portal.BreakablePortalEntity;

/**
 * Keeps sub-levels force-loaded while they are near a breakable portal whose other end has a
 * player nearby. Checked once a second; tickets are removed when no longer wanted.
 */
public final class SablePortalKeepLoaded {
    /**
     * Shared by both distance checks (player to portal destination, sub-level position to portal
     * origin); compared squared, so 128 becomes 16384.
     */
    private static final double RANGE = 128.0;
    private static final SubLevelLoadingTicketType<Unit> TICKET = SubLevelLoadingTicketType.create(
            ResourceLocation.fromNamespaceAndPath(HwArchivePatch.MOD_ID, "portal_watched"), Unit.CODEC);
    /**
     * Keyed by level; an entry is created the first time a level is visited and is never dropped
     * here.
     */
    private static final Map<ServerLevel, Set<UUID>> TICKETED = new HashMap<>();

    private SablePortalKeepLoaded() {
    }

    public static void registerTicketType() {
        // touching the field runs the static initializer that creates the ticket type
        TICKET.getClass();
    }

    public static void onServerTickPost(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // At 20 ticks per second this runs on ticks 0, 20, 40 and so on.
        if (server.getTickCount() % SharedConstants.TICKS_PER_SECOND != 0) {
            return;
        }
        for (ServerLevel level : server.getAllLevels()) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) {
                continue;
            }
            List<Vec3> watchedPortals = new ArrayList<>();
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof BreakablePortalEntity portal && !portal.isRemoved()
                        && isOtherEndWatched(server, portal)) {
                    watchedPortals.add(portal.getOriginPos());
                }
            }
            Set<UUID> wanted = new HashSet<>();
            // When no portal is watched, wanted stays empty, so every ticket this class holds in
            // the level is removed below.
            if (!watchedPortals.isEmpty()) {
                for (ServerSubLevel subLevel : container.getAllSubLevels()) {
                    if (!subLevel.isRemoved() && isNear(subLevel.logicalPose().position(), watchedPortals)) {
                        wanted.add(subLevel.getUniqueId());
                    }
                }
            }
            Set<UUID> ticketed = TICKETED.computeIfAbsent(level, l -> new HashSet<>());
            for (UUID id : wanted) {
                // An id that no longer resolves to a ServerSubLevel gets no ticket and is not
                // recorded, so it is tried again the next second.
                if (!ticketed.contains(id) && container.getSubLevel(id) instanceof ServerSubLevel subLevel) {
                    container.addForceLoadTicket(subLevel, TICKET, Unit.INSTANCE);
                    ticketed.add(id);
                }
            }
            // Unwanted ids are forgotten even when the sub-level can no longer be found and no
            // removal call is made.
            ticketed.removeIf(id -> {
                if (wanted.contains(id)) {
                    return false;
                }
                if (container.getSubLevel(id) instanceof ServerSubLevel subLevel) {
                    container.removeForceLoadTicket(subLevel, TICKET, Unit.INSTANCE);
                }
                return true;
            });
        }
    }

    private static boolean isNear(Vector3dc position, List<Vec3> points) {
        for (Vec3 point : points) {
            // Measured to the sub-level's pose position, not its bounding box, so a large
            // sub-level whose position is over 128 blocks away is not kept, even if part of it
            // lies closer.
            if (point.distanceToSqr(position.x(), position.y(), position.z()) < RANGE * RANGE) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOtherEndWatched(MinecraftServer server, Portal portal) {
        // A destination dimension the server does not return counts as unwatched.
        ServerLevel destination = server.getLevel(portal.getDestDim());
        if (destination == null) {
            return false;
        }
        Vec3 otherEnd = portal.getDestPos();
        for (ServerPlayer player : destination.players()) {
            if (player.position().distanceToSqr(otherEnd) < RANGE * RANGE) {
                return true;
            }
        }
        return false;
    }
}
