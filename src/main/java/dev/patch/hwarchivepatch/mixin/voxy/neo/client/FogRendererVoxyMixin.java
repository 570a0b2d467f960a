/*
 * One static handler is injected through MixinSquared at the head of the method that Voxy's own
 * fog mixin adds to FogRenderer; priority 1500 applies it after default-priority mixins, once that
 * handler method exists in the class.
 */
package dev.patch.hwarchivepatch.mixin.voxy.neo.client;

import com.bawnorton.mixinsquared.TargetHandler;

import me.cortex.voxy.client.core.util.IrisUtil;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * With an Iris shader pack active, skips Voxy's fog override while an
 * Immersive Portals pass is rendering, so vanilla fog applies there.
 *
 * Targets Voxy's fog handler through MixinSquared.
 */
@Mixin(value = FogRenderer.class, priority = 1500)
public abstract class FogRendererVoxyMixin {
    @TargetHandler(
            mixin = "me.cortex.voxy.client.mixin.minecraft.MixinFogRenderer",
            name = "voxy$overrideFog"
    )
    @Inject(method = "@MixinSquared:Handler", at = @At("HEAD"), cancellable = true)
    private static void hwarchivepatch$vanillaFogInPortal(final Camera camera, final FogRenderer.FogMode fogMode,
                                                          final float viewDistance, final boolean thickFog,
                                                          final float tickDelta, final CallbackInfo voxyCi,
                                                          final CallbackInfo ci) {
        // Both must hold: outside portal passes, or with no shader pack, Voxy's override still
        // runs.
        if (PortalRendering.isRendering() && IrisUtil.irisShaderPackEnabled()) {
            ci.cancel();
        }
    }
}
