// Stand-in for Minecraft's RegistryByteBuf (intermediary class_9129): a PacketByteBuf that knows the registries.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {

    /**
     * The registry manager is dropped, unlike vanilla, which keeps it on the buffer.
     */
    public class_9129(ByteBuf buf, class_5455 registryManager) { super(buf); }

}
