// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455): a marker passed to text parsing and buffers.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
    interface class_6890 extends class_5455 {}

    class_6890 EMPTY = new class_6890() {};
}
