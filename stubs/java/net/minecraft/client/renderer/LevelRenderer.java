// Stand-in for Minecraft's level renderer, with Voxy's mixin merged in as in the game: it holds Voxy's render
// system for its level, and allChanged (re)creates it.
package net.minecraft.client.renderer;

import me.cortex.voxy.client.core.IGetVoxyRenderSystem;
import me.cortex.voxy.client.core.VoxyRenderSystem;

import net.minecraft.client.Minecraft;

public class LevelRenderer implements IGetVoxyRenderSystem {
    private VoxyRenderSystem voxy;

    public void allChanged() {
        voxy$createRenderer();
    }

    @Override
    public VoxyRenderSystem voxy$getRenderSystem() {
        return voxy;
    }

    @Override
    public void voxy$createRenderer() {
        voxy$shutdownRenderer();
        voxy = new VoxyRenderSystem(Minecraft.getInstance().level);
    }

    @Override
    public void voxy$shutdownRenderer() {
        if (voxy != null) {
            voxy.shutdown();
            voxy = null;
        }
    }
}
