package cobblemon.battlehub.config;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.ladder.LadderLoader;
import cobblemon.battlehub.network.DeleteCustomLadderTemplatePacket;
import cobblemon.battlehub.network.LoadCustomLadderTemplatePacket;
import cobblemon.battlehub.network.RequestRankedConfigPacket;
import cobblemon.battlehub.network.ResetRankedLadderPacket;
import cobblemon.battlehub.network.SaveCustomLadderTemplatePacket;
import cobblemon.battlehub.network.UpdateRankedConfigPacket;
import cobblemon.battlehub.stats.StatsManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

/**
 * The ranked config packets: request, update, reset, and the custom ladder templates. Every
 * handler is for admins (permission level 2) only. The ranked config travels as a JSON array of
 * the active ranked ladders, in the shape of their ladder files.
 */
public final class RankedConfigSync {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private RankedConfigSync() {}

    public static void init() {
        PayloadTypeRegistry.playC2S().register(RequestRankedConfigPacket.TYPE, RequestRankedConfigPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(UpdateRankedConfigPacket.TYPE, UpdateRankedConfigPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(ResetRankedLadderPacket.TYPE, ResetRankedLadderPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SaveCustomLadderTemplatePacket.TYPE, SaveCustomLadderTemplatePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(LoadCustomLadderTemplatePacket.TYPE, LoadCustomLadderTemplatePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(DeleteCustomLadderTemplatePacket.TYPE, DeleteCustomLadderTemplatePacket.CODEC);
        // The same packet is the server's reply to a request.
        PayloadTypeRegistry.playS2C().register(UpdateRankedConfigPacket.TYPE, UpdateRankedConfigPacket.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(RequestRankedConfigPacket.TYPE, (payload, context) -> {
            // The reply is an UpdateRankedConfigPacket carrying the current active ranked ladders.
            if (allowed(context.player(), "arena.error.no_permission_edit")) sendConfig(context.player());
        });
        ServerPlayNetworking.registerGlobalReceiver(UpdateRankedConfigPacket.TYPE, (payload, context) -> {
            if (!allowed(context.player(), "arena.error.no_permission_edit")) return;
            // The update is applied before the reply is sent. The admin then sees the ladders as
            // read back, without the ignored ids.
            applyConfig(payload.configJson());
            sendConfig(context.player());
        });
        ServerPlayNetworking.registerGlobalReceiver(ResetRankedLadderPacket.TYPE, (payload, context) -> {
            // This clears all stats at once. There is no per-ladder reset.
            if (allowed(context.player(), "arena.error.no_permission_reset")) StatsManager.getInstance().resetAll();
        });
        ServerPlayNetworking.registerGlobalReceiver(SaveCustomLadderTemplatePacket.TYPE, (payload, context) -> {
            if (!allowed(context.player(), "arena.error.no_permission_edit")) return;
            // Ladder has a default id, so the name is read from the template as sent.
            JsonObject json = GSON.fromJson(payload.ladderConfigJson(), JsonObject.class);
            // The template is dropped when its id is missing, null, a non-primitive, or blank. A
            // template without a name could not be filed.
            if (json == null || !(json.get("id") instanceof JsonPrimitive id) || id.getAsString().isBlank()) return;
            Ladder template = GSON.fromJson(json, Ladder.class);
            // Templates sit in custom_ladders, which LadderLoader reads as ladders too.
            write(templateFile(template.id), template);
            // Reloading makes the new or overwritten template visible at once.
            LadderLoader.loadAll();
        });
        ServerPlayNetworking.registerGlobalReceiver(LoadCustomLadderTemplatePacket.TYPE, (payload, context) -> {
            if (!allowed(context.player(), "arena.error.no_permission_edit")) return;
            loadTemplate(payload.ladderIndex(), payload.templateName());
            sendConfig(context.player());
        });
        ServerPlayNetworking.registerGlobalReceiver(DeleteCustomLadderTemplatePacket.TYPE, (payload, context) -> {
            if (!allowed(context.player(), "arena.error.no_permission_edit")) return;
            try {
                // Deleting a name that has no file is not an error.
                Files.deleteIfExists(templateFile(payload.templateName()));
            } catch (IOException e) {
                CobblemonBattleHUB.LOGGER.error("[BattleHUB] Failed to delete ladder template " + payload.templateName(), e);
            }
            // Ladders are reloaded even when the delete failed.
            LadderLoader.loadAll();
        });
    }

    /** False, after telling the player with the refusal key, when the player is not an admin. */
    private static boolean allowed(class_3222 player, String refusalKey) {
        // Admins, meaning permission level 2 as in the class comment, pass without any message.
        if (player.method_5687(2)) return true;
        player.method_7353(BattleLangConfig.getAsText(player.method_5682(), refusalKey), false);
        return false;
    }

    private static void sendConfig(class_3222 player) {
        ServerPlayNetworking.send(player, new UpdateRankedConfigPacket(GSON.toJson(Ladder.getActiveRankedLadders())));
    }

    /**
     * Each ladder of the JSON array whose id is an active ranked ladder replaces that ladder's
     * file; the ladders are then read again. Other ids are ignored, so the update cannot add or
     * rename ladders.
     */
    private static void applyConfig(String json) {
        // A null array means an empty payload. Null entries are skipped in the loop.
        Ladder[] updated = GSON.fromJson(json, Ladder[].class);
        if (updated == null) return;
        List<String> active = ServerConfig.getInstance().getActiveRankedLadders();
        for (Ladder ladder : updated) {
            // Ranked stays on, or the ladder would drop out of the active ranked list.
            if (ladder == null || !active.contains(ladder.id)) continue;
            ladder.ranked = true;
            // Only ids already in the active list reach here, so the file name always matches an
            // existing active ranked ladder.
            write(ladderDir().resolve(ladder.id + ".json"), ladder);
        }
        // The ladders are read again once, after every file is written.
        LadderLoader.loadAll();
    }

    /**
     * Puts the template's rules into the active ranked ladder at that index, keeping the slot's
     * id so ratings and the server config still point at it.
     */
    private static void loadTemplate(int index, String templateName) {
        List<String> active = ServerConfig.getInstance().getActiveRankedLadders();
        Path file = templateFile(templateName);
        // An out-of-range index or a missing template writes and reloads nothing, though the
        // handler still replies with the current config.
        if (index < 0 || index >= active.size() || !Files.exists(file)) return;
        try (Reader reader = Files.newBufferedReader(file)) {
            Ladder ladder = GSON.fromJson(reader, Ladder.class);
            if (ladder == null) return;
            // The template's own id is discarded, so the template file itself stays unchanged.
            ladder.id = active.get(index);
            ladder.ranked = true;
            write(ladderDir().resolve(ladder.id + ".json"), ladder);
        } catch (Exception e) {
            CobblemonBattleHUB.LOGGER.error("[BattleHUB] Failed to read ladder template " + file, e);
        }
        // This reload also runs when reading the template failed.
        LadderLoader.loadAll();
    }

    private static Path ladderDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("cobblemon_battlehub/ladders");
    }

    /** Only the file name part is kept, so a name cannot point outside the templates folder. */
    private static Path templateFile(String name) {
        // For example, "../other" becomes "other.json" and "a/b" becomes "b.json", both inside
        // custom_ladders.
        return ladderDir().resolve("custom_ladders").resolve(Path.of(name).getFileName() + ".json");
    }

    /**
     * An existing file is overwritten in full. A failed write is only logged, and the caller
     * reloads anyway.
     */
    private static void write(Path file, Ladder ladder) {
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(ladder, writer);
            }
        } catch (IOException e) {
            CobblemonBattleHUB.LOGGER.error("[BattleHUB] Failed to save ladder file " + file, e);
        }
    }
}
