// Stand-in for Sodium's render section (a 16^3 section of the world); an occluding one hides what is behind.
package net.caffeinemc.mods.sodium.client.render.chunk;

public record RenderSection(int x, int y, int z, boolean occluding) {
}
