package dev.patch.hwarchivepatch.voxy.client;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Captures the stencil state that is active when Voxy's portal pass starts, replays it read-only for the
 * composite into the same framebuffer, and restores it afterwards.
 */
public final class VoxyPortalStencil {
    private static boolean active;
    private static int framebuffer;
    private static int func;
    private static int ref;
    private static int valueMask;
    private static int writeMask;
    private static int fail;
    private static int depthFail;
    private static int depthPass;

    private VoxyPortalStencil() {
    }

    public static void capture() {
        // If the stencil test is off, nothing is captured and the later calls do nothing.
        active = GL11.glIsEnabled(GL11.GL_STENCIL_TEST);
        if (!active) return;
        // The framebuffer is recorded so the composite replays the stencil only into the
        // framebuffer it came from.
        framebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        func = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
        ref = GL11.glGetInteger(GL11.GL_STENCIL_REF);
        valueMask = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
        writeMask = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK);
        fail = GL11.glGetInteger(GL11.GL_STENCIL_FAIL);
        depthFail = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_FAIL);
        depthPass = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_PASS);
    }

    public static void applyForComposite(int targetFramebuffer) {
        // A different framebuffer's stencil values are unrelated to the captured state, so it is
        // left alone.
        if (!active || targetFramebuffer != framebuffer) return;
        // Keep testing against the captured stencil, but write nothing to it.
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        GL11.glStencilFunc(func, ref, valueMask);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
        GL11.glStencilMask(0);
    }

    public static void restore() {
        if (!active) return;
        // Cleared first, so each capture is restored at most once.
        active = false;
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        GL11.glStencilFunc(func, ref, valueMask);
        // Brings back the ops and write mask that the composite replaced.
        GL11.glStencilOp(fail, depthFail, depthPass);
        GL11.glStencilMask(writeMask);
    }
}
