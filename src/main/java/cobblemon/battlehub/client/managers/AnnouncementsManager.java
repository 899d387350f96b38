package cobblemon.battlehub.client.managers;

import cobblemon.battlehub.config.GuiLangConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Client-side store for announcements. It holds the parsed lines, the config version and the raw
 * message array, and it sets hasUnread by comparing that version with the last version saved as
 * read.
 */
public class AnnouncementsManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final File ARENA_DIR = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub");
    private static final File CONFIG_FILE = new File(ARENA_DIR, "announcements.json");
    private static final File STATE_FILE = new File(ARENA_DIR, "announcements_state.txt");

    public static List<class_2561> currentAnnouncements = new ArrayList<>();
    public static boolean hasUnread = false;
    private static int currentVersion = 0;
    private static String rawMessagesJson = "[]";

    public static int getVersion() {
        return currentVersion;
    }

    public static String getRawJson() {
        return rawMessagesJson;
    }

    /**
     * Clears the list and stores the version and raw JSON before parsing. If parsing throws, these
     * stay updated, the list holds only the lines parsed so far, and hasUnread is not recomputed.
     */
    public static void updateAnnouncements(int novaVersao, String jsonMensagensRaw) {
        try {
            currentAnnouncements.clear();
            currentVersion = novaVersao;
            rawMessagesJson = jsonMensagensRaw;

            // Expects a JSON array of strings, because each element is read with getAsString.
            JsonArray msgs = JsonParser.parseString(jsonMensagensRaw).getAsJsonArray();
            for (int i = 0; i < msgs.size(); i++) {
                currentAnnouncements.add(parseToNative(msgs.get(i).getAsString()));
            }

            checkUnreadStatus();
            System.out.println(GuiLangConfig.get("announcements.log.sync_success", novaVersao));
        } catch (Exception e) {
            System.err.println(GuiLangConfig.get("announcements.log.sync_error"));
            e.printStackTrace();
        }
    }

    public static void load() {
        System.out.println(GuiLangConfig.get("announcements.log.loading"));
        currentAnnouncements.clear();
        if (!ARENA_DIR.exists()) ARENA_DIR.mkdirs();
        if (!CONFIG_FILE.exists()) createDefaultConfig();

        try (FileReader reader = new FileReader(CONFIG_FILE)) {
            JsonObject json = GSON.fromJson(reader, JsonObject.class);

            // A missing "version" counts as 1. With no state file the last read version is 0, so a
            // fresh config shows as unread.
            currentVersion = json.has("version") ? json.get("version").getAsInt() : 1;

            // Without "mensagens", rawMessagesJson keeps whatever value it had before.
            if (json.has("mensagens")) {
                JsonArray msgs = json.getAsJsonArray("mensagens");
                rawMessagesJson = msgs.toString();
                for (int i = 0; i < msgs.size(); i++) {
                    currentAnnouncements.add(parseToNative(msgs.get(i).getAsString()));
                }
            }
            checkUnreadStatus();
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or parse failure leaves a single localized error line to display.
            currentAnnouncements.add(parseToNative(GuiLangConfig.get("gui.announcements.error.load")));
        }
    }

    /**
     * Converts MiniMessage to a legacy section string and then to a literal text. On any exception
     * the raw input is shown unformatted.
     */
    private static class_5250 parseToNative(String rawMiniMessage) {
        try {

            Component kyoriComponent = MiniMessage.miniMessage().deserialize(rawMiniMessage);

            String legacyStr = LegacyComponentSerializer.legacySection().serialize(kyoriComponent);
            class_5250 mcText = class_2561.method_43470(legacyStr);

            // Legacy text loses click events, so the first open_url target is reattached to the whole text
            if (rawMiniMessage.contains("<click:open_url:")) {
                String separator = rawMiniMessage.contains("<click:open_url:'") ? "'" : rawMiniMessage.contains("<click:open_url:\"") ? "\"" : "";
                // For <click:open_url:'A'>text the first split leaves "A'>text" and the second
                // leaves "A". Only the first URL is kept.
                String url = rawMiniMessage.split("<click:open_url:" + separator)[1].split(separator + ">")[0];
                mcText = mcText.method_27694(style -> style.method_10958(
                        new class_2558(class_2558.class_2559.field_11749, url)
                ));
            }

            return mcText;
        } catch (Exception e) {
            return class_2561.method_43470(rawMiniMessage);
        }
    }

    /**
     * A missing or unreadable state file leaves the last read version at 0, so any version above 0
     * counts as unread.
     */
    private static void checkUnreadStatus() {
        int lastReadVersion = 0;
        try {
            if (STATE_FILE.exists()) {
                try (FileReader reader = new FileReader(STATE_FILE)) {
                    lastReadVersion = GSON.fromJson(reader, Integer.class);
                }
            }
        } catch (Exception e) { }

        hasUnread = currentVersion > lastReadVersion;
    }

    public static void markAsRead() {
        // Writes the state file only when the flag changes, so repeated calls do not rewrite it.
        if (!hasUnread) return;
        hasUnread = false;
        try (FileWriter writer = new FileWriter(STATE_FILE)) {
            GSON.toJson(currentVersion, writer);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private static void createDefaultConfig() {
        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            JsonObject defaultJson = new JsonObject();
            defaultJson.addProperty("version", 1);

            JsonArray msgs = new JsonArray();
            msgs.add("<gradient:gold:yellow><bold>[NEWS]</bold></gradient> <white> Season 1 has started!</white>");
            msgs.add("<click:open_url:'https://discord.gg/exampleinvite'><aqua><u>Join our Discord!</u></aqua></click>");

            defaultJson.add("mensagens", msgs);
            // load() overwrites this right after, from the file it has just written.
            rawMessagesJson = msgs.toString();

            GSON.toJson(defaultJson, writer);
        } catch (Exception e) { e.printStackTrace(); }
    }
}
