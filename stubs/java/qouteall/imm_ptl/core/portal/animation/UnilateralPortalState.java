// Stand-in for Immersive Portals' one-side portal state.
package qouteall.imm_ptl.core.portal.animation;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import qouteall.q_misc_util.my_util.DQuaternion;

public record UnilateralPortalState(ResourceKey<Level> dimension, Vec3 position, DQuaternion orientation,
                                    double width, double height, double thickness) {
}
