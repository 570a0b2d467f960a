/*
 * Server-side tests for Sable sub-levels with Immersive Portals. Each test starts from a fresh
 * world set up by the BeforeEach hook. It builds ships, portals and players through TestGame
 * helpers, then drives the compat code by posting portal tick events, server tick events or a
 * physics substep. The ANCHOR key in a portal's persistent data is the shared marker checked
 * across tests: portals on a sub-level are expected to carry it, and portals standing in the world
 * must lose it. Expected positions are traced from the sub-level's pose, so most assertions are
 * worked rotations or translations of the portal's frame.
 */
package dev.patch.hwarchivepatch.client;

import static dev.patch.hwarchivepatch.TestGame.assertNear;
import static dev.patch.hwarchivepatch.TestGame.framedPortal;
import static dev.patch.hwarchivepatch.TestGame.nether;
import static dev.patch.hwarchivepatch.TestGame.overworld;
import static dev.patch.hwarchivepatch.TestGame.player;
import static dev.patch.hwarchivepatch.TestGame.portal;
import static dev.patch.hwarchivepatch.TestGame.server;
import static dev.patch.hwarchivepatch.TestGame.subLevel;
import static dev.patch.hwarchivepatch.TestGame.turn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.nick1st.imm_ptl.events.ServerPortalTickEvent;

import dev.patch.hwarchivepatch.TestGame;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.entity_collision.SubLevelEntityCollision;
import dev.ryanhcode.sable.sublevel.system.SubLevelTrackingSystem;
import dev.ryanhcode.sable.sublevel.system.ticket.PhysicsChunkTicketManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.chunk_loading.ImmPtlChunkTracking;
import qouteall.imm_ptl.core.compat.sable.SableDimensionStackCompat;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.PortalExtension;
import qouteall.imm_ptl.core.portal.custom_portal_gen.CustomPortalGeneration;
import qouteall.imm_ptl.core.portal.custom_portal_gen.form.NetherPortalLikeForm;
import qouteall.imm_ptl.core.portal.nether_portal.BlockPortalShape;
import qouteall.imm_ptl.core.portal.nether_portal.BreakablePortalEntity;
import qouteall.imm_ptl.core.teleportation.ServerTeleportationManager;

/** Sable with today's Immersive Portals, server side. */
class SablePortalServerTest {
    /**
     * Persistent-data key a portal on a sub-level is expected to carry; tests check its presence
     * and read its "wz" entry.
     */
    private static final String ANCHOR = "scimmptlcompat_sable_anchor";

    /**
     * Runs before every test, so each reads fresh overworld, nether and server fields from
     * TestGame.
     */
    @BeforeEach
    void world() {
        TestGame.start();
        TestGame.newWorld();
    }

    /**
     * Posting ServerPortalTickEvent is how the tests advance one portal by a single tick.
     */
    private static void tick(Portal portal) {
        NeoForge.EVENT_BUS.post(new ServerPortalTickEvent(portal));
    }

    @Test
    void portalOnSubLevelFollowsItsPose() {
        ServerSubLevel ship = subLevel(overworld, 100, 80, 100);
        BreakablePortalEntity portal = framedPortal(ship);
        BreakablePortalEntity reverse = new BreakablePortalEntity(nether);
        nether.addFreshEntity(reverse);
        PortalExtension.get(portal).reversePortal = reverse;
        tick(portal);
        // Before the turn the framed portal sits at the ship point plus (0.5, 0.5, 0).
        assertNear(100.5, 80.5, 100, portal.getOriginPos());
        // A 90 degree turn about (100, 80, 100) maps offset (0.5, 0.5, 0) to (0, 0.5, -0.5),
        // giving (100, 80.5, 99.5), and turns axis W (1, 0, 0) into (0, 0, -1). The reverse portal
        // in the nether must take that origin as its destination.
        turn(ship, 100, 80, 100, 90);
        tick(portal);
        assertNear(100, 80.5, 99.5, portal.getOriginPos());
        assertNear(0, 0, -1, portal.getAxisW());
        assertNear(100, 80.5, 99.5, reverse.getDestPos());

        // A portal in the world, not on a sub-level, that carries a leftover anchor must have it
        // removed on its first tick.
        BreakablePortalEntity inWorld = new BreakablePortalEntity(overworld);
        inWorld.blockPortalShape = new BlockPortalShape(Set.of(new BlockPos(0, 64, 0)), Direction.Axis.Z);
        inWorld.getPersistentData().put(ANCHOR, new CompoundTag());
        tick(inWorld);
        assertFalse(inWorld.getPersistentData().contains(ANCHOR));
    }

    @Test
    void flippedPairIsDrivenBySmallerUuid() {
        ServerSubLevel ship = subLevel(overworld, 100, 80, 100);
        BreakablePortalEntity portal = framedPortal(ship);
        BreakablePortalEntity flipped = framedPortal(ship);
        flipped.setAxisW(new Vec3(-1, 0, 0));
        // UUID (0, 1) is smaller than (0, 2), so the flipped twin is the one expected to drive the
        // pair.
        portal.setUUID(new UUID(0, 2));
        flipped.setUUID(new UUID(0, 1));
        PortalExtension.get(portal).flippedPortal = flipped;
        PortalExtension.get(flipped).flippedPortal = portal;
        turn(ship, 100, 80, 100, 90);
        // Ticking the larger-UUID portal must not move it, leaving its origin at (0, 0, 0), and
        // the twin must hold an anchor at that point.
        tick(portal);
        assertNear(0, 0, 0, portal.getOriginPos());
        assertTrue(flipped.getPersistentData().contains(ANCHOR));
        // Ticking the driver poses both portals: the 90 degree turn takes the twin's axis (-1, 0,
        // 0) to (0, 0, 1) and the other portal's axis (1, 0, 0) to (0, 0, -1).
        tick(flipped);
        assertNear(100, 80.5, 99.5, portal.getOriginPos());
        assertNear(0, 0, -1, portal.getAxisW());
        assertNear(0, 0, 1, flipped.getAxisW());
    }

    @Test
    void portalWaitsWhileItsReversePortalCannotBeFound() {
        BreakablePortalEntity portal = framedPortal(subLevel(overworld, 100, 80, 100));
        // No entity has this random id, so the tick must leave the portal unposed at the origin.
        PortalExtension.get(portal).reversePortalId = UUID.randomUUID();
        tick(portal);
        assertNear(0, 0, 0, portal.getOriginPos());
    }

    @Test
    void movedBlocksTakeWholePortalsAlong() {
        ServerSubLevel ship = subLevel(overworld, 100, 80, 100);
        BlockPos c = ship.getPlot().getCenterBlock();
        // Two passes: one moves the portal's blocks into the ship's plot at its center block, the
        // other to a plain world position. The identity check against c works because c itself is
        // the first list element.
        for (BlockPos target : List.of(c, new BlockPos(50, 64, 50))) {
            BreakablePortalEntity portal = framedPortal(ship);
            portal.setLevel(overworld);
            portal.blockPortalShape = new BlockPortalShape(Set.of(new BlockPos(10, 64, 5), new BlockPos(11, 64, 5),
                    new BlockPos(10, 65, 5), new BlockPos(11, 65, 5)), Direction.Axis.Z);
            List<BlockPos> blocks = new ArrayList<>(portal.blockPortalShape.area);
            blocks.addAll(portal.blockPortalShape.frameAreaWithoutCorner);
            // With this transform the +X neighbour (11, 64, 5) lands at target + (0, 0, -1), so
            // the shape's axis must turn from Z to X.
            SubLevelAssemblyHelper.moveBlocks(overworld, new SubLevelAssemblyHelper.AssemblyTransform(overworld, new BlockPos(10, 64, 5), target, 1), blocks);
            assertEquals(Direction.Axis.X, portal.blockPortalShape.axis);
            assertEquals(Set.of(target, target.above(), target.offset(0, 0, -1), target.offset(0, 1, -1)), portal.blockPortalShape.area);
            CompoundTag anchor = portal.getPersistentData().getCompound(ANCHOR);
            // Inside the plot the portal must get an anchor with wz -1 but keep its origin until
            // ticked; in the world it must get no anchor and be placed at once.
            if (target == c) {
                assertEquals(-1, anchor.getDouble("wz"));
                assertNear(0, 0, 0, portal.getOriginPos());
            } else {
                assertFalse(portal.getPersistentData().contains(ANCHOR));
                // The moved blocks span x 50, y 64–65 and z 49–50, so the expected center is
                // (50.5, 65, 50).
                assertNear(50.5, 65, 50, portal.getOriginPos());
                assertNear(0, 0, -1, portal.getAxisW());
            }
            // Discarded so the second pass starts without the first portal in the world.
            portal.discard();
        }
    }

    @Test
    void subLevelsNearWatchedPortalsStayLoaded() {
        ServerSubLevel ship = subLevel(overworld, 100, 80, 100);
        portal(overworld, new Vec3(110, 80, 100), 10, nether, new Vec3(0, 70, 0));
        ServerPlayer watcher = player(nether, 10, 70, 0);
        // A watcher in the nether near the portal's exit must give the ship one force-load ticket
        // at tick 20. At tick 21 the ticket is still expected although the watcher has moved to x
        // 500; only at tick 40 must it be gone.
        server.setTickCount(20);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        assertEquals(1, ship.getForceLoadTickets().size());
        watcher.setPos(500, 70, 0);
        server.setTickCount(21);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        assertEquals(1, ship.getForceLoadTickets().size());
        server.setTickCount(40);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        assertTrue(ship.getForceLoadTickets().isEmpty());
    }

    @Test
    void portalsRideAlongWhenTheirSubLevelMigrates() {
        ServerSubLevel ship = subLevel(overworld, 0, 80, 5);
        BreakablePortalEntity portal = framedPortal(ship);
        tick(portal);
        // The world portal at z 0 leads to the nether 10 blocks lower; turning the ship with 0
        // degrees moves it from z 5 to z -5, across that portal.
        portal(overworld, new Vec3(0, 80, 0), 10, nether, new Vec3(0, 70, 0));
        TestGame.turn(ship, 0, 80, -5, 0);
        SableDimensionStackCompat.afterPhysicsSubstep(overworld);
        assertTrue(ship.isRemoved());
        assertSame(nether, portal.level());
        // The portal's origin (0.5, 80.5, -5) shifted by (0, -10, 0) gives (0.5, 70.5, -5) in the
        // nether, and the ship itself must be removed from the overworld.
        assertNear(0.5, 70.5, -5, portal.getOriginPos());
    }

    @Test
    void subLevelDoesNotCrossItsOwnPortal() {
        // Here the only portal is the one the ship carries, so moving the ship through its own
        // portal's plane must not send it anywhere.
        ServerSubLevel ship = subLevel(overworld, 0, 80, 0);
        BreakablePortalEntity portal = framedPortal(ship);
        tick(portal);
        turn(ship, 0, 80, 5, 0);
        turn(ship, 0, 80, -5, 0);
        SableDimensionStackCompat.afterPhysicsSubstep(overworld);
        assertFalse(ship.isRemoved());
        assertSame(overworld, portal.level());
    }

    @Test
    void portalOnSubLevelWaitsForItsChunksAndCountsAsPaired() {
        BreakablePortalEntity portal = framedPortal(subLevel(overworld, 100, 80, 100));
        // The integrity check must keep a portal on a sub-level.
        portal.checkPortalIntegrity();
        assertFalse(portal.isRemoved());
        BreakablePortalEntity reverse = new BreakablePortalEntity(nether);
        // The reverse portal starts with an unrelated destination; after the pairing check it must
        // point at the portal's origin.
        reverse.setDestination(new Vec3(9, 9, 9));
        reverse.setDestDim(Level.OVERWORLD);
        nether.addFreshEntity(reverse);
        portal.reversePortalId = reverse.getUUID();
        assertTrue(portal.isPortalPaired());
        assertEquals(portal.getOriginPos(), reverse.getDestPos());
        // Even an unknown reverse id must still count as paired for a portal on a sub-level.
        portal.reversePortalId = UUID.randomUUID();
        assertTrue(portal.isPortalPaired());

        // A world portal with an unknown reverse id is the contrast case: it must be reported
        // unpaired and removed by the integrity check.
        BreakablePortalEntity inWorld = new BreakablePortalEntity(overworld);
        inWorld.blockPortalShape = new BlockPortalShape(Set.of(new BlockPos(0, 64, 0)), Direction.Axis.Z);
        inWorld.reversePortalId = UUID.randomUUID();
        overworld.addFreshEntity(inWorld);
        assertFalse(inWorld.isPortalPaired());
        inWorld.checkPortalIntegrity();
        assertTrue(inWorld.isRemoved());
    }

    @Test
    void playersWatchSubLevelsThroughPortals() {
        ServerSubLevel ship = subLevel(overworld, 100, 80, 100);
        ServerPlayer onBoard = player(overworld, 100, 80, 100);
        ServerPlayer watcher = player(nether, 0, 70, 0);
        // The watcher sees the ship only through this nether portal, whose exit is at (100, 80,
        // 90).
        portal(nether, new Vec3(5, 70, 0), 10, overworld, new Vec3(100, 80, 90));
        new SubLevelTrackingSystem(overworld).tick(SubLevelContainer.getContainer(overworld));
        // One tracking tick must add both players as trackers and send full syncs in the order on
        // board first, watcher second.
        assertEquals(Set.of(onBoard.getUUID(), watcher.getUUID()), new HashSet<>(ship.getTrackingPlayers()));
        assertEquals(List.of(onBoard, watcher), ship.fullSyncs);
        // The plot's chunk x is its center block x shifted right by 4, that is, divided by 16.
        int plotChunkX = ship.getPlot().getCenterBlock().getX() >> 4;
        assertEquals(Set.of(onBoard, watcher), new HashSet<>(ImmPtlChunkTracking.getPlayersViewingChunk(Level.OVERWORLD, plotChunkX, 4, false)));

        // Block (100, 64, 90) is in chunk (6, 5), since 100 >> 4 = 6 and 90 >> 4 = 5. Before a
        // block is set there and the on-board player is discarded, that chunk must not count as
        // loaded enough.
        assertFalse(PhysicsChunkTicketManager.isChunkLoadedEnough(overworld, 6, 5));
        overworld.setBlock(new BlockPos(100, 64, 90), BlockState.STONE, 3);
        onBoard.discard();
        assertTrue(PhysicsChunkTicketManager.isChunkLoadedEnough(overworld, 6, 5));
    }

    @Test
    void netherPortalOnSubLevelMapsFromItsWorldPosition() {
        ServerSubLevel ship = subLevel(overworld, 800, 80, 1600);
        BlockPos frame = ship.getPlot().getCenterBlock();
        // With scale 1/8 the ship's world point (800, 80, 1600) maps to (100, 80, 200); the
        // expected destination is that point plus 0.5 in each axis, so the mapping must start from
        // the ship's world position, not its plot position.
        BreakablePortalEntity portal = new NetherPortalLikeForm().perform(new CustomPortalGeneration(1 / 8.0), overworld, frame, nether);
        assertNear(100.5, 80.5, 200.5, portal.getDestPos());
    }

    @Test
    void everyMoveFillsSableCollisionInfo() {
        Entity entity = new Entity(EntityType.PIG, overworld);
        entity.setPos(0.5, 65, 0.5);
        // The pig stands on stone at (0, 64, 0), so moving by (1, -1, 0) must register a collision
        // below and keep only the horizontal motion (1, 0, 0).
        overworld.setBlock(new BlockPos(0, 64, 0), BlockState.STONE, 3);
        entity.move(MoverType.SELF, new Vec3(1, -1, 0));
        SubLevelEntityCollision.CollisionInfo first = entity.sable$getCollisionInfo();
        assertTrue(first.verticalCollisionBelow && !first.horizontalCollision);
        assertEquals(new Vec3(1, 0, 0), first.motion);
        // An upward move must produce a new collision info object with no vertical collision, not
        // reuse the previous one.
        entity.move(MoverType.SELF, new Vec3(0, 1, 0));
        assertNotSame(first, entity.sable$getCollisionInfo());
        assertFalse(entity.sable$getCollisionInfo().verticalCollision);
    }

    @Test
    void changingDimensionPostsTheEvent() {
        List<PlayerEvent.PlayerChangedDimensionEvent> events = new ArrayList<>();
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerChangedDimensionEvent.class, events::add);
        ServerPlayer player = player(overworld, 0, 70, 0);
        // A change within the same dimension must post no event; only the move to the nether may
        // post one.
        new ServerTeleportationManager().changePlayerDimension(player, overworld, overworld, new Vec3(5, 72, 0));
        new ServerTeleportationManager().changePlayerDimension(player, overworld, nether, new Vec3(5, 72, 0));
        assertEquals(1, events.size());
        assertSame(Level.NETHER, events.get(0).getTo());
        assertSame(nether, player.level());
    }
}
