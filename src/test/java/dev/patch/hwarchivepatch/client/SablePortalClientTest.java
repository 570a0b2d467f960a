/*
 * Checks on the client that Immersive Portals objects attached to a Sable client sub-level follow
 * the sub-level's pose, and that block targeting, camera setup and sub-level chunk rendering
 * respect portal state. One test builds a client world and attaches a framed portal, its flipped
 * twin and a reverse portal to a sub-level. It then turns the sub-level 10 degrees and posts the
 * pre-render event, which is what moves the portals. Next it drives the camera through a pushed
 * portal layer and render info. Last, it compiles and renders the sub-level's sections under inner
 * clipping. The push and pop calls are kept balanced because later steps read the same global
 * rendering state.
 */
package dev.patch.hwarchivepatch.client;

import static dev.patch.hwarchivepatch.TestGame.assertNear;
import static dev.patch.hwarchivepatch.TestGame.framedPortal;
import static dev.patch.hwarchivepatch.TestGame.subLevel;
import static dev.patch.hwarchivepatch.TestGame.turn;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.patch.hwarchivepatch.TestGame;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.PrioritizeChunkUpdates;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.chunk.RenderRegionCache;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.IPGlobal;
import qouteall.imm_ptl.core.block_manipulation.BlockManipulationClient;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.PortalExtension;
import qouteall.imm_ptl.core.portal.nether_portal.BreakablePortalEntity;
import qouteall.imm_ptl.core.render.FrontClipping;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;
import qouteall.q_misc_util.my_util.DQuaternion;

/** Sable's client sub-levels with Immersive Portals. */
class SablePortalClientTest {
    @Test
    void portalsAndRenderingFollowClientSubLevels() {
        // TestGame.start has to run before the Minecraft singleton is touched, and the level and
        // renderer are assigned before ClientWorldLoader.initialize runs.
        TestGame.start();
        ClientLevel world = new ClientLevel(Level.OVERWORLD);
        Minecraft client = Minecraft.getInstance();
        client.level = world;
        client.levelRenderer = new LevelRenderer();
        ClientWorldLoader.initialize();
        ClientSubLevel ship = subLevel(world, 100, 80, 100);
        BreakablePortalEntity portal = framedPortal(ship);
        BreakablePortalEntity flipped = framedPortal(ship);
        Portal reverse = new Portal(Portal.ENTITY_TYPE, world);
        PortalExtension.get(portal).flippedPortal = flipped;
        PortalExtension.get(portal).reversePortal = reverse;
        // turn gets the sub-level's own creation point and 10 degrees; the assertions below expect
        // the posted PreGameRenderEvent to be what re-poses every attached portal.
        turn(ship, 100, 80, 100, 10);
        NeoForge.EVENT_BUS.post(new IPGlobal.PreGameRenderEvent());
        // Rotating east (1, 0, 0) by 10 degrees about +Y gives (cos 10°, 0, -sin 10°) ≈ (0.985, 0,
        // -0.174); the flipped twin must face exactly the opposite way.
        Vec3 east = new Vec3(Math.cos(Math.toRadians(10)), 0, -Math.sin(Math.toRadians(10)));
        assertNear(east.x, 0, east.z, portal.getAxisW());
        assertNear(-east.x, 0, -east.z, flipped.getAxisW());
        // The twin must share the moved origin, and the reverse portal's destination and rotation
        // must follow it, the rotation within 1e-9 of a 10 degree yaw.
        assertEquals(portal.getOriginPos(), flipped.getOriginPos());
        assertEquals(portal.getOriginPos(), reverse.getDestPos());
        assertTrue(DQuaternion.isClose(DQuaternion.rotationByDegrees(new Vec3(0, 1, 0), 10), reverse.getRotation(), 1e-9));

        LocalPlayer player = new LocalPlayer(world);
        player.setPos(100, 80, 90);
        Camera camera = client.gameRenderer.getMainCamera();
        camera.setup(world, player, false, false, 1);
        // The hit lies in plot coordinates, but the expected distance is sqrt(1.62² + 10²) ≈
        // 10.13: a point 1.62 below the eye and 10 blocks from the player at z 90. So the distance
        // must be measured after mapping the hit into world space.
        BlockManipulationClient.remoteHitResult = new HitResult(ship.getPlot().getCenterBlock().getCenter(), HitResult.Type.BLOCK);
        assertEquals(Math.sqrt(1.62 * 1.62 + 100), BlockManipulationClient.getCurrentTargetDistance(), 1e-5);
        // While a portal layer and a render info at (1, 2, 3) are pushed, camera setup must take
        // the render info's position; the camera keeps it after both are popped, which is what the
        // assertion reads.
        PortalRendering.pushPortalLayer(portal);
        WorldRenderInfo.pushRenderInfo(new WorldRenderInfo(world, new Vec3(1, 2, 3)));
        camera.setup(world, player, false, false, 1);
        WorldRenderInfo.popRenderInfo();
        PortalRendering.popPortalLayer();
        assertEquals(new Vec3(1, 2, 3), camera.getPosition());

        // Compiling the sub-level's sections must record the client world as the level they were
        // compiled against.
        SectionRenderDispatcher dispatcher = new SectionRenderDispatcher();
        VanillaChunkedSubLevelRenderData renderData = new VanillaChunkedSubLevelRenderData(ship, dispatcher);
        renderData.compileSections(PrioritizeChunkUpdates.NONE, new RenderRegionCache(), camera);
        assertSame(world, renderData.compiledAgainst);
        Portal gate = new Portal(Portal.ENTITY_TYPE, world);
        // Clipping is disabled before the checks, so the asserted values are whatever the shader
        // recorded during the render call.
        FrontClipping.setupInnerClipping(gate);
        ShaderInstance shader = new ShaderInstance();
        renderData.renderChunkedSubLevel(RenderType.SOLID, shader, new Matrix4f(), 0, 0, 0);
        FrontClipping.disableClipping();
        // (0, 0, -1) turned by -10 degrees about Y is (sin 10°, 0, -cos 10°) ≈ (0.174, 0, -0.985):
        // the applied plane is expected in the sub-level's turned frame, while the uploaded
        // uniform keeps the unturned plane exactly.
        float sin = (float) Math.sin(Math.toRadians(10));
        float cos = (float) Math.cos(Math.toRadians(10));
        assertArrayEquals(new float[]{sin, 0, -cos, 0}, shader.appliedClippingEquation, 1e-6f);
        assertArrayEquals(new float[]{0, 0, -1, 0}, shader.ip_getClippingEquationUniform().getUploaded(), 0);
    }
}
