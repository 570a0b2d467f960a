/*
 * Runs a game set up with an old Immersive Portals alongside Sable, Sodium and Veil, and checks
 * both the mixin set and the behaviour those mixins bring. One test compares the applied mixins
 * with the config and asks MixinSquared which IP mixins are cancelled. The others drive portal
 * crossings, entity tracking, Sodium's section search, Veil clip planes and player rotation
 * through portals. All tests share the client and worlds held by TestGame, and the two tests that
 * build server entities call TestGame.newWorld first. Every PortalRendering.pushPortalLayer is
 * paired with popPortalLayer, and inner clipping is disabled again, so a portal pass does not
 * carry over into later tests.
 */
package dev.patch.hwarchivepatch.oldip;

import static dev.patch.hwarchivepatch.TestGame.nether;
import static dev.patch.hwarchivepatch.TestGame.overworld;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bawnorton.mixinsquared.MixinSquared;

import dev.patch.hwarchivepatch.TestGame;
import dev.patch.hwarchivepatch.legacyip.client.LegacyTransformations;
import dev.patch.hwarchivepatch.legacyip.client.LegacyVeilClipping;
import dev.patch.hwarchivepatch.mixin.legacyip.client.TransformationManagerAccessor;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import foundry.veil.api.client.render.shader.program.ShaderProgram;
import foundry.veil.impl.client.render.shader.program.ShaderProgramImpl;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;
import net.caffeinemc.mods.sodium.client.render.chunk.occlusion.OcclusionCuller;
import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.spongepowered.asm.mixin.injection.Redirect;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.compat.GravityChangerInterface;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.FrontClipping;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.teleportation.ServerTeleportationManager;
import qouteall.q_misc_util.my_util.DQuaternion;

/** Mixin choice, MixinSquared and the old-IP fixes with an old Immersive Portals, Sable, Sodium's old API and Veil. */
class OldImmersivePortalsTest {
    /**
     * Each portal in this class starts at (0, 81, 0) with the fixed 4 passed on to
     * TestGame.portal; level is where it stands, and to and destination are where it leads. A test
     * that needs another origin moves it afterwards, as the Sodium test does.
     */
    private static Portal portal(Level level, Level to, Vec3 destination) {
        return TestGame.portal(level, new Vec3(0, 81, 0), 4, to, destination);
    }

    @Test
    void oldImmersivePortalsMixinsApplyAndItsOwnAreReplaced() throws Exception {
        // Checked first: the mixin expectations below only hold when the status line reports both
        // old-IP supports enabled.
        assertTrue(TestGame.STATUS.contains("Sable support for old Immersive Portals enabled, Sodium support for old Immersive Portals enabled"));
        Set<String> expected = new TreeSet<>(TestGame.configMixins());
        // Keeps only config mixins under the six listed packages and drops the immptl.nativesable
        // ones: a name like sable.X stays, while immptl.nativesable.X and any name under another
        // package go.
        expected.removeIf(name -> !name.matches("(immptl|ipevents|legacyip|sable|sodium|world)\\..*") || name.startsWith("immptl.nativesable."));
        // Set equality, so a mixin that applies without being expected fails the test, and so does
        // one that is expected but does not apply; the TreeSet prints sorted in a failure message.
        assertEquals(expected, TestGame.appliedMixins());
        // These four IP mixins must be cancelled as whole classes; each name gets the
        // qouteall.imm_ptl.core prefix before MixinSquared is asked.
        for (String mixin : List.of("mixin.common.collision.MixinPlayer_Collision", "mixin.common.entity_sync.MixinTrackedEntity",
                "compat.mixin.sodium.MixinSodiumOcclusionCuller", "compat.mixin.sodium.MixinSodiumViewport")) {
            assertTrue(MixinSquared.isCancelled("qouteall.imm_ptl.core." + mixin));
        }
        // MixinEntity is not cancelled as a class; only its redirectHandleCollisions handler,
        // checked with the Redirect annotation, must come out false from TestGame.keeps.
        assertFalse(MixinSquared.isCancelled("qouteall.imm_ptl.core.mixin.common.collision.MixinEntity"));
        assertFalse(TestGame.keeps("qouteall.imm_ptl.core.mixin.common.collision.MixinEntity", "redirectHandleCollisions", Redirect.class));
    }

    @Test
    void sodiumSearchStartsBehindThePortalWithoutCaveCulling() {
        Minecraft client = TestGame.client();
        // Position (8, 70, 136) lies in section (0, 4, 8), since 8 >> 4 = 0, 70 >> 4 = 4 and 136
        // >> 4 = 8, the section both viewports below are built on.
        client.player.setPos(8, 70, 136);
        client.gameRenderer.getMainCamera().setup(client.level, client.player, false, false, 1);
        List<RenderSection> sections = new ArrayList<>();
        // Five sections in a row along z, from 8 to 12; only z 11 gets true as the last
        // constructor argument, and the two searches differ in how they pass it.
        for (int z = 8; z <= 12; z++) {
            sections.add(new RenderSection(0, 4, z, z == 11));
        }
        OcclusionCuller culler = new OcclusionCuller(sections);
        List<Integer> seen = new ArrayList<>();
        // Looking toward +z with no portal layer, the search visits 8, 9, 10 and 11 but never 12,
        // which lies past the section flagged true. The callback records each section's z and
        // ignores the visible flag.
        culler.findVisible((section, visible) -> seen.add(section.z()), new Viewport(SectionPos.of(0, 4, 8), new Vec3(0, 0, 1)), 256, true, 0);
        assertEquals(List.of(8, 9, 10, 11), seen);
        // The destination (8, 70, 200) lies in section 200 >> 4 = 12, while the moved origin (8,
        // 70, 140) shares the camera's section 8.
        Portal portal = portal(client.level, client.level, new Vec3(8, 70, 200));
        portal.setOriginPos(new Vec3(8, 70, 140));
        PortalRendering.pushPortalLayer(portal);
        seen.clear();
        // Inside the portal layer and looking toward -z, the expected order 12, 11, 10, 9, 8
        // starts at the destination's section and passes z 11 without stopping there.
        culler.findVisible((section, visible) -> seen.add(section.z()), new Viewport(SectionPos.of(0, 4, 8), new Vec3(0, 0, -1)), 256, true, 0);
        // Popped before the assertion, so a failing check leaves no portal layer pushed for later
        // tests.
        PortalRendering.popPortalLayer();
        assertEquals(List.of(12, 11, 10, 9, 8), seen);
    }

    @Test
    void ridersCrossWithTheirSubLevelVehicles() {
        // A fresh world keeps entities and sub-levels from earlier tests out of the tracking and
        // teleport checks.
        TestGame.newWorld();
        Minecraft client = TestGame.client();
        ServerSubLevel ship = TestGame.subLevel(overworld, 0, 80, 0);
        BlockPos deck = ship.getPlot().getCenterBlock();
        ship.setBlock(deck, BlockState.STONE);
        Entity seat = new Entity(EntityType.PIG, overworld);
        // The pig seat is centred on top of the stone block placed at the centre of the ship's
        // plot.
        seat.setPos(deck.getX() + 0.5, deck.getY() + 1, deck.getZ() + 0.5);
        overworld.addFreshEntity(seat);
        ServerPlayer rider = TestGame.player(overworld, 0, 81, 0);
        rider.startRiding(seat);

        // Tracks the seat with range 80; before any crossing, seenBy must hold exactly the rider
        // and no other player.
        ChunkMap.TrackedEntity tracked = overworld.getChunkSource().chunkMap.new TrackedEntity(seat, 80, 1, true);
        tracked.updatePlayer(rider);
        assertEquals(Set.of(rider), tracked.seenBy);

        // The first crossing stays inside the overworld and lands at (0, 81, 10); the rider must
        // still sit on the same seat afterwards.
        new ServerTeleportationManager().teleportPlayer(rider, portal(overworld, overworld, new Vec3(0, 81, 10)));
        assertSame(seat, rider.getVehicle());

        // The server portal to the nether and its client copy in the client's level get the same
        // UUID, so both stand for one portal.
        Portal toNether = portal(overworld, nether, new Vec3(100, 70, 0));
        Portal seenByClient = portal(client.level, nether, new Vec3(100, 70, 0));
        seenByClient.setUUID(toNether.getUUID());
        // Puts the client player into the client overworld, which the later checks expect it to
        // have left for clientNether.
        client.level.addFreshEntity(client.player);
        // Created before the crossing so a client nether exists to switch to; the assertSame
        // checks below require this very instance.
        ClientLevel clientNether = ClientWorldLoader.createClientWorld(Level.NETHER);
        // A client copy of the ship under the server ship's id, allocated at the zero position
        // with the identity rotation.
        ClientSubLevel clientShip = (ClientSubLevel) SubLevelContainer.getContainer(client.level)
                .allocateNewSubLevel(ship.getUniqueId(), new Vector3d(), new Quaterniond());
        // Taken before teleporting, since teleportPlayer moves the rider and its eye position with
        // it.
        Vec3 landing = toNether.transformPoint(rider.getEyePosition());
        new ServerTeleportationManager().teleportPlayer(rider, toNether);
        TestGame.assertNear(landing.x, landing.y, landing.z, rider.getEyePosition());
        // Seat and rider both end in the server nether with the rider still seated, and the client
        // moves its player and its current level to clientNether.
        assertSame(nether, seat.level());
        assertSame(nether, rider.level());
        assertSame(seat, rider.getVehicle());
        assertSame(clientNether, client.player.clientLevel);
        assertSame(clientNether, client.level);
        // The client ship, allocated at zero, reports (0, 80, 0) after the crossing, the
        // coordinates the server ship was made with.
        assertEquals(new Vector3d(0, 80, 0), clientShip.logicalPose().position());

        // the overworld is now a remote client world; its sub-levels tick with it
        clientShip.receivePose(new Pose3d(new Vector3d(5, 6, 7), new Quaterniond(), new Vector3d()));
        ClientWorldLoader.tick();
        assertEquals(new Vector3d(5, 6, 7), clientShip.logicalPose().position());
    }

    @Test
    void entitiesWatchedThroughAPortalAreTrackedOnlyInRangeAndWhenShown() {
        // A fresh world, so only the entities built here are tracked.
        TestGame.newWorld();
        ServerPlayer player = TestGame.player(overworld, 0, 81, 0);
        // Portal from the player's overworld into the nether, landing at (100, 70, 0); the
        // entities are placed near that landing point, not near the player.
        portal(overworld, nether, new Vec3(100, 70, 0));
        Entity near = new Entity(EntityType.PIG, nether);
        Entity far = new Entity(EntityType.PIG, nether);
        // Stands at the same place as near but refuses to be broadcast to any player, so distance
        // alone cannot explain its result.
        Entity hidden = new Entity(EntityType.PIG, nether) {
            @Override
            public boolean broadcastToPlayer(ServerPlayer to) {
                return false;
            }
        };
        // Measured from the landing point (100, 70, 0), near and hidden are 20 blocks away and far
        // is 100.
        near.setPos(100, 70, 20);
        hidden.setPos(100, 70, 20);
        far.setPos(100, 70, 100);
        for (Entity entity : List.of(near, far, hidden)) {
            // Each entity gets its own tracker with range 32, so near at 20 blocks is in range and
            // far at 100 is not.
            ChunkMap.TrackedEntity tracked = nether.getChunkSource().chunkMap.new TrackedEntity(entity, 32, 1, true);
            tracked.updatePlayer(player);
            // Only near may be tracked: far fails on range and hidden fails on broadcastToPlayer.
            assertEquals(entity == near, tracked.seenBy.contains(player));
        }
    }

    /** A Veil program built after the mod start added its preprocessor: z of Position is left to the clip plane. */
    private static ShaderProgram veilProgram() {
        TestGame.openGl();
        // The vertex shader writes z as 0 and the fragment shader colours every fragment white, so
        // only the clip plane acting on Position.z can stop a pixel.
        return new ShaderProgramImpl("#version 330 core\nlayout(location = 0) in vec3 Position;\n"
                + "void main() {\n    gl_Position = vec4(Position.xy, 0.0, 1.0);\n}\n",
                "#version 330 core\nout vec4 color;\nvoid main() {\n    color = vec4(1.0);\n}\n");
    }

    /** Whether a triangle over the whole 64x64 surface at this z colours its centre. */
    private static boolean drawsTriangleAt(float z) {
        // Cleared first, so colour left from a previous draw cannot make a clipped triangle look
        // drawn.
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, GL15.glGenBuffers());
        // The triangle (-1, -1), (3, -1), (-1, 3) covers the whole clip square: its long edge x +
        // y = 2 passes through the corner (1, 1), so the centre pixel lies inside it whatever z
        // is.
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, new float[]{-1, -1, z, 3, -1, z, -1, 3, z}, GL15.GL_STATIC_DRAW);
        // Attribute 0 matches layout(location = 0) of Position: three floats per vertex, tightly
        // packed with stride 0, from offset 0.
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 0, 0L);
        GL20.glEnableVertexAttribArray(0);
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
        ByteBuffer pixel = BufferUtils.createByteBuffer(4);
        GL11.glReadPixels(32, 32, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixel);
        // Reads only the red byte; the fragment shader writes 1.0 there, which reads back as 255.
        return pixel.get(0) != 0;
    }

    @Test
    void veilProgramsClipAtThePortalPlaneDuringAPortalPass() {
        Minecraft client = TestGame.client();
        ShaderProgram program = veilProgram();
        // With (0, 0, 0, 1), the point (x, y, z, 1) dotted with the plane is 1 for any point, so
        // nothing is cut. This is the value expected back once the portal pass ends.
        program.setVector(LegacyVeilClipping.CLIP_PLANE, 0, 0, 0, 1);
        Portal portal = portal(client.level, client.level, new Vec3(0, 70, 0));
        PortalRendering.pushPortalLayer(portal);
        FrontClipping.setupInnerClipping(portal);
        program.bind();
        // Inside the pass, binding replaces the plane with the portal's (0, 0, -1, 0), compared
        // exactly with delta 0.
        assertArrayEquals(new float[]{0, 0, -1, 0}, program.getVector(LegacyVeilClipping.CLIP_PLANE), 0);
        FrontClipping.disableClipping();
        PortalRendering.popPortalLayer();
        // Bound again after clipping is off and the layer is popped, the program must carry the
        // value set before the pass, not the portal's plane.
        program.bind();
        assertArrayEquals(new float[]{0, 0, 0, 1}, program.getVector(LegacyVeilClipping.CLIP_PLANE));
    }

    @Test
    void veilVertexShadersClipWhatLiesBehindThePortalPlane() {
        Minecraft client = TestGame.client();
        ShaderProgram program = veilProgram();
        Portal portal = portal(client.level, client.level, new Vec3(0, 70, 0));
        PortalRendering.pushPortalLayer(portal);
        FrontClipping.setupInnerClipping(portal);
        // Clip distance 0 must be enabled for GL to act on what the shader writes; it is disabled
        // again before the portal layer is popped.
        GL11.glEnable(GL30.GL_CLIP_DISTANCE0);
        program.bind();
        // the plane (0, 0, -1, 0) keeps z <= 0
        assertFalse(drawsTriangleAt(1));
        assertTrue(drawsTriangleAt(-1));
        GL11.glDisable(GL30.GL_CLIP_DISTANCE0);
        FrontClipping.disableClipping();
        PortalRendering.popPortalLayer();
    }

    @Test
    void rotationThroughPortalsReflectsPitchAndAnimatesGravityTurns() {
        Minecraft client = TestGame.client();
        LocalPlayer player = client.player;
        Portal portal = portal(client.level, client.level, Vec3.ZERO);
        player.setXRot(20);
        player.setYRot(30);
        portal.setRotation(DQuaternion.rotationByDegrees(new Vec3(0, 1, 0), 90));
        // The context is captured after the angles are set, so it holds pitch 20 and yaw 30; the
        // 90 degree turn about y gives yaw 30 - 90 = -60 and leaves the pitch alone.
        LegacyTransformations.managePlayerRotationAndChangeGravity(portal, LegacyTransformations.capturePlayerRotationContext());
        assertEquals(20, player.getXRot(), 1e-3);
        assertEquals(-60, player.getYRot(), 1e-3);
        // A turn about the vertical axis starts no gravity animation.
        assertNull(TransformationManagerAccessor.hwarchivepatch$getCurrentAnimationDelta());

        // Second case: yaw is reset to 0 and the portal turns -90 degrees about x, after which
        // gravity must point SOUTH.
        player.setYRot(0);
        portal.setRotation(DQuaternion.rotationByDegrees(new Vec3(1, 0, 0), -90));
        // Captured again, because the first call already rewrote the player's rotation.
        LegacyTransformations.managePlayerRotationAndChangeGravity(portal, LegacyTransformations.capturePlayerRotationContext());
        assertEquals(Direction.SOUTH, GravityChangerInterface.invoker.getGravityDirection(player));
        // Pitch 20 comes out reflected as -20 while yaw stays 0, and the gravity turn is animated
        // over 140 degrees.
        assertEquals(-20, player.getXRot(), 1e-3);
        assertEquals(0, player.getYRot(), 1e-3);
        assertEquals(140, TransformationManagerAccessor.hwarchivepatch$getCurrentAnimationDelta().getRotatingAngleDegrees(), 1e-3);
    }
}
