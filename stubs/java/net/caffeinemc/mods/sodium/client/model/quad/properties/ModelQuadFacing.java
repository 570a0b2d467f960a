// Stand-in for Sodium's quad facings.
package net.caffeinemc.mods.sodium.client.model.quad.properties;

public enum ModelQuadFacing {
    POS_X, POS_Y, POS_Z, NEG_X, NEG_Y, NEG_Z, UNASSIGNED;

    public static final int COUNT = values().length;
}
