/*
 * Keeps six chat settings in static fields, read from and written to chatconfig.json. load fills
 * any missing key with its default, and creates the file from the current values when it is
 * absent. getAsJson and updateFromServer use the same ChatConfigData shape, so one call's output
 * can be fed straight to the other.
 */
package cobblemon.battlehub.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import net.fabricmc.loader.api.FabricLoader;

public class ChatConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/chatconfig.json");

    public static String globalChannelId = "global";
    public static String localChannelId = "local";
    public static String globalCommand = "g";
    public static String localCommand = "l";
    public static String tabGlobalName = "GLOBAL";
    public static String tabLocalName = "LOCAL";

    public static void load() {
        // With no file, load falls through to save, which writes the current values; on first
        // start these are the defaults.
        if (FILE.exists()) {
            try (FileReader reader = new FileReader(FILE)) {
                ChatConfigData data = GSON.fromJson(reader, ChatConfigData.class);
                // An empty file parses to null and leaves every field as it was. Malformed JSON is
                // printed and also changes nothing.
                if (data != null) {
                    // Each absent key falls back on its own, so a file holding only globalCommand
                    // keeps the other five defaults.
                    globalChannelId = data.globalChannelId != null ? data.globalChannelId : "global";
                    localChannelId = data.localChannelId != null ? data.localChannelId : "local";
                    globalCommand = data.globalCommand != null ? data.globalCommand : "g";
                    localCommand = data.localCommand != null ? data.localCommand : "l";
                    tabGlobalName = data.tabGlobalName != null ? data.tabGlobalName : "GLOBAL";
                    tabLocalName = data.tabLocalName != null ? data.tabLocalName : "LOCAL";
                }
            } catch (Exception e) { e.printStackTrace(); }
        } else save();
    }

    public static void save() {
        // Creates the parent folder if needed. FileWriter truncates the existing file, so every
        // save rewrites all six keys.
        FILE.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(FILE)) {
            ChatConfigData data = new ChatConfigData();
            data.globalChannelId = globalChannelId;
            data.localChannelId = localChannelId;
            data.globalCommand = globalCommand;
            data.localCommand = localCommand;
            data.tabGlobalName = tabGlobalName;
            data.tabLocalName = tabLocalName;
            GSON.toJson(data, writer);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static String getAsJson() {
        ChatConfigData data = new ChatConfigData();
        data.globalChannelId = globalChannelId;
        data.localChannelId = localChannelId;
        data.globalCommand = globalCommand;
        data.localCommand = localCommand;
        data.tabGlobalName = tabGlobalName;
        data.tabLocalName = tabLocalName;
        return GSON.toJson(data);
    }

    /**
     * No defaults are applied here: a key missing from the JSON sets its field to null. Malformed
     * JSON is printed and changes nothing.
     */
    public static void updateFromServer(String json) {
        try {
            ChatConfigData data = GSON.fromJson(json, ChatConfigData.class);
            if (data != null) {
                globalChannelId = data.globalChannelId;
                localChannelId = data.localChannelId;
                globalCommand = data.globalCommand;
                localCommand = data.localCommand;
                tabGlobalName = data.tabGlobalName;
                tabLocalName = data.tabLocalName;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Gson fills these by field name, so the JSON keys must match these names exactly. Being a
     * static nested class, it can be built without a ChatConfig instance.
     */
    private static class ChatConfigData {
        String globalChannelId, localChannelId, globalCommand, localCommand, tabGlobalName, tabLocalName;
    }
}
