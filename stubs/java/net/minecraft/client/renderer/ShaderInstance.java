// Stand-in for Minecraft's shader program, with Immersive Portals' clipping-plane uniform merged in; apply()
// stands for a draw and keeps the clipping plane the GPU had.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;

import qouteall.imm_ptl.core.ducks.IEShader;

public class ShaderInstance implements IEShader {
    private final Uniform clippingEquation = new Uniform();
    public float[] appliedClippingEquation;

    public void apply() {
        appliedClippingEquation = clippingEquation.getUploaded();
    }

    @Override
    public Uniform ip_getClippingEquationUniform() {
        return clippingEquation;
    }
}
