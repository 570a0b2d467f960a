/*
 * Static helpers connect Sable sub-levels with portal handling. Stored positions are projected out
 * of sub-levels to choose a tracking chunk. Sub-level membership decides whether a vehicle is kept
 * and whether a rider's cross-dimension teleport is sequenced server first. Client worlds get
 * their sub-level container ticked.
 */
package dev.patch.hwarchivepatch.legacyip;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.entity.EntitySubLevelUtil;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.portal.Portal;

public final class LegacySableHooks {
    private LegacySableHooks() {
    }

    public static ChunkPos getEntityTrackingChunk(Level level, Vec3 storedPosition) {
        // Each coordinate is floored to a block and shifted right by 4, so a projected x of -1.5
        // lands in section -1 and 33.0 in section 2.
        Vec3 trackingPosition = Sable.HELPER.projectOutOfSubLevel(level, storedPosition);
        return new ChunkPos(
            SectionPos.blockToSectionCoord(trackingPosition.x),
            SectionPos.blockToSectionCoord(trackingPosition.z)
        );
    }

    public static boolean isRetainedVehicle(Entity vehicle) {
        // A vehicle is retained only if it sits in a sub-level and Sable does not flag it for
        // removal from that sub-level.
        return vehicle != null
            && Sable.HELPER.getContaining(vehicle) != null
            && !EntitySubLevelUtil.shouldKick(vehicle);
    }

    public static boolean shouldUseServerFirstRiderTeleport(Entity vehicle, Portal portal) {
        // The result is true only for portals leading to another dimension and vehicles inside a
        // sub-level. Same-dimension portals return false.
        return vehicle != null
            && vehicle.level().dimension() != portal.getDestDim()
            && Sable.HELPER.getContaining(vehicle) != null;
    }

    public static void tickClientRemoteWorld(Level level) {
        // Server-side levels are ignored, and so are levels with no container.
        if (level.isClientSide) {
            SubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container != null) {
                container.tick();
            }
        }
    }
}
