// Stand-in for Sable's entity collision: the collision info of an entity's last move.
package dev.ryanhcode.sable.sublevel.entity_collision;

import net.minecraft.world.phys.Vec3;

public final class SubLevelEntityCollision {
    private SubLevelEntityCollision() {
    }

    public static class CollisionInfo {
        public boolean horizontalCollision;
        public boolean verticalCollision;
        public boolean verticalCollisionBelow;
        public boolean minorHorizontalCollision;
        public Vec3 motion;
    }
}
