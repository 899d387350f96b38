// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): position/dimension, permission level, game mode,
// and everything the server sent it (chat lines and payloads, in order).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.List;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    public final class_3244 field_13987 = new class_3244(this);
    public final class_3225 field_13974 = new class_3225();
    private final List<class_8710> payloads = new ArrayList<>();
    private int permissionLevel;
    private boolean disconnected;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) { super(world, profile); this.server = server; }

    @Override public MinecraftServer method_5682() { return server; }
    @Override public class_3218 method_37908() { return (class_3218) world; }

    /** teleport: moves to the position, in the given dimension. */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        // Only the fields change here; Minecraft's teleport also sends position packets to the
        // client and moves the player between worlds.
        this.world = world;
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * The level starts at 0 and comes only from setPermissionLevel here; Minecraft derives it from
     * the server's operator list.
     */
    @Override public boolean method_5687(int level) { return permissionLevel >= level; }
    public void setPermissionLevel(int level) { permissionLevel = level; }

    /** changeGameMode: false when already in that mode. */
    public boolean method_7336(class_1934 mode) {
        if (field_13974.gameMode == mode) return false;
        field_13974.gameMode = mode;
        return true;
    }

    public boolean method_14239() { return disconnected; }
    public void setDisconnected(boolean disconnected) { this.disconnected = disconnected; }

    public List<class_2561> getReceivedMessages() { return messages; }
    public List<String> getReceivedMessageStrings() { return messages.stream().map(class_2561::getString).toList(); }
    public List<class_8710> getReceivedPayloads() { return payloads; }
    public <T extends class_8710> List<T> getReceivedPayloads(Class<T> type) {
        return payloads.stream().filter(type::isInstance).map(type::cast).toList();
    }
    public void clearReceived() { messages.clear(); payloads.clear(); }
}
