// Stand-in for Minecraft's AbstractTexture (intermediary class_1044): the supertype of registered textures.
package net.minecraft;

public abstract class class_1044 {
}
