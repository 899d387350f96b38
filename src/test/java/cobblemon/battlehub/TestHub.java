package cobblemon.battlehub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

import standin.Host;
import standin.Loader;

/**
 * Starts the mod the way the loader does on the stand-in host: fresh host, the entrypoints of
 * fabric.mod.json, a started server. The language configs fix their paths once per JVM, so every
 * test in a JVM shares one game folder, emptied at each start and kept by a restart.
 */
public final class TestHub {
    /**
     * Created on the first emptyGameDir() and reused for the rest of the JVM, because the language
     * configs keep the path they saw first.
     */
    private static Path gameDir;

    private TestHub() {}

    /** A new server over an empty game folder, with the named mods loaded beside it. */
    public static MinecraftServer start(String... loadedMods) {
        prepare();
        return restart(loadedMods);
    }

    /**
     * Empties the game folder and returns the mod's config folder in it, for a test that writes
     * config files before calling restart().
     */
    public static Path prepare() {
        try {
            Path configDir = emptyGameDir().resolve("config/cobblemon_battlehub");
            Files.createDirectories(configDir);
            return configDir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Empties the JVM's game folder, makes it the loader's game folder and returns it. */
    public static Path emptyGameDir() {
        try {
            if (gameDir == null) {
                gameDir = Files.createTempDirectory("battlehub");
            } else {
                try (Stream<Path> files = Files.walk(gameDir)) {
                    // Deepest paths first, so each folder is already empty when it is deleted. The
                    // root is kept so the path the configs fixed stays valid. Failed deletes are
                    // ignored.
                    files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(gameDir)).forEach(p -> p.toFile().delete());
                }
            }
            // Set on every call, including reuse, so each start points the loader at this folder.
            FabricLoader.State.INSTANCE.setGameDir(gameDir);
            return gameDir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A new server over the files the last one left; the mod ids are set after the host reset. */
    public static MinecraftServer restart(String... loadedMods) {
        try {
            // The mod ids go in only after the reset.
            Host.reset();
            Host.setLoadedMods(loadedMods);
            MinecraftServer server = MinecraftServer.create(gameDir);
            // Both sides' entrypoints run in this one JVM before the server starts, so client
            // receivers exist too.
            Loader.runEntrypoints("main");
            Loader.runEntrypoints("client");
            server.start();
            return server;
        } catch (Exception e) {
            // Any failure while starting fails the test here.
            throw new IllegalStateException(e);
        }
    }
}
