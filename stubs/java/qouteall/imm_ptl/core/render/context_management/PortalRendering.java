// Stand-in for Immersive Portals' portal rendering state: the stack of portals being rendered (nesting layers).
package qouteall.imm_ptl.core.render.context_management;

import java.util.ArrayDeque;
import java.util.Deque;

import qouteall.imm_ptl.core.portal.Portal;

public final class PortalRendering {
    private static final Deque<Portal> RENDERING = new ArrayDeque<>();

    private PortalRendering() {
    }

    public static void pushPortalLayer(Portal portal) {
        RENDERING.push(portal);
    }

    public static void popPortalLayer() {
        RENDERING.pop();
    }

    public static boolean isRendering() {
        return !RENDERING.isEmpty();
    }

    public static int getPortalLayer() {
        return RENDERING.size();
    }

    public static Portal getRenderingPortal() {
        return RENDERING.peek();
    }

    /** Sodium's cave culling stays on for the player's own view only. */
    public static boolean shouldEnableSodiumCaveCulling() {
        return !isRendering();
    }
}
