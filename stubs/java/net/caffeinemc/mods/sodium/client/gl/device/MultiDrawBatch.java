// Stand-in for Sodium's multi-draw batch: its draw count, and whether its memory was freed.
package net.caffeinemc.mods.sodium.client.gl.device;

public class MultiDrawBatch {
    public int size;
    public boolean deleted;

    public MultiDrawBatch(int capacity) {
    }

    public void clear() {
        size = 0;
    }

    public void delete() {
        deleted = true;
    }
}
