// Stand-in for Minecraft's client level.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;

public class ClientLevel extends Level {
    /**
     * Takes only the dimension, unlike Minecraft's constructor, which needs far more.
     */
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true, new ChunkSource());
    }

    public Iterable<Entity> entitiesForRendering() {
        return entityList();
    }
}
