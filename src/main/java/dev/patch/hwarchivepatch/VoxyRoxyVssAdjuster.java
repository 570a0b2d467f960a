/*
 * MixinSquared adjuster that removes the vss$result @Redirect from the strict Voxy mesh mixin of
 * VSS when a Cortex Voxy build runs together with Roxy and VSS.
 */
package dev.patch.hwarchivepatch;

import com.bawnorton.mixinsquared.adjuster.tools.AdjustableAnnotationNode;
import com.bawnorton.mixinsquared.api.MixinAnnotationAdjuster;

import java.util.List;

import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.Redirect;

public final class VoxyRoxyVssAdjuster implements MixinAnnotationAdjuster {
    private static final String VSS_MIXIN = "dev.xantha.vss.mixin.voxy.StrictVoxyMeshWorkMixin";
    private static final String VSS_HANDLER = "vss$result";

    @Override
    public AdjustableAnnotationNode adjust(List<String> targetClassNames, String mixinClassName, MethodNode method, AdjustableAnnotationNode annotation) {
        if (!VSS_MIXIN.equals(mixinClassName) || !VSS_HANDLER.equals(method.name) || !annotation.is(Redirect.class)) {
            return annotation;
        }

        return roxyVss() ? null : annotation;
    }

    /**
     * Also read by CompatMixinPlugin to gate the voxy.roxyvss. mixins, so those apply exactly when
     * this redirect is dropped.
     */
    static boolean roxyVss() {
        return ModPresence.voxyCortex() && ModPresence.roxy() && ModPresence.vss();
    }
}
