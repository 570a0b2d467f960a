/*
 * After LevelRenderer.allChanged returns, shuts down this renderer's Voxy render system if
 * Immersive Portals is creating a client world or has switched worlds. An order of 1100 places the
 * hook after injectors at the default order of 1000.
 */
package dev.patch.hwarchivepatch.mixin.voxy.client;

import me.cortex.voxy.client.core.IGetVoxyRenderSystem;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.ClientWorldLoader;

/**
 * 创建或切换客户端维度时，关闭次级维度内的Voxy渲染器实例
 */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererVoxyMixin {
    
    @Inject(
        method = "allChanged()V",
        at = @At("RETURN"),
        order = 1100
    )
    private void hwarchivepatch$noVoxyInSecondaryDimension(CallbackInfo ci) {
        if (ClientWorldLoader.getIsCreatingClientWorld() || ClientWorldLoader.getIsWorldSwitched()) {
            // The cast relies on LevelRenderer implementing IGetVoxyRenderSystem at runtime.
            IGetVoxyRenderSystem self = (IGetVoxyRenderSystem) this;
            // Shutdown only happens when a render system exists, so repeated allChanged calls with
            // none present do nothing.
            if (self.voxy$getRenderSystem() != null) {
                self.voxy$shutdownRenderer();
            }
        }
    }
    
}
