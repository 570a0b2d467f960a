/*
 * Corrects the target distance Immersive Portals computes on the client when the crosshair hits a
 * block of a Sable sub-level. The hit location comes from the original getLocation call. If it
 * falls in the plot grid, it is replaced by its position projected out of the sub-level, so the
 * distance is measured from that position rather than from raw plot coordinates.
 */
package dev.patch.hwarchivepatch.mixin.immptl.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.ryanhcode.sable.companion.SableCompanion;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import qouteall.imm_ptl.core.block_manipulation.BlockManipulationClient;

@Mixin(value = BlockManipulationClient.class, remap = false)
public abstract class BlockManipulationClientMixin {
    @WrapOperation(
            method = "getCurrentTargetDistance",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/HitResult;getLocation()Lnet/minecraft/world/phys/Vec3;")
    )
    private static Vec3 hwarchivepatch$projectHitOutOfSubLevel(HitResult hitResult, Operation<Vec3> original) {
        Vec3 location = original.call(hitResult);
        Minecraft minecraft = Minecraft.getInstance();
        // With no client level, or a hit outside the plot grid, the location is returned
        // untouched.
        if (minecraft.level == null || !SableCompanion.INSTANCE.isInPlotGrid(minecraft.level, location)) {
            return location;
        }
        return SableCompanion.INSTANCE.projectOutOfSubLevel(minecraft.level, location);
    }

}
