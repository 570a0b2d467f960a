package dev.patch.hwarchivepatch.mixin.legacyip;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.patch.hwarchivepatch.legacyip.LegacySableHooks;
import dev.patch.hwarchivepatch.legacyip.LegacySableNetworking;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.SubLevelAccess;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.teleportation.ServerTeleportationManager;
import qouteall.q_misc_util.MiscHelper;

@Mixin(value = ServerTeleportationManager.class, remap = false)
public abstract class ServerTeleportationManagerMixin {
    // A rider whose vehicle sits on a sub-level crosses into another dimension with it: the server takes the
    // vehicle and the rider first, then hands the rider off to its client.
    @Inject(method = "teleportPlayer", at = @At("HEAD"), cancellable = true)
    private void hwarchivepatch$serverFirstRiderTeleport(ServerPlayer player, Portal portal, CallbackInfo ci) {
        Entity vehicle = player.getVehicle();
        if (!LegacySableHooks.shouldUseServerFirstRiderTeleport(vehicle, portal)) {
            return;
        }
        SubLevelAccess ridden = Sable.HELPER.getContaining(vehicle);
        // the rider's own eye through the portal, where the client hand-off puts it too; the vehicle stands at its
        // plot position, far from the rider
        Vec3 riderArrival = portal.transformPoint(player.getEyePosition());
        Vec3 arrival = portal.transformPoint(Sable.HELPER.projectOutOfSubLevel(vehicle.level(), vehicle.position()));
        ServerTeleportationManager.teleportRegularEntityTo(vehicle, portal.getDestDim(), arrival);
        ((ServerTeleportationManager) (Object) this).changePlayerDimension(player, player.serverLevel(),
                MiscHelper.getServer().getLevel(portal.getDestDim()), riderArrival);
        LegacySableNetworking.sendRiderHandoff(player, portal, ridden);
        ci.cancel();
    }

    // Old IP dismounts a teleporting player; a vehicle that stays on its sub-level is kept.
    @WrapOperation(method = "teleportPlayer", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerPlayer;stopRiding()V"))
    private void hwarchivepatch$keepRetainedVehicle(ServerPlayer player, Operation<Void> original) {
        if (!LegacySableHooks.isRetainedVehicle(player.getVehicle())) {
            original.call(player);
        }
    }
}
