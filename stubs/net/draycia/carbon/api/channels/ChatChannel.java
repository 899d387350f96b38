// Stand-in for Carbon Chat's ChatChannel: only its key.
package net.draycia.carbon.api.channels;

import net.kyori.adventure.key.Key;

public interface ChatChannel {
    Key key();
}
