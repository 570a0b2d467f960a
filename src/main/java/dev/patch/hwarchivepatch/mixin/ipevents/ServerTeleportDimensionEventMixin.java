/*
 * Fires NeoForge's player changed dimension event once Immersive Portals has finished moving a
 * player to another world, so listeners of that event run for these teleports as well.
 */
package dev.patch.hwarchivepatch.mixin.ipevents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.teleportation.ServerTeleportationManager;

@Mixin(value = ServerTeleportationManager.class, remap = false)
public abstract class ServerTeleportDimensionEventMixin {
    @Inject(method = "changePlayerDimension", at = @At("TAIL"))
    private void hwarchivepatch$postDimensionChange(final ServerPlayer player, final ServerLevel fromWorld, final ServerLevel toWorld, final Vec3 newEyePos, final CallbackInfo ci) {
        // Worlds are compared by identity: a teleport within one world is not a dimension change,
        // so no event is fired.
        if (fromWorld == toWorld) {
            return;
        }

        EventHooks.firePlayerChangedDimensionEvent(player, fromWorld.dimension(), toWorld.dimension());
    }
}
