/*
 * A single HEAD injection checks Immersive Portals' rendering flag each time Voxy would take its
 * unpatched-Iris fallback path and returns early during a portal pass; outside portal passes the
 * method runs unchanged.
 */
package dev.patch.hwarchivepatch.mixin.voxy.neo.client;

import me.cortex.voxy.client.core.VoxyRenderSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * Skips Voxy's unpatched-Iris fallback render while a portal pass is rendering.
 */
@Mixin(value = VoxyRenderSystem.class, remap = false)
public abstract class VoxyRenderSystemMixin {
    @Inject(method = "renderUnpatchedIrisFallback", at = @At("HEAD"), cancellable = true)
    private void hwarchivepatch$noPortalIrisFallback(final CallbackInfo ci) {
        // Only the portal flag is tested here; shader pack state plays no part.
        if (PortalRendering.isRendering()) {
            ci.cancel();
        }
    }
}
