// Stand-in for Minecraft's SoundInstance (intermediary class_1113): a sound handed to the sound manager.
package net.minecraft;

public interface class_1113 {
}
