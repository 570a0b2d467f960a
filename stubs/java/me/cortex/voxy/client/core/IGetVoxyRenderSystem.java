// Stand-in for Voxy's duck on the level renderer: its Voxy render system.
package me.cortex.voxy.client.core;

public interface IGetVoxyRenderSystem {
    VoxyRenderSystem voxy$getRenderSystem();

    void voxy$createRenderer();

    void voxy$shutdownRenderer();
}
