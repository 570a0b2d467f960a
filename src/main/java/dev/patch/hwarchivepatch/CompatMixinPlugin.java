/*
 * Decides, for each mixin class of this mod, whether Mixin should apply it, based on which other
 * mods are installed. onLoad runs once and stores the needed mod-presence combinations in boolean
 * fields. shouldApplyMixin then strips the package root from each mixin name and matches the rest
 * against sub-package prefixes, each tied to one field. Prefixes are tested top to bottom and the
 * first match decides, so a narrower prefix must sit above any broader one that also matches it.
 * The remaining plugin hooks are empty or return null.
 */
package dev.patch.hwarchivepatch;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class CompatMixinPlugin implements IMixinConfigPlugin {
    /**
     * Includes the trailing dot, so stripping it leaves a name such as voxy.neo.SomeMixin.
     */
    private static final String MIXIN_ROOT = "dev.patch.hwarchivepatch.mixin.";

    /**
     * Written only in onLoad. Mixin calls onLoad before shouldApplyMixin, so these are set by the
     * time any check reads them.
     */
    private boolean immersivePortals;
    private boolean securityCraft;
    private boolean sodium;
    private boolean sable;
    private boolean lso;
    private boolean vampirismEnhancedAi;
    private boolean vampirismSable;
    private boolean legacyIpSable;
    private boolean legacyIpSodium;
    private boolean veil;
    private boolean voxyImmersivePortals;
    private boolean voxyNeoImmersivePortals;
    private boolean voxyCortexImmersivePortals;
    private boolean voxyCortex0215ImmersivePortals;
    private boolean voxyNeoSsrdSable;
    private boolean voxyRoxyVss;
    private boolean collectiveImmersivePortals;
    private boolean voiceChatImmersivePortals;
    private boolean createBigCannons;
    private boolean createImmersivePortals;

    @Override
    public void onLoad(String mixinPackage) {
        immersivePortals = ModPresence.immersivePortals();
        securityCraft = ModPresence.securityCraft();
        sodium = ModPresence.sodium();
        sable = ModPresence.sable();
        lso = ModPresence.lso();
        vampirismEnhancedAi = ModPresence.vampirism() && ModPresence.enhancedAi();
        vampirismSable = ModPresence.vampirism() && sable;
        legacyIpSable = ModPresence.legacyImmersivePortalsSable();
        legacyIpSodium = ModPresence.legacyImmersivePortalsSodium();
        // Veil has no dedicated helper in ModPresence, so its id is checked directly.
        veil = ModPresence.isLoaded(ModPresence.VEIL);
        voxyImmersivePortals = ModPresence.voxy() && immersivePortals;
        voxyNeoImmersivePortals = ModPresence.voxyNeo() && immersivePortals;
        voxyCortexImmersivePortals = ModPresence.voxyCortex() && immersivePortals;
        voxyCortex0215ImmersivePortals = ModPresence.voxyCortex0215() && immersivePortals;
        // Reuses the adjusters' own tests, so the replacement mixins apply under exactly the
        // conditions where the matching foreign redirect is dropped. Neither test requires
        // immersivePortals.
        voxyNeoSsrdSable = VoxySsrdAdjuster.voxySsrdMerged();
        voxyRoxyVss = VoxyRoxyVssAdjuster.roxyVss();
        collectiveImmersivePortals = ModPresence.collective() && immersivePortals;
        voiceChatImmersivePortals = ModPresence.voiceChat() && immersivePortals;
        createBigCannons = ModPresence.createBigCannons() && ModPresence.create();
        createImmersivePortals = ModPresence.create() && ModPresence.flywheel() && immersivePortals;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Example: dev.patch.hwarchivepatch.mixin.voxy.cortex.v0215.X becomes voxy.cortex.v0215.X,
        // which meets the v0215 branch before the plain cortex and voxy ones. A name outside the
        // root is tested unchanged.
        String name = mixinClassName.startsWith(MIXIN_ROOT) ? mixinClassName.substring(MIXIN_ROOT.length()) : mixinClassName;
        if (name.startsWith("securitycraft.")) {
            return securityCraft && immersivePortals;
        }
        // Must stay above the sodium. branch. sodium.client.legacyip.X also starts with sodium.,
        // so it would otherwise be gated on sodium && immersivePortals instead of the legacy
        // check.
        if (name.startsWith("sodium.client.legacyip.")) {
            return legacyIpSodium;
        }
        if (name.startsWith("sodium.")) {
            return sodium && immersivePortals;
        }
        // Needs only Sable, not Immersive Portals.
        if (name.startsWith("world.")) {
            return sable;
        }
        if (name.startsWith("vampirism.")) {
            return vampirismEnhancedAi;
        }
        if (name.startsWith("vampirismsable.")) {
            return vampirismSable;
        }
        // The voxy branches run from most specific down to the generic voxy. prefix. Moving that
        // last one up would capture every Voxy mixin.
        if (name.startsWith("voxy.ssrd.")) {
            return voxyNeoSsrdSable;
        }
        if (name.startsWith("voxy.roxyvss.")) {
            return voxyRoxyVss;
        }
        if (name.startsWith("voxy.neo.")) {
            return voxyNeoImmersivePortals;
        }
        if (name.startsWith("voxy.cortex.v0215.")) {
            return voxyCortex0215ImmersivePortals;
        }
        if (name.startsWith("voxy.cortex.")) {
            return voxyCortexImmersivePortals;
        }
        if (name.startsWith("voxy.")) {
            return voxyImmersivePortals;
        }
        if (name.startsWith("collective.")) {
            return collectiveImmersivePortals;
        }
        if (name.startsWith("voicechat.")) {
            return voiceChatImmersivePortals;
        }
        if (name.startsWith("createbigcannons.")) {
            return createBigCannons;
        }
        if (name.startsWith("create.")) {
            return createImmersivePortals;
        }
        if (name.startsWith("ipevents.")) {
            return immersivePortals;
        }
        if (name.startsWith("ipspawn.")) {
            return immersivePortals;
        }
        if (name.startsWith("lso.")) {
            return lso && sable;
        }
        // Checked before legacyip. so that Veil-dependent mixins also require Veil.
        if (name.startsWith("legacyip.veil.")) {
            return legacyIpSable && veil;
        }
        if (name.startsWith("legacyip.")) {
            return legacyIpSable;
        }
        // Sits above immptl. so these are skipped whenever the legacy Immersive Portals path is
        // active.
        if (name.startsWith("immptl.nativesable.")) {
            return immersivePortals && sable && !legacyIpSable;
        }
        if (name.startsWith("immptl.") || name.startsWith("sable.")) {
            return immersivePortals && sable;
        }
        // Any prefix not listed is never applied, so a new mixin sub-package needs its own branch
        // here.
        return false;
    }

    @Override
    public String getRefMapperConfig() {
        // Null makes Mixin use the config's default refmap.
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those named in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
