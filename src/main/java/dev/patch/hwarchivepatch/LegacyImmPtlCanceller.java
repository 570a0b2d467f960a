/*
 * Cancels four named Immersive Portals mixins: the player collision and tracked-entity sync ones
 * under the legacy Sable setup, and the Sodium occlusion culler and viewport ones under the legacy
 * Sodium setup. Names must match exactly, not by prefix.
 */
package dev.patch.hwarchivepatch;

import com.bawnorton.mixinsquared.api.MixinCanceller;

import java.util.List;

public final class LegacyImmPtlCanceller implements MixinCanceller {
    private static final String IP_MIXIN = "qouteall.imm_ptl.core.mixin.common.";
    private static final String IP_SODIUM_MIXIN = "qouteall.imm_ptl.core.compat.mixin.sodium.";

    @Override
    public boolean shouldCancel(List<String> targetClassNames, String mixinClassName) {
        // Early exit, so mixins from other mods skip the presence checks.
        if (!mixinClassName.startsWith("qouteall.imm_ptl.core.")) {
            return false;
        }
        if (ModPresence.legacyImmersivePortalsSable() && (
            mixinClassName.equals(IP_MIXIN + "collision.MixinPlayer_Collision")
            || mixinClassName.equals(IP_MIXIN + "entity_sync.MixinTrackedEntity")
        )) {
            return true;
        }
        return ModPresence.legacyImmersivePortalsSodium() && (
            mixinClassName.equals(IP_SODIUM_MIXIN + "MixinSodiumOcclusionCuller")
            || mixinClassName.equals(IP_SODIUM_MIXIN + "MixinSodiumViewport")
        );
    }
}
