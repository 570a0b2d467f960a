// Stand-in for Sable's vanilla sub-level renderer: compiling meshes sections against the dispatcher's level,
// and rendering applies the shader (here recording what it drew with).
package dev.ryanhcode.sable.sublevel.render.vanilla;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.minecraft.client.Camera;
import net.minecraft.client.PrioritizeChunkUpdates;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.chunk.RenderRegionCache;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

import org.joml.Matrix4f;

public class VanillaChunkedSubLevelRenderData {
    private final ClientSubLevel subLevel;
    private final SectionRenderDispatcher sectionRenderDispatcher;
    public ClientLevel compiledAgainst;

    public VanillaChunkedSubLevelRenderData(ClientSubLevel subLevel, SectionRenderDispatcher sectionRenderDispatcher) {
        this.subLevel = subLevel;
        this.sectionRenderDispatcher = sectionRenderDispatcher;
    }

    /**
     * Only records the dispatcher's level and ignores its arguments, where Sable's renderer
     * compiles section meshes.
     */
    public void compileSections(PrioritizeChunkUpdates mode, RenderRegionCache cache, Camera camera) {
        compiledAgainst = sectionRenderDispatcher.getLevel();
    }

    /**
     * Draws nothing after applying the shader.
     */
    public void renderChunkedSubLevel(RenderType layer, ShaderInstance shader, Matrix4f pose, double camX, double camY, double camZ) {
        shader.apply();
    }
}
