/*
 * MixinSquared adjuster that drops one SecurityCraft camera @Inject handler on ChunkMap whenever
 * Immersive Portals is installed, leaving every other annotation untouched.
 */
package dev.patch.hwarchivepatch;

import com.bawnorton.mixinsquared.adjuster.tools.AdjustableAnnotationNode;
import com.bawnorton.mixinsquared.api.MixinAnnotationAdjuster;

import java.util.List;

import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.Inject;

public final class SecurityCraftAdjuster implements MixinAnnotationAdjuster {
    private static final String SC_MIXIN = "net.geforcemods.securitycraft.mixin.camera.ChunkMapMixin";
    private static final String SC_HANDLER = "securitycraft$sendChunksToCameras";

    @Override
    public AdjustableAnnotationNode adjust(List<String> targetClassNames, String mixinClassName, MethodNode method, AdjustableAnnotationNode annotation) {
        if (!SC_MIXIN.equals(mixinClassName) || !SC_HANDLER.equals(method.name) || !annotation.is(Inject.class)) {
            return annotation;
        }

        // Depends on Immersive Portals alone. As in LegacyImmPtlAdjuster, returning null removes
        // the handler's annotation.
        return ModPresence.immersivePortals() ? null : annotation;
    }
}
