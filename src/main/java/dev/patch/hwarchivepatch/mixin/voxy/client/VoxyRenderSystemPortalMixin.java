/*
 * Adjusts Voxy's render system for portal rendering. While a portal renders with an Iris shader
 * pack, setupViewport returns null and renderOpaque is cancelled. Otherwise renderOpaque is
 * bracketed by VoxyPortalStencil.capture at its head and restore at its return. Separately,
 * setCenterAndProcess calls in renderOpaque or renderOpaqueNow are skipped while
 * VoxyDimensionRenderer reports a same-dimension portal pass.
 */
package dev.patch.hwarchivepatch.mixin.voxy.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.patch.hwarchivepatch.voxy.client.VoxyDimensionRenderer;
import dev.patch.hwarchivepatch.voxy.client.VoxyPortalStencil;

import me.cortex.voxy.client.core.VoxyRenderSystem;
import me.cortex.voxy.client.core.rendering.RenderDistanceTracker;
import me.cortex.voxy.client.core.rendering.Viewport;
import me.cortex.voxy.client.core.util.IrisUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * 调整Voxy在传送门渲染中的行为
 */
@Mixin(value = VoxyRenderSystem.class, remap = false)
public abstract class VoxyRenderSystemPortalMixin {
    
    /**
     * 渲染传送门且启用了Iris光影包时，不建立视口
     */
    @Inject(
        method = "setupViewport",
        at = @At("HEAD"), cancellable = true
    )
    private void hwarchivepatch$noPortalViewportWithShaders(CallbackInfoReturnable<Viewport<?>> cir) {
        if (PortalRendering.isRendering() && IrisUtil.irisShaderPackEnabled()) {
            // A null viewport during portal rendering is also one of the cases in which
            // renderOpaque is cancelled below.
            cir.setReturnValue(null);
        }
    }
    
    @Inject(
        method = "renderOpaque",
        at = @At("HEAD"),
        cancellable = true
    )
    private void hwarchivepatch$portalPassStart(
        Viewport<?> viewport,
        CallbackInfo ci
    ) {
        if (PortalRendering.isRendering()) {
            if (viewport != null && !IrisUtil.irisShaderPackEnabled()) {
                // Capture happens only on this path, the one where Voxy actually renders inside a
                // portal.
                VoxyPortalStencil.capture();
            } else {
                // 没有视口或启用了光影包时，跳过传送门内的渲染
                ci.cancel();
            }
        }
    }
    
    @Inject(
        method = "renderOpaque",
        at = @At("RETURN")
    )
    private void hwarchivepatch$portalPassEnd(Viewport<?> viewport, CallbackInfo ci) {
        // Runs on every normal return, including non-portal frames where capture was not called. A
        // call cancelled at the head never reaches it.
        VoxyPortalStencil.restore();
    }
    
    /**
     * 阻止同维度传送门渲染过程导致Load Center移动
     */
    @WrapOperation(
        method = {"renderOpaque", "renderOpaqueNow"}, require = 1,
        at = @At(
            value = "INVOKE",
            target = "Lme/cortex/voxy/client/core/rendering/RenderDistanceTracker;setCenterAndProcess(DD)Z"
        )
    )
    private boolean hwarchivepatch$keepCentreInSameDimensionPortal(
        RenderDistanceTracker instance, double x, double z, Operation<Boolean> original
    ) {
        // The tracker call is skipped and false is handed back to the caller, so the tracker's
        // centre stays where it was. With require = 1, at least one of the two target methods must
        // contain this call.
        if (VoxyDimensionRenderer.isSameDimensionPortalPass()) {
            return false;
        }
        return original.call(instance, x, z);
    }
    
}
