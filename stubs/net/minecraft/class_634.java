// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the tab list and outgoing chat/commands.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class class_634 {
    private final Map<UUID, class_640> playerList = new LinkedHashMap<>();
    private final List<String> sentChat = new ArrayList<>();
    private final List<String> sentCommands = new ArrayList<>();
    /** Where sent chat and commands go besides the lists (the host wires them to the server); may stay null. */
    public Consumer<String> chatSink, commandSink;

    /** getPlayerListEntry by uuid. */
    public class_640 method_2871(UUID uuid) { return playerList.get(uuid); }

    /** getPlayerListEntry by exact name. */
    public class_640 method_2874(String name) {
        for (class_640 e : playerList.values()) if (e.method_2966().getName().equals(name)) return e;
        return null;
    }

    /** getPlayerList. */
    public Collection<class_640> method_2880() { return playerList.values(); }

    /** sendChatMessage. */
    public void method_45729(String message) {
        sentChat.add(message);
        if (chatSink != null) chatSink.accept(message);
    }

    /** sendCommand (without the leading slash). */
    public boolean method_45731(String command) {
        sentCommands.add(command);
        if (commandSink != null) commandSink.accept(command);
        return true;
    }

    /** Host side: adds a tab-list entry. */
    public void addPlayerListEntry(class_640 entry) { playerList.put(entry.method_2966().getId(), entry); }

    public List<String> getSentChat() { return sentChat; }
    public List<String> getSentCommands() { return sentCommands; }
}
