package cobblemon.battlehub.battle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Holds players still while their match is set up: each tick a locked player who moved away from
 * the spot they were locked at is put back on it.
 */
public final class MovementLockHandler {

    private record Anchor(class_3218 world, class_243 pos, float yaw, float pitch) {}

    /**
     * Keyed by player uuid. An offline player is skipped each tick but keeps the anchor until
     * unlocked.
     */
    private static final Map<UUID, Anchor> LOCKED = new HashMap<>();

    private MovementLockHandler() {}

    public static void register() {
        // Clearing on register drops anchors that still hold a world of an earlier server.
        LOCKED.clear();
        ServerTickEvents.END_SERVER_TICK.register(server -> LOCKED.forEach((id, anchor) -> {
            class_3222 player = server.method_3760().method_14602(id);
            // A small tolerance lets the client's rounding pass without a correction every tick.
            if (player != null && (player.method_37908() != anchor.world() || player.method_19538().method_1022(anchor.pos()) > 0.1)) {
                player.method_14251(anchor.world(), anchor.pos().field_1352, anchor.pos().field_1351, anchor.pos().field_1350, anchor.yaw(), anchor.pitch());
            }
        }));
    }

    /** Locks the player where they stand now. */
    public static void lock(class_3222 player) {
        // Locking again replaces the earlier anchor.
        LOCKED.put(player.method_5667(), new Anchor(player.method_37908(), player.method_19538(), player.method_36454(), player.method_36455()));
    }

    public static void unlock(UUID playerId) {
        LOCKED.remove(playerId);
    }
}
