// Stand-in for Sable's client sub-level: the logical pose moves to the last synced pose on each tick, and the
// render pose interpolates between the previous and current logical pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class ClientSubLevel extends SubLevel implements ClientSubLevelAccess {
    private Pose3d previous;
    private Pose3d synced;
    private Pose3d render;

    public ClientSubLevel(UUID id, ClientLevel level, int plotIndex, Pose3d pose) {
        super(id, level, plotIndex, pose);
        previous = pose;
        render = pose;
    }

    /** A pose received from the server, applied on the next tick. */
    public void receivePose(Pose3d pose) {
        synced = pose;
    }

    public void tick() {
        previous = logicalPose();
        if (synced != null) {
            setPose(synced);
            synced = null;
        }
    }

    @Override
    public Pose3dc renderPose(float partialTick) {
        Pose3d current = logicalPose();
        render = new Pose3d(new Vector3d(previous.position()).lerp(current.position(), partialTick),
                new Quaterniond(previous.orientation()).slerp(current.orientation(), partialTick), current.rotationPoint());
        return render;
    }

    public Pose3dc renderPose() {
        return render;
    }
}
