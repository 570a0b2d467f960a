// Stand-in for Immersive Portals' breakable (block-framed) portal: it breaks when its frame is no longer
// intact or it is no longer paired with a reverse portal that points back at it.
package qouteall.imm_ptl.core.portal.nether_portal;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import qouteall.imm_ptl.core.portal.Portal;

public class BreakablePortalEntity extends Portal {
    public static final EntityType<BreakablePortalEntity> TYPE = new EntityType<>(ResourceLocation.fromNamespaceAndPath("immersive_portals", "nether_portal_new"));

    public BlockPortalShape blockPortalShape;
    public UUID reversePortalId;
    public boolean oneWay;

    public BreakablePortalEntity(Level level) {
        super(TYPE, level);
    }

    public boolean isOneWay() {
        return oneWay;
    }

    public void checkPortalIntegrity() {
        if (!isPortalIntactOnThisSide() || !isPortalPaired()) {
            discard();
        }
    }

    public boolean isPortalPaired() {
        if (isOneWay() || level().isClientSide()) {
            return true;
        }
        Entity reverse = reversePortalId == null || !(getDestWorld() instanceof ServerLevel dest) ? null : dest.getEntity(reversePortalId);
        return reverse instanceof BreakablePortalEntity portal && !portal.isRemoved()
                && portal.getDestPos().distanceToSqr(getOriginPos()) <= 1.0;
    }

    private boolean isPortalIntactOnThisSide() {
        for (BlockPos pos : blockPortalShape.frameAreaWithoutCorner) {
            if (!level().getBlockState(pos).blocksMotion()) {
                return false;
            }
        }
        for (BlockPos pos : blockPortalShape.area) {
            if (level().getBlockState(pos).blocksMotion()) {
                return false;
            }
        }
        return true;
    }
}
