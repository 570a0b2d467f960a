/*
 * Registers game-bus listeners for the Vampirism combinations: a client-only HUD layer listener
 * for the LSO pairing and an entity-join listener for the Enhanced AI pairing.
 */
package dev.patch.hwarchivepatch;

import dev.patch.hwarchivepatch.vampirism.VampireFriendlyEnhancedAi;
import dev.patch.hwarchivepatch.vampirism.client.VampireColdHungerHud;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

final class VampirismFeatures {
    private VampirismFeatures() {
    }

    static void registerLso() {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            NeoForge.EVENT_BUS.addListener(VampireColdHungerHud::onRenderLayer);
        }
    }

    static void registerEnhancedAi() {
        // LOW priority lets default-priority join listeners run first.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, VampireFriendlyEnhancedAi::onEntityJoinLevel);
    }
}
