package dev.patch.hwarchivepatch.sable;

import de.nick1st.imm_ptl.events.ServerPortalTickEvent;

import dev.patch.hwarchivepatch.mixin.sable.AssemblyTransformAccessor;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.PortalExtension;
import qouteall.imm_ptl.core.portal.animation.UnilateralPortalState;
import qouteall.imm_ptl.core.portal.nether_portal.BlockPortalShape;
import qouteall.imm_ptl.core.portal.nether_portal.BreakablePortalEntity;
import qouteall.q_misc_util.my_util.DQuaternion;

/**
 * Keeps breakable portals whose frame lies in a sub-level's plot attached to that sub-level. The
 * portal's axes are stored in plot space the first time it is seen there; from then on its world
 * placement is derived from the sub-level's current pose. For a flipped pair only one side (chosen
 * by UUID) drives the placement, and the cluster is rectified from it.
 */
public final class SablePortalAnchor {
    private static final String TAG = "scimmptlcompat_sable_anchor";
    /**
     * Squared distance, so positions within 1.0E-4 blocks of each other count as equal.
     */
    private static final double POS_EPSILON_SQR = 1.0E-8;
    private static final double ROT_EPSILON = 1.0E-6;

    private SablePortalAnchor() {
    }

    public static void onServerPortalTick(ServerPortalTickEvent event) {
        if (event.portal instanceof BreakablePortalEntity portal) {
            tick(portal);
        }
    }

    /**
     * Runs every portal tick, re-deriving the world placement from the current sub-level pose, so
     * a moving sub-level carries its portals along.
     */
    private static void tick(BreakablePortalEntity portal) {
        BlockPortalShape shape = portal.blockPortalShape;
        if (shape == null || portal.isRemoved()) {
            return;
        }
        Level level = portal.level();
        CompoundTag data = portal.getPersistentData();
        // Leaving the plot grid drops the anchor, so a frame that later lands in a plot again
        // stores fresh plot axes.
        if (!SableCompanion.INSTANCE.isInPlotGrid(level, shape.anchor)) {
            data.remove(TAG);
            return;
        }
        SubLevelAccess subLevel = SableCompanion.INSTANCE.getContaining(level, shape.anchor);
        // Inside the plot grid but with no containing sub-level, the anchor is kept and this tick
        // is skipped.
        if (subLevel == null) {
            return;
        }
        // On first sighting, the current axes are stored as plot axes. The flipped side faces the
        // other way, so its W is negated and its H kept. A flipped side that already has an anchor
        // is left as it is.
        if (!data.contains(TAG)) {
            anchor(portal, portal.getAxisW(), portal.getAxisH());
            Portal flipped = PortalExtension.get(portal).flippedPortal;
            if (flipped != null && !flipped.getPersistentData().contains(TAG)) {
                anchor(flipped, portal.getAxisW().scale(-1), portal.getAxisH());
            }
        }
        // Exactly one side of an anchored pair gets past this check. Without it, both sides would
        // place the cluster each tick.
        if (isDrivenByFlippedPortal(portal)) {
            // This side is placed through the flipped side's cluster rectification.
            return;
        }
        CompoundTag anchor = data.getCompound(TAG);
        Pose3dc pose = subLevel.logicalPose();
        // Only the axes are stored; the center always comes from the frame's plot position.
        Vec3 center = pose.transformPosition(shape.innerAreaBox.getCenterVec());
        Vec3 axisW = pose.transformNormal(readVec(anchor, "w")).normalize();
        Vec3 axisH = pose.transformNormal(readVec(anchor, "h")).normalize();
        place(portal, center, axisW, axisH);
    }

    /** Re-derives a portal's world placement from its plot anchor immediately, even if the portal
     *  already sits at the derived placement. */
    public static void relocate(BreakablePortalEntity portal) {
        // Unlike tick(), this does not check the plot grid, and it forces placement. A portal with
        // no anchor is left untouched.
        BlockPortalShape shape = portal.blockPortalShape;
        CompoundTag data = portal.getPersistentData();
        if (shape == null || !data.contains(TAG)) {
            return;
        }
        SubLevelAccess subLevel = SableCompanion.INSTANCE.getContaining(portal.level(), shape.anchor);
        if (subLevel == null) {
            return;
        }
        CompoundTag anchor = data.getCompound(TAG);
        Pose3dc pose = subLevel.logicalPose();
        place(portal, pose.transformPosition(shape.innerAreaBox.getCenterVec()),
                pose.transformNormal(readVec(anchor, "w")).normalize(),
                pose.transformNormal(readVec(anchor, "h")).normalize(), true);
    }

    // ── Moving ────────────────────────────────────────────────────────────────────────────────

    /**
     * Remaps the frames and anchors of portals whose whole frame is about to be moved by an
     * assembly transform, rotating their axes by the transform's quarter turns.
     */
    public static void beforeMoveBlocks(ServerLevel level, SubLevelAssemblyHelper.AssemblyTransform transform,
                                        Iterable<BlockPos> blocks) {
        if (transform.getLevel() != level) {
            return;
        }
        // Immutable copies keep the set valid even if the iterable reuses one mutable position.
        Set<BlockPos> moved = new HashSet<>();
        for (BlockPos pos : blocks) {
            moved.add(pos.immutable());
        }
        if (moved.isEmpty()) {
            return;
        }
        int angle = ((AssemblyTransformAccessor) transform).hwarchivepatch$getAngle();
        // Portals are collected first, so remapping does not run during the entity iteration.
        List<BreakablePortalEntity> affected = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            // Only frames moved in full are remapped; a partly moved frame keeps its shape.
            if (entity instanceof BreakablePortalEntity portal && portal.blockPortalShape != null
                    && moved.containsAll(portal.blockPortalShape.area)) {
                affected.add(portal);
            }
        }
        for (BreakablePortalEntity portal : affected) {
            remap(level, portal, transform, angle);
        }
    }

    private static void remap(ServerLevel level, BreakablePortalEntity portal,
                              SubLevelAssemblyHelper.AssemblyTransform transform, int angle) {
        BlockPortalShape shape = portal.blockPortalShape;
        Set<BlockPos> newArea = new HashSet<>();
        for (BlockPos pos : shape.area) {
            newArea.add(transform.apply(pos));
        }
        Direction.Axis newAxis = shape.axis;
        // An odd number of quarter turns swaps X and Z (angle 1 or 3 swaps, 2 keeps). A horizontal
        // Y frame keeps its axis.
        if ((angle & 1) != 0 && newAxis != Direction.Axis.Y) {
            newAxis = newAxis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        }
        BlockPortalShape newShape = new BlockPortalShape(newArea, newAxis);
        CompoundTag data = portal.getPersistentData();
        boolean anchored = data.contains(TAG);
        // Stored plot axes are preferred; an unanchored portal falls back to its current world
        // axes.
        Vec3 axisW = anchored ? readVec(data.getCompound(TAG), "w") : portal.getAxisW();
        Vec3 axisH = anchored ? readVec(data.getCompound(TAG), "h") : portal.getAxisH();
        // Rounding removes the float error of yRot. For example, (6e-17, 0, 1) becomes (0, 0, 1).
        // This holds only for axis-aligned unit vectors.
        axisW = snap(rotateY(axisW, angle));
        axisH = snap(rotateY(axisH, angle));
        // The new shape must be set before the plot check, which reads its anchor.
        portal.blockPortalShape = newShape;
        if (SableCompanion.INSTANCE.isInPlotGrid(level, newShape.anchor)) {
            // still inside the plot: fully pose-derived, tick() re-derives it
            anchor(portal, axisW, axisH);
        } else {
            // now in the main world: drop the anchor and place it once at the rotated pose
            data.remove(TAG);
            place(portal, newShape.innerAreaBox.getCenterVec(), axisW, axisH);
        }
    }

    // ── Internals ─────────────────────────────────────────────────────────────────────────────

    private static void anchor(Portal portal, Vec3 plotAxisW, Vec3 plotAxisH) {
        CompoundTag anchor = new CompoundTag();
        writeVec(anchor, "w", plotAxisW);
        writeVec(anchor, "h", plotAxisH);
        portal.getPersistentData().put(TAG, anchor);
        PortalExtension.forClusterPortals(portal, Portal::disableDefaultAnimation);
    }

    /** Moves this side to the given world placement, then rectifies the whole cluster; skipped when
     *  the portal already sits there and its cluster is consistent. */
    private static void place(Portal portal, Vec3 center, Vec3 axisW, Vec3 axisH) {
        place(portal, center, axisW, axisH, false);
    }

    /** {@code force}: apply the placement even if the portal already sits there. */
    private static void place(Portal portal, Vec3 center, Vec3 axisW, Vec3 axisH, boolean force) {
        DQuaternion orientation = DQuaternion.fromFacingVecs(axisW, axisH);
        // Consistency is checked as well, so a portal already in place but with a stale reverse
        // endpoint is still rectified.
        if (!force
                && portal.getOriginPos().distanceToSqr(center) < POS_EPSILON_SQR
                && DQuaternion.isClose(portal.getOrientationRotation(), orientation, ROT_EPSILON)
                && isClusterConsistent(portal)) {
            return;
        }
        // Links are resolved before any state changes, so an unresolved cluster stays untouched.
        // tick() retries on the next tick.
        if (!resolveCluster(portal)) {
            return; // cluster links not resolvable yet: skip this time
        }
        portal.setThisSideState(new UnilateralPortalState(portal.getOriginDim(), center, orientation,
                portal.getWidth(), portal.getHeight(), portal.getThickness()));
        portal.rectifyClusterPortals(true);
        // In tick() the flipped side returns early, so it is rectified here from this side.
        Portal flipped = PortalExtension.get(portal).flippedPortal;
        if (flipped != null && !flipped.isRemoved() && resolveCluster(flipped)) {
            flipped.rectifyClusterPortals(true);
        }
        portal.reloadAndSyncToClientNextTick();
    }

    /** Looks up missing cluster links by their ids; fails when a reverse or parallel portal that
     *  has an id cannot be found. */
    private static boolean resolveCluster(Portal portal) {
        // Both the own and the destination level must be server levels; otherwise this always
        // fails.
        if (!(portal.level() instanceof ServerLevel level) || !(portal.getDestWorld() instanceof ServerLevel dest)) {
            return false;
        }
        PortalExtension ext = PortalExtension.get(portal);
        // The flipped side is looked up in the portal's own level, and a missing one does not
        // fail. Reverse and parallel are looked up in the destination world and must be found.
        if (ext.flippedPortal == null && ext.flippedPortalId != null) {
            ext.flippedPortal = level.getEntity(ext.flippedPortalId) instanceof Portal p ? p : null;
        }
        if (ext.reversePortal == null && ext.reversePortalId != null) {
            ext.reversePortal = dest.getEntity(ext.reversePortalId) instanceof Portal p ? p : null;
            // A failed lookup leaves the link null, so the next call looks it up again.
            if (ext.reversePortal == null) {
                return false;
            }
        }
        if (ext.parallelPortal == null && ext.parallelPortalId != null) {
            ext.parallelPortal = dest.getEntity(ext.parallelPortalId) instanceof Portal p ? p : null;
            if (ext.parallelPortal == null) {
                return false;
            }
        }
        return true;
    }

    /** Whether the portal's frame lies in the plot of the sub-level with the given id. */
    public static boolean isPortalOnSubLevel(Portal portal, UUID subLevelId) {
        if (!(portal instanceof BreakablePortalEntity breakable) || breakable.blockPortalShape == null) {
            return false;
        }
        BlockPos anchor = breakable.blockPortalShape.anchor;
        Level level = portal.level();
        if (!SableCompanion.INSTANCE.isInPlotGrid(level, anchor)) {
            return false;
        }
        SubLevelAccess frameSubLevel = SableCompanion.INSTANCE.getContaining(level, anchor);
        return frameSubLevel != null && subLevelId.equals(frameSubLevel.getUniqueId());
    }

    /** Cluster endpoints must point back at this portal's coordinates. */
    private static boolean isClusterConsistent(Portal portal) {
        if (!pointsBack(portal)) {
            return false;
        }
        Portal flipped = PortalExtension.get(portal).flippedPortal;
        // An absent or removed flipped side does not make the cluster inconsistent.
        return flipped == null || flipped.isRemoved() || pointsBack(flipped);
    }

    private static boolean pointsBack(Portal portal) {
        Portal reverse = PortalExtension.get(portal).reversePortal;
        // A missing reverse portal counts as inconsistent, which forces a placement attempt.
        return reverse != null && !reverse.isRemoved()
                && reverse.getDestPos().distanceToSqr(portal.getOriginPos()) < POS_EPSILON_SQR;
    }

    /** When both sides are anchored, the side with the smaller UUID drives the pair. */
    private static boolean isDrivenByFlippedPortal(Portal portal) {
        Portal flipped = PortalExtension.get(portal).flippedPortal;
        // If the flipped side has no anchor yet, this side drives. When both are anchored, the
        // UUID order picks exactly one driver.
        return flipped != null && !flipped.isRemoved()
                && flipped.getPersistentData().contains(TAG)
                && flipped.getUUID().compareTo(portal.getUUID()) < 0;
    }

    private static Vec3 rotateY(Vec3 v, int quarterTurns) {
        // yRot takes float radians; one quarter turn is PI/2, or 90°. The float precision leaves
        // small errors, which snap() removes.
        return quarterTurns == 0 ? v : v.yRot((float) (quarterTurns * Math.PI / 2));
    }

    private static Vec3 snap(Vec3 v) {
        return new Vec3(Math.round(v.x), Math.round(v.y), Math.round(v.z));
    }

    // CompoundTag doubles round-trip exactly
    private static void writeVec(CompoundTag tag, String key, Vec3 v) {
        // For key "w" this writes "wx", "wy" and "wz".
        tag.putDouble(key + "x", v.x);
        tag.putDouble(key + "y", v.y);
        tag.putDouble(key + "z", v.z);
    }

    private static Vec3 readVec(CompoundTag tag, String key) {
        // Missing keys read as 0.0.
        return new Vec3(tag.getDouble(key + "x"), tag.getDouble(key + "y"), tag.getDouble(key + "z"));
    }
}
