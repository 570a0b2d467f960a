// Stand-in for Minecraft's section render dispatcher: the level it meshes sections against.
package net.minecraft.client.renderer.chunk;

import net.minecraft.client.multiplayer.ClientLevel;

public class SectionRenderDispatcher {
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    public ClientLevel getLevel() {
        return level;
    }
}
