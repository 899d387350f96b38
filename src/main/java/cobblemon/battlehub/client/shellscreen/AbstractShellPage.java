package cobblemon.battlehub.client.shellscreen;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Base class for the ShellScreen pages. The drawing helpers call the parent, so all pages share
 * its styling. Input handlers return false by default, meaning the event was not consumed.
 */
public abstract class AbstractShellPage {
    protected final ShellScreen parent;
    protected final class_310 client;
    protected final class_327 textRenderer;

    /**
     * Client and text renderer are captured here, so pages must be built once the client instance
     * exists.
     */
    public AbstractShellPage(ShellScreen parent) {
        this.parent = parent;
        this.client = class_310.method_1551();
        this.textRenderer = client.field_1772;
    }

    /**
     * cx, cy, w and h give the content area the page draws into.
     */
    public abstract void render(class_332 gfx, int mx, int my, float delta, int cx, int cy, int w, int h);
    public abstract boolean mouseClicked(double mx, double my, int btn);

    public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) { return false; }
    public void tick() {}
    public void onOpen() {}
    protected void t(class_332 c, String text, int x, int y, int col, float s) {
        parent.t(c, text, x, y, col, s);
    }

    protected void tc(class_332 c, String text, int cx, int y, int col, float s) {
        parent.tc(c, text, cx, y, col, s);
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
    public boolean charTyped(char chr, int modifiers) { return false; }
    public boolean mouseReleased(double mx, double my, int btn) { return false; }
    public boolean mouseDragged(double mx, double my, int btn, double deltaX, double deltaY) { return false; }
    protected void drawBorder(class_332 gfx, int x, int y, int w, int h, int thickness, int borderColor) {
        parent.drawBorder(gfx, x, y, w, h, thickness, borderColor);
    }
    protected void card(class_332 c, int x, int y, int w, int h) {
        parent.card(c, x, y, w, h);
    }
}
