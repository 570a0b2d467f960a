/*
 * Checks client start-up with every supported mod except an old Immersive Portals, Voxy Cortex,
 * Roxy and VSS. The tests cover the status line, which configured mixins apply, which foreign
 * handlers the adjusters drop, and that MixinSquared cancels no current Immersive Portals mixin.
 * The tests only read results exposed by TestGame and change nothing, so their order does not
 * matter.
 */
package dev.patch.hwarchivepatch.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bawnorton.mixinsquared.MixinSquared;

import dev.patch.hwarchivepatch.TestGame;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Start, mixin choice and MixinSquared with every mod but old IP, Roxy and VSS installed (Voxy Neo), on the client. */
class StartTest {
    @Test
    void statusLineEnablesEveryInstalledFix() {
        // The expected text is one contiguous substring, so entry order matters; the full status
        // is the failure message.
        assertTrue(TestGame.STATUS.contains("Sable x Immersive Portals fixes enabled, SecurityCraft camera fix enabled, Sodium portal fix enabled, "
                + "Sable roof fix enabled, Sable x LSO fixes enabled, LSO x Vampirism HUD fix enabled, Vampirism x Enhanced AI fix enabled, "
                + "Voxy x Immersive Portals fixes enabled (Voxy variant: NEO), Create x Immersive Portals fixes enabled, "
                + "Voice Chat x Immersive Portals fix enabled, Sable support for old Immersive Portals not needed, "
                + "Sodium support for old Immersive Portals not needed"), TestGame.STATUS);
    }

    @Test
    void mixinsApplyForInstalledMods() throws Exception {
        Set<String> expected = new TreeSet<>(TestGame.configMixins());
        // The four prefixes belong to mods that are not installed here. Every other configured
        // mixin must apply, compared as sets so order is ignored.
        expected.removeIf(name -> name.startsWith("legacyip.") || name.startsWith("sodium.client.legacyip.")
                || name.startsWith("voxy.cortex.") || name.startsWith("voxy.roxyvss."));
        assertEquals(expected, TestGame.appliedMixins());
    }

    @Test
    void adjustersDropOnlyTheirOwnHandlersOfInstalledMods() {
        // A handler is matched by class, method name and annotation type together: only the Inject
        // of sendChunksToCameras is dropped, while another method, or a Redirect with the same
        // name, is kept.
        assertFalse(TestGame.keeps("net.geforcemods.securitycraft.mixin.camera.ChunkMapMixin", "securitycraft$sendChunksToCameras", Inject.class));
        assertTrue(TestGame.keeps("net.geforcemods.securitycraft.mixin.camera.ChunkMapMixin", "securitycraft$other", Inject.class));
        assertTrue(TestGame.keeps("net.geforcemods.securitycraft.mixin.camera.ChunkMapMixin", "securitycraft$sendChunksToCameras", Redirect.class));
        // The SSRD view-distance clamp Redirect must be dropped.
        assertFalse(TestGame.keeps("net.ranold.ssrd.mixin.ChunkMapTrackedEntityMixin", "ssd$bypassViewDistanceClamp", Redirect.class));
        // Voxy Cortex, Roxy and VSS or an old Immersive Portals are not installed
        assertTrue(TestGame.keeps("dev.xantha.vss.mixin.voxy.StrictVoxyMeshWorkMixin", "vss$result", Redirect.class));
        // With a current Immersive Portals installed, its own collision Redirect must be kept.
        assertTrue(TestGame.keeps("qouteall.imm_ptl.core.mixin.common.collision.MixinEntity", "redirectHandleCollisions", Redirect.class));
    }

    @Test
    void cancellerLeavesTodaysImmersivePortalsAlone() throws Exception {
        // Neither mixin of the current Immersive Portals may be cancelled.
        assertFalse(MixinSquared.isCancelled("qouteall.imm_ptl.core.mixin.common.entity_sync.MixinTrackedEntity"));
        assertFalse(MixinSquared.isCancelled("qouteall.imm_ptl.core.compat.mixin.sodium.MixinSodiumOcclusionCuller"));
    }
}
