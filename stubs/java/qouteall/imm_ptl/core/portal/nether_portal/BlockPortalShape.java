// Stand-in for Immersive Portals' block portal shape: the portal's inner blocks, the axis normal to its plane,
// the anchor (lowest corner), the inner box and the frame around it (corners left out).
package qouteall.imm_ptl.core.portal.nether_portal;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import qouteall.q_misc_util.my_util.IntBox;

public class BlockPortalShape {
    public BlockPos anchor;
    public Set<BlockPos> area;
    public Direction.Axis axis;
    public IntBox innerAreaBox;
    public Set<BlockPos> frameAreaWithoutCorner;

    public BlockPortalShape(Set<BlockPos> area, Direction.Axis axis) {
        this.area = area;
        this.axis = axis;
        int[] lo = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
        int[] hi = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (BlockPos pos : area) {
            int[] xyz = {pos.getX(), pos.getY(), pos.getZ()};
            for (int i = 0; i < 3; i++) {
                lo[i] = Math.min(lo[i], xyz[i]);
                hi[i] = Math.max(hi[i], xyz[i]);
            }
        }
        innerAreaBox = new IntBox(new BlockPos(lo[0], lo[1], lo[2]), new BlockPos(hi[0], hi[1], hi[2]));
        anchor = innerAreaBox.l();
        frameAreaWithoutCorner = new HashSet<>();
        for (BlockPos pos : area) {
            for (int[] step : axis == Direction.Axis.X ? new int[][]{{0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}}
                    : axis == Direction.Axis.Y ? new int[][]{{1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}}
                    : new int[][]{{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}}) {
                BlockPos next = pos.offset(step[0], step[1], step[2]);
                if (!area.contains(next)) {
                    frameAreaWithoutCorner.add(next);
                }
            }
        }
    }
}
