// Stand-in for Minecraft's SignedMessage (intermediary class_7471): the message content.
package net.minecraft;

public record class_7471(class_2561 content) {
    public class_2561 method_46291() { return content; }
}
