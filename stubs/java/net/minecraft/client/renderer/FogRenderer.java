// Stand-in for Minecraft's fog setup; fogEnd stands for the shader fog end it hands to RenderSystem.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class FogRenderer {
    public static float fogEnd;

    public static void setupFog(Camera camera, FogMode fogMode, float viewDistance, boolean thickFog, float partialTick) {
        fogEnd = viewDistance;
    }

    public enum FogMode {
        FOG_SKY, FOG_TERRAIN
    }
}
