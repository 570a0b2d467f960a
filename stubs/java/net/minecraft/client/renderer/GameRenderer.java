// Stand-in for Minecraft's game renderer; rendering itself is the game's part and not done here.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }

    public void renderLevel(DeltaTracker deltaTracker) {
    }
}
