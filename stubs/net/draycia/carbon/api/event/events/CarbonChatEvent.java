// Stand-in for Carbon Chat's CarbonChatEvent: a chat message sent in a channel.
package net.draycia.carbon.api.event.events;

import net.draycia.carbon.api.channels.ChatChannel;
import net.draycia.carbon.api.users.CarbonPlayer;
import net.kyori.adventure.text.Component;

public class CarbonChatEvent {
    private final CarbonPlayer sender;
    private final Component message;
    private final ChatChannel chatChannel;

    public CarbonChatEvent(CarbonPlayer sender, Component message, ChatChannel chatChannel) {
        this.sender = sender;
        this.message = message;
        this.chatChannel = chatChannel;
    }

    public CarbonPlayer sender() { return sender; }
    public Component message() { return message; }
    public ChatChannel chatChannel() { return chatChannel; }
}
