// Stand-in for Minecraft's server chunk cache.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    public ChunkMap chunkMap;
}
