/*
 * init installs handle as LegacySableNetworking's client handler. handle finds the portal in the
 * player's level and moves the player into its destination level, at the eye position the portal
 * maps to. It then lets LegacyTransformations adjust the camera with a context read before the
 * move. Last, it sets the ridden sub-level to the server's pose in each client level that holds
 * it.
 */
package dev.patch.hwarchivepatch.legacyip.client;

import dev.patch.hwarchivepatch.legacyip.LegacySableNetworking;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.teleportation.ClientTeleportationManager;

/**
 * Takes the player through the portal the server already took its vehicle through: the camera rotation is
 * kept across the portal's rotation and gravity change, and the ridden sub-level is put at the server's pose.
 */
public final class LegacySableClientHandoff {
    private LegacySableClientHandoff() {
    }

    public static void init() {
        LegacySableNetworking.clientHandler = LegacySableClientHandoff::handle;
    }

    private static void handle(LegacySableNetworking.RiderHandoff handoff) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Drops the hand-off when there is no player or the portal is not an entity of the
        // player's current level.
        if (player == null || !(player.clientLevel.getEntity(handoff.portalId()) instanceof Portal portal)) {
            return;
        }
        ClientLevel destination = ClientWorldLoader.getWorld(portal.getDestDim());
        if (destination == null) {
            return;
        }
        LegacyTransformations.PlayerRotationContext context = LegacyTransformations.capturePlayerRotationContext();
        ClientTeleportationManager.changePlayerDimension(player, player.clientLevel, destination,
                portal.transformPoint(player.getEyePosition()));
        LegacyTransformations.managePlayerRotationAndChangeGravity(portal, context);
        // Every loaded client level is searched, as the id may be found in any of them; a missing
        // or non-client sub-level is skipped.
        for (ClientLevel world : ClientWorldLoader.getClientWorlds()) {
            SubLevel ridden = SubLevelContainer.getContainer(world).getSubLevel(handoff.subLevelId());
            if (ridden instanceof ClientSubLevel clientSubLevel) {
                clientSubLevel.setPose(handoff.snapshot().pose());
            }
        }
    }
}
