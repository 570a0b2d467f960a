// Stand-in for Immersive Portals' front clipping: while a portal's inside is rendered, geometry in front of the
// destination-side portal plane is clipped by the plane a*x + b*y + c*z + d = 0 (kept where positive).
package qouteall.imm_ptl.core.render;

import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.portal.Portal;

public final class FrontClipping {
    public static boolean isClippingEnabled;
    private static double[] activePlane;

    private FrontClipping() {
    }

    public static void setupInnerClipping(Portal portal) {
        Vec3 normal = portal.transformLocalVec(portal.getNormal()).scale(-1);
        activePlane = new double[]{normal.x, normal.y, normal.z, -normal.dot(portal.getDestPos())};
        isClippingEnabled = true;
    }

    public static void disableClipping() {
        isClippingEnabled = false;
        activePlane = null;
    }

    public static double[] getActiveClipPlaneEquationBeforeModelView() {
        return activePlane;
    }
}
