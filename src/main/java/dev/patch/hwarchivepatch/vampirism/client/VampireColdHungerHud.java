package dev.patch.hwarchivepatch.vampirism.client;

import de.teamlapen.vampirism.util.Helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;

/**
 * LSO's cold hunger effect draws its own food bar layer. A vampire's food bar is Vampirism's blood bar, so for
 * a vampire that layer is skipped and the blood bar shows.
 */
public final class VampireColdHungerHud {
    private static final ResourceLocation COLD_HUNGER_LAYER =
            ResourceLocation.fromNamespaceAndPath("legendarysurvivaloverhaul", "cold_hunger");

    private VampireColdHungerHud() {
    }

    public static void onRenderLayer(RenderGuiLayerEvent.Pre event) {
        if (!COLD_HUNGER_LAYER.equals(event.getName())) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && Helper.isVampire(player)) {
            event.setCanceled(true);
        }
    }
}
