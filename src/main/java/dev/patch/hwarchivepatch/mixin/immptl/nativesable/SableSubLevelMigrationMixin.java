/*
 * Keeps portal entities with a sub-level when Immersive Portals' Sable compatibility migrates it,
 * both after a physics substep and before a player portal teleport. Portals belonging to the old
 * sub-level are gathered first, then the original migration runs. Finally the gathered list goes
 * to SablePortalMigration together with the sub-level the migration returned.
 */
package dev.patch.hwarchivepatch.mixin.immptl.nativesable;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.patch.hwarchivepatch.sable.SablePortalMigration;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import qouteall.imm_ptl.core.compat.sable.SableDimensionStackCompat;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.nether_portal.BreakablePortalEntity;

@Mixin(value = SableDimensionStackCompat.class, remap = false)
public abstract class SableSubLevelMigrationMixin {
    @WrapOperation(
            method = {"afterPhysicsSubstep", "beforePlayerPortalTeleport"},
            at = @At(value = "INVOKE", target = "Lqouteall/imm_ptl/core/compat/sable/SableDimensionStackCompat;migrateSubLevel(Ldev/ryanhcode/sable/api/sublevel/ServerSubLevelContainer;Ldev/ryanhcode/sable/sublevel/ServerSubLevel;Lqouteall/imm_ptl/core/portal/Portal;Ldev/ryanhcode/sable/companion/math/Pose3d;)Ldev/ryanhcode/sable/sublevel/ServerSubLevel;")
    )
    private static ServerSubLevel hwarchivepatch$carryPortals(ServerSubLevelContainer container, ServerSubLevel subLevel, Portal portal, Pose3d prevPose, Operation<ServerSubLevel> original) {
        // Collection must come before the original call, while the old sub-level and its
        // container's level are still the ones the portals belong to.
        List<BreakablePortalEntity> portals = SablePortalMigration.collectPortals(container.getLevel(), subLevel);
        ServerSubLevel newSubLevel = original.call(container, subLevel, portal, prevPose);
        SablePortalMigration.afterMigrate(portals, newSubLevel);
        // The migrated sub-level is returned as is, so callers see the original result.
        return newSubLevel;
    }
}
