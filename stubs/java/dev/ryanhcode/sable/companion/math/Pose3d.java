// Stand-in for Sable's pose of a sub-level.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class Pose3d implements Pose3dc {
    private final Vector3d position;
    private final Quaterniond orientation;
    private final Vector3d rotationPoint;

    public Pose3d(Vector3dc position, Quaterniondc orientation, Vector3dc rotationPoint) {
        this.position = new Vector3d(position);
        this.orientation = new Quaterniond(orientation);
        this.rotationPoint = new Vector3d(rotationPoint);
    }

    @Override
    public Vector3dc position() {
        return position;
    }

    @Override
    public Quaterniondc orientation() {
        return orientation;
    }

    @Override
    public Vector3dc rotationPoint() {
        return rotationPoint;
    }
}
