// Stand-in for Immersive Portals' shader duck: its clipping-plane uniform.
package qouteall.imm_ptl.core.ducks;

import com.mojang.blaze3d.shaders.Uniform;

public interface IEShader {
    Uniform ip_getClippingEquationUniform();
}
