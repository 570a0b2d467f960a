// Stand-in for Minecraft's block state: the properties the mods read (air, sky light, motion, fluid).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    public static final BlockState AIR = new BlockState("air", true, true, false, false);
    public static final BlockState STONE = new BlockState("stone", false, false, true, false);
    public static final BlockState GLASS = new BlockState("glass", false, true, true, false);

    private final String name;
    private final boolean air;
    private final boolean skylightPasses;
    private final boolean solid;
    private final FluidState fluid;

    public BlockState(String name, boolean air, boolean skylightPasses, boolean solid, boolean fluid) {
        this.name = name;
        this.air = air;
        this.skylightPasses = skylightPasses;
        this.solid = solid;
        this.fluid = new FluidState(!fluid);
    }

    public boolean isAir() {
        return air;
    }

    /**
     * Level and pos are ignored here; Minecraft works this out from the block itself.
     */
    public boolean propagatesSkylightDown(Level level, BlockPos pos) {
        return skylightPasses;
    }

    public boolean blocksMotion() {
        return solid;
    }

    public FluidState getFluidState() {
        return fluid;
    }

    @Override
    public String toString() {
        return name;
    }
}
