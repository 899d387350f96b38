// Stand-in for the Fabric loader's entrypoint step: reads fabric.mod.json from the classpath and runs the named entrypoints.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Loader {
    private Loader() {}

    /** Runs every entrypoint of the kind ("main" or "client") that fabric.mod.json names, in order. */
    public static void runEntrypoints(String kind) throws Exception {
        JsonObject mod;
        try (var in = Loader.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json not on the classpath");
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints == null || !entrypoints.has(kind)) return;
        for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
            Object entry = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
            if (entry instanceof ModInitializer main) main.onInitialize();
            if (entry instanceof ClientModInitializer client) client.onInitializeClient();
        }
    }
}
