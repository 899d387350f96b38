/*
 * Draws a scrollable list of the battles that ClientState reports, one card per battle with both
 * players' heads, both teams, the turn, the elapsed time and a watch button, plus a
 * random-spectate button in the header. Rendering adds click regions to the parent's hits list and
 * stores the scrollbar geometry in fields, and the mouse handlers match against whatever the last
 * render produced. A click on a watch button sends a SpectateArenaBattlePacket with that battle's
 * session UUID, the random button sends one with an empty Optional, and either click then closes
 * the parent screen. The wheel, the scrollbar drag and render all share the scroll offset and
 * clamp it to 0..maxScroll.
 */
package cobblemon.battlehub.client.shellscreen.pages;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.shellscreen.AbstractShellPage;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.network.ActiveBattlePayload;
import cobblemon.battlehub.network.ActiveBattlePokemonPayload;
import cobblemon.battlehub.network.SpectateArenaBattlePacket;

import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1068;
import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_640;
import net.minecraft.class_7532;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

public class SpectatePage extends AbstractShellPage {

    /**
     * sScr is the pixel offset into the card list; maxScroll is how far the cards overflow the
     * viewport and is recomputed on every render that has battles.
     */
    private int sScr = 0, maxScroll = 0;
    private boolean isDraggingScrollbar = false;
    /**
     * Track and handle geometry are written by render and read by the click and drag handlers;
     * until the first render they are zero.
     */
    private int sBarX = 0, sBarY = 0, sBarW = 0, sBarH = 0, sHandleH = 0;

    /**
     * One animation state per slot key, created on first draw and kept across frames so each
     * model's animation carries on.
     */
    private final Map<String, FloatingState> spectatePokeStates = new HashMap<>();

    public SpectatePage(ShellScreen parent) {
        super(parent);
    }

    /**
     * Converts a GUI rectangle into framebuffer pixels: both corners go through the current pose
     * matrix, so any parent translation or scale counts, and are then multiplied by the window
     * scale. Y is flipped because the scissor box is measured from the bottom, e.g. scale 2, y 50,
     * height 100, window height 600 gives screenY 600 - 300 = 300 and screenH 200. Negative
     * results become zero.
     */
    private void enablePerfectScissor(class_332 context, int x, int y, int width, int height) {
        class_310 client = class_310.method_1551();
        double scale = client.method_22683().method_4495();

        Matrix4f matrix = context.method_51448().method_23760().method_23761();
        Vector4f start = new Vector4f(x, y, 0, 1).mul(matrix);
        Vector4f end = new Vector4f(x + width, y + height, 0, 1).mul(matrix);

        int screenX = (int) Math.round(start.x() * scale);
        int screenY = (int) Math.round(client.method_22683().method_4506() - (end.y() * scale));
        int screenW = (int) Math.round((end.x() - start.x()) * scale);
        int screenH = (int) Math.round((end.y() - start.y()) * scale);

        RenderSystem.enableScissor(Math.max(0, screenX), Math.max(0, screenY), Math.max(0, screenW), Math.max(0, screenH));
    }

    @Override
    public void render(class_332 context, int mx, int my, float delta, int cx, int cy, int w, int h) {
        List<ActiveBattlePayload> battles = ClientState.getActiveBattlesList();
        int activeCount = battles.size();

        int iX = cx + 8, iY = cy + 10;
        context.method_25294(iX, iY + 3, iX + 10, iY + 7, ShellScreen.A_PUR);
        context.method_25294(iX + 3, iY + 1, iX + 7, iY + 9, ShellScreen.A_PUR);
        context.method_25294(iX + 4, iY + 4, iX + 6, iY + 6, ShellScreen.C_PANEL);
        t(context, GuiLangConfig.getLegacy("gui.spectate.title"), cx + 22, cy + 9, ShellScreen.T_W, 1.05f);
        t(context, GuiLangConfig.getLegacy("gui.spectate.subtitle", activeCount), cx + 22, cy + 22, ShellScreen.T_DIM, 0.68f);

        String randomTxt = GuiLangConfig.getLegacy("gui.spectate.random");
        // Text width is scaled by 0.75 and then by 1.25, plus 24 px padding, e.g. width 40 gives
        // round(37.5) = 38, so the button is 62 px wide.
        int rw = Math.round(this.textRenderer.method_1727(randomTxt) * 0.75f *1.25f) + 24;
        int rbx = cx + w - rw - 8, rby = cy + 12;
        boolean rbh = mx >= rbx && mx < rbx + rw && my >= rby && my < rby + 22;
        int randomBg = rbh ? ShellScreen.pa(255, 180, 80, 255) : ShellScreen.pa(255, 128, 60, 200);
        parent.drawPixelRoundedBox(context, rbx, rby, rw, 22, randomBg, ShellScreen.C_BDR2);
        tc(context, randomTxt, rbx + rw / 2, rby + 7, ShellScreen.T_W, 0.75f);
        // The random button registers its region before the empty check, so it can still be
        // clicked when no battles are listed.
        parent.hits.add(new ShellScreen.Hit("SPECTATE_RANDOM", rbx, rby, rw, 22));

        // Returns before the layout code, so no scissor, cards or scrollbar are drawn.
        if (activeCount == 0) {
            tc(context, GuiLangConfig.getLegacy("gui.spectate.empty"), cx + w / 2, cy + h / 2, ShellScreen.T_DIM, 0.78f);
            return;
        }

        int conY = cy + 44;
        int conH = h - 55;
        int cardH = 94;
        int cardGap = 10;
        // Each card takes 94 px plus a 10 px gap, e.g. 3 battles need 312 px; with a 200 px
        // viewport, maxScroll is 112.
        int totalH = activeCount * (cardH + cardGap);
        maxScroll = Math.max(0, totalH - conH);
        // Clamping again here pulls the offset back when the list shrinks between frames.
        sScr = class_3532.method_15340(sScr, 0, maxScroll);

        // The first card starts above the viewport by the scroll offset; every card is drawn, and
        // the scissor cuts off what lies outside.
        int ry = conY - sScr;
        enablePerfectScissor(context, cx, conY, w, conH);
        for (int i = 0; i < activeCount; i++) {
            // The viewport's top and bottom are passed on so each card limits its hover and hit
            // tests to its visible part.
            battleCard(context, cx + 12, ry, w - 24, cardH, battles.get(i), mx, my, delta, conY, conY + conH);
            ry += cardH + cardGap;
        }
        RenderSystem.disableScissor();

        sBarW = 6; sBarH = conH; sBarX = cx + w - 8; sBarY = conY;
        // Handle height is track² / (track + maxScroll), at least 15, e.g. 200² / 312 = 128; the
        // Math.max(1, …) guards the division.
        sHandleH = Math.max(15, (sBarH * sBarH) / Math.max(1, sBarH + maxScroll));

        if (maxScroll > 0) {
            parent.drawPixelRoundedBox(context, sBarX, sBarY, sBarW, sBarH, ShellScreen.pa(50, 0, 0, 0), ShellScreen.C_BDR);
            float scrollPercentage = (float) sScr / maxScroll;
            // The handle moves over the track minus its own height, e.g. sScr 56 of 112 gives 0.5
            // × (200 - 128) = 36 px down.
            int handleY = sBarY + (int) (scrollPercentage * (sBarH - sHandleH));
            int handleColor = isDraggingScrollbar ? ShellScreen.pa(255, 180, 100, 255) : ShellScreen.A_PUR;
            parent.drawPixelRoundedBox(context, sBarX, handleY, sBarW, sHandleH, handleColor, handleColor);
        }
    }

    /**
     * Draws one battle card. Hover and button tests intersect the card's rectangles with
     * clipY..clipMaxY, so parts hidden by the scissor do not react. The watch region is added only
     * while the card overlaps the viewport, and it is cut to the visible part.
     */
    private void battleCard(class_332 context, int x, int y, int w, int h, ActiveBattlePayload battle, int mx, int my, float delta, int clipY, int clipMaxY) {
        boolean isVisibleToMouse = (y + h > clipY && y < clipMaxY);
        boolean hov = isVisibleToMouse && mx >= x && mx < x + w && my >= Math.max(y, clipY) && my < Math.min(y + h, clipMaxY);

        boolean isTournament = battle.isTournament();
        // Custom means the battle is neither a queue match nor a tournament.
        boolean isCustom = !battle.isQueueMatch() && !battle.isTournament();

        int cardBgColor = hov ? ShellScreen.pa(255, 22, 18, 30) : ShellScreen.C_CARD;
        int cardBorderColor = isTournament ? ShellScreen.A_GOLD : ShellScreen.C_BDR;

        parent.drawPixelRoundedBox(context, x, y, w, h, cardBgColor, cardBorderColor);

        // --- JUGADOR 1 ---
        int pY = y + 16;
        int p1X = x + 16;

        parent.drawPixelRoundedBox(context, p1X, pY, 24, 24, ShellScreen.pa(255, 30, 24, 40), ShellScreen.C_BDR2);
        // Looks the player up by name; with no handler or no matching entry, the default skin is
        // used.
        class_640 entry1 = client.method_1562() != null ? client.method_1562().method_2874(battle.player1Name()) : null;
        class_2960 skin1 = entry1 != null ? entry1.method_52810().comp_1626() : class_1068.method_4649();
        class_7532.method_44443(context, skin1, p1X + 4, pY + 4, 16);

        t(context, battle.player1Name(), p1X + 32, pY + 6, ShellScreen.T_W, 0.9f);

        // --- JUGADOR 2 ---
        int p2X = x + w - 40;
        parent.drawPixelRoundedBox(context, p2X, pY, 24, 24, ShellScreen.pa(255, 30, 24, 40), ShellScreen.A_RED);
        class_640 entry2 = client.method_1562() != null ? client.method_1562().method_2874(battle.player2Name()) : null;
        class_2960 skin2 = entry2 != null ? entry2.method_52810().comp_1626() : class_1068.method_4649();
        class_7532.method_44443(context, skin2, p2X + 4, pY + 4, 16);

        // Measured with the same 0.9 × 1.25 factors as the drawn text, so the second name ends 8
        // px left of its head box.
        int name2W = Math.round(client.field_1772.method_1727(battle.player2Name()) * 0.9f *1.25f);
        t(context, battle.player2Name(), p2X - name2W - 8, pY + 6, ShellScreen.T_W, 0.9f);

        // --- HOTBAR EQUIPOS ---
        int hotbarY = pY + 30;
        // Six slots are always drawn; an index past the team size draws an empty box with an empty
        // animation key.
        for (int i = 0; i < 6; i++) {
            if (i < battle.player1Team().size()) {
                ActiveBattlePokemonPayload pk = battle.player1Team().get(i);
                // The key joins side, session and index, so the same species on another card or
                // side does not share animation state.
                drawSmallSlot(context, p1X + (i * 26), hotbarY, pk.speciesKey(), pk.fainted(), delta, "p1_" + battle.sessionId() + "_" + i);
            } else {
                drawSmallSlot(context, p1X + (i * 26), hotbarY, null, false, delta, "");
            }
        }
        // Six 26 px slots span 156 px, so the right team ends 16 px from the card edge.
        int startP2X = x + w - 16 - (6 * 26);
        for (int i = 0; i < 6; i++) {
            if (i < battle.player2Team().size()) {
                ActiveBattlePokemonPayload pk = battle.player2Team().get(i);
                drawSmallSlot(context, startP2X + (i * 26), hotbarY, pk.speciesKey(), pk.fainted(), delta, "p2_" + battle.sessionId() + "_" + i);
            } else {
                drawSmallSlot(context, startP2X + (i * 26), hotbarY, null, false, delta, "");
            }
        }

        // --- CENTRO (VS y RELOJ) ---
        int centerX = x + w / 2;

        tc(context, GuiLangConfig.getLegacy("gui.spectate.turn", battle.turn()), centerX, pY - 2, ShellScreen.T_DIM, 0.7f);

        long elapsedSec = 0;
        // A start time of zero or less shows 00:00; a negative difference is clamped to zero.
        if (battle.battleStartTimeMs() > 0) {
            elapsedSec = Math.max(0, System.currentTimeMillis() - battle.battleStartTimeMs()) / 1000;
        }
        // e.g. 125 seconds gives "02:05".
        String timeStr = String.format("%02d:%02d", elapsedSec / 60, elapsedSec % 60);
        tc(context, timeStr, centerX, pY + 8, ShellScreen.A_GOLD, 0.7f);

        tc(context, GuiLangConfig.getLegacy("gui.spectate.vs"), centerX, pY + 22, ShellScreen.T_W, 1.4f);

        // --- BOTÓN OBSERVAR ---
        int btnW = 70, btnH = 20;
        int btnX = centerX - btnW / 2, btnY = pY + 42;
        boolean bh = isVisibleToMouse && mx >= btnX && mx < btnX + btnW && my >= Math.max(btnY, clipY) && my < Math.min(btnY + btnH, clipMaxY);
        int btnBg = bh ? ShellScreen.pa(255, 100, 220, 255) : ShellScreen.A_PUR;
        parent.drawPixelRoundedBox(context, btnX, btnY, btnW, btnH, btnBg, ShellScreen.C_BDR2);
        tc(context, GuiLangConfig.getLegacy("gui.spectate.watch"), centerX, btnY + 6, ShellScreen.T_W, 0.8f);
        if (isVisibleToMouse) {
            int hitY = Math.max(btnY, clipY);
            int hitH = Math.min(btnY + btnH, clipMaxY) - hitY;
            // The id carries the session UUID as text, and mouseClicked parses it back.
            parent.hits.add(new ShellScreen.Hit("SPECTATE_" + battle.sessionId().toString(), btnX, hitY, btnW, hitH));
        }

        // --- FOOTER INFO ---
        context.method_25294(x + 2, y + h - 18, x + w - 2, y + h - 17, isTournament ? ShellScreen.pa(100, 255, 215, 0) : ShellScreen.C_BDR);
        String footerKey;
        int footerColor;
        // Footer priority is tournament, then custom, then ranked, otherwise casual; each key is
        // filled with the format name.
        if (isTournament) {
            footerKey = "gui.spectate.footer.tournament";
            footerColor = ShellScreen.A_GOLD;
        } else if (isCustom) {
            footerKey = "gui.spectate.footer.custom";
            footerColor = ShellScreen.T_DIM;
        } else if (battle.isRanked()) {
            footerKey = "gui.spectate.footer.ranked";
            footerColor = ShellScreen.T_DIM;
        } else {
            footerKey = "gui.spectate.footer.casual";
            footerColor = ShellScreen.T_DIM;
        }
        t(context, GuiLangConfig.getLegacy(footerKey, battle.formatName()), x + 16, y + h - 12, footerColor, 0.6f);
    }

    /**
     * speciesKey is split on spaces: the first token is parsed as the species id, and the rest
     * become aspects. If parsing or drawing throws, "?" replaces the model, and the fainted
     * overlay is still drawn.
     */
    private void drawSmallSlot(class_332 context, int x, int y, String speciesKey, boolean fainted, float delta, String animKey) {
        int w = 24; int h = 24;
        parent.drawPixelRoundedBox(context, x, y, w, h, ShellScreen.C_BASE, ShellScreen.C_BDR);

        if (speciesKey != null && !speciesKey.isBlank()) {
            try {
                String[] parts = speciesKey.split(" ");

                // If this parsing throws, the catch below shows "?".
                class_2960 specId = class_2960.method_60654(parts[0]);

                // Extraemos el estado en vivo del Pokémon
                FloatingState state = spectatePokeStates.computeIfAbsent(animKey, k -> new FloatingState());

                // Interceptamos las partículas "shiny=yes" y las volvemos "shiny"
                Set<String> aspects = new HashSet<>();
                for (int i = 1; i < parts.length; i++) {
                    aspects.add(parts[i].equals("shiny=yes") ? "shiny" : parts[i]);
                }
                // The aspects on the shared state are replaced on every frame, so a changed key
                // takes effect at once.
                state.setCurrentAspects(aspects);

                // Turns the model 20 degrees about the Y axis.
                Quaternionf rot = new Quaternionf().rotationXYZ(0.0f, (float)Math.toRadians(20.0), 0.0f);

                // Push and pop bracket the translate and scale so the model transform does not
                // leak into later drawing, also when the model draw throws.
                context.method_51448().method_22903();
                // Offsets into the 24 px box and then scales by 1.75 before the model draw.
                context.method_51448().method_46416(x + 11.0f, y + 2.5f, 0);
                context.method_51448().method_22905(1.75f, 1.75f, 1f);

                try {
                    // For a fainted Pokémon the fourth of the four values after the flags drops
                    // from 1.0 to 0.3.
                    PokemonGuiUtilsKt.drawProfilePokemon(
                            specId, context.method_51448(), rot, PoseType.PROFILE,
                            state, // Le inyectamos los shinys
                            delta, 4.5f, true, false, false,
                            1.0f, 1.0f, 1.0f, fainted ? 0.3f : 1.0f,
                            0.0f, 0.0f
                    );
                } finally {
                    context.method_51448().method_22909();
                }
            } catch (Exception ignored) {
                tc(context, "?", x + 12, y + 8, ShellScreen.T_W, 0.7f);
            }
        }

        // Drawn even when the model failed, so a fainted slot is always marked.
        if (fainted) {
            parent.drawPixelRoundedBox(context, x, y, w, h, ShellScreen.pa(150, 255, 0, 0), ShellScreen.A_RED);
            t(context, "X", x + 8, y + 6, ShellScreen.T_W, 0.8f);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        if (btn == 0) {
            if (maxScroll > 0 && mx >= sBarX - 4 && mx <= sBarX + sBarW + 4 && my >= sBarY && my <= sBarY + sBarH) {
                isDraggingScrollbar = true;
                updateScrollFromMouse(my);
                return true;
            }

            for (ShellScreen.Hit h : parent.hits) {
                if (h.id().startsWith("SPECTATE_") && !h.id().equals("SPECTATE_RANDOM") && parent.over((int) mx, (int) my, h.x(), h.y(), h.w(), h.h())) {
                    playClick();
                    // Removing the prefix leaves the UUID text; UUID.fromString throws if it is
                    // malformed.
                    String sessionId = h.id().replace("SPECTATE_", "");
                    ClientPlayNetworking.send(new SpectateArenaBattlePacket(Optional.of(UUID.fromString(sessionId))));
                    parent.method_25419();
                    return true;
                } else if (h.id().equals("SPECTATE_RANDOM") && parent.over((int) mx, (int) my, h.x(), h.y(), h.w(), h.h())) {
                    playClick();
                    ClientPlayNetworking.send(new SpectateArenaBattlePacket(Optional.empty()));
                    parent.method_25419();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        // Returns false so the release can still reach other handlers.
        if (btn == 0) isDraggingScrollbar = false;
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double deltaX, double deltaY) {
        if (isDraggingScrollbar) {
            updateScrollFromMouse(my);
            return true;
        }
        return false;
    }

    /**
     * Moves the scroll so the handle's center follows the pointer, e.g. track 200, handle 128, top
     * 100, my 200 gives (200 - 100 - 64) / 72 = 0.5, so sScr is 56. It returns early when the
     * handle fills the track or nothing scrolls.
     */
    private void updateScrollFromMouse(double my) {
        if (sBarH <= sHandleH || maxScroll <= 0) return;
        float usableTrack = sBarH - sHandleH;
        float clickY = (float) (my - sBarY - (sHandleH / 2.0f));
        float percentage = clickY / usableTrack;
        sScr = (int) (percentage * maxScroll);
        sScr = class_3532.method_15340(sScr, 0, maxScroll);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        // Each unit of vertical wheel movement shifts 25 px, and a positive value scrolls toward
        // the top.
        sScr -= (int) (vertical * 25);
        sScr = class_3532.method_15340(sScr, 0, maxScroll);
        return true;
    }

    /**
     * Plays the cobblemon gui.click sound; any exception is swallowed so a failed sound never
     * stops the click from being handled.
     */
    private void playClick() { try { class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0f)); } catch (Exception ignored) {} }
}
