/*
 * Ticks Flywheel visualization managers for client worlds other than the one currently shown.
 * Manager lifecycle hooks add and remove levels in a shared weakly keyed set. The post-tick
 * handler reads that set under its lock, collects the matching loaded worlds, then ticks each
 * manager inside a world switch.
 */
package dev.patch.hwarchivepatch.create.client;

import dev.engine_room.flywheel.impl.visualization.VisualizationManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import qouteall.imm_ptl.core.ClientWorldLoader;

/**
 * Client-only helper that ticks the Flywheel visualization managers of remote client worlds.
 *
 * Levels are registered when their visualization manager is created and removed when it is
 * deleted. After each client tick, every remote world that has a manager is ticked with that
 * world switched in.
 */
public final class FlywheelRemoteWorldTicker {
    /**
     * Weak keys let a level drop out once it is garbage collected, even if onManagerDeleted is
     * never called. The set itself is not thread-safe, so every access synchronizes on it.
     */
    private static final Set<LevelAccessor> LEVELS_WITH_MANAGER = Collections.newSetFromMap(new WeakHashMap<>());

    private FlywheelRemoteWorldTicker() {
    }

    public static void onManagerCreated(LevelAccessor level) {
        synchronized (LEVELS_WITH_MANAGER) {
            LEVELS_WITH_MANAGER.add(level);
        }
    }

    public static void onManagerDeleted(LevelAccessor level) {
        synchronized (LEVELS_WITH_MANAGER) {
            LEVELS_WITH_MANAGER.remove(level);
        }
    }

    public static void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        ClientLevel mainLevel = client.level;
        // Nothing is ticked while there is no main level or player, or while the game is paused.
        if (mainLevel == null || client.player == null || client.isPaused()) {
            return;
        }
        // A switched world or a world under construction means the loader is mid-operation, so
        // remote ticking is deferred rather than nesting another switch.
        if (!ClientWorldLoader.getIsInitialized()
            || ClientWorldLoader.getIsWorldSwitched()
            || ClientWorldLoader.getIsCreatingClientWorld()) {
            return;
        }

        // Matching worlds are copied while the lock is held, and the ticking happens after
        // release, so manager work runs without holding the lock.
        List<ClientLevel> remote = new ArrayList<>();
        synchronized (LEVELS_WITH_MANAGER) {
            if (LEVELS_WITH_MANAGER.isEmpty()) {
                return;
            }
            for (ClientLevel world : ClientWorldLoader.getClientWorlds()) {
                // Only the main level is excluded, so every other loaded world with a registered
                // manager is ticked.
                if (world != mainLevel && LEVELS_WITH_MANAGER.contains(world)) {
                    remote.add(world);
                }
            }
        }
        if (remote.isEmpty()) {
            return;
        }

        for (ClientLevel world : remote) {
            ClientWorldLoader.withSwitchedWorld(world, () -> {
                VisualizationManagerImpl manager = VisualizationManagerImpl.get(world);
                // A registered level can still lack a manager or engine at this point, and then it
                // is skipped.
                if (manager != null && manager.getEngineImpl() != null) {
                    manager.tick();
                }
            });
        }
    }
}
