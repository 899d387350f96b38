// Stand-in for Minecraft's PositionedSoundInstance (intermediary class_1109): a sound event with volume and pitch.
package net.minecraft;

/**
 * master uses volume 1; Minecraft's uses 0.25.
 */
public class class_1109 implements class_1113 {
    private final class_3414 sound;
    private final float volume, pitch;

    public class_1109(class_3414 sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** master: a UI sound at full volume with the given pitch. */
    public static class_1109 method_4758(class_3414 sound, float pitch) { return new class_1109(sound, 1.0f, pitch); }

    public class_3414 getSound() { return sound; }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
}
