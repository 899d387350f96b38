// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the local player with its connection.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    /** networkHandler. */
    public final class_634 networkHandler;

    public class_746(class_638 world, GameProfile profile, class_634 networkHandler) {
        super(world, profile);
        this.networkHandler = networkHandler;
    }

    /** playSound: the local player hears it at once through the client's sound manager. */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        class_310.method_1551().method_1483().method_4873(new class_1109(sound, volume, pitch));
    }
}
