/*
 * On the client only, adds FlywheelRemoteWorldTicker's post-client-tick listener to the game event
 * bus. Dedicated servers register nothing here.
 */
package dev.patch.hwarchivepatch;

import dev.patch.hwarchivepatch.create.client.FlywheelRemoteWorldTicker;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

public final class CreateFeatures {
    private CreateFeatures() {
    }

    public static void register() {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            NeoForge.EVENT_BUS.addListener(FlywheelRemoteWorldTicker::onClientTickPost);
        }
    }
}
