// Stand-in for today's Immersive Portals' Sable support: after a physics substep, a sub-level whose position
// crossed a portal migrates through it (blocks, pose and plot); so does the sub-level a player stands on
// before the player is teleported.
package qouteall.imm_ptl.core.compat.sable;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.q_misc_util.MiscHelper;
import qouteall.q_misc_util.my_util.DQuaternion;

public final class SableDimensionStackCompat {
    private SableDimensionStackCompat() {
    }

    public static void afterPhysicsSubstep(ServerLevel level) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        for (ServerSubLevel subLevel : container.getAllSubLevels()) {
            Pose3d prevPose = subLevel.lastPose();
            Vec3 prevCorner = vec(prevPose.position());
            Vec3 currCorner = vec(subLevel.logicalPose().position());
            Portal portal = findCrossedPortal(level, prevCorner, currCorner);
            if (portal != null) {
                migrateSubLevel(container, subLevel, portal, prevPose);
            }
        }
    }

    public static void beforePlayerPortalTeleport(ServerPlayer player, Portal portal) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(player.serverLevel());
        Vec3 feet = player.position();
        BoundingBox3d below = new BoundingBox3d(feet.x - 0.3, feet.y - 0.5, feet.z - 0.3, feet.x + 0.3, feet.y, feet.z + 0.3);
        for (ServerSubLevel subLevel : container.getAllSubLevels()) {
            if (subLevel.boundingBox().intersects(below)) {
                migrateSubLevel(container, subLevel, portal, subLevel.lastPose());
            }
        }
    }

    /** The portal whose rectangle the segment crosses from its front to its back. */
    public static Portal findCrossedPortal(ServerLevel level, Vec3 prevCorner, Vec3 currCorner) {
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof Portal portal && !portal.isRemoved() && portal.isInFrontOfPortal(prevCorner)
                    && !portal.isInFrontOfPortal(currCorner)) {
                double before = prevCorner.subtract(portal.getOriginPos()).dot(portal.getNormal());
                double after = currCorner.subtract(portal.getOriginPos()).dot(portal.getNormal());
                Vec3 hit = prevCorner.add(currCorner.subtract(prevCorner).scale(before / (before - after)));
                if (portal.getDistanceToNearestPointInPortal(hit) < 1e-6) {
                    return portal;
                }
            }
        }
        return null;
    }

    /** Moves the sub-level into the portal's destination: same plot there, blocks copied, pose carried through. */
    public static ServerSubLevel migrateSubLevel(ServerSubLevelContainer container, ServerSubLevel subLevel, Portal portal, Pose3d prevPose) {
        ServerLevel destination = MiscHelper.getServer().getLevel(portal.getDestDim());
        Pose3d pose = subLevel.logicalPose();
        DQuaternion rotation = DQuaternion.fromNullable(portal.getRotation());
        Vec3 position = portal.transformPoint(vec(pose.position()));
        Quaterniond orientation = new Quaterniond(rotation.x, rotation.y, rotation.z, rotation.w).mul(pose.orientation());
        ServerSubLevel migrated = SubLevelContainer.getContainer(destination).allocate(subLevel.getUniqueId(), subLevel.getPlot().getIndex(),
                new Pose3d(new Vector3d(position.x, position.y, position.z), orientation, pose.rotationPoint()));
        subLevel.forEachBlock(migrated::setBlock);
        container.removeSubLevel(subLevel);
        return migrated;
    }

    private static Vec3 vec(Vector3dc v) {
        return new Vec3(v.x(), v.y(), v.z());
    }
}
