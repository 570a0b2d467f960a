// Stand-in for Immersive Portals' custom portal generation: positions map between dimensions by a scale.
package qouteall.imm_ptl.core.portal.custom_portal_gen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class CustomPortalGeneration {
    private final double scale;

    public CustomPortalGeneration(double scale) {
        this.scale = scale;
    }

    public BlockPos mapPosition(BlockPos from, ServerLevel fromWorld, ServerLevel toWorld) {
        return BlockPos.containing(from.getX() * scale, from.getY(), from.getZ() * scale);
    }
}
