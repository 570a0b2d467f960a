// Stand-in for SecurityCraft's camera block: players viewing it through a frame keep its nearby chunks tracked.
package net.geforcemods.securitycraft.blockentities;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SecurityCameraBlockEntity extends BlockEntity {
    public static int viewDistance = 2;

    public final Set<ServerPlayer> frameViewers = new HashSet<>();

    public SecurityCameraBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public boolean shouldKeepChunkTracked(ServerPlayer player, int x, int z) {
        return frameViewers.contains(player) && Math.abs((getBlockPos().getX() >> 4) - x) <= viewDistance
                && Math.abs((getBlockPos().getZ() >> 4) - z) <= viewDistance;
    }
}
