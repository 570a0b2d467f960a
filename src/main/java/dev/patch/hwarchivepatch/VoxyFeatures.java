/*
 * On the client only, adds VoxyDimensionRenderer's pre-frame render listener to the game event
 * bus. HwArchivePatch calls it when Voxy and Immersive Portals are both present.
 */
package dev.patch.hwarchivepatch;

import dev.patch.hwarchivepatch.voxy.client.VoxyDimensionRenderer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

final class VoxyFeatures {
    private VoxyFeatures() {
    }

    static void register() {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            NeoForge.EVENT_BUS.addListener(VoxyDimensionRenderer::onRenderFramePre);
        }
    }
}
