// Stand-in for Voxy's render system of one client level: it sets up a viewport, recentres its render distance
// on the camera and composites its LOD depth into the frame (real OpenGL state, no geometry drawn).
package me.cortex.voxy.client.core;

import me.cortex.voxy.client.core.rendering.ChunkBoundRenderer;
import me.cortex.voxy.client.core.rendering.RenderDistanceTracker;
import me.cortex.voxy.client.core.rendering.Viewport;
import me.cortex.voxy.client.core.rendering.ViewportSelector;
import me.cortex.voxy.client.core.rendering.post.FullscreenBlit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class VoxyRenderSystem {
    private final ClientLevel level;
    public final ViewportSelector<Viewport<?>> viewportSelector = new ViewportSelector<>(Viewport::new);
    public final RenderDistanceTracker renderDistanceTracker = new RenderDistanceTracker();
    public final ChunkBoundRenderer chunkBoundRenderer = new ChunkBoundRenderer();
    public final FullscreenBlit depthBlit = new FullscreenBlit();
    public int irisFallbackRenders;

    public VoxyRenderSystem(ClientLevel level) {
        this.level = level;
    }

    public ClientLevel getLevel() {
        return level;
    }

    // freeing its GPU resources is Voxy's part and not done here
    public void shutdown() {
    }

    public Viewport<?> setupViewport() {
        return viewportSelector.getViewport();
    }

    public void renderOpaque(Viewport<?> viewport) {
        if (viewport == null) {
            return;
        }
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        renderDistanceTracker.setCenterAndProcess(camera.x, camera.z);
        AbstractRenderPipeline.transformBlitDepth(depthBlit, 0, 0, viewport, new Matrix4f());
    }

    public void renderUnpatchedIrisFallback() {
        irisFallbackRenders++;
    }
}
