package dev.patch.hwarchivepatch.sable;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.PortalExtension;
import qouteall.imm_ptl.core.portal.nether_portal.BreakablePortalEntity;
import qouteall.imm_ptl.core.teleportation.ServerTeleportationManager;

/**
 * Carries breakable portals along when their sub-level migrates to another dimension: the portals
 * are collected beforehand, then teleported to the sub-level's new dimension and re-placed from
 * their plot anchors.
 */
public final class SablePortalMigration {
    private SablePortalMigration() {
    }

    /** Collects the live portals whose frame lies on the given sub-level. */
    public static List<BreakablePortalEntity> collectPortals(ServerLevel sourceWorld, ServerSubLevel subLevel) {
        // Must run before migration, while the frame anchor still resolves to this sub-level in
        // sourceWorld.
        UUID id = subLevel.getUniqueId();
        List<BreakablePortalEntity> portals = new ArrayList<>();
        for (Entity entity : sourceWorld.getAllEntities()) {
            if (entity instanceof BreakablePortalEntity portal && !portal.isRemoved()
                    && SablePortalAnchor.isPortalOnSubLevel(portal, id)) {
                portals.add(portal);
            }
        }
        return portals;
    }

    /** Moves the collected portals into the migrated sub-level's dimension; portals already there
     *  or removed are skipped. */
    public static void afterMigrate(List<BreakablePortalEntity> portals, ServerSubLevel migrated) {
        if (migrated == null || portals.isEmpty()) {
            return;
        }
        ResourceKey<Level> newDimension = migrated.getLevel().dimension();
        for (BreakablePortalEntity portal : portals) {
            // Portals already in the new dimension, such as a flipped side moved earlier in this
            // loop, are skipped.
            if (portal.isRemoved() || portal.level().dimension() == newDimension) {
                continue;
            }
            PortalExtension ext = PortalExtension.get(portal);
            // Captured before teleporting, because the links are reassigned on the returned entity
            // below.
            Portal flipped = ext.flippedPortal;
            BreakablePortalEntity moved = (BreakablePortalEntity)
                    ServerTeleportationManager.teleportRegularEntityTo(
                            portal, newDimension,
                            migrated.logicalPose().transformPosition(portal.blockPortalShape.innerAreaBox.getCenterVec()));
            // A failed or misplaced teleport is skipped and never relocated.
            if (moved == null || moved.isRemoved() || moved.level().dimension() != newDimension) {
                continue;
            }
            // Keep the flipped link if that portal still exists; reverse and parallel links are
            // cleared and looked up again by id when the portal is placed.
            PortalExtension movedExt = PortalExtension.get(moved);
            movedExt.flippedPortal = (flipped == null || flipped.isRemoved()) ? null : flipped;
            movedExt.reversePortal = null;
            movedExt.parallelPortal = null;
            // Forced placement; resolveCluster looks up the cleared reverse and parallel links
            // again by id.
            SablePortalAnchor.relocate(moved);
        }
    }
}
