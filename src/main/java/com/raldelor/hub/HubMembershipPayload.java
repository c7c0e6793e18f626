/*
 * Defines the optional "hub-context-3" play channel. A client sends a Request with a positive
 * serial, which PrimalRealmsMod::answerHubMembership handles, and a Reply carries a serial, the
 * player's UUID and an optional Context naming either a hub region or a whole PvE dimension. A
 * context goes on the wire as a presence flag, a kind ordinal byte, a dimension string of at most
 * 256 characters and, for a hub only, six region ints. Each record validates in its compact
 * constructor, so malformed data throws while decoding. Replies go to a single bound
 * ClientReceiver.
 */
package com.raldelor.hub;

import com.raldelor.PrimalRealmsMod;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.HandlerThread;

/**
 * Exact-dimension hub context request/reply payloads. The channel is registered
 * as optional.
 */
public final class HubMembershipPayload {
    private HubMembershipPayload() {
    }

    /** Context protocol version of this build. */
    public static int contextProtocol() {
        // Matches the v3 suffix in the payload identifiers and the registrar version.
        return 3;
    }

    public enum Kind {
        HUB,
        PVE
    }

    /**
     * Bounds are inclusive on both ends, as HubZoneConfig.contains tests the hub box it is sent from.
     */
    public record Region(String dimension, int minX, int minY, int minZ,
                         int maxX, int maxY, int maxZ) {
        /**
         * Equal min and max are allowed; inverted bounds on any axis throw.
         */
        public Region {
            dimension = dimensionId(dimension);
            if (minX > maxX || minY > maxY || minZ > maxZ) {
                throw new IllegalArgumentException("Presentation bounds");
            }
        }

        /**
         * Integer bounds are compared against double coordinates, so with minX 0 and maxX 10, x
         * 10.0 is inside but x 10.5 is not. NaN or infinite coordinates are always outside.
         */
        public boolean contains(String exactDimension, double x, double y, double z) {
            return finite(x, y, z) && dimension.equals(exactDimension)
                    && x >= minX && x <= maxX && y >= minY && y <= maxY
                    && z >= minZ && z <= maxZ;
        }
    }

    public record Context(Kind kind, String dimension, Region region) {
        public Context {
            kind = Objects.requireNonNull(kind);
            dimension = dimensionId(dimension);
            // A HUB context needs a region in its own dimension, and a PVE context must have none.
            if (kind == Kind.HUB ? region == null || !dimension.equals(region.dimension())
                    : region != null) {
                throw new IllegalArgumentException("Context/region shape");
            }
        }

        public static Context hub(Region region) {
            return new Context(Kind.HUB, Objects.requireNonNull(region).dimension(), region);
        }

        public static Context pve(String dimension) {
            return new Context(Kind.PVE, dimension, null);
        }

        public boolean contains(String exactDimension, double x, double y, double z) {
            return finite(x, y, z) && dimension.equals(exactDimension)
                    && (kind == Kind.PVE || region.contains(exactDimension, x, y, z));
        }
    }

    private static boolean finite(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }

    private static String dimensionId(String value) {
        // Requires a lowercase namespace:path ID. The 256-character cap matches the readUtf and
        // writeUtf limits used for this field.
        if (value == null || value.length() > 256 || !value.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Explicit dimension ID");
        }
        return value;
    }

    private static Context readContext(FriendlyByteBuf buf) {
        if (!buf.readBoolean()) return null;
        // The ordinal is bounds-checked before indexing, so an unknown kind byte throws
        // IllegalArgumentException rather than an array error.
        int ordinal = buf.readUnsignedByte();
        if (ordinal >= Kind.values().length) throw new IllegalArgumentException("Context kind");
        Kind kind = Kind.values()[ordinal];
        // The read order must mirror writeContext exactly: flag, kind byte, dimension, then minX,
        // minY, minZ, maxX, maxY, maxZ for a hub.
        String dimension = buf.readUtf(256);
        return kind == Kind.HUB ? Context.hub(new Region(dimension,
                buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readInt())) : Context.pve(dimension);
    }

    private static void writeContext(FriendlyByteBuf buf, Context context) {
        buf.writeBoolean(context != null);
        if (context == null) return;
        buf.writeByte(context.kind().ordinal());
        buf.writeUtf(context.dimension(), 256);
        if (context.kind() == Kind.HUB) {
            Region r = context.region();
            buf.writeInt(r.minX()); buf.writeInt(r.minY()); buf.writeInt(r.minZ());
            buf.writeInt(r.maxX()); buf.writeInt(r.maxY()); buf.writeInt(r.maxZ());
        }
    }

    public record Request(long serial) implements CustomPacketPayload {
        public Request {
            if (serial <= 0) throw new IllegalArgumentException("Positive serial required");
        }

        public static final Type<Request> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("primalrealms", "hub_context_request_v3"));

        public static final StreamCodec<FriendlyByteBuf, Request> CODEC =
                new StreamCodec<>() {
                    @Override
                    public Request decode(FriendlyByteBuf buf) {
                        return new Request(buf.readLong());
                    }

                    @Override
                    public void encode(FriendlyByteBuf buf, Request value) {
                        buf.writeLong(value.serial());
                    }
                };

        @Override
        public Type<Request> type() {
            return TYPE;
        }
    }

    public record Reply(long serial, UUID player, Context context) implements CustomPacketPayload {
        public Reply {
            player = Objects.requireNonNull(player);
            // Serial 0 is only allowed with a null context, and negative serials are always
            // rejected; (0, id, null) is accepted, while (0, id, hub) throws.
            if (serial < 0 || serial == 0 && context != null) {
                throw new IllegalArgumentException("Uncorrelated positive");
            }
        }

        public static final Type<Reply> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("primalrealms", "hub_context_reply_v3"));

        public static final StreamCodec<FriendlyByteBuf, Reply> CODEC =
                new StreamCodec<>() {
                    @Override
                    public Reply decode(FriendlyByteBuf buf) {
                        long serial = buf.readLong();
                        UUID player = buf.readUUID();
                        return new Reply(serial, player, readContext(buf));
                    }

                    @Override
                    public void encode(FriendlyByteBuf buf, Reply value) {
                        buf.writeLong(value.serial());
                        buf.writeUUID(value.player());
                        writeContext(buf, value.context());
                    }
                };

        @Override
        public Type<Reply> type() {
            return TYPE;
        }
    }

    public interface ClientReceiver {
        void reply(Reply reply, IPayloadContext context);
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both directions run on the main thread. The channel is marked optional, so a peer
        // without it is not refused when the connection is negotiated.
        event.registrar("hub-context-3")
                .executesOn(HandlerThread.MAIN).optional()
                .playToServer(Request.TYPE, Request.CODEC,
                        PrimalRealmsMod::answerHubMembership)
                .playToClient(Reply.TYPE, Reply.CODEC, HubMembershipPayload::receiveReply);
    }

    private static volatile ClientReceiver clientReceiver;

    /**
     * Binds the single client receiver. Replies arriving while no receiver is
     * bound are dropped.
     */
    public static synchronized void bindClientReceiver(ClientReceiver receiver) {
        Objects.requireNonNull(receiver);
        if (clientReceiver != null && clientReceiver != receiver) {
            throw new IllegalStateException("Presentation receiver already owned");
        }
        clientReceiver = receiver;
    }

    private static void receiveReply(Reply reply, IPayloadContext context) {
        // Reads the volatile field once so the null check and the call use the same receiver.
        ClientReceiver receiver = clientReceiver;
        if (receiver != null) receiver.reply(reply, context);
    }
}
