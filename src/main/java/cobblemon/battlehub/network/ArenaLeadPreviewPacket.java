/*
 * Starts the match transition on the client. It carries each side's name, UUID and team, then the
 * lead count and the preview length in seconds. Both sides are written by writeSide, so their
 * layout on the wire is identical, and the decoder reads that three-field block twice before the
 * two ints. TYPE names the packet for registration, and method_56479 returns it.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Starts the match transition on the client: both players and teams (the receiving player always
 * first), how many leads to pick and how long the preview lasts.
 */
public record ArenaLeadPreviewPacket(
        String ownName,
        UUID ownUuid,
        List<ArenaTransitionPokemonEntryPayload> ownTeam,
        String opponentName,
        UUID opponentUuid,
        List<ArenaTransitionPokemonEntryPayload> opponentTeam,
        int leadCount,
        int previewSeconds
) implements class_8710 {
    /**
     * This also runs for decoded packets, so each team held here is an unmodifiable copy and a
     * null team arrives as an empty list.
     */
    public ArenaLeadPreviewPacket {
        ownTeam = ownTeam == null ? List.of() : List.copyOf(ownTeam);
        opponentTeam = opponentTeam == null ? List.of() : List.copyOf(opponentTeam);
    }

    public static final class_8710.class_9154<ArenaLeadPreviewPacket> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemon_battlehub", "arena_lead_preview")
    );

    private static final class_9139<ByteBuf, List<ArenaTransitionPokemonEntryPayload>> TEAM_CODEC =
            ArenaTransitionPokemonEntryPayload.CODEC.method_56433(class_9135.method_56363());

    public static final class_9139<ByteBuf, ArenaLeadPreviewPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                // The own side comes first. The decoder fills ownName, ownUuid and ownTeam from
                // the first block, so swapping these two calls would show the opponent's team as
                // the player's own.
                writeSide(buf, packet.ownName(), packet.ownUuid(), packet.ownTeam());
                writeSide(buf, packet.opponentName(), packet.opponentUuid(), packet.opponentTeam());
                // Both ints are four bytes each. For example, a single lead with a 30 second
                // preview writes 1 and then 30.
                buf.writeInt(packet.leadCount());
                buf.writeInt(packet.previewSeconds());
            },
            buf -> new ArenaLeadPreviewPacket(
                    class_9135.field_48554.decode(buf), new UUID(buf.readLong(), buf.readLong()), TEAM_CODEC.decode(buf),
                    class_9135.field_48554.decode(buf), new UUID(buf.readLong(), buf.readLong()), TEAM_CODEC.decode(buf),
                    buf.readInt(),
                    buf.readInt()
            )
    );

    /**
     * Writes the name, then the UUID as two longs (most significant first), then the team. The
     * decoder's inline reads follow the same order, and a null uuid throws at
     * getMostSignificantBits.
     */
    private static void writeSide(ByteBuf buf, String name, UUID uuid, List<ArenaTransitionPokemonEntryPayload> team) {
        class_9135.field_48554.encode(buf, name);
        buf.writeLong(uuid.getMostSignificantBits());
        buf.writeLong(uuid.getLeastSignificantBits());
        TEAM_CODEC.encode(buf, team);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
