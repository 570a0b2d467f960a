/*
 * Each frame before game rendering, re-places every breakable block portal whose frame anchor lies
 * in a Sable plot-grid sub-level so that it sits at that sub-level's interpolated render pose. The
 * portal's axes are mapped back into plot space and snapped to grid axes, then mapped forward
 * again; the centre of the shape's inner area becomes the new origin. The portal's rotation is
 * corrected so the view through it does not turn, and the same placement is copied to its flipped,
 * reverse and parallel companions. Portals already within tolerance of the target pose are left
 * untouched.
 */
package dev.patch.hwarchivepatch.sable.client;

import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.IPGlobal;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.PortalExtension;
import qouteall.imm_ptl.core.portal.nether_portal.BlockPortalShape;
import qouteall.imm_ptl.core.portal.nether_portal.BreakablePortalEntity;
import qouteall.q_misc_util.my_util.DQuaternion;

/**
 * Renders an attached frame in the plot grid exactly where its BlockPortalShape already is.
 *
 * Before each frame, block portals whose frame lies in a Sable sub-level are moved to the sub-level's
 * render pose; their flipped, reverse and parallel portals are updated to match.
 */
public final class SablePortalClientSync {
    private SablePortalClientSync() {}

    public static void onPreGameRender(IPGlobal.PreGameRenderEvent event) {
        // No client worlds can be walked until the portal mod's client world loader is
        // initialized.
        if (!ClientWorldLoader.getIsInitialized()) {
            return;
        }
        // One partial tick is shared by every sub-level's render pose, so all portals match the
        // interpolated frame being drawn.
        float tickDelta = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        for (ClientLevel level : ClientWorldLoader.getClientWorlds()) {
            for (Entity entity : level.entitiesForRendering()) {
                if (entity instanceof BreakablePortalEntity portal) {
                    sync(level, portal, tickDelta);
                }
            }
        }
    }

    private static void sync(ClientLevel level, BreakablePortalEntity portal, float tickDelta) {
        BlockPortalShape shape = portal.blockPortalShape;
        if (shape == null || portal.getAxisW() == null ||
                !SableCompanion.INSTANCE.isInPlotGrid(level, shape.anchor)) {
            return;
        }
        SubLevelAccess subLevel = SableCompanion.INSTANCE.getContaining(level, shape.anchor);
        // Only client-side sub-levels expose an interpolated render pose.
        if (!(subLevel instanceof ClientSubLevelAccess clientSubLevel)) {
            return;
        }
        Pose3dc pose = clientSubLevel.renderPose(tickDelta);
        // The world axis is taken back into plot space and each component is rounded, so a
        // grid-aligned frame gives an exact axis such as (1, 0, 0).
        Vec3 plotAxisW = snap(pose.transformNormalInverse(portal.getAxisW()));
        Vec3 plotAxisH = snap(pose.transformNormalInverse(portal.getAxisH()));
        // A diagonal axis rounds to something like (1, 0, 1) with squared length 2, and a small
        // one rounds to zero; either case, or non-perpendicular axes, aborts. Exact comparisons
        // work because the components are whole numbers.
        if (plotAxisW.lengthSqr() != 1.0 || plotAxisH.lengthSqr() != 1.0 ||
                plotAxisW.dot(plotAxisH) != 0.0) {
            return;
        }

        Vec3 worldOrigin = pose.transformPosition(shape.innerAreaBox.getCenterVec());
        // Normalizing removes any scale carried by the pose.
        Vec3 worldAxisW = pose.transformNormal(plotAxisW).normalize();
        Vec3 worldAxisH = pose.transformNormal(plotAxisH).normalize();
        // Squared tolerances of 1e-10 and 1e-12 allow about 1e-5 blocks of origin drift and 1e-6
        // of axis drift, so a still sub-level causes no setter calls.
        if (portal.getOriginPos().distanceToSqr(worldOrigin) < 1e-10 &&
                portal.getAxisW().distanceToSqr(worldAxisW) < 1e-12 &&
                portal.getAxisH().distanceToSqr(worldAxisH) < 1e-12) {
            return;
        }

        // Keep the destination side's orientation fixed while the portal's own facing changes.
        DQuaternion oldFacing = DQuaternion.fromFacingVecs(portal.getAxisW(), portal.getAxisH());
        DQuaternion newFacing = DQuaternion.fromFacingVecs(worldAxisW, worldAxisH);
        DQuaternion oldRotation = portal.getRotation() == null ? DQuaternion.identity : portal.getRotation();
        // Because newRotation times newFacing equals oldRotation times oldFacing for unit
        // quaternions, the combined facing-to-destination mapping is unchanged.
        DQuaternion newRotation = oldRotation.hamiltonProduct(oldFacing)
                .hamiltonProduct(newFacing.getConjugated());

        apply(portal, worldOrigin, worldAxisW, worldAxisH, newRotation);
        PortalExtension extension = PortalExtension.get(portal);
        Portal flipped = extension.flippedPortal;
        // The flipped portal shares the plane but faces the other way, hence the negated W axis;
        // it is only moved while alive and in the same level.
        if (flipped != null && !flipped.isRemoved() && flipped.level() == level) {
            apply(flipped, worldOrigin, worldAxisW.scale(-1), worldAxisH, newRotation);
        }
        // Reverse and parallel portals lead back here, so their destination follows the new origin
        // and they take the inverse rotation.
        for (Portal back : new Portal[]{extension.reversePortal, extension.parallelPortal}) {
            if (back != null && !back.isRemoved()) {
                back.setDestination(worldOrigin);
                back.setRotation(DQuaternion.isClose(newRotation, DQuaternion.identity, 1e-9) ?
                        null : newRotation.getConjugated());
            }
        }
    }

    private static void apply(
            Portal portal, Vec3 origin, Vec3 axisW, Vec3 axisH, DQuaternion rotation
    ) {
        portal.setOriginPos(origin);
        portal.setAxisW(axisW);
        portal.setAxisH(axisH);
        // A rotation within 1e-9 of identity is stored as null, which the rotation read in sync
        // treats as identity.
        portal.setRotation(DQuaternion.isClose(rotation, DQuaternion.identity, 1e-9) ? null : rotation);
    }

    private static Vec3 snap(Vec3 value) {
        // Math.round returns a long per component, widened back to double.
        return new Vec3(Math.round(value.x), Math.round(value.y), Math.round(value.z));
    }
}
