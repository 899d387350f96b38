// Stand-in for Minecraft's MessageType (intermediary class_2556): only its Parameters type.
package net.minecraft;

public final class class_2556 {
    public record class_7602() {}
}
