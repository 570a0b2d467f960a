// Stand-in for Minecraft's local (client) player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public ClientLevel clientLevel;
    public float yBob;
    public float xBob;
    public float yBobO;
    public float xBobO;

    /**
     * Takes only the level, unlike Minecraft's constructor.
     */
    public LocalPlayer(ClientLevel level) {
        super(level);
        this.clientLevel = level;
    }
}
