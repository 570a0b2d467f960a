/*
 * Boots a dedicated-server game and checks what the mod enables there: the status line, the exact
 * set of applied mixins, and that client-only or missing-mod fixes leave events untouched. It also
 * checks that adjusters spare handlers of absent mods, and the two ModIncompatInfo answers for
 * Collective and Voxy. Tests read state fixed at start through TestGame.STATUS, configMixins,
 * appliedMixins and keeps, and build their own levels and entities where events are posted.
 */
package dev.patch.hwarchivepatch.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.teamlapen.vampirism.util.Helper;

import dev.patch.hwarchivepatch.TestGame;

import insane96mcp.enhancedai.module.mobs.targeting.EAINearestAttackableTarget;

import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.Redirect;

import qouteall.imm_ptl.core.compat.IPModInfoChecking;

/** Start, mixin choice, MixinSquared and Collective's answer on a dedicated server with IP, Sable, LSO, Vampirism, Voxy, Create, Flywheel, Collective and Just Player Heads. */
class ServerStartTest {
    @Test
    void statusLineEnablesExactlyTheInstalledFixes() {
        // Matched as one substring, so every fix's state and their order must agree; STATUS is
        // passed as the message so a failure prints the whole line.
        assertTrue(TestGame.STATUS.contains("Sable x Immersive Portals fixes enabled, SecurityCraft camera fix disabled (mod missing), "
                + "Sodium portal fix disabled (mod missing), Sable roof fix enabled, Sable x LSO fixes enabled, LSO x Vampirism HUD fix enabled, "
                + "Vampirism x Enhanced AI fix disabled (mod missing), Voxy x Immersive Portals fixes enabled (Voxy variant: NEO), "
                + "Create x Immersive Portals fixes enabled, Voice Chat x Immersive Portals fix disabled (mod missing), "
                + "Sable support for old Immersive Portals not needed, Sodium support for old Immersive Portals not needed"), TestGame.STATUS);
    }

    @Test
    void noListenerForClientOnlyOrMissingFixes() {
        LocalPlayer player = new LocalPlayer(new ClientLevel(Level.OVERWORLD));
        player.getPersistentData().putDouble(Helper.VAMPIRE_LEVEL, 1);
        // The Minecraft singleton's player is made a vampire of level 1, so the vampire condition
        // holds for any listener that reads the client player.
        Minecraft.getInstance().player = player;
        RenderGuiLayerEvent.Pre layer = new RenderGuiLayerEvent.Pre(ResourceLocation.fromNamespaceAndPath("legendarysurvivaloverhaul", "cold_hunger"));
        // The status line calls the LSO x Vampirism HUD fix enabled, yet on this server the
        // cold_hunger layer event must come back uncancelled.
        assertFalse(NeoForge.EVENT_BUS.post(layer).isCanceled());

        ServerLevel level = new ServerLevel(new MinecraftServer(), Level.OVERWORLD);
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        EAINearestAttackableTarget<LivingEntity> goal = new EAINearestAttackableTarget<>(zombie, LivingEntity.class);
        zombie.targetSelector.addGoal(1, goal);
        // The Enhanced AI fix is reported missing, so after the join event the zombie's goal must
        // still accept the player as a target.
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(zombie, level));
        assertTrue(goal.targetEntitySelector.test(zombie, player));
    }

    @Test
    void mixinsApplyForInstalledModsOnTheServerSide() throws Exception {
        Set<String> expected = new TreeSet<>(Set.of("collective.ModIncompatInfoCollectiveMixin", "ipevents.ServerTeleportDimensionEventMixin",
                "lso.BlockModifierMixin", "lso.WorldUtilMixin", "sable.AssemblyTransformAccessor", "sable.SubLevelAssemblyHelperMixin",
                "vampirismsable.HelperSunMixin", "voxy.ModIncompatInfoMixin", "world.LevelSubLevelCoverMixin"));
        // Adds every immptl config mixin outside immptl.client: immptl.X counts and
        // immptl.client.X does not; unlike the old-IP test, immptl.nativesable ones stay in.
        TestGame.configMixins().stream().filter(name -> name.startsWith("immptl.") && !name.startsWith("immptl.client.")).forEach(expected::add);
        // Exact equality, so a client mixin, or one for an absent mod, applying on this server
        // fails the test.
        assertEquals(expected, TestGame.appliedMixins());
    }

    @Test
    void adjustersKeepHandlersOfMissingMods() {
        // ssrd is not among the mods this server runs, yet TestGame.keeps must still find its
        // ssd$bypassViewDistanceClamp Redirect handler.
        assertTrue(TestGame.keeps("net.ranold.ssrd.mixin.ChunkMapTrackedEntityMixin", "ssd$bypassViewDistanceClamp", Redirect.class));
    }

    @Test
    void collectiveClashStandsWithJustPlayerHeads() {
        // Collective's clash is still reported with Just Player Heads installed, while Voxy's
        // comes out false although the Voxy fixes are enabled.
        assertTrue(new IPModInfoChecking.ModIncompatInfo("collective").isModLoadedWithinVersion());
        assertFalse(new IPModInfoChecking.ModIncompatInfo("voxy").isModLoadedWithinVersion());
    }
}
