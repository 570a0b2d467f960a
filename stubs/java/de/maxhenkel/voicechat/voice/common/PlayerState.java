// Stand-in for Simple Voice Chat's player state.
package de.maxhenkel.voicechat.voice.common;

import java.util.UUID;

public record PlayerState(UUID uuid, boolean disabled) {
}
