// Stand-in for Sable's entity helpers: an entity on a sub-level is kicked off when nothing holds it up there.
package dev.ryanhcode.sable.api.entity;

import net.minecraft.world.entity.Entity;

public final class EntitySubLevelUtil {
    private EntitySubLevelUtil() {
    }

    public static boolean shouldKick(Entity entity) {
        return !entity.level().getBlockState(entity.blockPosition().offset(0, -1, 0)).blocksMotion();
    }
}
