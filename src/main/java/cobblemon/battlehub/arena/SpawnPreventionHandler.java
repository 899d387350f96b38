/*
 * Keeps the arena dimension free of wild Pokémon spawns and of block changes by players. register
 * cancels Cobblemon entity spawns whose world is the arena world. registerBlockProtection hooks
 * Fabric's break, attack and use-block events and refuses them for players below permission level
 * 2, telling them why. Both ask ArenaManager when the event fires, and isArenaWorld is false while
 * no dimension key is bound, so nothing is blocked before initialize.
 */
package cobblemon.battlehub.arena;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.config.LangConfig;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;

import kotlin.Unit;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;

/**
 * Refuses wild spawns and block edits inside the arenas. Both hooks are registered during mod
 * init and look the arena dimension up when they fire, after ArenaManager is bound.
 */
public final class SpawnPreventionHandler {

    private SpawnPreventionHandler() {}

    public static void register() {
        CobblemonEvents.POKEMON_ENTITY_SPAWN.subscribe(Priority.HIGHEST, event -> {
            if (ArenaManager.getInstance().isArenaWorld(event.getEntity().method_37908())) {
                event.cancel();
                CobblemonBattleHUB.LOGGER.debug(LangConfig.get("arena.protection.log.spawn_blocked"), event.getEntity().method_19538());
            }
            // The event API takes a Kotlin function, so the lambda must return Unit.
            return Unit.INSTANCE;
        });
        CobblemonBattleHUB.LOGGER.info(LangConfig.get("arena.protection.log.spawn_registered"));
    }

    public static void registerBlockProtection() {
        // BEFORE expects true to let the break go ahead, hence the negation.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) ->
                !refused(player, world, "arena.protection.chat.break_denied"));
        // FAIL stops the interaction, while PASS leaves it to other handlers and vanilla handling.
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) ->
                refused(player, world, "arena.protection.chat.break_denied") ? class_1269.field_5814 : class_1269.field_5811);
        // Use-block covers placing blocks as well as right-clicking any block, so every such click
        // in the arena is refused for non-admins.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) ->
                refused(player, world, "arena.protection.chat.place_denied") ? class_1269.field_5814 : class_1269.field_5811);
        CobblemonBattleHUB.LOGGER.info(LangConfig.get("arena.protection.log.block_registered"));
    }

    /** True (and the player is told) for a non-admin acting inside the arena dimension. */
    private static boolean refused(class_1657 player, class_1937 world, String messageKey) {
        // Outside the arena nothing is refused, and permission level 2 or higher always passes.
        if (!ArenaManager.getInstance().isArenaWorld(world) || player.method_5687(2)) return false;
        player.method_7353(LangConfig.getAsText(player.method_5682(), messageKey), false);
        return true;
    }
}
