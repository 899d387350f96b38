// Stand-in for Minecraft's GameOptions (intermediary class_315): only the camera perspective.
package net.minecraft;

public class class_315 {
    private class_5498 perspective = class_5498.field_26664;

    /** setPerspective. */
    public void method_31043(class_5498 perspective) { this.perspective = perspective; }

    public class_5498 getPerspective() { return perspective; }
}
