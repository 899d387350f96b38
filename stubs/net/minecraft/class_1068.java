// Stand-in for Minecraft's DefaultSkinHelper (intermediary class_1068): the default skin texture id.
package net.minecraft;

public final class class_1068 {
    private static final class_2960 TEXTURE = class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png");

    private class_1068() {}

    /** getTexture. */
    public static class_2960 method_4649() { return TEXTURE; }
}
