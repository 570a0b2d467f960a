// Stand-in for Minecraft's entity types, identified by their registry id.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;

public class EntityType<T extends Entity> {
    public static final EntityType<Entity> ZOMBIE = vanilla("zombie");
    public static final EntityType<Entity> HUSK = vanilla("husk");
    public static final EntityType<Entity> ZOMBIE_VILLAGER = vanilla("zombie_villager");
    public static final EntityType<Entity> DROWNED = vanilla("drowned");
    public static final EntityType<Entity> CREEPER = vanilla("creeper");
    public static final EntityType<Entity> SKELETON = vanilla("skeleton");
    public static final EntityType<Entity> PIG = vanilla("pig");
    public static final EntityType<Entity> PLAYER = vanilla("player");

    private final ResourceLocation id;

    public EntityType(ResourceLocation id) {
        this.id = id;
    }

    private static EntityType<Entity> vanilla(String path) {
        return new EntityType<>(ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        // Reads the stored id; Minecraft looks the type up in its entity type registry.
        return type.id;
    }
}
