// Stand-in for Minecraft's client: the current level, player and renderers, the frame timer, pause state
// and the render thread (the thread that first asked for the client).
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public LevelRenderer levelRenderer;
    public final GameRenderer gameRenderer = new GameRenderer();
    public boolean paused;
    private final DeltaTracker timer = new DeltaTracker();
    private final Thread thread = Thread.currentThread();

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }
}
