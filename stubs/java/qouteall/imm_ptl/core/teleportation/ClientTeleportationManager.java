// Stand-in for Immersive Portals' client teleportation: the local player moves into another client world,
// which becomes the client's current one.
package qouteall.imm_ptl.core.teleportation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.ClientWorldLoader;

public final class ClientTeleportationManager {
    private ClientTeleportationManager() {
    }

    public static void changePlayerDimension(LocalPlayer player, ClientLevel fromWorld, ClientLevel toWorld, Vec3 newEyePos) {
        Minecraft client = Minecraft.getInstance();
        fromWorld.removeEntity(player);
        player.setLevel(toWorld);
        player.clientLevel = toWorld;
        toWorld.addFreshEntity(player);
        player.setPos(newEyePos.subtract(player.getEyePosition().subtract(player.position())));
        client.level = toWorld;
        client.levelRenderer = ClientWorldLoader.getWorldRenderer(toWorld.dimension());
    }
}
