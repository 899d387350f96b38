package cobblemon.battlehub.client;

import cobblemon.battlehub.network.PostMatchResultsPacket;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_310;

/**
 * Queue for post-match results, consumed through {@link #poll()}.
 * A PostMatchScreen is opened when a packet arrives and no screen is currently shown, or by the
 * client tick once none is.
 */
public final class PostMatchClientState {

    private static final Deque<PostMatchResultsPacket> QUEUE = new ArrayDeque<>();

    private PostMatchClientState() {}

    /**
     * Null packets are dropped. A screen opens only when none is shown; otherwise the packet waits
     * in the queue until {@link #tick} finds no screen shown.
     */
    public static void queue(PostMatchResultsPacket packet) {
        if (packet == null) return;
        QUEUE.addLast(packet);
        class_310 client = class_310.method_1551();
        if (client.field_1755 == null) {
            client.method_1507(new PostMatchScreen());
        }
    }

    /** Opens the waiting results once no screen is shown. */
    public static void tick(class_310 client) {
        if (client.field_1755 == null && !QUEUE.isEmpty()) client.method_1507(new PostMatchScreen());
    }

    /**
     * Returns packets oldest first, or null once the queue is empty.
     */
    static PostMatchResultsPacket poll() {
        return QUEUE.pollFirst();
    }
}
