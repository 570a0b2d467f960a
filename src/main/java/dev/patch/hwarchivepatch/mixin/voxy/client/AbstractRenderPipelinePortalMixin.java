/*
 * Hooks Voxy's depth composite so that VoxyPortalStencil.applyForComposite receives the
 * destination framebuffer id just before the fullscreen blit in transformBlitDepth draws into it.
 */
package dev.patch.hwarchivepatch.mixin.voxy.client;

import dev.patch.hwarchivepatch.voxy.client.VoxyPortalStencil;

import me.cortex.voxy.client.core.AbstractRenderPipeline;
import me.cortex.voxy.client.core.rendering.Viewport;
import me.cortex.voxy.client.core.rendering.post.FullscreenBlit;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 在Voxy深度合成的全屏绘制前，为目标帧缓冲应用传送门模板
 */
@Mixin(value = AbstractRenderPipeline.class, remap = false)
public abstract class AbstractRenderPipelinePortalMixin {
    
    @Inject(
        method = "transformBlitDepth",
        at = @At(
            value = "INVOKE",
            target = "Lme/cortex/voxy/client/core/rendering/post/FullscreenBlit;blit()V"
        )
    )
    private static void hwarchivepatch$portalStencilForComposite(
        FullscreenBlit blitShader, int srcDepthTex, int dstFB,
        Viewport<?> viewport, Matrix4f targetTransform, CallbackInfo ci
    ) {
        // The injection point has no ordinal, so this runs before every blit() call in the method.
        // Only dstFB among the arguments is used.
        VoxyPortalStencil.applyForComposite(dstFB);
    }
    
}
