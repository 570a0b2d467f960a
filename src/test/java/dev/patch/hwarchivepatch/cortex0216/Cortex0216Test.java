/*
 * Checks with Voxy Cortex 0.2.16 that the status names that variant. Only three named mixins plus
 * every configured voxy.client one may apply, and a chunk-bound change made inside a portal pass
 * is ignored while one made after it applies.
 */
package dev.patch.hwarchivepatch.cortex0216;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.patch.hwarchivepatch.TestGame;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import me.cortex.voxy.client.core.rendering.ChunkBoundRenderer;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/** Mixin choice and Voxy Cortex's portal passes with Immersive Portals and Voxy Cortex 0.2.16. */
class Cortex0216Test {
    @Test
    void cortexMixinsApplyAndSamePortalPassKeepsChunkBounds() throws Exception {
        assertTrue(TestGame.STATUS.contains("(Voxy variant: CORTEX_0_2_16)"), TestGame.STATUS);
        Set<String> expected = new TreeSet<>(List.of("ipevents.ServerTeleportDimensionEventMixin", "voxy.ModIncompatInfoMixin",
                "voxy.cortex.client.ChunkBoundRendererMixin"));
        TestGame.configMixins().stream().filter(name -> name.startsWith("voxy.client.")).forEach(expected::add);
        assertEquals(expected, TestGame.appliedMixins());

        Minecraft client = TestGame.client();
        ChunkBoundRenderer bounds = new ChunkBoundRenderer();
        bounds.addSection(1);
        // Removing section 1 inside the layer is expected to be ignored, while adding 2 after the
        // pop goes through, so both sections remain.
        PortalRendering.pushPortalLayer(new Portal(Portal.ENTITY_TYPE, client.level));
        bounds.removeSection(1);
        PortalRendering.popPortalLayer();
        bounds.addSection(2);
        assertEquals(Set.of(1L, 2L), bounds.sections);
    }
}
