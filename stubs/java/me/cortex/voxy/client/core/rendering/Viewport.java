// Stand-in for Voxy's viewport (its GPU buffers are freed by delete).
package me.cortex.voxy.client.core.rendering;

public class Viewport<A extends Viewport<A>> {
    public boolean deleted;

    public void delete() {
        deleted = true;
    }
}
