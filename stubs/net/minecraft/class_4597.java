// Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597): where a renderer draws an entity's model.
package net.minecraft;

public interface class_4597 {
    /** Stand-in hook: the entity's model drawn with the pose's current matrix. */
    void drawModel(class_1297 entity, class_4587 pose);
}
