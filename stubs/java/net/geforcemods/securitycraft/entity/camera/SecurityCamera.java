// Stand-in for SecurityCraft's camera entity a player views through: the chunks around it it keeps sent.
package net.geforcemods.securitycraft.entity.camera;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class SecurityCamera extends Entity {
    public static int viewDistance = 2;

    public SecurityCamera(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Set<ChunkPos> getCameraChunks() {
        Set<ChunkPos> chunks = new HashSet<>();
        ChunkPos at = chunkPosition();
        for (int x = -viewDistance; x <= viewDistance; x++) {
            for (int z = -viewDistance; z <= viewDistance; z++) {
                chunks.add(new ChunkPos(at.x + x, at.z + z));
            }
        }
        return chunks;
    }
}
