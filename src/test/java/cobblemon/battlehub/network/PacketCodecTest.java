/*
 * Round-trips every network packet and payload through its own CODEC. Each value is encoded into a
 * new buffer, decoded back, and compared with the original, and the buffer must then be empty. The
 * test values cover nested payload lists, empty lists, a null field, negative numbers and both
 * states of an Optional. A last test feeds a negative count and expects the decoder to reject it.
 */
package cobblemon.battlehub.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.junit.jupiter.api.Test;

class PacketCodecTest {

    /**
     * Takes any codec whose buffer type is a supertype of class_9129, so codecs written for a
     * wider buffer type can be tested with the same helper.
     */
    private static <T> void assertRoundTrip(class_9139<? super class_9129, T> codec, T value) {
        // The buffer wraps a growable unpooled Netty buffer, and null is passed as its second
        // argument.
        class_9129 buf = new class_9129(Unpooled.buffer(), null);
        codec.encode(buf, value);
        // The decoded value must equal the original by equals, and the simple class name is the
        // failure message so a failure points at the packet.
        assertEquals(value, codec.decode(buf), value.getClass().getSimpleName());
        // Bytes left after decode mean the encoder wrote more than the decoder reads, which would
        // shift every later field of a stream.
        assertEquals(0, buf.readableBytes(), value.getClass().getSimpleName() + " left bytes unread");
    }

    @Test
    void everyPacketSurvivesItsOwnCodec() {
        UUID id = UUID.randomUUID();
        // One Pokémon entry is reused inside the history, lead preview and other lists so nested
        // payload codecs are covered too.
        ArenaTransitionPokemonEntryPayload mon = new ArenaTransitionPokemonEntryPayload("pikachu", "Pikachu", "Static", "Light Ball",
                List.of("electric"), List.of("Thunderbolt", "Protect"), "Timid", 50);
        // The fifth argument is null and the rating change is negative, so the codec must carry a
        // null field and a signed value.
        ArenaMatchHistoryEntryPayload history = new ArenaMatchHistoryEntryPayload(true, false, "Singles", "Bob", null, "tex", "sig",
                -16, 984, 123L, List.of(mon), List.of());
        // The ladder rows are plain pipe-separated strings, and the codec only has to keep them
        // unchanged.
        RankedLadderSnapshot snapshot = new RankedLadderSnapshot("singles_ranked", 1016, 3, 1, 2, 4, List.of("Alice|1016|3-1|" + id + "|tex|sig"));
        QuestEntryPayload quest = new QuestEntryPayload("win_3", "Win 3", "Win three matches", 1, 3, false, false, "100 coins");
        ActiveBattlePokemonPayload activeMon = new ActiveBattlePokemonPayload("eevee", 50, true, "");

        assertRoundTrip(ArenaServerStatusPacket.CODEC, new ArenaServerStatusPacket(5, 2, 1, 9, 10));
        assertRoundTrip(ArenaRankedSyncPacket.CODEC, new ArenaRankedSyncPacket("Season 1", 42L, List.of(snapshot)));
        assertRoundTrip(PostMatchResultsPacket.CODEC, new PostMatchResultsPacket(true, true, "Bob", "Singles", 16, 1016, 3, 1, 2, 4, 9));
        assertRoundTrip(OpenBattleHubPacket.CODEC, new OpenBattleHubPacket(List.of(history)));
        // The two teams have different sizes, one and two entries, so list lengths are checked on
        // both sides.
        assertRoundTrip(ArenaLeadPreviewPacket.CODEC, new ArenaLeadPreviewPacket("Alice", id, List.of(mon), "Bob", UUID.randomUUID(), List.of(mon, mon), 1, 30));
        assertRoundTrip(ActiveBattlesUpdatePacket.CODEC, new ActiveBattlesUpdatePacket(List.of(new ActiveBattlePayload(id, "Alice", "Bob",
                List.of(activeMon), List.of(), 7, 99L, true, true, false, "Singles"))));
        assertRoundTrip(SyncQuestDataPacket.CODEC, new SyncQuestDataPacket(List.of(quest), List.of(), List.of(quest), 1L, 2L));
        assertRoundTrip(RespondUserProfilePacket.CODEC, new RespondUserProfilePacket("Alice", id, 4, 30, 100, 0, "pikachu", 42L,
                Map.of("fire", 2), List.of(snapshot), List.of(new CasualLadderSnapshot("singles", 1, 2, -1)), "tex", "sig"));
        assertRoundTrip(ArenaPokemonUsageEntryPayload.CODEC, new ArenaPokemonUsageEntryPayload("pikachu", "Pikachu", 3, 2, 1));
        assertRoundTrip(QueueStatusPacket.CODEC, new QueueStatusPacket(true, "Ranked", "Singles", "6v6", 12, 3));
        assertRoundTrip(QueueErrorPacket.CODEC, new QueueErrorPacket("nope"));
        assertRoundTrip(MatchFoundPacket.CODEC, new MatchFoundPacket("Bob", 5));
        assertRoundTrip(JoinQueuePacket.CODEC, new JoinQueuePacket("singles_ranked", false));
        assertRoundTrip(CancelQueuePacket.CODEC, new CancelQueuePacket());
        assertRoundTrip(SelectArenaLeadPacket.CODEC, new SelectArenaLeadPacket(List.of(2, 0)));
        // Zero and -1 show that both values survive encoding, including a negative number.
        assertRoundTrip(SyncBattleTimerPacket.CODEC, new SyncBattleTimerPacket(0, -1));
        assertRoundTrip(SyncLangPayload.CODEC, new SyncLangPayload("{}", "{}", "{\"a\":\"b\"}", "{}", "dark"));
        assertRoundTrip(SyncChatConfigPayload.CODEC, new SyncChatConfigPayload("{}"));
        assertRoundTrip(SyncShopProductsPacket.CODEC, new SyncShopProductsPacket("[]"));
        assertRoundTrip(SyncShopTimerPacket.CODEC, new SyncShopTimerPacket(77L));
        assertRoundTrip(ShopPurchaseFeedbackPacket.CODEC, new ShopPurchaseFeedbackPacket(false, "poor"));
        assertRoundTrip(PurchaseShopItemPacket.CODEC, new PurchaseShopItemPacket("rare_candy"));
        assertRoundTrip(AnnouncementsPayload.CODEC, new AnnouncementsPayload(3, "[]"));
        assertRoundTrip(SendDuelInvitePacket.CODEC, new SendDuelInvitePacket("Bob", "singles_50_casual_nomega"));
        assertRoundTrip(RespondDuelInvitePacket.CODEC, new RespondDuelInvitePacket("Alice", true, "singles_50_casual"));
        assertRoundTrip(ReceiveDuelInvitePayload.CODEC, new ReceiveDuelInvitePayload("Alice", "singles_50_casual"));
        assertRoundTrip(DuelInviteFeedbackPayload.CODEC, new DuelInviteFeedbackPayload("!sent"));
        // Both the present and the empty Optional are tested, because each takes a different path
        // through the codec.
        assertRoundTrip(SpectateArenaBattlePacket.CODEC, new SpectateArenaBattlePacket(Optional.of(id)));
        assertRoundTrip(SpectateArenaBattlePacket.CODEC, new SpectateArenaBattlePacket(Optional.empty()));
        assertRoundTrip(ArenaSpectateStatusPacket.CODEC, new ArenaSpectateStatusPacket(true));
        assertRoundTrip(RequestActiveBattlesPacket.CODEC, new RequestActiveBattlesPacket());
        assertRoundTrip(RequestUserProfilePacket.CODEC, new RequestUserProfilePacket("Bob"));
        assertRoundTrip(ClaimQuestRewardPacket.CODEC, new ClaimQuestRewardPacket("win_3"));
        assertRoundTrip(CarbonChatMessagePayload.CODEC, new CarbonChatMessagePayload("{\"text\":\"hi\"}", true));
        assertRoundTrip(RegisterTournamentPacket.CODEC, new RegisterTournamentPacket("cup"));
        assertRoundTrip(UnregisterTournamentPacket.CODEC, new UnregisterTournamentPacket("cup"));
        assertRoundTrip(TournamentReadyPacket.CODEC, new TournamentReadyPacket("B1"));
        assertRoundTrip(TournamentSpectatePacket.CODEC, new TournamentSpectatePacket("B1"));
        assertRoundTrip(TournamentSyncStatePacket.CODEC, new TournamentSyncStatePacket("[]"));
        assertRoundTrip(SyncBracketPayload.CODEC, new SyncBracketPayload("{}", "B1", 5L));
        assertRoundTrip(TournamentErrorPacket.CODEC, new TournamentErrorPacket("invalid"));
        assertRoundTrip(ActiveTournamentStatusPayload.CODEC, new ActiveTournamentStatusPayload(true));
        assertRoundTrip(RequestRankedConfigPacket.CODEC, new RequestRankedConfigPacket());
        assertRoundTrip(UpdateRankedConfigPacket.CODEC, new UpdateRankedConfigPacket("{}"));
        assertRoundTrip(ResetRankedLadderPacket.CODEC, new ResetRankedLadderPacket());
        assertRoundTrip(SaveCustomLadderTemplatePacket.CODEC, new SaveCustomLadderTemplatePacket("{}"));
        // Packets with no fields, such as the cancel and request packets, still need an encoder
        // and decoder that agree on zero bytes.
        assertRoundTrip(LoadCustomLadderTemplatePacket.CODEC, new LoadCustomLadderTemplatePacket(1, "mine"));
        assertRoundTrip(DeleteCustomLadderTemplatePacket.CODEC, new DeleteCustomLadderTemplatePacket("mine"));
    }

    @Test
    void negativeQuestCountIsRejected() {
        // The buffer holds only one int, -1, which the SyncQuestDataPacket decoder reads first as
        // the size of its quest list.
        class_9129 buf = new class_9129(Unpooled.buffer(), null);
        buf.writeInt(-1);
        // A negative size must end in DecoderException rather than an attempt to read a list of
        // that length.
        assertThrows(DecoderException.class, () -> SyncQuestDataPacket.CODEC.decode(buf));
    }
}
