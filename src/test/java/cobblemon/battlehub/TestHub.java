package cobblemon.battlehub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;

import standin.Host;
import standin.Loader;

/**
 * Starts the mod the way the loader does on the stand-in host: fresh host, the entrypoints of
 * fabric.mod.json, a started server. The language configs fix their paths once per JVM, so every
 * test in a JVM shares one game folder, emptied at each start.
 */
public final class TestHub {
    private static Path gameDir;

    private TestHub() {}

    public static MinecraftServer start() {
        try {
            Host.reset();
            if (gameDir == null) {
                gameDir = Files.createTempDirectory("battlehub");
            } else {
                try (Stream<Path> files = Files.walk(gameDir)) {
                    files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(gameDir)).forEach(p -> p.toFile().delete());
                }
            }
            MinecraftServer server = MinecraftServer.create(gameDir);
            Loader.runEntrypoints("main");
            Loader.runEntrypoints("client");
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
