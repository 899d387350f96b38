/*
 * Shows a timed full-screen versus intro for two players, driven by a tick counter that both the
 * tick and render methods read. Over the first 25 ticks two banners slide in from opposite edges
 * with a quartic ease-out. From tick 15 a VS badge pops in and then pulses, with a sound at open
 * and another at tick 15. Each banner shows a player head, found by searching the player list,
 * then a skin cache read by reflection, then a default skin. At tick 70 the screen swaps itself
 * for BattleLeadPreviewScreen.
 */
package cobblemon.battlehub.client;

import cobblemon.battlehub.client.shellscreen.ShellScreen;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1068;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_640;

public class CinematicIntroScreen extends class_437 {

    private final String p1Name;
    private final String p2Name;
    private final UUID p1Uuid;
    private final UUID p2Uuid;
    /**
     * Whole ticks since opening. Render adds the partial-tick delta so the animation moves
     * smoothly between ticks.
     */
    private int tickCount = 0;

    /**
     * At Minecraft's 20 ticks per second this is 3.5 seconds.
     */
    private final int MAX_TICKS = 70;

    /**
     * Colours are packed as ARGB ints by argb.
     */
    private static final int DEX_RED = argb(255, 220, 25, 45);
    private static final int DEX_DARK = argb(255, 40, 45, 50);
    private static final int DEX_BG = argb(255, 20, 25, 30);
    private static final int BORDER_WHITE = argb(255, 245, 245, 245);

    private static final int LED_CYAN = argb(255, 0, 220, 255);
    private static final int LED_RED = argb(255, 255, 50, 50);
    private static final int LED_YELLOW = argb(255, 255, 204, 0);
    private static final int LED_GREEN = argb(255, 85, 220, 135);

    public CinematicIntroScreen(String p1Name, UUID p1Uuid, String p2Name, UUID p2Uuid) {
        super(class_2561.method_43470("Battle Intro"));
        this.p1Name = p1Name;
        this.p1Uuid = p1Uuid;
        this.p2Name = p2Name;
        this.p2Uuid = p2Uuid;
    }

    @Override
    protected void method_25426() {

        // A failure to play the opening sound is swallowed so the intro still runs.
        try {
            if (field_22787 != null && field_22787.field_1724 != null) {
                field_22787.field_1724.method_5783(class_3417.field_14709, 1.0f, 0.8f);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void method_25393() {
        tickCount++;

        // The transition overlay keeps advancing on every tick this screen is open.
        BattleTransitionOverlay.getInstance().tick();

        // The second sound fires on the same tick the VS badge starts to grow.
        if (tickCount == 15) {
            try {
                if (field_22787 != null && field_22787.field_1724 != null) {
                    field_22787.field_1724.method_5783(class_3417.field_15016, 1.0f, 1.0f);
                }
            } catch (Exception ignored) {}
        }

        if (tickCount >= MAX_TICKS && field_22787 != null) {
            field_22787.method_1507(new BattleLeadPreviewScreen());
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {

        context.method_25294(0, 0, this.field_22789, this.field_22790, DEX_BG);

        // Quartic ease-out over 25 ticks. At p=0.5, easeOut = 1 − 0.5⁴ = 0.9375, so the banners
        // are nearly in place halfway through.
        float progress = Math.min(1.0f, (tickCount + delta) / 25.0f);
        float easeOut = 1.0f - (float) Math.pow(1.0f - progress, 4.0);

        int midX = this.field_22789 / 2;
        int midY = this.field_22790 / 2;

        int p1Y = midY - 50;
        int p2Y = midY + 40;

        // Banner one's right edge moves from 100 px off the left side to midX+60. Banner two's
        // left edge moves from 100 px off the right side to midX−60. Once settled, the banners
        // overlap horizontally by 120 px around the centre, while their vertical offsets (−50 and
        // +40) keep them apart.
        int p1RightEdge = class_3532.method_48781(easeOut, -100, midX + 60);
        int p2LeftEdge = class_3532.method_48781(easeOut, this.field_22789 + 100, midX - 60);

        context.method_25294(0, p1Y - 38, p1RightEdge + 6, p1Y + 46, argb(80, 0, 0, 0));

        context.method_25294(0, p1Y - 42, p1RightEdge + 2, p1Y - 40, BORDER_WHITE);
        context.method_25294(0, p1Y + 40, p1RightEdge + 2, p1Y + 42, BORDER_WHITE);
        context.method_25294(p1RightEdge, p1Y - 40, p1RightEdge + 2, p1Y + 40, BORDER_WHITE);
        context.method_25294(0, p1Y - 40, p1RightEdge, p1Y + 40, DEX_RED);

        // Lens, LEDs, head and name appear only once the banner is wider than 80 px.
        if (p1RightEdge > 80) {

            int lensX = 40;
            fillCircle(context, lensX, p1Y, 20, BORDER_WHITE);
            fillCircle(context, lensX, p1Y, 16, argb(255, 15, 15, 15));
            fillCircle(context, lensX, p1Y, 13, LED_CYAN);
            fillCircle(context, lensX - 4, p1Y - 4, 4, argb(180, 255, 255, 255));

            fillCircle(context, lensX + 35, p1Y - 10, 6, BORDER_WHITE);
            fillCircle(context, lensX + 35, p1Y - 10, 4, LED_RED);
            fillCircle(context, lensX + 50, p1Y - 10, 6, BORDER_WHITE);
            fillCircle(context, lensX + 50, p1Y - 10, 4, LED_YELLOW);
            fillCircle(context, lensX + 65, p1Y - 10, 6, BORDER_WHITE);
            fillCircle(context, lensX + 65, p1Y - 10, 4, LED_GREEN);

            // The head box hangs 140 px left of the moving edge, so it slides in with the banner.
            int headX = p1RightEdge - 140;
            context.method_25294(headX + 4, p1Y - 28, headX + 60, p1Y + 28, BORDER_WHITE);
            context.method_25294(headX + 6, p1Y - 26, headX + 58, p1Y + 26, DEX_DARK);

            drawPlayerHead(context, headX + 8, p1Y - 24, 48, p1Uuid, p1Name);

            context.method_25294(headX + 8, p1Y - 24, headX + 56, p1Y - 20, argb(80, 0, 0, 0));

            int t1Width = field_22793.method_1727(p1Name);
            // Shrinks the name to fit 65 px, capped at 1.5×; a 100 px name becomes 0.65×. An empty
            // name gives 65/0 = Infinity in float, which the cap turns into 1.5. The (1.5 −
            // scale)·4 offset pushes smaller text down to keep it roughly centred.
            float scale1 = Math.min(1.5f, 65.0f / t1Width);

            context.method_51448().method_22903();
            context.method_51448().method_46416(headX + 75, p1Y - 6 + (1.5f - scale1) * 4, 0);
            context.method_51448().method_22905(scale1, scale1, 1.0f);
            context.method_25303(this.field_22793, p1Name, 0, 0, BORDER_WHITE);
            context.method_51448().method_22909();
        }

        context.method_25294(p2LeftEdge - 6, p2Y - 38, this.field_22789, p2Y + 46, argb(80, 0, 0, 0));

        context.method_25294(p2LeftEdge - 2, p2Y - 42, this.field_22789, p2Y - 40, BORDER_WHITE);
        context.method_25294(p2LeftEdge - 2, p2Y + 40, this.field_22789, p2Y + 42, BORDER_WHITE);
        context.method_25294(p2LeftEdge - 2, p2Y - 40, p2LeftEdge, p2Y + 40, BORDER_WHITE);
        context.method_25294(p2LeftEdge, p2Y - 40, this.field_22789, p2Y + 40, DEX_DARK);

        if (p2LeftEdge < this.field_22789 - 80) {

            context.method_25294(this.field_22789 - 40, p2Y - 26, this.field_22789 - 10, p2Y - 22, LED_CYAN);
            context.method_25294(this.field_22789 - 60, p2Y - 14, this.field_22789 - 10, p2Y - 10, LED_CYAN);

            // Banner two's head box sits 76 px right of its moving left edge.
            int headX = p2LeftEdge + 140 - 64;
            context.method_25294(headX + 4, p2Y - 28, headX + 60, p2Y + 28, BORDER_WHITE);
            context.method_25294(headX + 6, p2Y - 26, headX + 58, p2Y + 26, DEX_RED);

            drawPlayerHead(context, headX + 8, p2Y - 24, 48, p2Uuid, p2Name);

            context.method_25294(headX + 8, p2Y - 24, headX + 56, p2Y - 20, argb(80, 0, 0, 0));

            int t2Width = field_22793.method_1727(p2Name);
            float scale2 = Math.min(1.5f, 65.0f / t2Width);

            context.method_51448().method_22903();
            context.method_51448().method_46416(headX - 10, p2Y - 6 + (1.5f - scale2) * 4, 0);
            context.method_51448().method_22905(scale2, scale2, 1.0f);
            // Drawing at −width makes the name end at the translated point, so it is right-aligned
            // just left of the head box at any scale.
            context.method_25303(this.field_22793, p2Name, -t2Width, 0, BORDER_WHITE);
            context.method_51448().method_22909();
        }

        // The badge starts at tick 15. Until tick 30 its scale follows 1 + 0.4·sin(π·p), peaking
        // at 1.4 halfway and returning to 1. After that it pulses ±5% with sin(t/4).
        float vsProgress = Math.max(0.0f, (tickCount + delta - 15.0f) / 15.0f);
        if (vsProgress > 0) {
            float vsScale = 1.0f;
            if (vsProgress < 1.0f) {
                vsScale = (float) (1.0 + Math.sin(vsProgress * Math.PI) * 0.4f);
            } else {
                vsScale = 1.0f + (float) Math.sin((tickCount + delta) / 4.0f) * 0.05f;
            }

            context.method_51448().method_22903();
            context.method_51448().method_46416(midX, midY - 5, 0);
            context.method_51448().method_22905(vsScale, vsScale, 1.0f);

            fillCircle(context, 0, 0, 36, argb(150, 0, 0, 0));
            fillCircle(context, 0, -2, 36, BORDER_WHITE);
            fillCircle(context, 0, -2, 30, DEX_DARK);

            // The text is scaled a further 2.5×. "v" is drawn to end at x=0 and "s" starts at x=1,
            // so the pair sits centred in the badge.
            context.method_51448().method_22905(2.5f, 2.5f, 1.0f);
            int vw = field_22793.method_1727("v");
            context.method_25303(this.field_22793, "v", -vw, -4, LED_CYAN);
            context.method_25303(this.field_22793, "s", 1, -4, LED_CYAN);
            context.method_51448().method_22909();
        }
    }

    /**
     * Skin lookup stops at the first source that yields one. A player-list entry matches on uuid
     * or on a case-insensitive name, and the first match wins.
     */
    private void drawPlayerHead(class_332 context, int x, int y, int size, UUID uuid, String playerName) {
        class_2960 skinId = null;
        if (this.field_22787 != null && this.field_22787.method_1562() != null) {
            for (class_640 entry : this.field_22787.method_1562().method_2880()) {
                if (entry.method_2966().getId().equals(uuid) || entry.method_2966().getName().equalsIgnoreCase(playerName)) {
                    skinId = entry.method_52810().comp_1626();
                    break;
                }
            }
        }
        if (skinId == null) {
            try {
                // Reads the private static offlineSkinCache map on ShellScreen by reflection. Any
                // failure leaves skinId null and falls through to the default.
                Field cacheField = ShellScreen.class.getDeclaredField("offlineSkinCache");
                cacheField.setAccessible(true);
                Map<UUID, class_2960> cache = (Map<UUID, class_2960>) cacheField.get(null);
                if (cache != null && cache.containsKey(uuid)) {
                    skinId = cache.get(uuid);
                }
            } catch (Exception ignored) {}
        }
        if (skinId == null) {
            skinId = class_1068.method_4649();
        }

        // Scales the 8×8 face up to the requested size; for example, a size of 48 gives 6×.
        float s = size / 8.0f;
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(s, s, 1.0f);
        // Draws two 8×8 regions of a 64×64 skin texture: the face at (8,8), then the outer head
        // layer at (40,8) on top of it.
        context.method_25290(skinId, 0, 0, 8.0f, 8.0f, 8, 8, 64, 64);
        context.method_25290(skinId, 0, 0, 40.0f, 8.0f, 8, 8, 64, 64);
        context.method_51448().method_22909();
    }

    /**
     * Fills one 1-pixel row per y, with half-width √(r² − y²) rounded. For example, r=20 and y=12
     * give dx=16, a row 33 px wide.
     */
    private void fillCircle(class_332 context, int cx, int cy, float r, int color) {
        int radius = Math.round(r);
        for (int y = -radius; y <= radius; y++) {
            int dx = (int) Math.round(Math.sqrt((r * r) - (y * y)));
            context.method_25294(cx - dx, cy + y, cx + dx + 1, cy + y + 1, color);
        }
    }

    /**
     * Packs the channels into one int; for example, (255, 220, 25, 45) becomes 0xFFDC192D. Each
     * value is assumed to be in 0–255, since nothing masks it.
     */
    private static int argb(int alpha, int red, int green, int blue) {
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
