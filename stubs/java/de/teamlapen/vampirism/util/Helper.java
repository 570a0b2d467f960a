// Stand-in for Vampirism's helper: whether an entity is a vampire (its vampire level, kept in its persistent
// data here), and whether the sun reaches a block (it sees the sky).
package de.teamlapen.vampirism.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class Helper {
    public static final String VAMPIRE_LEVEL = "vampirism:vampire_level";

    private Helper() {
    }

    public static boolean isVampire(Entity entity) {
        return entity.getPersistentData().getDouble(VAMPIRE_LEVEL) > 0;
    }

    public static boolean canBlockSeeSun(LevelAccessor world, BlockPos pos) {
        return world.canSeeSky(pos);
    }
}
