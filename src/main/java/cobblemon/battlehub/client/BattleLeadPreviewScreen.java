/*
 * Full-screen lead picker for an arena battle. Drawing and hit-testing of party slots go to the
 * shared BattleTransitionOverlay, while this screen adds a confirm button and sends the chosen
 * slots to the server as a SelectArenaLeadPacket. Each update call keeps BattleClientState in
 * arena mode and advances both the overlay and the client state. The screen closes itself once the
 * overlay is inactive, or once its countdown and the pending transition have both run out.
 * Clicking a slot toggles it and clears any earlier confirmation, so the button must be pressed
 * again before a changed selection is sent.
 */
package cobblemon.battlehub.client;

import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.network.SelectArenaLeadPacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_437;

public class BattleLeadPreviewScreen extends class_437 {

    private final BattleTransitionOverlay overlay = BattleTransitionOverlay.getInstance();
    /**
     * Set after the packet is sent so that repeated clicks do not resend it; cleared whenever the
     * selection changes or the screen closes.
     */
    private boolean leadSelectionConfirmed = false;

    public BattleLeadPreviewScreen() {
        super(class_2561.method_43470(GuiLangConfig.getLegacy("gui.battle.lead.title")));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Marks arena mode and gives the pending transition at least 20 ticks as soon as the
        // screen is set up.
        BattleClientState.forceActivateArenaBattle();
    }

    @Override
    public void method_25393() {
        // Raising the floor back to 20 before BattleClientState.tick decrements it keeps the
        // pending flag true (20 becomes 19) until a ClientBattle exists, at which point tick
        // zeroes it; so the second close check below only passes once the battle has started and
        // the overlay countdown is done.
        BattleClientState.forceActivateArenaBattle();
        overlay.tick();
        BattleClientState.tick();

        // An overlay that was cleared or never started has nothing to show, so the screen closes
        // at once.
        if (!overlay.isActive()) { this.method_25419(); return; }

        if (overlay.getRemainingTicks() <= 0 && !BattleClientState.hasPendingTransition()) {
            this.method_25419();
        }
    }

    @Override
    public void method_25420(class_332 gfx, int mx, int my, float delta) {
        // No background; the overlay draws everything.
    }

    @Override
    public void method_25394(class_332 gfx, int mx, int my, float delta) {
        // Hover indices come from the same hit tests that clicks use, so the highlight matches
        // what a click would select.
        int hoveredSlot = overlay.getOwnPartySlotAt(mx, my, this.field_22789, this.field_22790);
        int hoveredOpponentSlot = overlay.getOpponentSlotAt(mx, my, this.field_22789, this.field_22790);
        overlay.render(gfx, this.field_22789, this.field_22790, delta, overlay.getSelectedOwnSlots(), hoveredSlot, hoveredOpponentSlot);
        drawConfirmButton(gfx, mx, my);
        // Drawn last so that anything the superclass renders sits above the overlay and the
        // button.
        super.method_25394(gfx, mx, my, delta);
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Buttons other than 0 are consumed with no effect.
        if (button != 0) return true;

        int slotIndex = overlay.getOwnPartySlotAt(mx, my, this.field_22789, this.field_22790);
        // A slot with no Pokémon is ignored, and the click falls through to the confirm-button
        // check.
        if (slotIndex >= 0 && overlay.hasOwnPokemonAt(slotIndex)) {
            boolean changed = overlay.toggleOwnSlot(slotIndex);
            if (changed) {
                // A changed selection invalidates the earlier confirmation, so the new slots must
                // be confirmed and sent again.
                leadSelectionConfirmed = false;
                playClickSound();
            }
            return true;
        }

        // Sends only when every lead is chosen and the current selection has not been sent yet.
        if (isOverConfirmButton(mx, my) && overlay.hasAllLeadsSelected() && !leadSelectionConfirmed) {
            ClientPlayNetworking.send(new SelectArenaLeadPacket(overlay.getSelectedOwnSlots()));
            leadSelectionConfirmed = true;
            playClickSound();
        }

        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Returning true swallows this key before the superclass sees it, so the player cannot
        // close the picker with it.
        if (keyCode == 256) return true; // GLFW_KEY_ESCAPE
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override public boolean method_25421() { return false; }
    @Override public boolean method_25422() { return false; }

    @Override
    public void method_25419() {
        // Resets the shared overlay and the confirmation so that a later screen starts fresh.
        overlay.clear();
        leadSelectionConfirmed = false;
        class_310 client = class_310.method_1551();
        // Only clears client.field_1755 while it still refers to this instance, which leaves any
        // screen that has replaced it untouched.
        if (client.field_1755 == this) {
            client.method_1507(null);
        }
    }

    private final int BTN_WIDTH  = 160;
    private final int BTN_HEIGHT = 28;

    /**
     * Uses half-open bounds around a horizontally centred 160-pixel box; for a width of 427, bx is
     * 213 - 80 = 133, so x values from 133 up to 292 hit.
     */
    private boolean isOverConfirmButton(double mx, double my) {
        int bx = this.field_22789 / 2 - BTN_WIDTH / 2;
        int by = BattleTransitionOverlay.getConfirmButtonY(this.field_22790);
        return mx >= bx && mx < bx + BTN_WIDTH && my >= by && my < by + BTN_HEIGHT;
    }

    /**
     * Picks one of three styles: grey with a red LED while leads are missing, teal once the
     * selection has been sent, and red with a green LED when it is ready to send. Hovering only
     * brightens the body in the last two.
     */
    private void drawConfirmButton(class_332 gfx, int mx, int my) {
        int bx      = this.field_22789 / 2 - BTN_WIDTH / 2;
        int by      = BattleTransitionOverlay.getConfirmButtonY(this.field_22790);
        boolean enabled = overlay.hasAllLeadsSelected();
        boolean hovered = isOverConfirmButton(mx, my);

        int blackUnselected = argb(255, 45, 50, 55);
        int grayUnselected = argb(255, 25, 30, 35);
        int whiteUnselected = argb(255, 140, 145, 150);

        int redDark        = argb(255, 220, 25, 45);
        int redHover       = argb(255, 245, 60, 75);
        int redBorder      = argb(255, 130, 15, 25);
        int textWhite      = argb(255, 255, 255, 255);

        int tealDark       = argb(255, 40, 45, 50);
        int tealHover      = argb(255, 55, 60, 65);
        int tealBorder     = argb(255, 0, 180, 220);
        int textWhiteConfirmed = argb(255, 255, 255, 255);

        int bgCol, borderCol, textCol, mainLedCol;

        if (!enabled) {
            bgCol    = blackUnselected;
            borderCol = grayUnselected;
            textCol  = whiteUnselected;
            mainLedCol = argb(255, 220, 50, 50);
        } else if (leadSelectionConfirmed) {
            bgCol    = hovered ? tealHover : tealDark;
            borderCol = tealBorder;
            textCol  = textWhiteConfirmed;
            mainLedCol = argb(255, 0, 220, 255);
        } else {
            bgCol    = hovered ? redHover : redDark;
            borderCol = redBorder;
            textCol  = textWhite;
            mainLedCol = argb(255, 85, 220, 135);
        }

        // Rounded button shape with subtle drop shadow
        drawRoundedButtonShape(gfx, bx, by + 4, BTN_WIDTH, BTN_HEIGHT, argb(140, 0, 0, 0), argb(0, 0, 0, 0), false);

        // main body shape
        drawRoundedButtonShape(gfx, bx, by, BTN_WIDTH, BTN_HEIGHT, bgCol, borderCol, true);

        // LED indicator
        int ledX = bx + 10;
        // Centres the 6-pixel LED vertically: with a height of 28 it starts 14 - 3 = 11 pixels
        // below the top.
        int ledY = by + BTN_HEIGHT / 2 - 3;
        gfx.method_25294(ledX - 1, ledY - 1, ledX + 7, ledY + 7, argb(255, 15, 15, 15)); // Bezel
        gfx.method_25294(ledX, ledY, ledX + 6, ledY + 6, mainLedCol);
        gfx.method_25294(ledX + 1, ledY + 1, ledX + 3, ledY + 3, argb(150, 255, 255, 255)); // Glow highlight

        // Right side indicator dots pattern
        if (enabled && !leadSelectionConfirmed) {
            gfx.method_25294(bx + BTN_WIDTH - 16, by + 8, bx + BTN_WIDTH - 10, by + 10, argb(255, 255, 204, 0)); // Yellow accent
            gfx.method_25294(bx + BTN_WIDTH - 16, by + 14, bx + BTN_WIDTH - 10, by + 16, argb(255, 85, 220, 135)); // Green accent
        } else if (leadSelectionConfirmed) {
            // A single centred dot replaces the two accents once the selection is confirmed; the
            // grey variant below marks the disabled state.
            gfx.method_25294(bx + BTN_WIDTH - 16, by + 10, bx + BTN_WIDTH - 10, by + 14, argb(255, 0, 220, 255));
        } else {
            gfx.method_25294(bx + BTN_WIDTH - 16, by + 10, bx + BTN_WIDTH - 10, by + 14, argb(255, 80, 80, 80));
        }

        String label = leadSelectionConfirmed ? GuiLangConfig.getLegacy("gui.battle.lead.confirmed") : GuiLangConfig.getLegacy("gui.battle.lead.confirm_leads");
        // The text width is measured to centre the label; a 60-pixel label starts at bx + 50 + 4.
        int tw       = field_22793.method_1727(label);
        // Center text, offset to make room for the LED
        gfx.method_25303(field_22793, label, bx + (BTN_WIDTH - tw) / 2 + 4, by + 10, textCol);
    }

    /**
     * Draws a box with chamfered corners. The border edges stop two pixels short of each corner
     * and a single diagonal pixel joins them. The fill then covers the interior as a centre block
     * plus two side columns.
     */
    private void drawRoundedButtonShape(class_332 c, int x, int y, int w, int h, int bgCol, int bdrCol, boolean shine) {
        // The border is skipped when its alpha byte is zero, as for the shadow's argb(0, 0, 0, 0);
        // the arithmetic shift makes alphas of 128 and above negative, but still non-zero.
        if ((bdrCol >> 24) != 0) {
            c.method_25294(x + 2, y, x + w - 2, y + 1, bdrCol);
            c.method_25294(x + 2, y + h - 1, x + w - 2, y + h, bdrCol);
            c.method_25294(x, y + 2, x + 1, y + h - 2, bdrCol);
            c.method_25294(x + w - 1, y + 2, x + w, y + h - 2, bdrCol);
            c.method_25294(x + 1, y + 1, x + 2, y + 2, bdrCol);
            c.method_25294(x + w - 2, y + 1, x + w - 1, y + 2, bdrCol);
            c.method_25294(x + 1, y + h - 2, x + 2, y + h - 1, bdrCol);
            c.method_25294(x + w - 2, y + h - 2, x + w - 1, y + h - 1, bdrCol);
        }
        c.method_25294(x + 2, y + 1, x + w - 2, y + h - 1, bgCol);
        c.method_25294(x + 1, y + 2, x + 2, y + h - 2, bgCol);
        c.method_25294(x + w - 2, y + 2, x + w - 1, y + h - 2, bgCol);
        if (shine) {
            // Adds a faint two-pixel highlight across the top of the fill.
            c.method_25294(x + 2, y + 1, x + w - 2, y + 3, argb(40, 255, 255, 255));
        }
    }

    /**
     * Packs the channels into 0xAARRGGBB without masking, so each must be 0 to 255; argb(255, 220,
     * 25, 45) gives 0xFFDC192D.
     */
    private static int argb(int a, int r, int g, int b) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private void playClickSound() {
        // Any exception while playing the click is swallowed, so a sound failure never interrupts
        // click handling.
        try {
            class_310.method_1551().method_1483()
                    .method_4873(class_1109.method_4758(
                            class_3414.method_47908(
                                    class_2960.method_60655("cobblemon", "gui.click")
                            ), 1.0f
                    ));
        } catch (Exception e) {}
    }
}
