/*
 * Adjusts Sable's chunked sub-level renderer for Immersive Portals. Before sections compile, the
 * dispatcher is pointed at the sub-level's client level. Around each render call, the active clip
 * plane's normal is rotated into the sub-level's orientation and uploaded. The original equation
 * is saved and written back on return. A static flag pairs each HEAD injection with its RETURN
 * injection, so the restore happens only after the plane was changed.
 */
package dev.patch.hwarchivepatch.mixin.sable.client;

import com.mojang.blaze3d.shaders.Uniform;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;

import net.minecraft.client.Camera;
import net.minecraft.client.PrioritizeChunkUpdates;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.chunk.RenderRegionCache;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

import org.joml.Matrix4f;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.IPGlobal;
import qouteall.imm_ptl.core.ducks.IEShader;
import qouteall.imm_ptl.core.render.FrontClipping;

/**
 * Compiles sub-level sections against the sub-level's own level, and
 * rotates IP's clip plane into the sub-level's orientation while a
 * sub-level is rendered, restoring it afterwards.
 */
@Mixin(value = VanillaChunkedSubLevelRenderData.class, remap = false)
public abstract class VanillaChunkedSubLevelRenderDataMixin {

    @Shadow @Final
    private ClientSubLevel subLevel;

    @Shadow @Final
    private SectionRenderDispatcher sectionRenderDispatcher;

    /**
     * Holds the plane as it was before rotation, as four floats (normal x, y, z and the distance
     * term). It is shared by every instance, so HEAD/RETURN pairs must not interleave.
     */
    private static final float[] hwarchivepatch$saved = new float[4];

    /**
     * True only between a HEAD that uploaded a rotated plane and its matching RETURN.
     */
    private static boolean hwarchivepatch$adjusted;

    @Inject(method = "compileSections", at = @At("HEAD"))
    private void hwarchivepatch$compileFromOwnLevel(final PrioritizeChunkUpdates mode,
                                final RenderRegionCache cache, final Camera camera, CallbackInfo ci) {
        // Make sure the dispatcher meshes against the sub-level's own level
        if (this.subLevel.getLevel() instanceof ClientLevel level) {
            // Only set when the sub-level's level is a ClientLevel; otherwise the dispatcher keeps
            // whatever level it had.
            this.sectionRenderDispatcher.setLevel(level);
        }
    }

    @Inject(method = "renderChunkedSubLevel",
        at = @At("HEAD"))
    private void hwarchivepatch$rotateClipPlane(
        final RenderType layer, final ShaderInstance shader, final Matrix4f pose,
        final double camX, final double camY, final double camZ, CallbackInfo ci) {

        // Cleared first, so an early return below leaves nothing for the restore step to undo.
        hwarchivepatch$adjusted = false;
        if (!IPGlobal.enableClippingMechanism || !FrontClipping.isClippingEnabled)
            return;

        // The equation is taken before the model-view transform, so it is still in world
        // orientation.
        final double[] eq = FrontClipping.getActiveClipPlaneEquationBeforeModelView();
        final Uniform u = ((IEShader) shader).ip_getClippingEquationUniform();
        // Without either value there is nothing to rotate or upload, and the flag stays false.
        if (eq == null || u == null) return;

        final Quaterniondc q = this.subLevel.renderPose().orientation();
        // The inverse rotation carries the world-space normal into the sub-level's local frame, so
        // clipping lines up with geometry drawn in that frame.
        final Vector3d n = q.transformInverse(new Vector3d(eq[0], eq[1], eq[2]));

        hwarchivepatch$saved[0] = (float) eq[0];
        hwarchivepatch$saved[1] = (float) eq[1];
        hwarchivepatch$saved[2] = (float) eq[2];
        hwarchivepatch$saved[3] = (float) eq[3];

        // Only the normal is rotated; the distance term eq[3] is uploaded unchanged.
        u.set((float) n.x, (float) n.y, (float) n.z, (float) eq[3]);
        u.upload();
        hwarchivepatch$adjusted = true;
    }

    @Inject(method = "renderChunkedSubLevel",
        at = @At("RETURN"))
    private void hwarchivepatch$restoreClipPlane(
        final RenderType layer, final ShaderInstance shader, final Matrix4f pose,
        final double camX, final double camY, final double camZ, CallbackInfo ci) {
        // Resetting before the restore means each saved plane is written back at most once.
        if (!hwarchivepatch$adjusted) return;
        hwarchivepatch$adjusted = false;

        final Uniform u = ((IEShader) shader).ip_getClippingEquationUniform();
        // Looked up again from this call's shader; if the uniform is missing, the restore is
        // skipped.
        if (u == null) return;
        u.set(hwarchivepatch$saved[0], hwarchivepatch$saved[1],
            hwarchivepatch$saved[2], hwarchivepatch$saved[3]);
        u.upload();
    }
}
