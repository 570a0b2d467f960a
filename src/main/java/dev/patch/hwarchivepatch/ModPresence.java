/*
 * Answers which mods are installed by querying the FML loading mod list, which is readable during
 * mixin setup, before mods are constructed. Plain checks look up a mod id. Variant checks also
 * probe whether specific class files exist inside a mod's jar. Probing results are cached in
 * static fields on first call, while plain isLoaded lookups are repeated every time.
 */
package dev.patch.hwarchivepatch;

import java.nio.file.Files;

import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public final class ModPresence {
    public static final String IMMERSIVE_PORTALS = "immersive_portals_core";
    public static final String SECURITYCRAFT = "securitycraft";
    public static final String SODIUM = "sodium";
    public static final String SABLE = "sable";
    public static final String LSO = "legendarysurvivaloverhaul";
    public static final String VAMPIRISM = "vampirism";
    public static final String ENHANCED_AI = "enhancedai";
    public static final String VEIL = "veil";
    public static final String VOXY = "voxy";
    public static final String SSRD = "ssrd";
    public static final String ROXY = "roxy";
    public static final String VSS = "vss";
    /**
     * Null until voxyVariant() first runs, then never recomputed.
     */
    private static VoxyVariant voxyVariant;
    public static final String COLLECTIVE = "collective";
    public static final String VOICECHAT = "voicechat";
    /**
     * Boxed so that null can mean not yet computed. legacySodiumApi works the same way.
     */
    private static Boolean legacyImmersivePortals;
    private static Boolean legacySodiumApi;
    public static final String CREATE = "create";
    public static final String CREATE_BIG_CANNONS = "createbigcannons";
    public static final String FLYWHEEL = "flywheel";

    private ModPresence() {
    }

    /**
     * A null mod list counts as the mod being absent.
     */
    public static boolean isLoaded(String modId) {
        LoadingModList mods = LoadingModList.get();
        return mods != null && mods.getModFileById(modId) != null;
    }

    public static boolean immersivePortals() {
        return isLoaded(IMMERSIVE_PORTALS);
    }

    public static boolean securityCraft() {
        return isLoaded(SECURITYCRAFT);
    }

    public static boolean sodium() {
        return isLoaded(SODIUM);
    }

    public static boolean sable() {
        return isLoaded(SABLE);
    }

    public static boolean lso() {
        return isLoaded(LSO);
    }

    public static boolean vampirism() {
        return isLoaded(VAMPIRISM);
    }

    public static boolean enhancedAi() {
        return isLoaded(ENHANCED_AI);
    }

    public static boolean voxy() {
        return isLoaded(VOXY);
    }

    public static boolean ssrd() {
        return isLoaded(SSRD);
    }

    public static boolean roxy() {
        return isLoaded(ROXY);
    }

    public static boolean vss() {
        return isLoaded(VSS);
    }

    public enum VoxyVariant {
        NONE,
        NEO,
        CORTEX_0_2_15,
        CORTEX_0_2_16
    }

    /**
     * Probes run in order and the first hit wins. A jar with ShipBorne is NEO even if it also
     * holds the later classes, OccupancySet2 wins over PhysicsModCompat, and a jar with none of
     * the three falls back to CORTEX_0_2_16. Because hasResource reports a failed lookup as
     * present, a lookup error on the first probe yields NEO.
     */
    public static VoxyVariant voxyVariant() {
        if (voxyVariant == null) {
            if (!voxy()) {
                voxyVariant = VoxyVariant.NONE;
            } else if (hasResource(VOXY, "me/cortex/voxy/client/compat/ShipBorne.class")) {
                voxyVariant = VoxyVariant.NEO;
            } else if (hasResource(VOXY, "me/cortex/voxy/client/core/rendering/building/OccupancySet2.class")) {
                voxyVariant = VoxyVariant.CORTEX_0_2_16;
            } else if (hasResource(VOXY, "me/cortex/voxy/client/compat/PhysicsModCompat.class")) {
                voxyVariant = VoxyVariant.CORTEX_0_2_15;
            } else {
                voxyVariant = VoxyVariant.CORTEX_0_2_16;
            }
        }
        return voxyVariant;
    }

    public static boolean voxyNeo() {
        return voxyVariant() == VoxyVariant.NEO;
    }

    public static boolean voxyCortex() {
        // True for both Cortex variants; the 0.2.15 and 0.2.16 checks split them.
        VoxyVariant variant = voxyVariant();
        return variant == VoxyVariant.CORTEX_0_2_15 || variant == VoxyVariant.CORTEX_0_2_16;
    }

    public static boolean voxyCortex0215() {
        return voxyVariant() == VoxyVariant.CORTEX_0_2_15;
    }

    public static boolean voxyCortex0216() {
        return voxyVariant() == VoxyVariant.CORTEX_0_2_16;
    }

    public static boolean collective() {
        return isLoaded(COLLECTIVE);
    }

    public static boolean voiceChat() {
        return isLoaded(VOICECHAT);
    }

    public static boolean legacyImmersivePortals() {
        if (legacyImmersivePortals == null) {
            // Legacy means Immersive Portals is installed but its jar lacks the Sable compat
            // class. A failed probe counts as present, so it then reads as not legacy.
            legacyImmersivePortals = immersivePortals()
                && !hasResource(IMMERSIVE_PORTALS, "qouteall/imm_ptl/core/compat/sable/SableDimensionStackCompat.class");
        }
        return legacyImmersivePortals;
    }

    public static boolean legacyImmersivePortalsSable() {
        return legacyImmersivePortals() && sable();
    }

    public static boolean legacyImmersivePortalsSodium() {
        if (legacySodiumApi == null) {
            // Requires legacy Immersive Portals plus a Sodium jar without OcclusionCuller$Visitor
            // but with RenderSectionVisitor. A failed lookup counts as present, which fails the
            // first probe's condition but passes the second.
            legacySodiumApi = legacyImmersivePortals() && sodium()
                && !hasResource(SODIUM, "net/caffeinemc/mods/sodium/client/render/chunk/occlusion/OcclusionCuller$Visitor.class")
                && hasResource(SODIUM, "net/caffeinemc/mods/sodium/client/render/chunk/lists/RenderSectionVisitor.class");
        }
        return legacySodiumApi;
    }

    // Missing mod file info or a failed lookup counts as the resource being present
    private static boolean hasResource(String modId, String path) {
        try {
            LoadingModList mods = LoadingModList.get();
            ModFileInfo info = mods == null ? null : mods.getModFileById(modId);
            // Missing file info also counts as present. Callers confirm the mod is loaded before
            // probing.
            return info == null || Files.exists(info.getFile().findResource(path));
        } catch (Throwable ignored) {
            return true;
        }
    }

    public static boolean create() {
        return isLoaded(CREATE);
    }

    public static boolean createBigCannons() {
        return isLoaded(CREATE_BIG_CANNONS);
    }

    public static boolean flywheel() {
        return isLoaded(FLYWHEEL);
    }
}
