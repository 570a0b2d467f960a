// Stand-in for Simple Voice Chat's main class: the server config, once the server has loaded it.
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.config.ServerConfig;

public final class Voicechat {
    public static ServerConfig SERVER_CONFIG;

    private Voicechat() {
    }
}
