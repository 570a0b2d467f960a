// Stand-in for Minecraft's frame timer.
package net.minecraft.client;

public class DeltaTracker {
    public float partialTick = 1;

    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return partialTick;
    }
}
