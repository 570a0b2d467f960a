// Stand-in for Minecraft's render region cache.
package net.minecraft.client.renderer.chunk;

public class RenderRegionCache {
}
