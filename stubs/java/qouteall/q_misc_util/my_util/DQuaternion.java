// Stand-in for Immersive Portals' immutable double quaternion. Camera rotations here are
// rotationX(pitch) * rotationY(yaw), in degrees.
package qouteall.q_misc_util.my_util;

import net.minecraft.util.Tuple;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class DQuaternion {
    public static final DQuaternion identity = new DQuaternion(0, 0, 0, 1);

    public final double x;
    public final double y;
    public final double z;
    public final double w;

    public DQuaternion(double x, double y, double z, double w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    private static DQuaternion of(Quaterniond q) {
        return new DQuaternion(q.x, q.y, q.z, q.w);
    }

    private Quaterniond joml() {
        return new Quaterniond(x, y, z, w);
    }

    public static DQuaternion rotationByDegrees(Vec3 axis, double degrees) {
        return of(new Quaterniond().rotateAxis(Math.toRadians(degrees), axis.x, axis.y, axis.z));
    }

    /** The rotation taking X to axisW, Y to axisH and Z to their cross product. */
    public static DQuaternion fromFacingVecs(Vec3 axisW, Vec3 axisH) {
        Vec3 w = axisW.normalize();
        Vec3 h = axisH.normalize();
        Vec3 n = w.cross(h);
        return of(new Quaterniond().setFromNormalized(new Matrix3d(w.x, w.y, w.z, h.x, h.y, h.z, n.x, n.y, n.z)));
    }

    public static DQuaternion fromNullable(DQuaternion q) {
        return q == null ? identity : q;
    }

    /** Whether both stand for the same rotation (q and -q alike) within the epsilon per component. */
    public static boolean isClose(DQuaternion a, DQuaternion b, double epsilon) {
        double sign = a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w < 0 ? -1 : 1;
        return Math.abs(a.x - sign * b.x) < epsilon && Math.abs(a.y - sign * b.y) < epsilon
                && Math.abs(a.z - sign * b.z) < epsilon && Math.abs(a.w - sign * b.w) < epsilon;
    }

    public DQuaternion hamiltonProduct(DQuaternion other) {
        return of(joml().mul(other.joml()));
    }

    public DQuaternion getConjugated() {
        return new DQuaternion(-x, -y, -z, w);
    }

    public Vec3 rotate(Vec3 v) {
        Vector3d r = joml().transform(new Vector3d(v.x, v.y, v.z));
        return new Vec3(r.x, r.y, r.z);
    }

    public double getRotatingAngleDegrees() {
        return Math.toDegrees(2 * Math.acos(Math.min(1, Math.abs(w))));
    }

    /** Pitch and yaw (degrees) of a camera rotation rotationX(pitch) * rotationY(yaw); pitch in (-180, 180]. */
    public static Tuple<Double, Double> getPitchYawFromRotation(DQuaternion rotation) {
        Matrix3d m = rotation.joml().get(new Matrix3d());
        return new Tuple<>(Math.toDegrees(Math.atan2(m.m12, m.m11)), Math.toDegrees(Math.atan2(m.m20, m.m00)));
    }

    @Override
    public String toString() {
        return "DQuaternion(" + x + ", " + y + ", " + z + ", " + w + ")";
    }
}
