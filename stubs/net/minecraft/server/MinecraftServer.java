// Stand-in for Minecraft's MinecraftServer: a server over a game folder that the driver (test or example) starts, ticks,
// joins players to and runs commands on. Worlds are made on demand for any dimension key.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7157;
import net.minecraft.class_7924;
import standin.Host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

public class MinecraftServer implements Executor {
    public static final class_5321<class_1937> OVERWORLD = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"));
    private final Path gameDir;
    private final class_2170 commandManager = new class_2170();
    private final class_3324 playerManager = new class_3324();
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final List<String> consoleMessages = new ArrayList<>();
    private int ticks;

    private MinecraftServer(Path gameDir) { this.gameDir = gameDir; }

    /** A server over the game folder; FabricLoader's config dir becomes gameDir/config. */
    public static MinecraftServer create(Path gameDir) {
        FabricLoader.State.INSTANCE.setGameDir(gameDir);
        return new MinecraftServer(gameDir.toAbsolutePath());
    }

    /** Fires CommandRegistrationCallback with this server's dispatcher, then SERVER_STARTED. */
    public void start() {
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.method_9235(), new class_7157() {}, class_2170.class_5364.field_25419);
        // Real Fabric fires SERVER_STARTING before SERVER_STARTED; this stub never fires it.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Runs queued tasks, counts the tick, fires END_SERVER_TICK. */
    public void tick() {
        runTasks();
        ticks++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void tick(int n) { for (int i = 0; i < n; i++) tick(); }

    /** A new player with the offline UUID of the name, in the overworld at spawn; fires JOIN, then runs queued tasks. */
    public class_3222 connect(String name) {
        return connect(name, false);
    }

    /** Connects a player; as the local client (standin.Host.setLocalClient) before JOIN fires, so its client gets the join sync. */
    public class_3222 connect(String name, boolean localClient) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 p = new class_3222(this, method_30002(), new GameProfile(id, name));
        // A fixed spot, where the real server places a joining player at the world spawn.
        p.method_5814(0.5, 64, 0.5);
        playerManager.method_14571().add(p);
        if (localClient) Host.setLocalClient(p);
        // Fabric's INIT, which comes before JOIN on a real server, is never fired here.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.field_13987, payload -> ServerPlayNetworking.send(p, payload), this);
        runTasks();
        return p;
    }

    /** Fires DISCONNECT, then removes the player. */
    public void disconnect(class_3222 player) {
        if (!playerManager.method_14571().contains(player)) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
        playerManager.method_14571().remove(player);
        player.setDisconnected(true);
    }

    /** Runs a command as the player. Returns the command result, 0 on failure. */
    public int runCommand(class_3222 player, String command) {
        return run(new class_2168(this, player), command);
    }

    /** Runs a command as the console (permission level 4); its feedback lands in getConsoleMessages(). */
    public int runConsoleCommand(String command) { return run(method_3739(), command); }

    private int run(class_2168 source, String command) {
        return commandManager.execute(source, command);
    }

    /** Fires SERVER_STOPPING, disconnects every player, then fires SERVER_STOPPED. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 p : List.copyOf(playerManager.method_14571())) disconnect(p);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    private void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    @Override public void execute(Runnable task) { tasks.add(task); }

    public Path getGameDir() { return gameDir; }
    public List<String> getConsoleMessages() { return consoleMessages; }
    public int method_3780() { return ticks; }
    public class_2170 method_3734() { return commandManager; }
    public class_2168 method_3739() { return new class_2168(this, null); }
    public class_3324 method_3760() { return playerManager; }
    public int method_3788() { return playerManager.method_14571().size(); }
    /**
     * Always empty, where the real server returns its loaded registries.
     */
    public class_5455.class_6890 method_30611() { return class_5455.EMPTY; }
    public class_3218 method_30002() { return method_3847(OVERWORLD); }
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.computeIfAbsent(key, k -> new class_3218(this, k)); }
}
