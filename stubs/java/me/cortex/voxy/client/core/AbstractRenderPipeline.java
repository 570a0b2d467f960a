// Stand-in for Voxy's render pipeline: the depth composite into the target framebuffer.
package me.cortex.voxy.client.core;

import me.cortex.voxy.client.core.rendering.Viewport;
import me.cortex.voxy.client.core.rendering.post.FullscreenBlit;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL30;

public abstract class AbstractRenderPipeline {
    public static void transformBlitDepth(FullscreenBlit blitShader, int srcDepthTex, int dstFB, Viewport<?> viewport, Matrix4f targetTransform) {
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, dstFB);
        blitShader.blit();
    }
}
