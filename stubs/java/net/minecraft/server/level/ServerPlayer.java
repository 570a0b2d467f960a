// Stand-in for Minecraft's server player; chunksPendingToSend stands for its connection's chunk sender queue.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final Set<ChunkPos> chunksPendingToSend = new HashSet<>();
    private Entity camera = this;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public Entity getCamera() {
        return camera;
    }

    public void setCamera(Entity camera) {
        // Only stores it; Minecraft also sends the camera change to the client.
        this.camera = camera;
    }
}
