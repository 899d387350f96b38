// Stand-in for Cobblemon's ClientBattle: only the members this mod calls.
package com.cobblemon.mod.common.client.battle;

import java.util.UUID;

public class ClientBattle {
    private final UUID battleId;
    private final ClientBattleSide side1 = new ClientBattleSide();
    private final ClientBattleSide side2 = new ClientBattleSide();
    private final ClientBattleMessageQueue messages = new ClientBattleMessageQueue();

    public ClientBattle(UUID battleId) {
        this.battleId = battleId;
    }

    public UUID getBattleId() { return battleId; }
    public ClientBattleSide[] getSides() { return new ClientBattleSide[]{side1, side2}; }
    public ClientBattleMessageQueue getMessages() { return messages; }
}
