// Stand-in for Immersive Portals' portal shape: where Sodium's visible-section search starts behind a portal,
// the section of the portal point nearest the camera, seen on the destination side.
package qouteall.imm_ptl.core.portal.shape;

import net.minecraft.core.SectionPos;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.portal.Portal;

public class PortalShape {
    public SectionPos getModifiedVisibleSectionIterationOrigin(Portal portal, Vec3 cameraPos) {
        Vec3 nearest = portal.transformPoint(portal.getNearestPointInPortal(cameraPos));
        return SectionPos.of(SectionPos.blockToSectionCoord(nearest.x), SectionPos.blockToSectionCoord(nearest.y), SectionPos.blockToSectionCoord(nearest.z));
    }
}
