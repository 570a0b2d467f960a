// Stand-in for Enhanced AI's nearest-attackable-target goal: its target selectors (normal and x-ray), which
// accept living entities of the target class.
package insane96mcp.enhancedai.module.mobs.targeting;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class EAINearestAttackableTarget<T extends LivingEntity> extends Goal {
    public TargetingConditions targetEntitySelector;
    public TargetingConditions targetEntitySelectorXRay;

    public EAINearestAttackableTarget(Mob mob, Class<T> targetType) {
        targetEntitySelector = TargetingConditions.forCombat().selector(targetType::isInstance);
        targetEntitySelectorXRay = TargetingConditions.forCombat().selector(targetType::isInstance);
    }
}
