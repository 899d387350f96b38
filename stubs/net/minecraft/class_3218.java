// Stand-in for Minecraft's ServerWorld (intermediary class_3218): a dimension of the server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.List;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) { super(key); this.server = server; }

    /** getServer. */
    public MinecraftServer method_8503() { return server; }
    /** getPlayers: the online players in this dimension. */
    public List<class_3222> method_18456() {
        List<class_3222> out = new ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) if (p.method_37908() == this) out.add(p);
        return out;
    }
}
