// Stand-in for Immersive Portals' server teleportation: entities move between levels as the same instance.
// teleportPlayer is old IP's, which carries no vehicle across: the player dismounts first.
package qouteall.imm_ptl.core.teleportation;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.q_misc_util.MiscHelper;

public class ServerTeleportationManager {
    public static Entity teleportRegularEntityTo(Entity entity, ResourceKey<Level> dimension, Vec3 newPos) {
        moveTo(entity, MiscHelper.getServer().getLevel(dimension), newPos);
        return entity;
    }

    private static void moveTo(Entity entity, Level to, Vec3 pos) {
        if (entity.level() != to) {
            entity.level().removeEntity(entity);
            entity.setLevel(to);
            to.addFreshEntity(entity);
        }
        entity.setPos(pos);
    }

    public void teleportPlayer(ServerPlayer player, Portal portal) {
        player.stopRiding();
        changePlayerDimension(player, player.serverLevel(), MiscHelper.getServer().getLevel(portal.getDestDim()),
                portal.transformPoint(player.getEyePosition()));
    }

    public void changePlayerDimension(ServerPlayer player, ServerLevel fromWorld, ServerLevel toWorld, Vec3 newEyePos) {
        moveTo(player, toWorld, newEyePos.subtract(player.getEyePosition().subtract(player.position())));
    }
}
