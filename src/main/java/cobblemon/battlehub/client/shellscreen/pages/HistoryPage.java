/*
 * Draws the player's recent arena matches from ClientState as a scrollable list, and opens a
 * centred detail panel for a clicked match with both teams as animated models, hover tooltips, the
 * opponent's head and a profile button. Each render pass removes this page's old hit rectangles
 * from the parent's shared hit list and adds fresh ones, and the mouse handlers test clicks
 * against those rectangles, so clicks only work after a render has laid the rows out. The
 * scrollbar geometry that render computes is kept in fields and reused by the click and drag
 * handlers. Every input path stands down while ClientState reports a profile popup open.
 */
package cobblemon.battlehub.client.shellscreen.pages;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.shellscreen.AbstractShellPage;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.network.ArenaMatchHistoryEntryPayload;
import cobblemon.battlehub.network.ArenaTransitionPokemonEntryPayload;
import cobblemon.battlehub.network.RequestUserProfilePacket;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1068;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_640;
import net.minecraft.class_7923;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

/**
 * Page state is rebuilt each frame from ClientState; only the scroll offset, the selected match,
 * drag state and the model caches carry over between frames.
 */
public class HistoryPage extends AbstractShellPage {

    // ── Estado ───────────────────────────────────────────────────────────────
    private int hScr = 0;
    /**
     * Upper bound for hScr, recomputed in every render; the wheel and drag handlers clamp against
     * it, so before the first render it is 0 and the list cannot scroll.
     */
    private int maxScroll = 0;
    /**
     * When non-null the detail panel is drawn over the list, row hover and wheel or drag scrolling
     * are suppressed, and the next left click closes it unless it lands on the close or profile
     * button.
     */
    private ArenaMatchHistoryEntryPayload selectedMatch = null;
    /**
     * Formats playedAtMs as day/month/year with 24-hour time in the system default zone.
     */
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    // ── Modelos 3D ───────────────────────────────────────────────────────────
    private final Map<String, FloatingState> pokeStates = new HashMap<>();
    /**
     * Keyed by slot key plus species key (for example "own_0" followed by the species key), so one
     * slot showing a different species in another match gets its own Pokemon; nothing in this
     * class removes entries. pokeStates uses the same keys for animation state.
     */
    private final Map<String, Pokemon> cachedPokemons = new HashMap<>();
    private static final Map<String, UUID> seenUuids = new HashMap<>();

    /**
     * Reset to null at the start of each render and filled by whichever team slot is hovered, so
     * the tooltip disappears as soon as nothing is hovered.
     */
    private List<class_2561> historyTooltip = null;
    private int htx, hty;

    // ── Scrollbar state ───────────────────────────────────────────────────────
    private boolean isDraggingScrollbar = false;
    /**
     * Written by render and read by mouseClicked and updateScrollFromMouse, so a click uses the
     * track and handle layout of the last drawn frame.
     */
    private int sBarX = 0, sBarY = 0, sBarW = 0, sBarH = 0, sHandleH = 0;

    public HistoryPage(ShellScreen parent) {
        super(parent);
    }

    /**
     * Turns a GUI-space rectangle into a scissor box in window pixels: both corners go through the
     * current pose matrix, are multiplied by the GUI scale, and the Y origin is flipped because
     * the scissor box is measured from the bottom. With an identity matrix, scale 2, y 40 and
     * height 100, the bottom edge is 280 pixels down, so the box starts at window height minus 280
     * and is 200 pixels tall.
     */
    private void enablePerfectScissor(class_332 dc, int x, int y, int width, int height) {
        class_310 mc = class_310.method_1551();
        double scale = mc.method_22683().method_4495();
        Matrix4f matrix = dc.method_51448().method_23760().method_23761();

        Vector4f tl = new Vector4f(x, y, 0, 1).mul(matrix);
        Vector4f br = new Vector4f(x + width, y + height, 0, 1).mul(matrix);

        int scissorX = (int) Math.round(tl.x() * scale);
        int scissorY = (int) Math.round(mc.method_22683().method_4506() - (br.y() * scale));
        int scissorW = (int) Math.round((br.x() - tl.x()) * scale);
        int scissorH = (int) Math.round((br.y() - tl.y()) * scale);

        // Negative values are raised to zero when the rectangle reaches past the left or bottom
        // edge of the window.
        RenderSystem.enableScissor(Math.max(0, scissorX), Math.max(0, scissorY), Math.max(0, scissorW), Math.max(0, scissorH));
    }

    @Override
    public void render(class_332 dc, int mx, int my, float delta, int cx, int cy, int w, int h) {
        historyTooltip = null;
        // Only this page's ids are removed, so other hits in the shared list survive; without this
        // step the list would grow every frame and stale rectangles from scrolled rows would still
        // catch clicks.
        parent.hits.removeIf(hit -> hit.id().startsWith("history_match_") || hit.id().equals("history_close")
                || hit.id().startsWith("view_profile_"));

        t(dc, GuiLangConfig.getLegacy("gui.history.title"), cx + 15, cy + 15, ShellScreen.A_PUR, 1.1f);

        // The content area starts 40 pixels below the page top and leaves 15 at the bottom.
        int conY = cy + 40, conH = h - 55;
        List<ArenaMatchHistoryEntryPayload> history = ClientState.getRecentMatchHistory();
        int rowH = 55;
        // Rows are spaced 55 apart with 20 extra at the end; ten matches give 570, and with a
        // 300-pixel area maxScroll becomes 270.
        int totalH = history.size() * rowH + 20;
        maxScroll = Math.max(0, totalH - conH);
        // hScr is clamped again here because the history list can shrink between frames.
        hScr = class_3532.method_15340(hScr, 0, maxScroll);

        int currentY = conY - hScr;
        int index = 0;

        // Rows are clipped to the content area; the scissor is turned off before the scrollbar and
        // the detail panel so those are not cut.
        enablePerfectScissor(dc, cx, conY, w, conH);
        for (ArenaMatchHistoryEntryPayload e : history) {
            // Clip bounds are passed down so a row half scrolled out only takes hover and clicks
            // in its visible part.
            drawMatchRow(dc, cx + 10, currentY, w - 25, e, index, mx, my, conY, conY + conH);
            currentY += rowH;
            index++;
        }

        if (history.isEmpty()) {
            tc(dc, GuiLangConfig.getLegacy("gui.history.empty"), cx + w / 2, conY + conH / 2, ShellScreen.T_DIM, 0.8f);
        }
        RenderSystem.disableScissor();

        sBarW = 6;
        sBarH = conH;
        sBarX = cx + w - 10;
        sBarY = conY;

        // Handle height is proportional to the visible fraction with a 15-pixel minimum: a 300
        // track and maxScroll 270 give 90000 / 570 = 157.
        sHandleH = Math.max(15, (sBarH * sBarH) / Math.max(1, sBarH + maxScroll));

        // The track is drawn only when there is something to scroll, but the geometry above is
        // still stored for the mouse handlers.
        if (maxScroll > 0) {
            parent.drawPixelRoundedBox(dc, sBarX, sBarY, sBarW, sBarH, ShellScreen.pa(50, 0, 0, 0), ShellScreen.C_BDR);
            float scrollPercentage = (float) hScr / maxScroll;
            // With hScr 135 of 270 the handle sits halfway down the free track: 0.5 × (300 − 157)
            // = 71 pixels below the top.
            int handleY = sBarY + (int) (scrollPercentage * (sBarH - sHandleH));
            int handleColor = isDraggingScrollbar ? ShellScreen.pa(255, 180, 100, 255) : ShellScreen.A_PUR;
            parent.drawPixelRoundedBox(dc, sBarX, handleY, sBarW, sHandleH, handleColor, handleColor);
        }

        // Drawn after the list and outside the scissor so the panel covers the whole page.
        if (selectedMatch != null) {
            drawMatchDetails(dc, cx, cy, w, h, selectedMatch, mx, my, delta);
        }

        if (historyTooltip != null) {
            dc.method_51448().method_22903();
            // The tooltip is moved 400 forward in depth so it stays in front of the Pokémon
            // models, which renderPokeModel draws at depth 100.
            dc.method_51448().method_46416(0.0F, 0.0F, 400.0F);
            parent.drawCustomTooltip(dc, historyTooltip, htx, hty);
            dc.method_51448().method_22909();
        }
    }

    /**
     * Rows are 50 tall inside a 55 stride, leaving a 5-pixel gap; hover needs the row to be inside
     * the clip band, no profile popup and no open detail panel.
     */
    private void drawMatchRow(class_332 dc, int x, int y, int w, ArenaMatchHistoryEntryPayload e, int idx,
            int mx, int my, int clipY, int clipMaxY) {
        int h = 50;
        boolean isVisibleToMouse = y + h > clipY && y < clipMaxY;
        boolean isPopupOpen = ClientState.getViewingProfile() != null;
        boolean hov = isVisibleToMouse && !isPopupOpen && mx >= x && mx < x + w && my >= Math.max(y, clipY)
                && my < Math.min(y + h, clipMaxY) && selectedMatch == null;
        int resultCol = e.victory() ? ShellScreen.A_GREEN : ShellScreen.A_RED;
        int bgCol = hov ? ShellScreen.pa(255, 60, 70, 90) : ShellScreen.C_CARD;
        int bdrCol = hov ? ShellScreen.T_W : ShellScreen.C_BDR;

        parent.drawPixelRoundedBox(dc, x, y, w, h, bgCol, bdrCol);
        parent.drawPixelRoundedBox(dc, x + 6, y + 8, 6, h - 16, resultCol, ShellScreen.pa(100, 0, 0, 0));

        String statusStr = e.victory() ? GuiLangConfig.getLegacy("gui.history.victory")
                : GuiLangConfig.getLegacy("gui.history.defeat");
        String title = statusStr + " " + GuiLangConfig.getLegacy("gui.history.versus") + " " + e.opponentName();

        t(dc, title, x + 20, y + 10, resultCol, 0.9f);
        String dateStr = DATE_FMT.format(Instant.ofEpochMilli(e.playedAtMs()).atZone(ZoneId.systemDefault()));
        t(dc, e.ladderDisplayName() + "  •  " + dateStr, x + 20, y + 24, ShellScreen.T_DIM, 0.6f);

        if (e.ranked()) {
            // Non-negative deltas get an explicit plus, so 0 shows as "+0" and negative numbers
            // keep their own minus sign.
            String eloStr = (e.ratingDelta() >= 0 ? "+" : "") + e.ratingDelta();
            int eloCol = e.ratingDelta() >= 0 ? ShellScreen.A_GREEN : ShellScreen.A_RED;
            int eloW = textRenderer.method_1727(eloStr);
            // The measured width is scaled by the same 0.8 used to draw the text, which keeps the
            // number 15 pixels from the right edge.
            t(dc, eloStr, x + w - (int) (eloW * 0.8f) - 15, y + 18, eloCol, 0.8f);
        }

        // The hit rectangle is clipped to the content area; its id carries the row index, which
        // mouseClicked checks against the current history list.
        if (isVisibleToMouse && !isPopupOpen) {
            int hitY = Math.max(y, clipY);
            int hitH = Math.min(y + h, clipMaxY) - hitY;
            parent.hits.add(new ShellScreen.Hit("history_match_" + idx, x, hitY, w, hitH));
        }
    }

    /**
     * Darkens the whole page with translucent black, then centres a fixed 360 by 260 panel over
     * it.
     */
    private void drawMatchDetails(class_332 dc, int cx, int cy, int w, int h, ArenaMatchHistoryEntryPayload m,
            int mx, int my, float delta) {
        dc.method_25294(cx, cy, cx + w, cy + h, ShellScreen.pa(200, 0, 0, 0));

        boolean isPopupOpen = ClientState.getViewingProfile() != null;
        int mw = 360, mh = 260;
        int mx0 = cx + (w - mw) / 2, my0 = cy + (h - mh) / 2;

        parent.drawPixelRoundedBox(dc, mx0, my0, mw, mh, ShellScreen.C_PANEL, ShellScreen.C_BDR);

        int resCol = m.victory() ? ShellScreen.A_GREEN : ShellScreen.A_RED;
        parent.drawTopRoundedBox(dc, mx0, my0, mw, 8, resCol, resCol);

        t(dc, GuiLangConfig.getLegacy("gui.history.details.title"), mx0 + 15, my0 + 16, ShellScreen.T_W, 1.0f);

        // The close button is 16 pixels square near the top-right corner; its hit is registered
        // only while no profile popup is open.
        int closeX = mx0 + mw - 25, closeY = my0 + 12;
        boolean closeHov = !isPopupOpen && mx >= closeX && mx < closeX + 16 && my >= closeY && my < closeY + 16;
        int closeBg = closeHov ? ShellScreen.A_RED : ShellScreen.pa(255, 40, 40, 50);
        parent.drawPixelRoundedBox(dc, closeX, closeY, 16, 16, closeBg, ShellScreen.C_BDR);
        t(dc, "X", closeX + 5, closeY + 4, ShellScreen.T_W, 0.9f);
        if (!isPopupOpen)
            parent.hits.add(new ShellScreen.Hit("history_close", closeX, closeY, 16, 16));

        int contentY = my0 + 40;

        drawTeamSection(dc, mx0 + 10, contentY, mw - 20,
                GuiLangConfig.getLegacy("gui.history.details.own_team"), m.ownTeam(), mx, my, delta, "own",
                isPopupOpen);

        // The opponent's team sits 100 pixels below the player's own team.
        int oppY = contentY + 100;

        int btnW = 60;
        int btnH = 18;
        int btnY = my0 + mh - 24;

        int headSize = 16;
        int headX = mx0 + 20;
        int headY = btnY + 1;
        float nameS = 0.9f;
        // The name width is scaled by nameS and then by 1.25 to place the profile button; a
        // 40-pixel name gives 45, so the button starts 53 pixels after the name starts.
        int nameW = (int) (textRenderer.method_1727(m.opponentName()) * nameS * 1.25f);
        int nameX = headX + headSize + 6;

        int btnX = nameX + nameW + 8;

        boolean btnHov = !isPopupOpen && mx >= btnX && mx < btnX + btnW && my >= btnY && my < btnY + btnH;
        parent.drawPixelRoundedBox(dc, btnX, btnY, btnW, btnH, btnHov ? ShellScreen.C_CARD : ShellScreen.C_CARD2,
                ShellScreen.A_PUR);
        tc(dc, GuiLangConfig.getLegacy("gui.history.details.profile_button"), btnX + btnW / 2, btnY + 5,
                ShellScreen.T_W, 0.7f);
        if (!isPopupOpen)
            parent.hits.add(new ShellScreen.Hit("view_profile_" + m.opponentName(), btnX, btnY, btnW, btnH));

        t(dc, m.opponentName(), nameX, btnY + 4, ShellScreen.T_W, nameS);

        drawPlayerHead(dc, headX, headY, headSize, m.opponentUuid(), m.opponentName(), m.opponentTexture(),
                m.opponentSignature());

        drawTeamSection(dc, mx0 + 10, oppY, mw - 20,
                GuiLangConfig.getLegacy("gui.history.details.opponent_team"), m.opponentTeam(), mx, my, delta,
                "opp", isPopupOpen);
    }

    /**
     * Matches the type name without regard to case using the root locale; any name not in the
     * switch keeps the default grey.
     */
    private int getTypeColor(String type, int alpha) {
        String t = type.toLowerCase(Locale.ROOT);
        int rgb = 0x888888;
        switch (t) {
            case "fire":
                rgb = 0xF08030;
                break;
            case "water":
                rgb = 0x6890F0;
                break;
            case "grass":
                rgb = 0x78C850;
                break;
            case "electric":
                rgb = 0xF8D030;
                break;
            case "ice":
                rgb = 0x98D8D8;
                break;
            case "fighting":
                rgb = 0xC03028;
                break;
            case "poison":
                rgb = 0xA040A0;
                break;
            case "ground":
                rgb = 0xE0C068;
                break;
            case "flying":
                rgb = 0xA890F0;
                break;
            case "psychic":
                rgb = 0xF85888;
                break;
            case "bug":
                rgb = 0xA8B820;
                break;
            case "rock":
                rgb = 0xB8A038;
                break;
            case "ghost":
                rgb = 0x705898;
                break;
            case "dragon":
                rgb = 0x7038F8;
                break;
            case "dark":
                rgb = 0x705848;
                break;
            case "steel":
                rgb = 0xB8B8D0;
                break;
            case "fairy":
                rgb = 0xEE99AC;
                break;
            case "normal":
                rgb = 0xA8A878;
                break;
        }
        // Splits the packed RGB into channels for ShellScreen.pa, e.g. 0xF08030 for fire gives
        // 240, 128, 48.
        return ShellScreen.pa(alpha, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    /**
     * Shows at most six slots of 52 pixels, centred in the section: with w 340 and six members the
     * row is 312 wide and starts 14 in, with three it is 156 wide and starts 92 in. An empty team
     * draws only the title.
     */
    private void drawTeamSection(class_332 dc, int x, int y, int w, String title,
            List<ArenaTransitionPokemonEntryPayload> team, int mx, int my, float delta, String prefix,
            boolean isPopupOpen) {
        t(dc, title, x + 10, y + 4, ShellScreen.T_DIM, 0.7f);
        int slotSize = 52;
        int startX = x + (w - (Math.min(6, team.size()) * slotSize)) / 2;

        for (int i = 0; i < Math.min(6, team.size()); i++) {
            int sx = startX + i * slotSize;
            int sy = y + 16;

            ArenaTransitionPokemonEntryPayload pk = team.get(i);
            int bgCol = ShellScreen.pa(80, 0, 0, 0);
            // The slot is tinted by the first listed type at alpha 120, or stays dark translucent
            // when no types are known.
            if (pk != null && pk.typeNames() != null && !pk.typeNames().isEmpty()) {
                bgCol = getTypeColor(pk.typeNames().get(0), 120);
            }

            parent.drawPixelRoundedBox(dc, sx + 2, sy + 2, slotSize - 4, slotSize - 4, bgCol, ShellScreen.C_BDR2);

            // A slot with a null entry or species key gets only its background box, with no model
            // and no tooltip.
            if (pk != null && pk.speciesKey() != null) {
                renderPokeModel(dc, sx + slotSize / 2, sy + slotSize - 10, pk, delta, prefix + "_" + i);

                // Tooltips are built only while no profile popup is open; the result is stored in
                // fields and drawn at the end of render.
                if (!isPopupOpen && mx >= sx && mx < sx + slotSize && my >= sy && my < sy + slotSize) {
                    List<class_2561> customTooltip = new ArrayList<>();

                    String nomeStr = pk.speciesName();
                    // Only the first letter is upper-cased, so "pikachu" becomes "Pikachu".
                    if (nomeStr != null && !nomeStr.isEmpty())
                        nomeStr = nomeStr.substring(0, 1).toUpperCase(Locale.ROOT) + nomeStr.substring(1);

                    customTooltip.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.history.tooltip.level", nomeStr, pk.level()))
                            .method_27695(class_124.field_1068, class_124.field_1067));

                    String heldStr = pk.heldItemName();
                    if (heldStr != null && !heldStr.isEmpty()) {
                        try {
                            // The held item is parsed as an identifier and looked up in the item
                            // registry; a parse failure or an unregistered id (orElseThrow) lands
                            // in the catch.
                            class_2960 itemId = class_2960.method_60654(heldStr);
                            class_1792 item = class_7923.field_41178.method_17966(itemId).orElseThrow();
                            customTooltip.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.history.tooltip.item"))
                                    .method_27692(class_124.field_1080)
                                    .method_10852(class_2561.method_43473().method_10852(item.method_7848()).method_27692(class_124.field_1065)));
                        } catch (Exception e) {
                            // The fallback strips the two namespaces and underscores and
                            // upper-cases the rest, so "cobblemon:life_orb" shows as "LIFE ORB".
                            String cleanItem = heldStr.replace("cobblemon:", "").replace("minecraft:", "")
                                    .replace("_", " ").toUpperCase(Locale.ROOT);
                            customTooltip.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.history.tooltip.item"))
                                    .method_27692(class_124.field_1080)
                                    .method_10852(class_2561.method_43470(cleanItem).method_27692(class_124.field_1065)));
                        }
                    } else {
                        customTooltip.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.history.tooltip.item.none"))
                                .method_27692(class_124.field_1080));
                    }

                    // Ability and nature names are passed as translation keys rather than literal
                    // text.
                    class_2561 abilityText = class_2561.method_43471(pk.abilityName());
                    customTooltip.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.history.tooltip.ability"))
                            .method_27692(class_124.field_1080)
                            .method_10852(class_2561.method_43473().method_10852(abilityText).method_27692(class_124.field_1075)));

                    class_2561 natureText = class_2561.method_43471(pk.natureName());
                    customTooltip.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.history.tooltip.nature"))
                            .method_27692(class_124.field_1080)
                            .method_10852(class_2561.method_43473().method_10852(natureText).method_27692(class_124.field_1068)));

                    customTooltip.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.history.tooltip.moves"))
                            .method_27692(class_124.field_1080));
                    if (pk.moveNames() != null) {
                        pk.moveNames().forEach(m -> {
                            // Move names containing a dot are treated as translation keys; the
                            // rest are shown as given.
                            class_2561 moveText = m.contains(".") ? class_2561.method_43471(m)
                                    : class_2561.method_43470(m);
                            customTooltip.add(class_2561.method_43470("- ").method_27692(class_124.field_1060)
                                    .method_10852(class_2561.method_43473().method_10852(moveText).method_27692(class_124.field_1060)));
                        });
                    }

                    this.historyTooltip = customTooltip;
                    this.htx = mx;
                    this.hty = my;
                }
            }
        }
    }

    /**
     * The species key is split on spaces: the first token is applied as a property string and each
     * later token on its own, with "shiny" rewritten to "shiny=yes"; each parse failure is ignored
     * alone so one bad token does not drop the rest. For "pikachu shiny" the parses are "pikachu"
     * then "shiny=yes".
     */
    private void renderPokeModel(class_332 dc, int x, int y, ArenaTransitionPokemonEntryPayload pk, float delta,
            String key) {
        try {
            Pokemon pokemon = cachedPokemons.computeIfAbsent(key + pk.speciesKey(), k -> {
                Pokemon newPk = new Pokemon();
                String query = pk.speciesKey();
                if (query != null) {
                    String[] parts = query.split(" ");
                    try {
                        PokemonProperties.Companion.parse(parts[0]).apply(newPk);
                    } catch (Exception ignored) {
                    }
                    for (int i = 1; i < parts.length; i++) {
                        try {
                            String prop = parts[i].equals("shiny") ? "shiny=yes" : parts[i];
                            PokemonProperties.Companion.parse(prop).apply(newPk);
                        } catch (Exception ignored) {
                        }
                    }
                }
                return newPk;
            });

            FloatingState state = pokeStates.computeIfAbsent(key + pk.speciesKey(), k -> new FloatingState());
            // Tokens without a colon are added as aspects, so "pikachu shiny" adds both "pikachu"
            // and "shiny" on top of the Pokémon's own aspects.
            Set<String> finalAspects = new HashSet<>(pokemon.getAspects());
            if (pk.speciesKey() != null) {
                for (String word : pk.speciesKey().split(" ")) {
                    if (!word.contains(":"))
                        finalAspects.add(word.replace("shiny=yes", "shiny"));
                }
            }
            state.setCurrentAspects(finalAspects);
            Quaternionf rotation = new Quaternionf().rotationXYZ(0, (float) Math.toRadians(25.0), 0);

            dc.method_51448().method_22903();
            // The model is lifted 35 pixels above the anchor, pushed to depth 100 and scaled by 4.
            dc.method_51448().method_46416(x, y - 35.0f, 100.0f);
            dc.method_51448().method_22905(4f, 4f, 1f);

            try {
                PokemonGuiUtilsKt.drawProfilePokemon(pokemon.getSpecies().getResourceIdentifier(), dc.method_51448(),
                        rotation, PoseType.PROFILE, state, delta, 4.5f, true, false, false, 1.0f, 1f, 1f,
                        1f, 0f, 0f);
            } finally {
                // The finally block pops the matrix even if drawing throws, keeping the pose stack
                // balanced; the outer catch then skips the model silently.
                dc.method_51448().method_22909();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Without a UUID, one is derived from "OfflinePlayer:" plus the name, the usual offline-mode
     * scheme.
     */
    private void drawPlayerHead(class_332 dc, int x, int y, int size, UUID targetUuid, String playerName,
            String textureBase64, String signature) {
        class_2960 skinId = null;
        UUID finalUuid = targetUuid != null ? targetUuid
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));

        // Prefer the skin of a matching online player when one is in the tab list
        if (client != null && client.method_1562() != null) {
            // A tab-list entry whose name matches ignoring case supplies both the skin and the
            // real UUID.
            for (class_640 entry : client.method_1562().method_2880()) {
                if (entry.method_2966().getName().equalsIgnoreCase(playerName)) {
                    skinId = entry.method_52810().comp_1626();
                    finalUuid = entry.method_2966().getId();
                    break;
                }
            }
        }

        // Otherwise a profile is built from the stored texture value, where "none" or blank means
        // no texture and a null or "none" signature becomes an empty string.
        if (skinId == null && textureBase64 != null && !textureBase64.isBlank() && !textureBase64.equals("none")) {
            GameProfile profile = new GameProfile(finalUuid, playerName);
            profile.getProperties().put("textures", new Property("textures", textureBase64,
                    signature != null && !signature.equals("none") ? signature : ""));
            skinId = class_310.method_1551().method_1582()
                    .method_52862(profile).comp_1626();
        }

        if (skinId == null) {
            // When neither source yields a skin, the fallback texture from class_1068.method_4649
            // is used.
            skinId = class_1068.method_4649();
        }

        // Scaling by size / 8 makes the 8-pixel face fill the box; size 16 gives scale 2.
        float scale = size / 8.0f;
        dc.method_51448().method_22903();
        dc.method_51448().method_46416(x, y, 0.0f);
        dc.method_51448().method_22905(scale, scale, 1.0f);
        // Draws the 8 by 8 face at (8, 8) of the 64 by 64 skin, then the overlay layer at (40, 8)
        // on top of it.
        dc.method_25290(skinId, 0, 0, 8f, 8f, 8, 8, 64, 64);
        dc.method_25290(skinId, 0, 0, 40f, 8f, 8, 8, 64, 64);
        dc.method_51448().method_22909();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Only the left button is handled; while a profile popup is open the click returns false.
        if (btn == 0) {
            if (ClientState.getViewingProfile() != null)
                return false;

            // With the detail panel open, the close and profile buttons are checked first; a click
            // anywhere else also closes the panel.
            if (selectedMatch != null) {
                for (ShellScreen.Hit h : parent.hits) {
                    if (h.id().equals("history_close") && parent.over((int) mx, (int) my, h.x(), h.y(), h.w(), h.h())) {
                        playClick();
                        selectedMatch = null;
                        return true;
                    }
                    if (h.id().startsWith("view_profile_") && parent.over((int) mx, (int) my, h.x(), h.y(), h.w(), h.h())) {
                        playClick();
                        String target = h.id().replace("view_profile_", "");
                        // No profile request is sent for the player's own name, but the click is
                        // still consumed.
                        if (!target.equals(ClientState.getPlayerName())) {
                            ClientPlayNetworking.send(new RequestUserProfilePacket(target));
                        }
                        return true;
                    }
                }
                playClick();
                selectedMatch = null;
                return true;
            }

            // The scrollbar's click area is 4 pixels wider on each side than the drawn track and
            // only counts when there is something to scroll.
            if (maxScroll > 0 && mx >= sBarX - 4 && mx <= sBarX + sBarW + 4 && my >= sBarY && my <= sBarY + sBarH) {
                isDraggingScrollbar = true;
                updateScrollFromMouse(my);
                return true;
            }

            List<ArenaMatchHistoryEntryPayload> history = ClientState.getRecentMatchHistory();
            for (ShellScreen.Hit h : parent.hits) {
                if (h.id().startsWith("history_match_") && parent.over((int) mx, (int) my, h.x(), h.y(), h.w(), h.h())) {
                    // The id comes from drawMatchRow and holds only the index; the bounds check
                    // covers a history list that shrank since the last render.
                    int idx = Integer.parseInt(h.id().replace("history_match_", ""));
                    if (idx >= 0 && idx < history.size()) {
                        playClick();
                        selectedMatch = history.get(idx);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        // Returns false so other handlers also see the release.
        if (btn == 0)
            isDraggingScrollbar = false;
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double deltaX, double deltaY) {
        // Drags are ignored while a panel or popup is open, but the drag flag stays set until
        // release.
        if (isDraggingScrollbar && selectedMatch == null && ClientState.getViewingProfile() == null) {
            updateScrollFromMouse(my);
            return true;
        }
        return false;
    }

    /**
     * Centres the handle on the cursor: with the track at sBarY, a handle of 157, a 300 track and
     * the cursor 150 down, clickY is 71.5, the fraction 0.5 and hScr 135 of 270. The guard avoids
     * dividing by zero when the handle fills the track.
     */
    private void updateScrollFromMouse(double my) {
        if (sBarH > sHandleH && maxScroll > 0) {
            float usableTrack = sBarH - sHandleH;
            float clickY = (float) (my - sBarY - (sHandleH / 2.0f));
            float percentage = clickY / usableTrack;
            hScr = (int) (percentage * maxScroll);
            hScr = class_3532.method_15340(hScr, 0, maxScroll);
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        if (ClientState.getViewingProfile() != null)
            return false;
        if (selectedMatch == null) {
            // Each wheel event moves 35 pixels whatever its size, since only its sign is used;
            // positive values scroll toward the top.
            hScr -= (int) (Math.signum(vertical) * 35.0);
            hScr = class_3532.method_15340(hScr, 0, maxScroll);
            return true;
        }
        return false;
    }

    /**
     * Plays the click sound at pitch 1.0; any failure is swallowed so a missing sound cannot
     * interrupt click handling.
     */
    private void playClick() {
        try {
            class_310.method_1551().method_1483()
                    .method_4873(class_1109
                            .method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0f));
        } catch (Exception ignored) {
        }
    }
}
