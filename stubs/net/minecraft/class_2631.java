// Stand-in for Minecraft's SkullBlockEntity (intermediary class_2631): profile lookup by name, answered from the tab list.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public final class class_2631 {
    private class_2631() {}

    /** fetchProfileByName: no profile service is reachable here, so only players in the local tab list are found. */
    public static CompletableFuture<Optional<GameProfile>> method_52580(String name) {
        class_634 handler = class_310.method_1551().method_1562();
        class_640 entry = handler == null ? null : handler.method_2874(name);
        return CompletableFuture.completedFuture(Optional.ofNullable(entry == null ? null : entry.method_2966()));
    }
}
