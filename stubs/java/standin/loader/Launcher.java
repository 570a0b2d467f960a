// Stand-in for the game's start as NeoForge does it: the mod is constructed with its mod event bus, and the
// mod-bus registration events are posted (Veil's only when Veil is installed, on the client).
package standin.loader;

import dev.patch.hwarchivepatch.HwArchivePatch;

import foundry.veil.forge.event.ForgeVeilAddShaderProcessorsEvent;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class Launcher {
    private Launcher() {
    }

    public static IEventBus start() {
        IEventBus modEventBus = BusBuilder.builder().build();
        new HwArchivePatch(modEventBus);
        modEventBus.post(new RegisterPayloadHandlersEvent());
        if (FMLEnvironment.dist == Dist.CLIENT && LoadingModList.get().getModFileById("veil") != null) {
            modEventBus.post(new ForgeVeilAddShaderProcessorsEvent());
        }
        return modEventBus;
    }

    public static void main(String[] args) {
        start();
    }
}
