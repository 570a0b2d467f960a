/*
 * MixinSquared adjuster that strips one redirect handler from the Immersive Portals entity
 * collision mixin when the legacy Immersive Portals and Sable combination is detected.
 */
package dev.patch.hwarchivepatch;

import com.bawnorton.mixinsquared.adjuster.tools.AdjustableAnnotationNode;
import com.bawnorton.mixinsquared.api.MixinAnnotationAdjuster;

import java.util.List;

import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.Redirect;

public final class LegacyImmPtlAdjuster implements MixinAnnotationAdjuster {
    private static final String IP_MIXIN = "qouteall.imm_ptl.core.mixin.common.collision.MixinEntity";
    private static final String IP_HANDLER = "redirectHandleCollisions";

    @Override
    public AdjustableAnnotationNode adjust(List<String> targetClassNames, String mixinClassName, MethodNode method, AdjustableAnnotationNode annotation) {
        // Matching needs all three: this exact class, this method name and a @Redirect annotation.
        // Anything else passes through unchanged.
        if (!IP_MIXIN.equals(mixinClassName) || !IP_HANDLER.equals(method.name) || !annotation.is(Redirect.class)) {
            return annotation;
        }

        // Returning null removes the redirect from the foreign mixin
        return ModPresence.legacyImmersivePortalsSable() ? null : annotation;
    }
}
