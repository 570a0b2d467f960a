/*
 * MixinSquared adjuster that removes SSRD's view-distance-clamp @Redirect from its tracked-entity
 * ChunkMap mixin when the Neo Voxy variant, SSRD, Sable and Create are all installed.
 */
package dev.patch.hwarchivepatch;

import com.bawnorton.mixinsquared.adjuster.tools.AdjustableAnnotationNode;
import com.bawnorton.mixinsquared.api.MixinAnnotationAdjuster;

import java.util.List;

import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.Redirect;

public final class VoxySsrdAdjuster implements MixinAnnotationAdjuster {
    private static final String SSRD_MIXIN = "net.ranold.ssrd.mixin.ChunkMapTrackedEntityMixin";
    private static final String SSRD_HANDLER = "ssd$bypassViewDistanceClamp";

    @Override
    public AdjustableAnnotationNode adjust(List<String> targetClassNames, String mixinClassName, MethodNode method, AdjustableAnnotationNode annotation) {
        if (!SSRD_MIXIN.equals(mixinClassName) || !SSRD_HANDLER.equals(method.name) || !annotation.is(Redirect.class)) {
            return annotation;
        }

        return voxySsrdMerged() ? null : annotation;
    }

    /**
     * Also gates the voxy.ssrd. mixins in CompatMixinPlugin. All four conditions are needed, so
     * the Cortex variants never match.
     */
    static boolean voxySsrdMerged() {
        return ModPresence.voxyNeo() && ModPresence.ssrd() && ModPresence.sable() && ModPresence.create();
    }
}
