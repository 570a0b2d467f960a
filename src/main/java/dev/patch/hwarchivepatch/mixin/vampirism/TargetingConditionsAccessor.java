/*
 * Exposes the private selector predicate of TargetingConditions through a generated getter, which
 * may return null, as its annotation marks.
 */
package dev.patch.hwarchivepatch.mixin.vampirism;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TargetingConditions.class)
public interface TargetingConditionsAccessor {
    
    @Accessor("selector")
    @Nullable
    Predicate<LivingEntity> hwarchivepatch$getSelector();
    
}
