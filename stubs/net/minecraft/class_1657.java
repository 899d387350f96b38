// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): profile, inventory and the chat lines it was sent.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    protected final List<class_2561> messages = new ArrayList<>();

    public class_1657(class_1937 world, GameProfile profile) {
        super(world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }
    public GameProfile method_7334() { return profile; }
    public class_1661 method_31548() { return inventory; }

    /** sendMessage: a chat line (overlay=false) or an action bar line (overlay=true); both are kept in order. */
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
    }
}
