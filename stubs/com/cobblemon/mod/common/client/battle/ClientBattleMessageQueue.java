// Stand-in for Cobblemon's ClientBattleMessageQueue: keeps the battle log lines in order.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_5481;

public class ClientBattleMessageQueue {
    private final List<class_5481> messages = new ArrayList<>();

    public void add(Iterable<class_5481> lines) {
        for (class_5481 line : lines) messages.add(line);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (class_5481 line : messages) {
            line.accept((index, style, codePoint) -> {
                sb.appendCodePoint(codePoint);
                return true;
            });
            sb.append('\n');
        }
        return sb.toString();
    }
}
