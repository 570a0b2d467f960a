/*
 * Tests with Voxy Cortex 0.2.15, Roxy and VSS. They cover the status line and the exact applied
 * mixin set, the order in which a generated mesh passes through VSS, and how chunk bounds and fog
 * behave during a portal pass. Expected mixin names are built from the config, so added
 * voxy.client mixins need no change here.
 */
package dev.patch.hwarchivepatch.cortex0215;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.patch.hwarchivepatch.TestGame;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import me.cortex.voxy.client.core.rendering.ChunkBoundRenderer;
import me.cortex.voxy.client.core.rendering.building.RenderGenerationService;
import me.cortex.voxy.client.core.util.IrisUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.Redirect;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/** Mixin choice, MixinSquared, Voxy Cortex's portal passes and the Roxy/VSS mesh hand-off with Immersive Portals, Voxy Cortex 0.2.15, Roxy and VSS. */
class Cortex0215Test {
    @Test
    void cortexMixinsApply() throws Exception {
        assertTrue(TestGame.STATUS.contains("Voxy x Immersive Portals fixes enabled (Voxy variant: CORTEX_0_2_15)"), TestGame.STATUS);
        // The five named mixins plus every configured voxy.client one must be exactly the applied
        // set.
        Set<String> expected = new TreeSet<>(List.of("ipevents.ServerTeleportDimensionEventMixin", "voxy.ModIncompatInfoMixin",
                "voxy.cortex.client.ChunkBoundRendererMixin", "voxy.cortex.v0215.client.FogRendererVoxyMixin",
                "voxy.roxyvss.client.RenderGenerationServiceRoxyVssMixin"));
        TestGame.configMixins().stream().filter(name -> name.startsWith("voxy.client.")).forEach(expected::add);
        assertEquals(expected, TestGame.appliedMixins());
        // With VSS installed, its vss$result Redirect must be dropped.
        assertFalse(TestGame.keeps("dev.xantha.vss.mixin.voxy.StrictVoxyMeshWorkMixin", "vss$result", Redirect.class));
    }

    @Test
    void meshesGoThroughVssThenRoxy() {
        List<Object> accepted = new ArrayList<>();
        // Job 7 must reach the consumer once, as the mesh for 7 wrapped by VSS.
        new RenderGenerationService(accepted::add).processJob(7);
        assertEquals(List.of("vss(mesh 7)"), accepted);
    }

    @Test
    void samePortalPassKeepsChunkBoundsAndShadersKeepVanillaFog() {
        Minecraft client = TestGame.client();
        ChunkBoundRenderer bounds = new ChunkBoundRenderer();
        bounds.addSection(1);
        // Section 1 is added before the portal layer; adding 2, removing 1 and resetting inside it
        // must all be ignored, leaving {1}.
        PortalRendering.pushPortalLayer(new Portal(Portal.ENTITY_TYPE, client.level));
        bounds.addSection(2);
        bounds.removeSection(1);
        bounds.reset();
        // With a shader pack on, fog set during the pass must keep its given end of 100.
        IrisUtil.shaderPackEnabled = true;
        FogRenderer.setupFog(null, FogRenderer.FogMode.FOG_TERRAIN, 100, false, 1);
        PortalRendering.popPortalLayer();
        assertEquals(Set.of(1L), bounds.sections);
        assertEquals(100, FogRenderer.fogEnd);
    }
}
