// Stand-in for Voxy's own fog mixin (applied from voxy.mixins.json when Voxy is installed): with LODs drawn far
// out, Voxy pushes the fog end out and skips vanilla's fog setup.
package me.cortex.voxy.client.mixin.minecraft;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FogRenderer.class)
public abstract class MixinFogRenderer {
    @Inject(method = "setupFog", at = @At("HEAD"), cancellable = true)
    private static void voxy$overrideFog(Camera camera, FogRenderer.FogMode fogMode, float viewDistance, boolean thickFog,
                                         float tickDelta, CallbackInfo ci) {
        FogRenderer.fogEnd = Float.MAX_VALUE;
        ci.cancel();
    }
}
