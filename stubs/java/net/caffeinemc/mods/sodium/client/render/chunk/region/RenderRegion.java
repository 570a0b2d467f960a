// Stand-in for Sodium's render region: its cached draw batch per render pass.
package net.caffeinemc.mods.sodium.client.render.chunk.region;

import java.util.HashMap;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.gl.device.CommandList;
import net.caffeinemc.mods.sodium.client.gl.device.MultiDrawBatch;
import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;

public class RenderRegion {
    public static final int REGION_SIZE = 256;

    private final Map<TerrainRenderPass, MultiDrawBatch> cachedBatches = new HashMap<>();

    public MultiDrawBatch getCachedBatch(TerrainRenderPass pass) {
        return cachedBatches.computeIfAbsent(pass, p -> new MultiDrawBatch(ModelQuadFacing.COUNT * REGION_SIZE + 1));
    }

    public void clearAllCachedBatches() {
        cachedBatches.values().forEach(MultiDrawBatch::clear);
    }

    public void clearCachedBatchFor(TerrainRenderPass pass) {
        MultiDrawBatch batch = cachedBatches.get(pass);
        if (batch != null) {
            batch.clear();
        }
    }

    /**
     * Frees only the cached batches and ignores commandList, whereas Sodium's region also deletes
     * its section render data and its GPU resources here.
     */
    public void delete(CommandList commandList) {
        cachedBatches.values().forEach(MultiDrawBatch::delete);
        cachedBatches.clear();
    }
}
