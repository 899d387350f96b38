// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the one local client, driven by standin.ClientHost.
package net.minecraft;

import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static final class_310 INSTANCE = new class_310();

    /** player: the local player, null until standin.ClientHost.setPlayer. */
    public class_746 field_1724;
    /** world. */
    public class_638 field_1687;
    /** currentScreen. */
    public class_437 field_1755;
    /** textRenderer. */
    public final class_327 field_1772 = new class_327();
    /** options. */
    public final class_315 field_1690 = new class_315();
    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060();
    private final class_1071 skinProvider = new class_1071();
    private final class_1041 window = new class_1041();
    private class_1297 cameraEntity;

    private class_310() {}

    /** getInstance. */
    public static class_310 method_1551() { return INSTANCE; }

    /** setScreen: the old screen is told it was removed, the new one is initialised at the window's scaled size. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        // Null stays null here; MinecraftClient shows the title screen when no world is loaded, or
        // the death screen.
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** The client thread is the caller's thread: tasks run at once. */
    @Override
    public void execute(Runnable task) { task.run(); }

    /** getNetworkHandler: the local player's connection, null without a player. */
    public class_634 method_1562() { return field_1724 == null ? null : field_1724.networkHandler; }

    /** getSoundManager. */
    public class_1144 method_1483() { return soundManager; }
    /** getTextureManager. */
    public class_1060 method_1531() { return textureManager; }
    /** getSkinProvider. */
    public class_1071 method_1582() { return skinProvider; }
    /** getWindow. */
    public class_1041 method_22683() { return window; }
    /** getCameraEntity. */
    public class_1297 method_1560() { return cameraEntity; }
    /** setCameraEntity. */
    public void method_1504(class_1297 entity) { this.cameraEntity = entity; }
}
