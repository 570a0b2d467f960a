// Stand-in for Flywheel's visualization manager, one per level: ticking it updates its visuals (here: counts
// the ticks and keeps the client level that was current).
package dev.engine_room.flywheel.impl.visualization;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class VisualizationManagerImpl {
    private static final Map<LevelAccessor, VisualizationManagerImpl> MANAGERS = new WeakHashMap<>();

    private final LevelAccessor level;
    private final Object engine = new Object();
    public int ticks;
    public Level tickedWith;

    private VisualizationManagerImpl(LevelAccessor level) {
        this.level = level;
    }

    public static VisualizationManagerImpl get(LevelAccessor level) {
        return MANAGERS.computeIfAbsent(level, VisualizationManagerImpl::new);
    }

    public Object getEngineImpl() {
        return engine;
    }

    public void tick() {
        ticks++;
        tickedWith = Minecraft.getInstance().level;
    }

    public void delete() {
        MANAGERS.remove(level);
    }
}
