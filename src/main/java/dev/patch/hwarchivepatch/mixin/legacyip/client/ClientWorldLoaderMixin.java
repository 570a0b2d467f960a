/*
 * Makes each tickRemoteWorld call of old Immersive Portals also tick that world's sub-levels
 * through LegacySableHooks.
 */
package dev.patch.hwarchivepatch.mixin.legacyip.client;

import dev.patch.hwarchivepatch.legacyip.LegacySableHooks;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.ClientWorldLoader;

@Mixin(value = ClientWorldLoader.class, remap = false)
public abstract class ClientWorldLoaderMixin {
    // Old IP ticks remote client worlds without Sable; their sub-levels tick with them.
    @Inject(method = "tickRemoteWorld", at = @At("TAIL"))
    private static void hwarchivepatch$tickSubLevels(ClientLevel world, CallbackInfo ci) {
        // Injected at TAIL, so it runs after the rest of tickRemoteWorld and is skipped if that
        // method returns early.
        LegacySableHooks.tickClientRemoteWorld(world);
    }
}
