// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): a working single-line text field.
package net.minecraft;

public class class_342 {
    private final class_327 textRenderer;
    private int x, y, width, height;
    private String text = "";
    private int maxLength = 32, cursor;
    private boolean drawsBackground = true, visible = true, focused;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        this.textRenderer = textRenderer;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** setMaxLength: a longer text is cut. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text);
    }

    /** setDrawsBackground. */
    public void method_1858(boolean drawsBackground) { this.drawsBackground = drawsBackground; }
    /** setVisible. */
    public void method_1862(boolean visible) { this.visible = visible; }

    /** setText: cut to the max length, cursor at the end. */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        this.cursor = this.text.length();
    }

    /** getText. */
    public String method_1882() { return text; }
    /** isActive: visible and focused (it is always editable). */
    public boolean method_20315() { return visible && focused; }
    /** setX. */
    public void method_46421(int x) { this.x = x; }
    /** setY. */
    public void method_46419(int y) { this.y = y; }
    /** setWidth. */
    public void method_25358(int width) { this.width = width; }
    /** isFocused. */
    public boolean method_25370() { return focused; }
    /** setFocused. */
    public void method_25365(boolean focused) { this.focused = focused; }

    /** render: the text (and a cursor mark while focused), inset when a background is drawn. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        if (drawsBackground) context.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF000000);
        int tx = drawsBackground ? x + 4 : x, ty = drawsBackground ? y + (height - 8) / 2 : y;
        context.method_25303(textRenderer, text, tx, ty, 0xE0E0E0);
        if (focused) context.method_25294(tx + textRenderer.method_1727(text.substring(0, cursor)), ty - 1, tx + textRenderer.method_1727(text.substring(0, cursor)) + 1, ty + 10, 0xFFD0D0D0);
    }

    /** keyPressed: Backspace, Delete, arrows, Home and End edit or move the cursor while active. */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Modifiers are ignored: unlike vanilla, there is no selection, Ctrl word editing,
        // select-all or clipboard.
        if (!method_20315()) return false;
        switch (keyCode) {
            case 259 -> { if (cursor > 0) { text = text.substring(0, cursor - 1) + text.substring(cursor); cursor--; } }
            case 261 -> { if (cursor < text.length()) text = text.substring(0, cursor) + text.substring(cursor + 1); }
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> { return false; }
        }
        return true;
    }

    /** charTyped: inserts a printable character at the cursor while active and below the max length. */
    public boolean method_25400(char chr, int modifiers) {
        if (!method_20315()) return false;
        if (chr < ' ' || chr == 127 || chr == '\u00a7') return false;
        if (text.length() < maxLength) {
            text = text.substring(0, cursor) + chr + text.substring(cursor);
            cursor++;
        }
        return true;
    }
}
