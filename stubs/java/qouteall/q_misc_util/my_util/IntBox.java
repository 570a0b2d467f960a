// Stand-in for Immersive Portals' integer box.
package qouteall.q_misc_util.my_util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public record IntBox(BlockPos l, BlockPos h) {
    public Vec3 getCenterVec() {
        return new Vec3((l.getX() + h.getX() + 1) / 2.0, (l.getY() + h.getY() + 1) / 2.0, (l.getZ() + h.getZ() + 1) / 2.0);
    }
}
