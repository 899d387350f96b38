// Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597): only named as a parameter type.
package net.minecraft;

public interface class_4597 {
}
