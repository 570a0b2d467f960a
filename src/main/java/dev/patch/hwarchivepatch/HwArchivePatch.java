/*
 * Mod entry point. NeoForge constructs it with the mod event bus; it reads mod presence, registers
 * each runtime listener group whose required mods are all installed, and logs one line summarising
 * each fix's status. Mixin-only fixes, such as the SecurityCraft and Sodium ones, need no
 * registration here and appear only in the log.
 */
package dev.patch.hwarchivepatch;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(HwArchivePatch.MOD_ID)
public final class HwArchivePatch {
    public static final String MOD_ID = "hw_patches_archive";

    private static final Logger LOGGER = LogUtils.getLogger();

    public HwArchivePatch(IEventBus modEventBus) {
        boolean immersivePortals = ModPresence.immersivePortals();
        boolean securityCraft = ModPresence.securityCraft();
        boolean sodium = ModPresence.sodium();
        boolean sable = ModPresence.sable();
        boolean lso = ModPresence.lso();
        boolean vampirism = ModPresence.vampirism();
        boolean enhancedAi = ModPresence.enhancedAi();
        boolean legacyIpSable = ModPresence.legacyImmersivePortalsSable();
        boolean voxy = ModPresence.voxy();
        if (immersivePortals && sable) {
            SablePortalFeatures.register();
        }
        // Independent of the block above. This is the only group given the mod event bus, which it
        // uses for its networking and Veil listeners.
        if (legacyIpSable) {
            SablePortalFeatures.registerLegacyImmersivePortals(modEventBus);
        }
        if (lso && vampirism) {
            VampirismFeatures.registerLso();
        }
        if (vampirism && enhancedAi) {
            VampirismFeatures.registerEnhancedAi();
        }
        if (voxy && immersivePortals) {
            VoxyFeatures.register();
        }
        if (ModPresence.voiceChat() && immersivePortals) {
            VoiceChatFeatures.register();
        }
        // Same three-mod condition CompatMixinPlugin uses for the create. mixins. The two are
        // computed separately, so they must be changed together.
        boolean createIp = ModPresence.create() && ModPresence.flywheel() && immersivePortals;
        if (createIp) {
            CreateFeatures.register();
        }
        // Each status mirrors a gate from CompatMixinPlugin or from the registrations above. The
        // Sable roof entry depends on Sable alone, like the world. mixins.
        LOGGER.info(
            "[HW] Patches Archive: Sable x Immersive Portals fixes {}, SecurityCraft camera fix {}, Sodium portal fix {}, Sable roof fix {}, Sable x LSO fixes {}, LSO x Vampirism HUD fix {}, Vampirism x Enhanced AI fix {}, Voxy x Immersive Portals fixes {} (Voxy variant: {}), Create x Immersive Portals fixes {}, Voice Chat x Immersive Portals fix {}, Sable support for old Immersive Portals {}, Sodium support for old Immersive Portals {}",
            status(immersivePortals && sable),
            status(immersivePortals && securityCraft),
            status(immersivePortals && sodium),
            status(sable),
            status(sable && lso),
            status(lso && vampirism),
            status(vampirism && enhancedAi),
            status(voxy && immersivePortals),
            ModPresence.voxyVariant(),
            status(createIp),
            status(ModPresence.voiceChat() && immersivePortals),
            legacyIpSable ? "enabled" : "not needed",
            ModPresence.legacyImmersivePortalsSodium() ? "enabled" : "not needed");
    }

    /**
     * Every false combination is reported as a missing mod.
     */
    private static String status(boolean enabled) {
        return enabled ? "enabled" : "disabled (mod missing)";
    }
}
