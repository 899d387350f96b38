// Stand-in for Cobblemon's ClientBattleMessageQueue: keeps the battle log lines in order; add is a mixin target (standin.Loader.inject).
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_5481;
import standin.Loader;

public class ClientBattleMessageQueue {
    private final List<class_5481> messages = new ArrayList<>();

    public void add(Iterable<class_5481> lines) {
        if (Loader.inject(ClientBattleMessageQueue.class, "add", "HEAD", lines)) return;
        for (class_5481 line : lines) messages.add(line);
        Loader.inject(ClientBattleMessageQueue.class, "add", "TAIL", lines);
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
