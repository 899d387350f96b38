/*
 * A packet keyed claim_quest_reward that names a quest by id. Its codec is the one-field builder
 * method_56434 over the string codec: it reads questId() to encode and calls the canonical
 * constructor to decode.
 */
package cobblemon.battlehub.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ClaimQuestRewardPacket(String questId) implements class_8710 {
    public static final class_8710.class_9154<ClaimQuestRewardPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "claim_quest_reward"));
    public static final class_9139<ByteBuf, ClaimQuestRewardPacket> CODEC = class_9139.method_56434(
            class_9135.field_48554, ClaimQuestRewardPacket::questId, ClaimQuestRewardPacket::new
    );
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
