// Stand-in for Simple Voice Chat's server config: voice distance, and the broadcast range (-1: none set).
package de.maxhenkel.voicechat.config;

import de.maxhenkel.configbuilder.entry.ConfigEntry;

public class ServerConfig {
    public final ConfigEntry<Double> voiceChatDistance = new ConfigEntry<>(48.0);
    public final ConfigEntry<Double> broadcastRange = new ConfigEntry<>(-1.0);
}
