// Stand-in for Simple Voice Chat's client audio channel: positional audio is written relative to the client's
// level (kept here as the level the last write used).
package de.maxhenkel.voicechat.voice.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class AudioChannel {
    public ClientLevel speakerLevel;

    public void writeToSpeaker(short[] audio) {
        speakerLevel = Minecraft.getInstance().level;
    }
}
