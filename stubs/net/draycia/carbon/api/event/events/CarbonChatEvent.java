// Stand-in for Carbon Chat's CarbonChatEvent: a chat message sent in a channel.
package net.draycia.carbon.api.event.events;

import net.draycia.carbon.api.channels.ChatChannel;
import net.draycia.carbon.api.users.CarbonPlayer;
import net.kyori.adventure.text.Component;

public record CarbonChatEvent(CarbonPlayer sender, Component message, ChatChannel chatChannel) {}
