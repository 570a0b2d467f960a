/*
 * Moves the start of Sodium's visible-section search during portal rendering. At the head of
 * findVisible, the variable hook clears the shared state and asks the rendering portal's shape for
 * a replacement start section. If the shape gives one, occlusion culling is turned off and that
 * section is tested against the frustum. The getChunkCoord redirect in init and initWithinWorld
 * then reads the stored section. The static isWithinFrustum hook reads the tolerance flag that the
 * frustum test may have set.
 */
package dev.patch.hwarchivepatch.mixin.sodium.client.legacyip;

import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;
import net.caffeinemc.mods.sodium.client.render.chunk.lists.RenderSectionVisitor;
import net.caffeinemc.mods.sodium.client.render.chunk.occlusion.OcclusionCuller;
import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.minecraft.core.SectionPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.CHelper;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

/**
 * 传送门渲染时:
 * - 将可见区块集的遍历原点从相机修改为传送门形状给出的原点
 * - 若该原点所在区块未通过视锥剔除，则容忍此次失败，直到有区块通过为止
 * 修改了原点时关闭洞穴剔除
 * 这几个判定依据传送门的Shape而起
 */
@Mixin(value = OcclusionCuller.class, remap = false)
public abstract class OcclusionCullerMixin {
    
    /**
     * Start section for the current search. Null means the viewport's own chunk coordinate is used
     * unchanged.
     */
    @Unique
    @Nullable
    private SectionPos hwarchivepatch$modifiedStartPoint;
    
    /**
     * Static because the isWithinFrustum hook it feeds is static. While true, failed frustum tests
     * are reported as passes until one test really passes.
     */
    @Unique
    private static boolean hwarchivepatch$tolerantInitialFrustumTestFail;
    
    @Shadow
    protected abstract RenderSection getRenderSection(int x, int y, int z);
    
    @Shadow
    public static boolean isWithinFrustum(Viewport viewport, RenderSection section) {
        throw new AssertionError();
    }
    
    // ============= 视锥外判定的修改 =================
    
    @ModifyVariable(
        method = "findVisible",
        at = @At("HEAD"), argsOnly = true
    )
    private boolean hwarchivepatch$modifyUseOcclusionCulling(
        boolean originalValue,
        RenderSectionVisitor visitor, Viewport viewport, float searchDistance, boolean useOcclusionCulling, int frame
    ) {
        // The default comes from PortalRendering, so the caller's original useOcclusionCulling
        // value is ignored.
        boolean doUseOcclusionCulling = PortalRendering.shouldEnableSodiumCaveCulling();
        // Both fields are cleared on every call, so a start point or tolerance from an earlier
        // portal search cannot leak into a later search, including a normal one.
        hwarchivepatch$modifiedStartPoint = null;
        hwarchivepatch$tolerantInitialFrustumTestFail = false;
        if (PortalRendering.isRendering()) {
            Portal portal = PortalRendering.getRenderingPortal();
            Vec3 cameraPos = CHelper.getCurrentCameraPos();
            hwarchivepatch$modifiedStartPoint = portal.getPortalShape().getModifiedVisibleSectionIterationOrigin(
                portal, cameraPos
            );
            // A null result means the shape keeps the camera's section as origin, and culling
            // keeps the default chosen above.
            if (hwarchivepatch$modifiedStartPoint != null) {
                doUseOcclusionCulling = false;
                RenderSection renderSection = getRenderSection(
                    hwarchivepatch$modifiedStartPoint.x(),
                    hwarchivepatch$modifiedStartPoint.y(),
                    hwarchivepatch$modifiedStartPoint.z()
                );
                // If no render section exists at that position, the frustum test is skipped and no
                // tolerance is set.
                if (renderSection != null) {
                    if (!isWithinFrustum(viewport, renderSection)) {
                        hwarchivepatch$tolerantInitialFrustumTestFail = true;
                    }
                }
            }
        }
        return doUseOcclusionCulling;
    }
    
    @Redirect(
        method = {"init", "initWithinWorld"}, require = 2,
        at = @At(
            value = "INVOKE",
            target = "Lnet/caffeinemc/mods/sodium/client/render/viewport/Viewport;getChunkCoord()Lnet/minecraft/core/SectionPos;"
        )
    )
    private SectionPos hwarchivepatch$redirectGetChunkCoord(Viewport instance) {
        // For example, with a stored start of (3, 4, -2) both init methods begin at that section;
        // with null they get the viewport's coordinate.
        return hwarchivepatch$modifiedStartPoint != null ? hwarchivepatch$modifiedStartPoint : instance.getChunkCoord();
    }
    
    @Inject(
        method = "isWithinFrustum",
        at = @At("RETURN"),
        cancellable = true
    )
    private static void hwarchivepatch$tolerateInitialFrustumFail(
        Viewport viewport, RenderSection node, CallbackInfoReturnable<Boolean> cir
    ) {
        // Example: the flag is true and the first test returns false, so the result is forced to
        // true and the flag stays set. A later test returns true, which clears the flag, and from
        // then on real results pass through.
        if (hwarchivepatch$tolerantInitialFrustumTestFail) {
            if (cir.getReturnValueZ()) {
                hwarchivepatch$tolerantInitialFrustumTestFail = false;
            }
            cir.setReturnValue(true);
        }
    }
    
}
