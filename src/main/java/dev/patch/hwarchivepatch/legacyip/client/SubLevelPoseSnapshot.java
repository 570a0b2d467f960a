/*
 * An immutable pairing of a game tick with a Sable pose.
 */
package dev.patch.hwarchivepatch.legacyip.client;

import dev.ryanhcode.sable.companion.math.Pose3d;

public record SubLevelPoseSnapshot(
    int gameTick, Pose3d pose
) {}
