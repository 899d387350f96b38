// Stand-in for Minecraft's BlockState (intermediary class_2680): an opaque block state.
package net.minecraft;

public class class_2680 {}
