// Stand-in for Minecraft's shared constants: the game's tick rate.
package net.minecraft;

public final class SharedConstants {
    public static final int TICKS_PER_SECOND = 20;

    private SharedConstants() {
    }
}
