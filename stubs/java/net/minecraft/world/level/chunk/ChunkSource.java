// Stand-in for Minecraft's chunk source: the level's loaded chunks.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

public class ChunkSource {
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public LevelChunk getChunkNow(int x, int z) {
        return chunks.get(ChunkPos.asLong(x, z));
    }

    public LevelChunk getChunk(int x, int z, boolean load) {
        // Loading only constructs a LevelChunk; Minecraft reads or generates it.
        return load ? chunks.computeIfAbsent(ChunkPos.asLong(x, z), key -> new LevelChunk(new ChunkPos(x, z))) : getChunkNow(x, z);
    }

    public void unload(int x, int z) {
        chunks.remove(ChunkPos.asLong(x, z));
    }
}
