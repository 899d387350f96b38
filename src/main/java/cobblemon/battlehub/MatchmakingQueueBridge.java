package cobblemon.battlehub;

import cobblemon.battlehub.queue.MatchmakingQueue;

import net.minecraft.class_3222;

/**
 * Static entry used by the disconnect hook to drop a player from the queue.
 */
public final class MatchmakingQueueBridge {

    /**
     * Holds only static methods and is never instantiated.
     */
    private MatchmakingQueueBridge() {}

    /** Silent no-op when the player is not queued. */
    public static void leaveQueueIfPresent(class_3222 player) {
        // Silent: the player is leaving, so there is nobody to send the queue messages to.
        MatchmakingQueue.getInstance().removeSilently(player.method_5667());
    }
}
