// Stand-in for Create's contraption entity.
package com.simibubi.create.content.contraptions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Concrete here; Create's class is abstract.
 */
public class AbstractContraptionEntity extends Entity {
    public AbstractContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
