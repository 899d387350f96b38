// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334): only the components the code sets.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_9296> field_49617 = new class_9331<>("minecraft:profile");
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");
}
