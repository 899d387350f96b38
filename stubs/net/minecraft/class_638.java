// Stand-in for Minecraft's ClientWorld (intermediary class_638): the local client's world and its entities.
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638() { super(); }

    /** getEntities: the entities added and not removed. */
    public Iterable<class_1297> method_18112() { return getEntities(); }

    /** addEntity. */
    public void method_53875(class_1297 entity) { method_8649(entity); }
}
