package dev.patch.hwarchivepatch.mixin.legacyip.veil;

import dev.patch.hwarchivepatch.legacyip.client.LegacyVeilClipping;

import foundry.veil.api.client.render.shader.program.ShaderProgram;
import foundry.veil.impl.client.render.shader.program.ShaderProgramImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// ShaderProgram is an interface: its programs' bind() is the implementation's override.
@Mixin(value = ShaderProgramImpl.class, remap = false)
public abstract class ShaderProgramMixin {
    // Each bound Veil program gets IP's clip plane during a portal pass, and its own value back after.
    @Inject(method = "bind", at = @At("TAIL"))
    private void hwarchivepatch$portalClipPlane(CallbackInfo ci) {
        LegacyVeilClipping.onBind((ShaderProgram) (Object) this);
    }
}
