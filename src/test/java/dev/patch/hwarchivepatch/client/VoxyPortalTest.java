/*
 * Client tests for Voxy Neo with Immersive Portals. One test covers the per-dimension Voxy render
 * system created for worlds seen through portals. Another covers viewport, fog, chunk-bound and
 * stencil handling during portal passes, checked against live OpenGL state. A third covers the
 * server-side tracking range for Create contraptions and sub-level plots. The tests share the
 * client from TestGame and static state such as IrisUtil.shaderPackEnabled, FogRenderer.fogEnd and
 * the portal layer stack, each of which is set back before the tests that change it return.
 */
package dev.patch.hwarchivepatch.client;

import static dev.patch.hwarchivepatch.TestGame.overworld;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import dev.patch.hwarchivepatch.TestGame;
import dev.ryanhcode.sable.sublevel.SubLevel;

import me.cortex.voxy.client.core.VoxyRenderSystem;
import me.cortex.voxy.client.core.rendering.Viewport;
import me.cortex.voxy.client.core.util.IrisUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.compat.IPModInfoChecking;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.renderer.RendererUsingStencil;

/** Voxy x Immersive Portals with Voxy Neo, and its SSRD tracking range; stencil state is real OpenGL (Mesa, headless through EGL). */
class VoxyPortalTest {
    @Test
    void dimensionsSeenThroughPortalsGetTheirOwnVoxyRenderer() {
        Minecraft client = TestGame.client();
        ClientLevel nether = ClientWorldLoader.createClientWorld(Level.NETHER);
        LevelRenderer netherRenderer = ClientWorldLoader.getWorldRenderer(Level.NETHER);
        // The nether renderer starts without a Voxy system.
        assertNull(netherRenderer.voxy$getRenderSystem());
        IrisUtil.shaderPackEnabled = true;
        // In frame 0 the shader pack flag is on and the nether is rendered through a portal; no
        // system may exist after the frame event. The flag is cleared at the end of that frame, so
        // in frame 1 the same pass must create one.
        for (int frame = 0; frame < 2; frame++) {
            PortalRendering.pushPortalLayer(new Portal(Portal.ENTITY_TYPE, client.level));
            ClientWorldLoader.withSwitchedWorld(nether, () -> client.gameRenderer.renderLevel(client.getTimer()));
            PortalRendering.popPortalLayer();
            NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
            assertEquals(frame == 1, netherRenderer.voxy$getRenderSystem() != null);
            IrisUtil.shaderPackEnabled = false;
        }
        // The created system must be bound to the nether client world.
        assertSame(nether, netherRenderer.voxy$getRenderSystem().getLevel());
    }

    @Test
    void portalPassesKeepVoxysMainViewAndUseThePortalStencil() {
        Minecraft client = TestGame.client();
        TestGame.openGl();
        VoxyRenderSystem voxy = client.levelRenderer.voxy$getRenderSystem();
        Viewport<?> main = voxy.setupViewport();
        Portal portal = new Portal(Portal.ENTITY_TYPE, client.level);
        // Section 1 is recorded and the stencil test is set to EQUAL 1 with INCR on pass, so the
        // later assertions can show what the portal pass kept or changed.
        voxy.chunkBoundRenderer.put(1);
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        GL11.glStencilFunc(GL11.GL_EQUAL, 1, 0xFF);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_INCR);
        client.player.setPos(5, 0, 7);
        client.gameRenderer.getMainCamera().setup(client.level, client.player, false, false, 1);

        // Inside one portal layer, the viewport must differ from the main one and be reused by
        // repeated calls; a second nested layer must get yet another viewport.
        PortalRendering.pushPortalLayer(portal);
        Viewport<?> throughPortal = voxy.setupViewport();
        assertNotSame(main, throughPortal);
        assertSame(throughPortal, voxy.setupViewport());
        PortalRendering.pushPortalLayer(portal);
        assertNotSame(throughPortal, voxy.setupViewport());
        PortalRendering.popPortalLayer();
        voxy.renderOpaque(throughPortal);
        // The reset and add happen while the layer is still pushed; the later check that sections
        // remain {1} expects both to be ignored during the pass.
        voxy.chunkBoundRenderer.reset();
        voxy.chunkBoundRenderer.put(2);
        voxy.renderUnpatchedIrisFallback();
        // During the portal pass without shaders, fog must be pushed out to Float.MAX_VALUE; with
        // a shader pack on, no viewport is returned and fog keeps the passed 100.
        FogRenderer.setupFog(null, FogRenderer.FogMode.FOG_TERRAIN, 100, false, 1);
        assertEquals(Float.MAX_VALUE, FogRenderer.fogEnd);
        IrisUtil.shaderPackEnabled = true;
        assertNull(voxy.setupViewport());
        FogRenderer.setupFog(null, FogRenderer.FogMode.FOG_TERRAIN, 100, false, 1);
        IrisUtil.shaderPackEnabled = false;
        PortalRendering.popPortalLayer();
        assertEquals(100, FogRenderer.fogEnd);
        // The depth blit must test against the portal stencil with EQUAL but use write mask 0 and
        // KEEP, while the live GL state keeps the 0xFF mask and INCR set above.
        assertTrue(voxy.depthBlit.stencilTest);
        assertEquals(0, voxy.depthBlit.stencilWriteMask);
        assertEquals(GL11.GL_KEEP, voxy.depthBlit.stencilPassOp);
        assertEquals(GL11.GL_EQUAL, voxy.depthBlit.stencilFunc);
        assertEquals(0xFF, GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK));
        assertEquals(GL11.GL_INCR, GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_PASS));
        // The portal pass must not move the render-distance center; only rendering the main view
        // updates it to the player's x of 5.
        assertEquals(0, voxy.renderDistanceTracker.centerX);
        assertEquals(java.util.Set.of(1L), voxy.chunkBoundRenderer.sections);
        assertEquals(0, voxy.irisFallbackRenders);

        voxy.renderOpaque(main);
        assertEquals(5, voxy.renderDistanceTracker.centerX);
        // Each of the three stencil calls must leave the stencil test enabled even if it was off
        // just before.
        for (Runnable call : new Runnable[]{() -> new RendererUsingStencil().renderPortalViewAreaToStencil(portal, new Matrix4f()),
                () -> RendererUsingStencil.setStencilLimitation(1), () -> RendererUsingStencil.clampStencilValue(2)}) {
            GL11.glDisable(GL11.GL_STENCIL_TEST);
            call.run();
            assertTrue(GL11.glIsEnabled(GL11.GL_STENCIL_TEST));
        }
        // The incompatibility entry for voxy must report false here.
        assertFalse(new IPModInfoChecking.ModIncompatInfo("voxy").isModLoadedWithinVersion());
    }

    @Test
    void shipsAndPlotContraptionsAreTrackedFarther() {
        TestGame.start();
        TestGame.newWorld();
        ChunkMap chunkMap = overworld.getChunkSource().chunkMap;
        // The player at the origin is 300 blocks from both entities, yet only the contraption must
        // be seen; the pig, with range 80, must not.
        chunkMap.viewDistance = 32;
        ServerPlayer player = TestGame.player(overworld, 0, 64, 0);
        EntityType<Entity> contraptionType = new EntityType<>(ResourceLocation.fromNamespaceAndPath("create", "contraption"));
        Entity ship = new AbstractContraptionEntity(contraptionType, overworld);
        Entity pig = new Entity(EntityType.PIG, overworld);
        ship.setPos(300, 64, 0);
        pig.setPos(300, 64, 0);
        SubLevel plot = TestGame.subLevel(overworld, 0, 64, 0);
        BlockPos c = plot.getPlot().getCenterBlock();
        Entity carriage = new AbstractContraptionEntity(contraptionType, overworld);
        carriage.setPos(c.getX(), c.getY(), c.getZ());
        // The carriage sits at the plot's center block, and only the player placed 400 blocks off
        // in x and z from that center is expected to see it, not the one at the origin.
        ServerPlayer far = TestGame.player(overworld, c.getX() - 400, c.getY(), c.getZ() - 400);
        ChunkMap.TrackedEntity[] tracked = {chunkMap.new TrackedEntity(ship, 80, 1, true), chunkMap.new TrackedEntity(pig, 80, 1, true),
                chunkMap.new TrackedEntity(carriage, 2000, 1, true)};
        for (ChunkMap.TrackedEntity entity : tracked) {
            entity.updatePlayer(player);
            entity.updatePlayer(far);
        }
        assertEquals(java.util.Set.of(player), tracked[0].seenBy);
        assertTrue(tracked[1].seenBy.isEmpty());
        assertEquals(java.util.Set.of(far), tracked[2].seenBy);
    }
}
