/*
 * Wraps the crossed-portal lookup that Immersive Portals' Sable compatibility runs after each
 * physics substep, so that a sub-level is not sent through a portal mounted on itself. The
 * original lookup runs unchanged with the previous and current corner positions. Its result is
 * then checked against the moving sub-level, taken as the first ServerSubLevel local of
 * afterPhysicsSubstep.
 */
package dev.patch.hwarchivepatch.mixin.immptl.nativesable;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.patch.hwarchivepatch.sable.SablePortalAnchor;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import qouteall.imm_ptl.core.compat.sable.SableDimensionStackCompat;
import qouteall.imm_ptl.core.portal.Portal;

@Mixin(value = SableDimensionStackCompat.class, remap = false)
public abstract class SableDimensionStackCompatMixin {
    // Skip portals whose plane rides with the crossing sub-level — see SablePortalAnchor.
    @WrapOperation(
            method = "afterPhysicsSubstep",
            at = @At(value = "INVOKE", target = "Lqouteall/imm_ptl/core/compat/sable/SableDimensionStackCompat;findCrossedPortal(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;)Lqouteall/imm_ptl/core/portal/Portal;")
    )
    private static Portal hwarchivepatch$ignoreOwnPortal(ServerLevel ipLevel, Vec3 prevCorner, Vec3 currCorner,
                                                         Operation<Portal> original, @Local(ordinal = 0) ServerSubLevel subLevel) {
        Portal portal = original.call(ipLevel, prevCorner, currCorner);
        // Returning null makes the caller see no crossed portal for this substep. Portals not on
        // this sub-level pass through unchanged, and a null result from the original lookup is
        // passed on as is.
        if (portal != null && SablePortalAnchor.isPortalOnSubLevel(portal, subLevel.getUniqueId())) {
            return null;
        }
        return portal;
    }
}
