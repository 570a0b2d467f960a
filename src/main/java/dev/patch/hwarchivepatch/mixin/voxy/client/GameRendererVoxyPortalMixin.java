/*
 * At the head of every renderLevel call, notifies VoxyDimensionRenderer through onPortalPass when
 * Immersive Portals reports that a portal is being rendered. Otherwise it does nothing.
 */
package dev.patch.hwarchivepatch.mixin.voxy.client;

import dev.patch.hwarchivepatch.voxy.client.VoxyDimensionRenderer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;

@Mixin(GameRenderer.class)
public abstract class GameRendererVoxyPortalMixin {
    
    /**
     * 正在渲染传送门时通知VoxyDimensionRenderer
     */
    @Inject(
        method = "renderLevel",
        at = @At("HEAD")
    )
    private void hwarchivepatch$portalPass(DeltaTracker deltaTracker, CallbackInfo ci) {
        // Checked at the head, so the notice comes before any of that level render's Voxy work.
        if (PortalRendering.isRendering()) {
            VoxyDimensionRenderer.onPortalPass();
        }
    }
    
}
