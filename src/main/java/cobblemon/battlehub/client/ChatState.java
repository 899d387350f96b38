/*
 * Process-wide chat buffer that keeps the 50 most recent non-blank messages, with every access
 * synchronized on the class; readers get an unmodifiable snapshot copy.
 */
package cobblemon.battlehub.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChatState {
    private ChatState() {}

    private static final int MAX_MESSAGES = 50;

    private static final List<String> messages = new ArrayList<>();

    public static synchronized void addMessage(String text) {
        if (text == null || text.isBlank()) return;
        messages.add(text);

        // Dropping the oldest entry once the cap is passed keeps the list at no more than 50
        // entries.
        if (messages.size() > MAX_MESSAGES) {
            messages.remove(0);
        }
    }

    public static synchronized List<String> getMessages() {
        return Collections.unmodifiableList(new ArrayList<>(messages));
    }

    public static synchronized void clear() {
        messages.clear();
    }
}
