// Stand-in for Immersive Portals' misc helper.
package qouteall.q_misc_util;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class MiscHelper {
    private MiscHelper() {
    }

    public static MinecraftServer getServer() {
        return ServerLifecycleHooks.getCurrentServer();
    }
}
