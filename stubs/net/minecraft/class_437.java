// Stand-in for Minecraft's Screen (intermediary class_437): the fields and overridable hooks screens use.
package net.minecraft;

public abstract class class_437 {
    /** title. */
    protected final class_2561 field_22785;
    /** client. */
    protected class_310 field_22787;
    /** textRenderer. */
    protected class_327 field_22793;
    /** width, height (scaled). */
    public int field_22789, field_22790;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** init(client, width, height): sets the fields, then calls the init hook. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    /** init hook. */
    protected void method_25426() {}
    /** tick. */
    public void method_25393() {}
    /** render: the background, then nothing else (this stand-in keeps no child widgets). */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) { method_25420(context, mouseX, mouseY, delta); }
    /** renderBackground: a translucent fill over the screen. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }
    /** mouseClicked. */
    public boolean method_25402(double mouseX, double mouseY, int button) { return false; }
    /** mouseReleased. */
    public boolean method_25406(double mouseX, double mouseY, int button) { return false; }
    /** mouseDragged. */
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }
    /** mouseScrolled. */
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }
    /** keyPressed: Escape (256) closes the screen when it allows it. */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Unlike vanilla, Tab and arrow keys do not move focus between widgets.
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }
    /** charTyped. */
    public boolean method_25400(char chr, int modifiers) { return false; }
    /** shouldPause. */
    public boolean method_25421() { return true; }
    /** shouldCloseOnEsc. */
    public boolean method_25422() { return true; }
    /** close. */
    public void method_25419() { class_310.method_1551().method_1507(null); }
    /** removed. */
    public void method_25432() {}

    /** handleTextClick: a style with a click event is handled (links are not opened here). */
    public boolean method_25430(class_2583 style) { return style != null && style.method_10970() != null; }
}
