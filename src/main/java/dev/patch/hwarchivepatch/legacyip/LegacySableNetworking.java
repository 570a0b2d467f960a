/*
 * Carries a rider hand-off from server to client. sendRiderHandoff fills a RiderHandoff from the
 * portal, the ridden sub-level's id and logical pose, and the server's tick count. STREAM_CODEC
 * writes that payload. The play-to-client handler that register installs passes each received
 * payload to clientHandler on the client's main thread. A client that never set clientHandler
 * drops every hand-off.
 */
package dev.patch.hwarchivepatch.legacyip;

import dev.patch.hwarchivepatch.HwArchivePatch;
import dev.patch.hwarchivepatch.legacyip.client.SubLevelPoseSnapshot;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.joml.Quaterniond;
import org.joml.Vector3d;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * The rider hand-off sent to a player whose vehicle the server took through a portal first: the portal, the
 * sub-level the vehicle rides on and that sub-level's pose at that game tick.
 */
public final class LegacySableNetworking {
    /** Set on the client only; the server side never handles the hand-off. */
    public static Consumer<RiderHandoff> clientHandler;

    private LegacySableNetworking() {
    }

    public record RiderHandoff(UUID portalId, UUID subLevelId, SubLevelPoseSnapshot snapshot) implements CustomPacketPayload {
        public static final Type<RiderHandoff> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath(HwArchivePatch.MOD_ID, "rider_handoff"));

        /**
         * Encoder and decoder keep the same order: two UUIDs of 16 bytes each, the tick as a fixed
         * 4-byte int, then ten 8-byte doubles, 116 bytes in all. The decoder depends on Java
         * evaluating constructor arguments left to right, so its nested reads take the buffer in
         * exactly the order written.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, RiderHandoff> STREAM_CODEC = StreamCodec.of(
                (buf, handoff) -> {
                    buf.writeUUID(handoff.portalId());
                    buf.writeUUID(handoff.subLevelId());
                    buf.writeInt(handoff.snapshot().gameTick());
                    Pose3d pose = handoff.snapshot().pose();
                    // Orientation goes out as x, y, z, w, the order JOML's Quaterniond constructor
                    // takes on the decoding side.
                    for (double value : new double[]{pose.position().x(), pose.position().y(), pose.position().z(),
                            pose.orientation().x(), pose.orientation().y(), pose.orientation().z(), pose.orientation().w(),
                            pose.rotationPoint().x(), pose.rotationPoint().y(), pose.rotationPoint().z()}) {
                        buf.writeDouble(value);
                    }
                },
                buf -> new RiderHandoff(buf.readUUID(), buf.readUUID(), new SubLevelPoseSnapshot(buf.readInt(), new Pose3d(
                        new Vector3d(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                        new Quaterniond(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble()),
                        new Vector3d(buf.readDouble(), buf.readDouble(), buf.readDouble())))));

        @Override
        public Type<RiderHandoff> type() {
            return TYPE;
        }
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(RiderHandoff.TYPE, RiderHandoff.STREAM_CODEC, (handoff, context) -> {
            if (clientHandler != null) {
                // enqueueWork moves the call off the network thread onto the client's main thread,
                // where the player and levels may be touched.
                context.enqueueWork(() -> clientHandler.accept(handoff));
            }
        });
    }

    public static void sendRiderHandoff(ServerPlayer player, Portal portal, SubLevelAccess ridden) {
        Pose3d pose = ridden.logicalPose();
        // The tick is the server's count at send time. The pose is rebuilt from the three parts of
        // the sub-level's logical pose.
        PacketDistributor.sendToPlayer(player, new RiderHandoff(portal.getUUID(), ridden.getUniqueId(),
                new SubLevelPoseSnapshot(player.server.getTickCount(), new Pose3d(pose.position(), pose.orientation(), pose.rotationPoint()))));
    }
}
