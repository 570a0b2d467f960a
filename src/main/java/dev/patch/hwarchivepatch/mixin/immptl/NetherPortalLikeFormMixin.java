/*
 * Replaces the source position that NetherPortalLikeForm.perform hands to
 * CustomPortalGeneration.mapPosition, so a frame lit inside a Sable plot is mapped from its world
 * position rather than its plot-grid coordinates.
 */
package dev.patch.hwarchivepatch.mixin.immptl;

import dev.ryanhcode.sable.companion.SableCompanion;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

import qouteall.imm_ptl.core.portal.custom_portal_gen.form.NetherPortalLikeForm;

@Mixin(value = NetherPortalLikeForm.class, remap = false)
public abstract class NetherPortalLikeFormMixin {
    
    // A portal built inside a sub-level plot is mapped from its projected world position.
    @ModifyArg(
        method = "perform",
        at = @At(
            value = "INVOKE",
            target = "Lqouteall/imm_ptl/core/portal/custom_portal_gen/CustomPortalGeneration;mapPosition(Lnet/minecraft/core/BlockPos;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/server/level/ServerLevel;)Lnet/minecraft/core/BlockPos;"
        ),
        index = 0
    )
    private BlockPos hwarchivepatch$mapFromWorldPosition(
        BlockPos from, ServerLevel fromWorld, ServerLevel toWorld
    ) {
        // Positions outside the plot grid reach mapPosition unchanged.
        if (!SableCompanion.INSTANCE.isInPlotGrid(fromWorld, from)) {
            return from;
        }
        // The block centre is projected, and BlockPos.containing floors the projected point back
        // to the block that contains it.
        return BlockPos.containing(SableCompanion.INSTANCE.projectOutOfSubLevel(fromWorld, from.getCenter()));
    }
}
