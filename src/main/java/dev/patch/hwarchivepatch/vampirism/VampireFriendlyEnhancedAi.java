/*
 * On the server, when a creeper, zombie-family or skeleton mob joins a level and the matching
 * Vampirism balance option is on, adds a not-vampire check to the target selectors of every
 * Enhanced AI nearest-attackable-target goal the mob has. The existing selector is read through an
 * accessor and combined with the check, so earlier filters still apply.
 */
package dev.patch.hwarchivepatch.vampirism;

import de.teamlapen.vampirism.config.VampirismConfig;
import de.teamlapen.vampirism.util.Helper;

import dev.patch.hwarchivepatch.mixin.vampirism.TargetingConditionsAccessor;

import insane96mcp.enhancedai.module.mobs.targeting.EAINearestAttackableTarget;

import java.util.function.Predicate;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public final class VampireFriendlyEnhancedAi {
    private static final Predicate<LivingEntity> NOT_VAMPIRE = entity -> !Helper.isVampire(entity);

    private VampireFriendlyEnhancedAi() {
    }

    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Targeting goals only run on the server, so client copies are skipped.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Mob mob) || !ignoresVampires(mob)) return;

        for (WrappedGoal wrappedGoal : mob.targetSelector.getAvailableGoals()) {
            // Both the normal and the X-ray selector are filtered, so neither path can pick a
            // vampire.
            if (wrappedGoal.getGoal() instanceof EAINearestAttackableTarget<?> targetingGoal) {
                ignoreVampires(targetingGoal.targetEntitySelector);
                ignoreVampires(targetingGoal.targetEntitySelectorXRay);
            }
        }
    }

    /**
     * The instanceof test picks the config option and the exact type check limits it to the listed
     * vanilla types; any other subclass returns false.
     */
    private static boolean ignoresVampires(Mob mob) {
        EntityType<?> type = mob.getType();
        if (mob instanceof Creeper) {
            return VampirismConfig.BALANCE.creeperIgnoreVampire.get() && type == EntityType.CREEPER;
        }
        if (mob instanceof Zombie) {
            return VampirismConfig.BALANCE.zombieIgnoreVampire.get()
                    && (type == EntityType.ZOMBIE || type == EntityType.HUSK
                    || type == EntityType.ZOMBIE_VILLAGER || type == EntityType.DROWNED);
        }
        if (mob instanceof Skeleton || mob instanceof Stray) {
            return VampirismConfig.BALANCE.skeletonIgnoreVampire.get() && type == EntityType.SKELETON;
        }
        return false;
    }

    private static void ignoreVampires(TargetingConditions conditions) {
        if (conditions == null) return;
        // The selector may be null when the conditions had no filter before.
        Predicate<LivingEntity> current =
                ((TargetingConditionsAccessor) conditions).hwarchivepatch$getSelector();
        // The not-vampire test runs first and short-circuits the earlier predicate; selector
        // replaces the old predicate with the combined one.
        conditions.selector(current == null ? NOT_VAMPIRE : NOT_VAMPIRE.and(current));
    }
}
