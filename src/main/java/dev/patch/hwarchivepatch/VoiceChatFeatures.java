/*
 * Adds PortalVoiceRelay's post-server-tick listener to the game event bus. HwArchivePatch calls it
 * when Voice Chat and Immersive Portals are both installed.
 */
package dev.patch.hwarchivepatch;

import dev.patch.hwarchivepatch.voicechat.PortalVoiceRelay;

import net.neoforged.neoforge.common.NeoForge;

final class VoiceChatFeatures {
    private VoiceChatFeatures() {
    }

    static void register() {
        NeoForge.EVENT_BUS.addListener(PortalVoiceRelay::onServerTickPost);
    }
}
