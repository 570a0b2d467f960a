// Stand-in for Minecraft's mob with its target goal selector.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public final GoalSelector targetSelector = new GoalSelector();

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }
}
