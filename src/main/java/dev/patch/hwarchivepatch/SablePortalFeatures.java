/*
 * Registers the runtime hooks for Sable with Immersive Portals. register puts server listeners, a
 * ticket type and a client render listener on the game event bus, while
 * registerLegacyImmersivePortals wires the legacy path onto the mod event bus. HwArchivePatch
 * calls each under its own condition, so both may run in one session.
 */
package dev.patch.hwarchivepatch;

import dev.patch.hwarchivepatch.legacyip.LegacySableNetworking;
import dev.patch.hwarchivepatch.legacyip.client.LegacySableClientHandoff;
import dev.patch.hwarchivepatch.legacyip.client.LegacyVeilClipping;
import dev.patch.hwarchivepatch.sable.SablePortalAnchor;
import dev.patch.hwarchivepatch.sable.SablePortalKeepLoaded;
import dev.patch.hwarchivepatch.sable.client.SablePortalClientSync;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

final class SablePortalFeatures {
    private SablePortalFeatures() {
    }

    static void register() {
        NeoForge.EVENT_BUS.addListener(SablePortalAnchor::onServerPortalTick);
        SablePortalKeepLoaded.registerTicketType();
        NeoForge.EVENT_BUS.addListener(SablePortalKeepLoaded::onServerTickPost);
        // The render listener is added only on the client distribution.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            NeoForge.EVENT_BUS.addListener(SablePortalClientSync::onPreGameRender);
        }
    }

    static void registerLegacyImmersivePortals(IEventBus modEventBus) {
        modEventBus.addListener(LegacySableNetworking::register);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            LegacySableClientHandoff.init();
            // Veil clipping is set up only on clients that also have Veil installed.
            if (ModPresence.isLoaded(ModPresence.VEIL)) {
                LegacyVeilClipping.init(modEventBus);
            }
        }
    }
}
