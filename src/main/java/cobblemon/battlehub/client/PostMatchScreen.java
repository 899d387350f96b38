package cobblemon.battlehub.client;

import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.network.PostMatchResultsPacket;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Results of a finished match, taken from {@link PostMatchClientState}. Closing it (button or
 * Escape) shows the next queued result in place, and only the last one closes the screen.
 */
public class PostMatchScreen extends class_437 {

    private static final int PANEL_W = 260;
    private static final int PANEL_H = 170;
    private static final int BTN_W = 100;
    private static final int BTN_H = 20;

    private static final int DEX_RED = 0xFFDC192D;
    private static final int DEX_DARK = 0xFF282D32;
    private static final int BORDER_WHITE = 0xFFF5F5F5;
    private static final int LED_GREEN = 0xFF55DC87;
    private static final int TEXT_DIM = 0xFFAAAAAA;

    private PostMatchResultsPacket result;

    public PostMatchScreen() {
        super(class_2561.method_43470(GuiLangConfig.getLegacy("gui.postmatch.title")));
        // Creating the screen takes the first queued result out of PostMatchClientState, so each
        // instance uses up one result.
        this.result = PostMatchClientState.poll();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Nothing to show when the queue was already empty, so the screen goes away at once.
        if (result == null) method_25419();
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Nothing is drawn after the last result has been polled.
        if (result == null) return;
        int x = (field_22789 - PANEL_W) / 2;
        int y = (field_22790 - PANEL_H) / 2;
        int mid = field_22789 / 2;
        // A green or red frame tells the result at a glance.
        ctx.method_25294(x - 2, y - 2, x + PANEL_W + 2, y + PANEL_H + 2, result.victory() ? LED_GREEN : DEX_RED);
        ctx.method_25294(x, y, x + PANEL_W, y + PANEL_H, DEX_DARK);

        centered(ctx, GuiLangConfig.getLegacy("gui.postmatch.title"), mid, y + 8, BORDER_WHITE);
        String mode = GuiLangConfig.getLegacy(result.ranked() ? "gui.postmatch.mode.ranked" : "gui.postmatch.mode.casual");
        centered(ctx, mode + "  " + result.ladderDisplayName(), mid, y + 22, BORDER_WHITE);
        centered(ctx, GuiLangConfig.getLegacy(result.victory() ? "gui.postmatch.result.victory" : "gui.postmatch.result.defeat"), mid, y + 40, BORDER_WHITE);
        centered(ctx, GuiLangConfig.getLegacy("gui.postmatch.vs", result.opponentName()), mid, y + 54, BORDER_WHITE);

        if (result.ranked()) {
            // The delta is passed with its colour tags, so the key's MiniMessage parsing colours it.
            String eloDelta = result.eloDelta() >= 0 ? "<green>+" + result.eloDelta() + "</green>" : "<red>" + result.eloDelta() + "</red>";
            centered(ctx, GuiLangConfig.getLegacy("gui.postmatch.elo.delta_format", eloDelta, result.eloAfter()), mid, y + 74, BORDER_WHITE);
            centered(ctx, tierName(result.eloAfter()), mid, y + 88, BORDER_WHITE);
        } else {
            centered(ctx, GuiLangConfig.getLegacy("gui.postmatch.elo.casual_notice"), mid, y + 80, BORDER_WHITE);
        }

        // A rank of 0 or less means the player has no place on the ladder, so the empty text is
        // shown instead of "rank of total".
        String rank = result.rank() > 0
                ? GuiLangConfig.getLegacy("gui.postmatch.stats.rank_format", result.rank(), result.totalRanked())
                : GuiLangConfig.getLegacy("gui.postmatch.stats.rank_empty");
        drawStat(ctx, GuiLangConfig.getLegacy("gui.postmatch.stats.record"), result.wins() + " - " + result.losses(), x + PANEL_W / 6, y + 106);
        drawStat(ctx, GuiLangConfig.getLegacy("gui.postmatch.stats.streak"), String.valueOf(result.streak()), mid, y + 106);
        drawStat(ctx, GuiLangConfig.getLegacy("gui.postmatch.stats.rank"), rank, x + PANEL_W * 5 / 6, y + 106);

        int bx = mid - BTN_W / 2;
        int by = buttonY();
        ctx.method_25294(bx, by, bx + BTN_W, by + BTN_H, isOverClose(mx, my) ? DEX_RED : 0xFF3C4146);
        centered(ctx, GuiLangConfig.getLegacy("gui.postmatch.close"), mid, by + 6, BORDER_WHITE);
        super.method_25394(ctx, mx, my, delta);
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Only the left button on the close box is handled; every other click is passed back
        // unhandled.
        if (button == 0 && isOverClose(mx, my)) {
            method_25419();
            return true;
        }
        return false;
    }

    /**
     * The next queued result replaces this one; with none left the screen closes.
     */
    @Override
    public void method_25419() {
        // The button and Escape both come here, so each close moves on to the next queued result
        // instead of leaving.
        result = PostMatchClientState.poll();
        // The screen is only swapped out while it is the current one, so a screen opened in the
        // meantime is left alone.
        if (result == null && field_22787.field_1755 == this) {
            field_22787.method_1507(null);
        }
    }

    /**
     * The same 400-point bands as the profile page: below 400 Poke, then Premier, Great, Ultra,
     * Quick, Luxury, Cherish, and Master from 2800.
     */
    private static String tierName(int elo) {
        String[] tiers = {"poke", "premier", "great", "ultra", "quick", "luxury", "cherish", "master"};
        // elo / 400 is clamped to 0..7: 1250 gives 3 (ultra), 3000 gives 7 (master), and -500
        // gives 0 (poke).
        return GuiLangConfig.getLegacy("gui.postmatch.tier." + tiers[Math.max(0, Math.min(7, elo / 400))]);
    }

    private void drawStat(class_332 ctx, String label, String value, int centerX, int y) {
        centered(ctx, label, centerX, y, TEXT_DIM);
        centered(ctx, value, centerX, y + 12, BORDER_WHITE);
    }

    /**
     * The button sits 8 px above the bottom edge of the panel; isOverClose must use the same
     * position.
     */
    private int buttonY() { return (field_22790 + PANEL_H) / 2 - BTN_H - 8; }

    private boolean isOverClose(double mx, double my) {
        int bx = field_22789 / 2 - BTN_W / 2;
        int by = buttonY();
        // Right and bottom edges are exclusive, as in the draw call.
        return mx >= bx && mx < bx + BTN_W && my >= by && my < by + BTN_H;
    }

    private void centered(class_332 ctx, String text, int centerX, int y, int color) {
        ctx.method_25303(field_22793, text, centerX - field_22793.method_1727(text) / 2, y, color);
    }
}
