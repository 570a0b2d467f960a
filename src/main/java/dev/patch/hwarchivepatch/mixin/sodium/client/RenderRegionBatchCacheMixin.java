/*
 * Gives Sodium render regions separate cached draw batches while a portal is being rendered. The
 * cache lookup is redirected to a per-layer map only during portal rendering; otherwise the
 * region's own cache answers. Clearing a region clears every layer's batches too. Deleting it
 * deletes every layer's batches and drops the list, so later lookups build fresh maps.
 */
package dev.patch.hwarchivepatch.mixin.sodium.client;

import it.unimi.dsi.fastutil.objects.Reference2ReferenceOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.gl.device.CommandList;
import net.caffeinemc.mods.sodium.client.gl.device.MultiDrawBatch;
import net.caffeinemc.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * Keeps a separate set of cached batches for each portal layer, so a batch
 * built while rendering inside a portal is not shared with other layers.
 * The batches of all layers are cleared and deleted together with the region's own.
 */
@Mixin(value = RenderRegion.class, remap = false)
public abstract class RenderRegionBatchCacheMixin {

    /**
     * Indexed by portal layer minus one; each entry maps a render pass to its batch for that
     * layer.
     */
    @Unique
    private final List<Map<TerrainRenderPass, MultiDrawBatch>> hwarchivepatch$portalLayerBatches = new ArrayList<>();

    /**
     * Grows the list with empty maps up to the requested layer. For example, the first call with
     * layer 3 adds three maps and returns the one at index 2. It expects a layer of at least 1,
     * because layer 0 would give index -1.
     */
    @Unique
    private Map<TerrainRenderPass, MultiDrawBatch> hwarchivepatch$batchesForLayer(int portalLayer) {
        int index = portalLayer - 1;
        while (hwarchivepatch$portalLayerBatches.size() <= index) {
            hwarchivepatch$portalLayerBatches.add(new Reference2ReferenceOpenHashMap<>());
        }
        return hwarchivepatch$portalLayerBatches.get(index);
    }

    /**
     * Outside portal rendering this returns without a value, so the region's own cache is used.
     */
    @Inject(method = "getCachedBatch", at = @At("HEAD"), cancellable = true)
    private void hwarchivepatch$perLayerBatch(TerrainRenderPass renderPass, CallbackInfoReturnable<MultiDrawBatch> cir) {
        if (!PortalRendering.isRendering()) {
            return;
        }
        int portalLayer = PortalRendering.getPortalLayer();
        // A batch is created on the first request for each pass in each layer, then reused on
        // later calls.
        MultiDrawBatch batch = hwarchivepatch$batchesForLayer(portalLayer).computeIfAbsent(
            renderPass,
            pass -> new MultiDrawBatch((ModelQuadFacing.COUNT * RenderRegion.REGION_SIZE) + 1)
        );
        // Setting the return value cancels the original lookup, so the region's shared cache is
        // neither read nor filled during portal rendering.
        cir.setReturnValue(batch);
    }

    /**
     * Runs at HEAD; the original method then clears the region's own batches.
     */
    @Inject(method = "clearAllCachedBatches", at = @At("HEAD"))
    private void hwarchivepatch$clearAllLayers(CallbackInfo ci) {
        for (Map<TerrainRenderPass, MultiDrawBatch> layerBatches : hwarchivepatch$portalLayerBatches) {
            for (MultiDrawBatch batch : layerBatches.values()) {
                batch.clear();
            }
        }
    }

    /**
     * Layers that never built a batch for this pass are skipped.
     */
    @Inject(method = "clearCachedBatchFor", at = @At("HEAD"))
    private void hwarchivepatch$clearPassAllLayers(TerrainRenderPass renderPass, CallbackInfo ci) {
        for (Map<TerrainRenderPass, MultiDrawBatch> layerBatches : hwarchivepatch$portalLayerBatches) {
            MultiDrawBatch batch = layerBatches.get(renderPass);
            if (batch != null) {
                batch.clear();
            }
        }
    }

    /**
     * At TAIL, after the region has deleted its own batches.
     */
    @Inject(method = "delete", at = @At("TAIL"))
    private void hwarchivepatch$deleteLayers(CommandList commandList, CallbackInfo ci) {
        for (Map<TerrainRenderPass, MultiDrawBatch> layerBatches : hwarchivepatch$portalLayerBatches) {
            for (MultiDrawBatch batch : layerBatches.values()) {
                batch.delete();
            }
        }
        // Emptying the list means a later lookup starts again from fresh maps rather than deleted
        // batches.
        hwarchivepatch$portalLayerBatches.clear();
    }
}
