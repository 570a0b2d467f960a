// Stand-in for Immersive Portals' gravity mod bridge: a player's gravity direction, and the extra camera
// rotation a gravity direction brings (the rotation taking down to it).
package qouteall.imm_ptl.core.compat;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import qouteall.q_misc_util.my_util.DQuaternion;

public class GravityChangerInterface {
    public static GravityChangerInterface invoker = new GravityChangerInterface();

    private final Map<Player, Direction> gravity = new WeakHashMap<>();

    public Direction getGravityDirection(Player player) {
        return gravity.getOrDefault(player, Direction.DOWN);
    }

    public Direction getBaseGravityDirection(Player player) {
        return getGravityDirection(player);
    }

    public void setClientPlayerGravityDirection(Player player, Direction direction) {
        gravity.put(player, direction);
    }

    public DQuaternion getExtraCameraRotation(Direction direction) {
        if (direction == Direction.DOWN) {
            return null;
        }
        Vec3 to = new Vec3(direction.getStepX(), direction.getStepY(), direction.getStepZ());
        Vec3 axis = new Vec3(0, -1, 0).cross(to);
        return DQuaternion.rotationByDegrees(axis.lengthSqr() == 0 ? new Vec3(1, 0, 0) : axis.normalize(), direction == Direction.UP ? 180 : 90);
    }
}
