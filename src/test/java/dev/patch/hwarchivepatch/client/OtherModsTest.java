/*
 * These tests check Immersive Portals working alongside other mods, mostly one test per mod:
 * Collective's incompatibility entry, voice chat through portals and the speaker's client level,
 * Create Big Cannons with a null contraption, Flywheel ticking IP's extra client worlds, Create's
 * fluid check off the main thread, SecurityCraft camera viewers receiving chunks, and Sodium's
 * draw batches per portal layer. Each test sets up what it needs itself, through TestGame.
 */
package dev.patch.hwarchivepatch.client;

import static dev.patch.hwarchivepatch.TestGame.overworld;
import static dev.patch.hwarchivepatch.TestGame.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.fluids.FluidPropagator;

import de.maxhenkel.voicechat.Voicechat;
import de.maxhenkel.voicechat.config.ServerConfig;
import de.maxhenkel.voicechat.voice.client.AudioChannel;
import de.maxhenkel.voicechat.voice.common.LocationSoundPacket;
import de.maxhenkel.voicechat.voice.common.PlayerSoundPacket;
import de.maxhenkel.voicechat.voice.server.Server;

import dev.engine_room.flywheel.impl.visualization.VisualizationManagerImpl;
import dev.patch.hwarchivepatch.TestGame;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.caffeinemc.mods.sodium.client.gl.device.CommandList;
import net.caffeinemc.mods.sodium.client.gl.device.MultiDrawBatch;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.geforcemods.securitycraft.blockentities.SecurityCameraBlockEntity;
import net.geforcemods.securitycraft.entity.camera.SecurityCamera;
import net.geforcemods.securitycraft.misc.BlockEntityTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.compat.IPModInfoChecking;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import rbasamoyai.createbigcannons.cannon_loading.CBCModifiedContraptionRegistry;

/** Collective, Voice Chat, Create Big Cannons, Create/Flywheel, SecurityCraft and Sodium with Immersive Portals. */
class OtherModsTest {
    @Test
    void collectiveClashIsHandled() {
        TestGame.start();
        // Collective must not count as loaded within the version range IP flags as incompatible.
        assertFalse(new IPModInfoChecking.ModIncompatInfo("collective").isModLoadedWithinVersion());
    }

    @Test
    void voiceReachesListenersThroughTheNearestPortal() {
        TestGame.start();
        TestGame.newWorld();
        Voicechat.SERVER_CONFIG = new ServerConfig();
        // The speaker is 3 blocks from the portal at x 0 and about 5.8 blocks from the one at x 5,
        // so the first portal is the nearest. It shifts positions by (0, 0, -30).
        ServerPlayer speaker = player(overworld, 0, 64, 3);
        ServerPlayer nearby = player(overworld, 0, 64, -40);
        ServerPlayer beyond = player(overworld, 0, 64, -60);
        TestGame.portal(overworld, new Vec3(0, 65, 0), 4, overworld, new Vec3(0, 65, -30));
        TestGame.portal(overworld, new Vec3(5, 65, 0), 4, overworld, new Vec3(0, 65, -20));
        // One server tick runs before the voice server is built, so tick listeners have already
        // seen these players and portals.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(TestGame.server));
        Server voice = new Server();
        voice.processProximityPacket(null, speaker, new byte[1], 1, "opus");
        // Exactly two packets go out. nearby gets a player-bound packet, and beyond gets one
        // placed at a location.
        assertEquals(2, voice.sent.size());
        assertSame(nearby, voice.sent.get(0).player());
        assertTrue(voice.sent.get(0).packet() instanceof PlayerSoundPacket);
        assertSame(beyond, voice.sent.get(1).player());
        // The speaker's eye, 1.62 above its feet at (0, 64, 3), is shifted through the nearest
        // portal by (0, 0, -30): (0, 65.62, 3) becomes (0, 65.62, -27).
        TestGame.assertNear(0, 65.62, -27, ((LocationSoundPacket) voice.sent.get(1).packet()).getLocation());

        // The client's current level is the overworld while its player stands in the nether. The
        // speaker level must come from the player's own level.
        ClientLevel own = new ClientLevel(Level.NETHER);
        Minecraft.getInstance().level = new ClientLevel(Level.OVERWORLD);
        Minecraft.getInstance().player = new LocalPlayer(own);
        AudioChannel channel = new AudioChannel();
        channel.writeToSpeaker(new short[0]);
        assertSame(own, channel.speakerLevel);
    }

    @Test
    void missingContraptionIsNeitherFragileNorALoader() {
        TestGame.start();
        // A null contraption must give false from both checks. Once Contraption is registered as
        // fragile, an instance of it counts as fragile.
        assertFalse(CBCModifiedContraptionRegistry.isFragileContraption(null));
        assertFalse(CBCModifiedContraptionRegistry.canLoadBigCannon(null));
        CBCModifiedContraptionRegistry.FRAGILE.add(Contraption.class);
        assertTrue(CBCModifiedContraptionRegistry.isFragileContraption(new Contraption()));
    }

    @Test
    void flywheelTicksRemoteWorldsAndMeshingKeepsItsBlockEntity() throws Exception {
        // Three client ticks follow: a normal one, one while paused, and one after the remote
        // manager is deleted. Only the first ticks the remote nether manager, and with the remote
        // level. The main level's manager is not ticked by any of them.
        Minecraft client = TestGame.client();
        ClientLevel remote = ClientWorldLoader.createClientWorld(Level.NETHER);
        VisualizationManagerImpl remoteManager = VisualizationManagerImpl.get(remote);
        VisualizationManagerImpl mainManager = VisualizationManagerImpl.get(client.level);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        client.paused = true;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        client.paused = false;
        remoteManager.delete();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertEquals(1, remoteManager.ticks);
        assertSame(remote, remoteManager.tickedWith);
        assertEquals(0, mainManager.ticks);

        BlockState tank = new BlockState("tank", false, false, true, false);
        // The handler reports a capability only for the tank state. The block entity built with
        // that state stays at pos after the block becomes stone.
        FluidPropagator.FLUID_HANDLER.register((level, pos, state, blockEntity, side) -> state == tank ? "tank" : null);
        BlockPos pos = new BlockPos(0, 64, 0);
        client.level.setBlockEntity(new BlockEntity(pos, tank));
        client.level.setBlock(pos, BlockState.STONE, 3);
        // On the calling thread, the check follows the current stone block and finds no
        // capability. The same check on another thread returns true, from the kept block entity.
        assertFalse(FluidPropagator.hasFluidCapability(client.level, pos, Direction.UP));
        assertTrue(CompletableFuture.supplyAsync(() -> FluidPropagator.hasFluidCapability(client.level, pos, Direction.UP)).get());
    }

    @Test
    void chunksReachCameraViewers() throws Exception {
        TestGame.start();
        TestGame.newWorld();
        ServerPlayer nearby = player(overworld, 8, 64, 8);
        // Only the player in chunk (0, 0), the player whose camera is a SecurityCamera and the
        // frame viewer of the tracked camera must receive the chunk. The player at 3000 gets
        // nothing.
        ServerPlayer camera = player(overworld, 1000, 64, 1000);
        ServerPlayer frame = player(overworld, 2000, 64, 2000);
        ServerPlayer away = player(overworld, 3000, 64, 3000);
        camera.setCamera(new SecurityCamera(EntityType.PIG, overworld));
        SecurityCameraBlockEntity viewed = new SecurityCameraBlockEntity(new BlockPos(16, 64, 16), BlockState.STONE);
        viewed.frameViewers.add(frame);
        BlockEntityTracker.FRAME_VIEWED_SECURITY_CAMERAS.track(overworld, viewed);
        // onChunkReadyToSend is private, so it is reached by reflection and called on the
        // overworld's chunk map.
        Method ready = ChunkMap.class.getDeclaredMethod("onChunkReadyToSend", LevelChunk.class);
        ready.setAccessible(true);
        ready.invoke(overworld.getChunkSource().chunkMap, new LevelChunk(new ChunkPos(0, 0)));
        for (ServerPlayer player : List.of(nearby, camera, frame)) {
            assertEquals(Set.of(new ChunkPos(0, 0)), player.chunksPendingToSend);
        }
        assertTrue(away.chunksPendingToSend.isEmpty());
    }

    @Test
    void eachPortalLayerHasItsOwnSodiumBatches() {
        TestGame.start();
        RenderRegion region = new RenderRegion();
        TerrainRenderPass pass = new TerrainRenderPass();
        // The batch cached for the pass outside any portal layer.
        MultiDrawBatch own = region.getCachedBatch(pass);
        PortalRendering.pushPortalLayer(new Portal(Portal.ENTITY_TYPE, new ClientLevel(Level.OVERWORLD)));
        MultiDrawBatch first = region.getCachedBatch(pass);
        // This pushes the same portal again, yet gets a different batch, so batches follow the
        // layer depth, not the portal.
        PortalRendering.pushPortalLayer(PortalRendering.getRenderingPortal());
        MultiDrawBatch second = region.getCachedBatch(pass);
        PortalRendering.popPortalLayer();
        // Popping back to the first layer returns the batch it had before, not a new one.
        assertSame(first, region.getCachedBatch(pass));
        PortalRendering.popPortalLayer();
        assertNotSame(own, first);
        assertNotSame(first, second);
        first.size = 3;
        // Clearing for one pass, or all batches, resets the sizes even of batches for layers that
        // were popped. Deleting the region marks the main-layer batch and both layer batches as
        // deleted.
        region.clearCachedBatchFor(pass);
        assertEquals(0, first.size);
        second.size = 3;
        region.clearAllCachedBatches();
        assertEquals(0, second.size);
        region.delete(new CommandList());
        assertTrue(own.deleted && first.deleted && second.deleted);
    }
}
