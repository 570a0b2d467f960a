// Stand-in for Voxy's render distance tracker: the centre its loaded area follows.
package me.cortex.voxy.client.core.rendering;

public class RenderDistanceTracker {
    public double centerX;
    public double centerZ;

    /** Moves the centre; true when it moved. */
    public boolean setCenterAndProcess(double x, double z) {
        boolean moved = x != centerX || z != centerZ;
        centerX = x;
        centerZ = z;
        return moved;
    }
}
