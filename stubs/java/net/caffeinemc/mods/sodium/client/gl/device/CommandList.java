// Stand-in for Sodium's GL command list.
package net.caffeinemc.mods.sodium.client.gl.device;

public class CommandList {
}
