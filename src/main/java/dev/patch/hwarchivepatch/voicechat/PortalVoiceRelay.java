/*
 * After each server tick, rebuilds a map from each speaker's UUID to the players who should hear
 * that speaker through a nearby portal, together with the relayed voice position and its distance.
 * Ranges come from the Simple Voice Chat server config. The finished map replaces the previous one
 * in a volatile field, so targetsOf sees either the old map or the complete new one.
 */
package dev.patch.hwarchivepatch.voicechat;

import de.maxhenkel.voicechat.Voicechat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import qouteall.imm_ptl.core.IPMcHelper;
import qouteall.imm_ptl.core.portal.Portal;

/**
 * Each server tick, works out which players hear a speaker through a nearby portal, and from which
 * position the speaker's voice appears on the far side. Players who already hear the speaker directly
 * are left out.
 */
public final class PortalVoiceRelay {
    /**
     * position is where the voice appears on the far side of the portal; distance runs from there
     * to the listener's eyes.
     */
    public record Target(UUID listener, Vec3 position, double distance) {
    }

    /**
     * Replaced as a whole and never changed after publication; empty when there are no relays.
     */
    private static volatile Map<UUID, List<Target>> targets = Collections.emptyMap();

    private PortalVoiceRelay() {
    }

    public static List<Target> targetsOf(UUID speaker) {
        return targets.getOrDefault(speaker, Collections.emptyList());
    }

    public static void onServerTickPost(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (Voicechat.SERVER_CONFIG == null) return;

        double maxDistance = Voicechat.SERVER_CONFIG.voiceChatDistance.get();
        double directDistance = Voicechat.SERVER_CONFIG.broadcastRange.get();
        // A negative broadcast range becomes one block past the voice distance, otherwise it is
        // raised to at least that distance. Example: voice distance 48 with broadcast -1 gives 49;
        // broadcast 32 gives 48.
        if (directDistance < 0) directDistance = maxDistance + 1;
        else directDistance = Math.max(directDistance, maxDistance);

        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        // With fewer than two players nobody can relay; the field is only written when it still
        // holds entries.
        if (players.size() < 2) {
            if (!targets.isEmpty()) targets = Collections.emptyMap();
            return;
        }

        Map<UUID, List<Target>> next = new HashMap<>();
        for (ServerPlayer speaker : players) {
            List<Target> found = findTargets(speaker, maxDistance, directDistance);
            if (!found.isEmpty()) next.put(speaker.getUUID(), List.copyOf(found));
        }
        targets = next.isEmpty() ? Collections.emptyMap() : next;
    }

    private static List<Target> findTargets(
            ServerPlayer speaker, double maxDistance, double directDistance
    ) {
        Vec3 speakerPosition = speaker.getEyePosition();
        // Only visible portals whose front side faces the speaker and whose nearest point is
        // within voice distance can carry the voice.
        List<Portal> nearbyPortals = IPMcHelper.getNearbyPortalList(
                speaker.level(), speakerPosition, maxDistance,
                portal -> portal.isVisible() && portal.isInFrontOfPortal(speakerPosition) &&
                        portal.getDistanceToNearestPointInPortal(speakerPosition) <= maxDistance
        );
        if (nearbyPortals.isEmpty()) return Collections.emptyList();

        Map<UUID, Target> bestByListener = new HashMap<>();
        for (Portal portal : nearbyPortals) {
            if (!(portal.getDestWorld() instanceof ServerLevel destination)) continue;
            // The speaker's eye position mapped through the portal is where listeners on the far
            // side hear it from.
            Vec3 relayedOrigin = portal.transformPoint(speakerPosition);
            for (ServerPlayer candidate : destination.players()) {
                if (candidate == speaker || hearsDirectly(speaker, candidate, directDistance)) continue;
                Vec3 candidatePosition = candidate.getEyePosition();
                double distance = relayedOrigin.distanceTo(candidatePosition);
                if (distance > maxDistance) continue;
                // Mapped back to the portal's own side, a listener lying in front of the portal is
                // on the speaker's side rather than beyond the opening, so they are skipped.
                if (portal.isInFrontOfPortal(portal.inverseTransformPoint(candidatePosition))) continue;
                Target existing = bestByListener.get(candidate.getUUID());
                // When several portals reach the same listener, the closest relayed origin wins.
                if (existing == null || distance < existing.distance()) {
                    bestByListener.put(
                            candidate.getUUID(),
                            new Target(candidate.getUUID(), relayedOrigin, distance)
                    );
                }
            }
        }
        if (bestByListener.isEmpty()) return Collections.emptyList();
        return new ArrayList<>(bestByListener.values());
    }

    private static boolean hearsDirectly(
            ServerPlayer speaker, ServerPlayer candidate, double range
    ) {
        // Uses feet positions and counts only players in the same level.
        return candidate.level() == speaker.level() &&
                candidate.position().distanceToSqr(speaker.position()) <= range * range;
    }
}
