// Stand-in for Sable's per-level sub-level container.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();
    private static int nextPlot;

    protected final Level level;
    protected final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();

    protected SubLevelContainer(Level level) {
        this.level = level;
    }

    public static synchronized SubLevelContainer getContainer(Level level) {
        return CONTAINERS.computeIfAbsent(level, l -> l instanceof ServerLevel server ? new ServerSubLevelContainer(server) : new SubLevelContainer(l));
    }

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return (ServerSubLevelContainer) getContainer((Level) level);
    }

    public Level getLevel() {
        return level;
    }

    /** A new sub-level in a new plot, turning about the plot's centre; a client's takes the server's id. */
    public SubLevel allocateNewSubLevel(UUID id, Vector3dc position, Quaterniondc orientation) {
        int plot = nextPlot++;
        Vec3 center = Vec3.atCenterOf(LevelPlot.centerOf(plot));
        return allocate(id, plot, new Pose3d(position, orientation, new Vector3d(center.x, center.y, center.z)));
    }

    protected SubLevel allocate(UUID id, int plot, Pose3d pose) {
        SubLevel subLevel = new ClientSubLevel(id, (ClientLevel) level, plot, pose);
        subLevels.put(subLevel.getUniqueId(), subLevel);
        return subLevel;
    }

    public void removeSubLevel(SubLevel subLevel) {
        subLevel.markRemoved();
        subLevels.remove(subLevel.getUniqueId());
    }

    public boolean inBounds(ChunkPos pos) {
        return LevelPlot.isInGrid(pos.x);
    }

    public LevelPlot getPlot(ChunkPos pos) {
        for (SubLevel subLevel : subLevels.values()) {
            if (subLevel.getPlot().contains(pos)) {
                return subLevel.getPlot();
            }
        }
        return null;
    }

    public Collection<? extends SubLevel> getAllSubLevels() {
        return new ArrayList<>(subLevels.values());
    }

    public SubLevel getSubLevel(UUID id) {
        return subLevels.get(id);
    }

    public void tick() {
        for (SubLevel subLevel : getAllSubLevels()) {
            if (subLevel instanceof ClientSubLevel client) {
                client.tick();
            }
        }
    }
}
