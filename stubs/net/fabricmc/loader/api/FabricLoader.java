// Stand-in for Fabric Loader's FabricLoader: game/config folders and the loaded mod ids, set by the stand-in host.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

public interface FabricLoader {
    static FabricLoader getInstance() { return State.INSTANCE; }

    Path getConfigDir();
    boolean isModLoaded(String id);

    /** The stand-in's loader state (host-only setters). */
    final class State implements FabricLoader {
        public static final State INSTANCE = new State();
        private Path gameDir = Path.of("").toAbsolutePath();
        private final Set<String> mods = new HashSet<>();

        public Path getConfigDir() { return gameDir.resolve("config"); }
        public boolean isModLoaded(String id) { return mods.contains(id); }

        public void setGameDir(Path dir) { gameDir = dir.toAbsolutePath(); }
        public void setLoadedMods(Set<String> ids) { mods.clear(); mods.addAll(ids); }
        public void reset() { gameDir = Path.of("").toAbsolutePath(); mods.clear(); }
    }
}
