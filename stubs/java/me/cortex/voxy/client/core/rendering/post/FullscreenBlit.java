// Stand-in for Voxy's fullscreen blit: keeps the stencil state the draw ran with (read back from OpenGL).
package me.cortex.voxy.client.core.rendering.post;

import org.lwjgl.opengl.GL11;

public class FullscreenBlit {
    public boolean stencilTest;
    public int stencilWriteMask;
    public int stencilFunc;
    public int stencilPassOp;

    public void blit() {
        stencilTest = GL11.glIsEnabled(GL11.GL_STENCIL_TEST);
        stencilWriteMask = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK);
        stencilFunc = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
        stencilPassOp = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_PASS);
    }
}
