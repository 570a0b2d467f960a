// Stand-in for Sable's read-only pose: plot space to world space is orientation * (p - rotationPoint) + position.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();

    Quaterniondc orientation();

    Vector3dc rotationPoint();

    default Vector3d transformPosition(Vector3d p) {
        return orientation().transform(p.sub(rotationPoint())).add(position());
    }

    default Vector3d transformPositionInverse(Vector3d p) {
        return orientation().transformInverse(p.sub(position())).add(rotationPoint());
    }

    default Vec3 transformPosition(Vec3 p) {
        return vec(transformPosition(new Vector3d(p.x, p.y, p.z)));
    }

    default Vec3 transformPositionInverse(Vec3 p) {
        return vec(transformPositionInverse(new Vector3d(p.x, p.y, p.z)));
    }

    default Vec3 transformNormal(Vec3 n) {
        return vec(orientation().transform(new Vector3d(n.x, n.y, n.z)));
    }

    default Vec3 transformNormalInverse(Vec3 n) {
        return vec(orientation().transformInverse(new Vector3d(n.x, n.y, n.z)));
    }

    private static Vec3 vec(Vector3dc v) {
        return new Vec3(v.x(), v.y(), v.z());
    }
}
