// Stand-in for Minecraft's server level; it registers itself with its server.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, new ServerChunkCache());
        this.server = server;
        ((ServerChunkCache) chunkSource).chunkMap = new ChunkMap(this);
        server.addLevel(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return (ServerChunkCache) chunkSource;
    }

    public Iterable<Entity> getAllEntities() {
        return entityList();
    }

    @Override
    public List<ServerPlayer> players() {
        // Builds a fresh list from the entity list on each call; Minecraft returns the level's own
        // player list.
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }
}
