// Stand-in for Create's fluid propagator: whether the block entity at a position offers the fluid capability.
package com.simibubi.create.content.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.BlockCapability;

public final class FluidPropagator {
    /**
     * Typed Object here; NeoForge's fluid_handler block capability carries IFluidHandler.
     */
    public static final BlockCapability<Object, Direction> FLUID_HANDLER =
            BlockCapability.create(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_handler"), Object.class, Direction.class);

    private FluidPropagator() {
    }

    public static boolean hasFluidCapability(Level level, BlockPos pos, Direction side) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity != null && level.getCapability(FLUID_HANDLER, pos, side) != null;
    }
}
