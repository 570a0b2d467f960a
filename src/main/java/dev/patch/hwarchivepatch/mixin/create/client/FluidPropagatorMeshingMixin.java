/*
 * Wraps the Level.getCapability call inside Create's FluidPropagator.hasFluidCapability. On the
 * client, off the Minecraft main thread, and with a block entity already found in that method, the
 * call goes to the overload taking the block state and block entity. Every other case runs the
 * original call with its original arguments.
 */
package dev.patch.hwarchivepatch.mixin.create.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.simibubi.create.content.fluids.FluidPropagator;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Off the client main thread (e.g. while meshing), look the fluid capability up with the
 * already known block entity and its state instead of a live level lookup.
 */
@Mixin(value = FluidPropagator.class, remap = false)
public abstract class FluidPropagatorMeshingMixin {
    @WrapOperation(
        method = "hasFluidCapability",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;getCapability(Lnet/neoforged/neoforge/capabilities/BlockCapability;Lnet/minecraft/core/BlockPos;Ljava/lang/Object;)Ljava/lang/Object;")
    )
    private static Object hwarchivepatch$noLiveLookupWhileMeshing(
        Level level, BlockCapability<?, ?> capability, BlockPos pos, Object side,
        Operation<Object> original, @Local BlockEntity blockEntity
    ) {
        // All three conditions must hold; a server level, the main thread, or a null captured
        // block entity falls through to the original call.
        if (level.isClientSide() && !Minecraft.getInstance().isSameThread() && blockEntity != null) {
            // The wildcard-typed capability cannot be passed to the five-argument overload, so it
            // is cast to Object type parameters, which only changes the generic view of the same
            // object.
            @SuppressWarnings("unchecked") BlockCapability<Object, Object> cap = (BlockCapability<Object, Object>) capability;
            // The block state comes from the block entity instead of being read from the level at
            // pos.
            return level.getCapability(cap, pos, blockEntity.getBlockState(), blockEntity, side);
        }

        return original.call(level, capability, pos, side);
    }
}
