/*
 * These tests check that sub-level blocks act as cover for the world below them, in vanilla's sky
 * and rain checks, LSO's temperature and cover queries and Vampirism's sun check. They also check
 * two Vampirism fixes: Enhanced AI targeting and LSO's cold hunger HUD layer. Before each test,
 * roofs() builds a fresh raining world with a stone roof over x 0.5 and a glass roof over x 10.5,
 * both at y 70.5.
 */
package dev.patch.hwarchivepatch.client;

import static dev.patch.hwarchivepatch.TestGame.overworld;
import static dev.patch.hwarchivepatch.TestGame.subLevel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.teamlapen.vampirism.config.VampirismConfig;
import de.teamlapen.vampirism.util.Helper;

import dev.patch.hwarchivepatch.TestGame;
import dev.ryanhcode.sable.sublevel.SubLevel;

import insane96mcp.enhancedai.module.mobs.targeting.EAINearestAttackableTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sfiomn.legendarysurvivaloverhaul.common.temperature.BlockModifier;
import sfiomn.legendarysurvivaloverhaul.util.WorldUtil;

/** Sub-level cover of sky, sun and rain (vanilla, LSO, Vampirism), and Vampirism's fixes. */
class CoverVampirismTest {
    /**
     * UNDER_STONE and UNDER_GLASS sit under the two roofs from roofs(). OPEN, at x 5, lies between
     * them with nothing above.
     */
    private static final BlockPos UNDER_STONE = new BlockPos(0, 64, 0);
    private static final BlockPos UNDER_GLASS = new BlockPos(10, 64, 0);
    private static final BlockPos OPEN = new BlockPos(5, 64, 0);
    private SubLevel stoneRoof;

    @BeforeEach
    void roofs() {
        // start() must come before newWorld(), so the launcher has run when the world is built.
        TestGame.start();
        TestGame.newWorld();
        // Rain is turned on first, so the isRainingAt checks below can tell covered columns from
        // open ones.
        overworld.setRaining(true);
        stoneRoof = subLevel(overworld, 0.5, 70.5, 0.5);
        stoneRoof.setBlock(stoneRoof.getPlot().getCenterBlock(), BlockState.STONE);
        SubLevel glassRoof = subLevel(overworld, 10.5, 70.5, 0.5);
        glassRoof.setBlock(glassRoof.getPlot().getCenterBlock(), BlockState.GLASS);
    }

    @Test
    void subLevelsCoverSkyAndRain() {
        assertFalse(overworld.canSeeSky(UNDER_STONE));
        assertFalse(overworld.isRainingAt(UNDER_STONE));
        assertTrue(overworld.canSeeSky(OPEN));
        assertTrue(overworld.isRainingAt(OPEN));
        // glass lets sky light through but stops rain
        assertTrue(overworld.canSeeSky(UNDER_GLASS));
        assertFalse(overworld.isRainingAt(UNDER_GLASS));
        // Unloading the chunk that holds the stone roof's plot centre removes the cover, so the
        // same column sees sky again. The >> 4 turns block coordinates into chunk coordinates: for
        // example, x 37 gives chunk 2.
        BlockPos plot = stoneRoof.getPlot().getCenterBlock();
        overworld.getChunkSource().unload(plot.getX() >> 4, plot.getZ() >> 4);
        assertTrue(overworld.canSeeSky(UNDER_STONE));
    }

    @Test
    void lsoCountsSubLevelBlocksAndCover() {
        // The magma-like block is placed in the sub-level three blocks below its roof block, not
        // in the world. BlockModifier must still report its 5f at (0, 66, 0).
        BlockState magma = new BlockState("magma", false, false, true, false);
        BlockModifier.BLOCK_TEMPERATURES.put(magma, 5f);
        stoneRoof.setBlock(stoneRoof.getPlot().getCenterBlock().offset(0, -3, 0), magma);
        assertEquals(5f, new BlockModifier().getWorldInfluence(null, overworld, new BlockPos(0, 66, 0)));
        assertTrue(WorldUtil.isPlayerOrPosUndercover(overworld, null, UNDER_STONE));
        assertFalse(WorldUtil.isRainingOrSnowingAt(overworld, UNDER_STONE));
        assertTrue(WorldUtil.isRainingOrSnowingAt(overworld, OPEN));
    }

    @Test
    void noSunUnderSubLevelsEvenThroughGlass() {
        assertFalse(Helper.canBlockSeeSun(overworld, UNDER_STONE));
        assertFalse(Helper.canBlockSeeSun(overworld, UNDER_GLASS));
        assertTrue(Helper.canBlockSeeSun(overworld, OPEN));
    }

    @Test
    void enhancedAiMobsThatIgnoreVampiresKeepIgnoringThem() {
        Player human = new Player(overworld);
        Player vampire = new Player(overworld);
        // Setting VAMPIRE_LEVEL to 1 makes this player count as a vampire for the selectors below.
        vampire.getPersistentData().putDouble(Helper.VAMPIRE_LEVEL, 1);
        // With this off, skeletons are expected to target vampires. It is set back to true at the
        // end, but only if every assertion passes.
        VampirismConfig.BALANCE.skeletonIgnoreVampire.set(false);
        // The husk, a Zombie subclass, is the only mob expected to ignore the vampire, on both the
        // normal and the x-ray selector. All three mobs must still accept the human and reject a
        // zombie.
        for (Mob mob : new Mob[]{new Zombie(EntityType.HUSK, overworld), new Skeleton(EntityType.SKELETON, overworld), new Mob(EntityType.PIG, overworld)}) {
            EAINearestAttackableTarget<Player> goal = new EAINearestAttackableTarget<>(mob, Player.class);
            mob.targetSelector.addGoal(1, goal);
            // Posting the join event runs the listeners that adjust the goal's selectors.
            NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(mob, overworld));
            assertEquals(mob instanceof Zombie, !goal.targetEntitySelector.test(mob, vampire));
            assertEquals(mob instanceof Zombie, !goal.targetEntitySelectorXRay.test(mob, vampire));
            assertTrue(goal.targetEntitySelector.test(mob, human));
            assertFalse(goal.targetEntitySelector.test(mob, new Zombie(EntityType.ZOMBIE, overworld)));
        }
        VampirismConfig.BALANCE.skeletonIgnoreVampire.set(true);
    }

    @Test
    void vampiresSeeTheirBloodBarInsteadOfLsoColdHunger() {
        // The cancel reads Minecraft.getInstance().player, so the test installs its own. The layer
        // draws before the player becomes a vampire and is cancelled after, while the vanilla food
        // layer is never cancelled.
        LocalPlayer player = new LocalPlayer(new ClientLevel(Level.OVERWORLD));
        Minecraft.getInstance().player = player;
        ResourceLocation coldHunger = ResourceLocation.fromNamespaceAndPath("legendarysurvivaloverhaul", "cold_hunger");
        assertFalse(NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(coldHunger)).isCanceled());
        player.getPersistentData().putDouble(Helper.VAMPIRE_LEVEL, 1);
        assertTrue(NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(coldHunger)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(ResourceLocation.fromNamespaceAndPath("minecraft", "food_level"))).isCanceled());
    }
}
