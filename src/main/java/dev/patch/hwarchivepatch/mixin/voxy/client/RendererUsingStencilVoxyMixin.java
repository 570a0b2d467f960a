/*
 * Enables the OpenGL stencil test at the head of three Immersive Portals stencil methods: drawing
 * a portal's view area, setting the nesting limit and clamping stencil values. Each one then runs
 * with the test on, whatever state earlier rendering left behind.
 */
package dev.patch.hwarchivepatch.mixin.voxy.client;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.renderer.RendererUsingStencil;

@Mixin(value = RendererUsingStencil.class, remap = false)
public abstract class RendererUsingStencilVoxyMixin {
    // 每次模板操作前确保模板测试已启用
    
    @Inject(
        method = "renderPortalViewAreaToStencil",
        at = @At("HEAD")
    )
    private void hwarchivepatch$stencilOnViewArea(Portal portal, Matrix4f worldMatrix, CallbackInfo ci) {
        GL11.glEnable(GL11.GL_STENCIL_TEST);
    }
    
    @Inject(
        method = "setStencilLimitation",
        at = @At("HEAD")
    )
    private static void hwarchivepatch$stencilOnLimitation(int nestingLimitation, CallbackInfo ci) {
        // Static because the target method is static. The nesting value is unused and only matches
        // the signature.
        GL11.glEnable(GL11.GL_STENCIL_TEST);
    }
    
    @Inject(
        method = "clampStencilValue",
        at = @At("HEAD")
    )
    private static void hwarchivepatch$stencilOnClamp(int maxStencilNestingLayerCount, CallbackInfo ci) {
        // Likewise static, and the layer count is unused.
        GL11.glEnable(GL11.GL_STENCIL_TEST);
    }
    
}
