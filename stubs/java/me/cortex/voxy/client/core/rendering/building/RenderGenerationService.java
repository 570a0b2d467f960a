// Stand-in for Voxy Cortex's mesh generation service, with Roxy's patch merged in: each built mesh is handed
// to Roxy's acceptIfCurrent with the result consumer.
package me.cortex.voxy.client.core.rendering.building;

import java.util.function.Consumer;

import net.rasanovum.roxy.patch.RoxyVoxyRenderPatch;

public class RenderGenerationService {
    private final Consumer<Object> resultConsumer;

    public RenderGenerationService(Consumer<Object> resultConsumer) {
        this.resultConsumer = resultConsumer;
    }

    public void processJob(long sectionKey) {
        Object mesh = "mesh " + sectionKey;
        RoxyVoxyRenderPatch.acceptIfCurrent(resultConsumer, mesh);
    }
}
