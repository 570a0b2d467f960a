// Stand-in for Immersive Portals' client block manipulation: the distance from the camera to the block aimed at
// (possibly through a portal).
package qouteall.imm_ptl.core.block_manipulation;

import net.minecraft.world.phys.HitResult;

import qouteall.imm_ptl.core.CHelper;

public final class BlockManipulationClient {
    public static HitResult remoteHitResult;

    private BlockManipulationClient() {
    }

    public static double getCurrentTargetDistance() {
        return CHelper.getCurrentCameraPos().distanceTo(remoteHitResult.getLocation());
    }
}
