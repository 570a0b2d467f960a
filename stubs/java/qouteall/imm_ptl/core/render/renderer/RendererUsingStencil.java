// Stand-in for Immersive Portals' stencil portal renderer: the stencil functions it sets (real OpenGL).
package qouteall.imm_ptl.core.render.renderer;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

public class RendererUsingStencil {
    /**
     * Only sets the stencil state and ignores both arguments' geometry; Immersive Portals also
     * draws the portal's view area.
     */
    public void renderPortalViewAreaToStencil(Portal portal, Matrix4f worldMatrix) {
        int layer = PortalRendering.getPortalLayer();
        GL11.glStencilFunc(GL11.GL_EQUAL, layer, 0xFF);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_INCR);
    }

    public static void setStencilLimitation(int nestingLimitation) {
        GL11.glStencilFunc(GL11.GL_EQUAL, nestingLimitation, 0xFF);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
    }

    public static void clampStencilValue(int maxStencilNestingLayerCount) {
        GL11.glStencilFunc(GL11.GL_LEQUAL, maxStencilNestingLayerCount, 0xFF);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
    }
}
