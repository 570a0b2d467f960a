// Stand-in for Immersive Portals' nether-portal-like form: a lit frame gets a portal leading to the mapped
// position in the other dimension.
package qouteall.imm_ptl.core.portal.custom_portal_gen.form;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.portal.custom_portal_gen.CustomPortalGeneration;
import qouteall.imm_ptl.core.portal.nether_portal.BreakablePortalEntity;

public class NetherPortalLikeForm {
    public BreakablePortalEntity perform(CustomPortalGeneration cpg, ServerLevel fromWorld, BlockPos startingPos, ServerLevel toWorld) {
        BlockPos toPos = cpg.mapPosition(startingPos, fromWorld, toWorld);
        BreakablePortalEntity portal = new BreakablePortalEntity(fromWorld);
        portal.setOriginPos(Vec3.atCenterOf(startingPos));
        portal.setDestDim(toWorld.dimension());
        portal.setDestination(Vec3.atCenterOf(toPos));
        fromWorld.addFreshEntity(portal);
        return portal;
    }
}
