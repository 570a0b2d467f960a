// Stand-in for Mojang's shader uniform: set() stages values, upload() hands them to the GPU (here: keeps them).
package com.mojang.blaze3d.shaders;

public class Uniform {
    private final float[] staged = new float[4];
    private final float[] uploaded = new float[4];

    public void set(float x, float y, float z, float w) {
        staged[0] = x;
        staged[1] = y;
        staged[2] = z;
        staged[3] = w;
    }

    public void upload() {
        System.arraycopy(staged, 0, uploaded, 0, 4);
    }

    public float[] getUploaded() {
        return uploaded.clone();
    }
}
