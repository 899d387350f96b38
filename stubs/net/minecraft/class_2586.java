// Stand-in for Minecraft's BlockEntity (intermediary class_2586): an opaque block entity.
package net.minecraft;

public abstract class class_2586 {}
