/*
 * Two HEAD injections consult VoxyDimensionRenderer's same-dimension portal flag on every reset or
 * put and return early while it is set, leaving the renderer's existing state in place; outside
 * such a pass both methods run normally.
 */
package dev.patch.hwarchivepatch.mixin.voxy.neo.client;

import dev.patch.hwarchivepatch.voxy.client.VoxyDimensionRenderer;

import me.cortex.voxy.client.core.rendering.ChunkBoundRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps same-dimension portal passes from wiping the main view's chunk-bound
 * Voxy outputs: reset/put calls made during such a pass are cancelled.
 */
@Mixin(value = ChunkBoundRenderer.class, remap = false)
public abstract class ChunkBoundRendererMixin {

    @Inject(method = "reset", at = @At("HEAD"), cancellable = true)
    private void hwarchivepatch$keepMainViewOnReset(final CallbackInfo ci) {
        if (VoxyDimensionRenderer.isSameDimensionPortalPass()) {
            ci.cancel();
        }
    }

    /**
     * Every put during the pass is dropped regardless of pos, so sections reported only then never
     * reach the main view's outputs.
     */
    @Inject(method = "put", at = @At("HEAD"), cancellable = true)
    private void hwarchivepatch$keepMainViewOnPut(final long pos, final CallbackInfo ci) {
        if (VoxyDimensionRenderer.isSameDimensionPortalPass()) {
            ci.cancel();
        }
    }
}
