/*
 * Draws and drives a three-tab play page (ranked, casual, custom) where the player picks a battle
 * format and level, joins or cancels a matchmaking queue, or sends a duel invite to a named
 * player. Each render frame first reconciles local queue flags with QueueStatusOverlay and
 * ClientState through applyPendingQueueState and then updatePlayButtons, then lays out the card,
 * party preview, feedback toast and any popup. mouseClicked repeats render's layout arithmetic to
 * hit-test, so the two must change together. Selections become ladder ids through generateLadderId
 * and leave as JoinQueuePacket, CancelQueuePacket, SendDuelInvitePacket or
 * RespondDuelInvitePacket.
 */
package cobblemon.battlehub.client.shellscreen.pages;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.PartyPreviewRenderer;
import cobblemon.battlehub.client.QueueStatusOverlay;
import cobblemon.battlehub.client.shellscreen.AbstractShellPage;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.network.CancelQueuePacket;
import cobblemon.battlehub.network.JoinQueuePacket;
import cobblemon.battlehub.network.RespondDuelInvitePacket;
import cobblemon.battlehub.network.SendDuelInvitePacket;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_342;
import net.minecraft.class_5250;
import net.minecraft.class_640;

public class PlayPage extends AbstractShellPage {
    /**
     * The ordinal sets where the tab highlight is drawn (tabX + ordinal * thirdW), so the constant
     * order must match the left-to-right order in which render draws and mouseClicked tests the
     * tabs.
     */
    public enum PlayTab { RANKED, CASUAL, CUSTOM }
    
    /**
     * Starting tab; onOpen switches it to RANKED or CASUAL when the overlay shows an active queue.
     */
    private PlayTab currentTab = PlayTab.RANKED;
    
    /**
     * Raw format names per tab, drawn from the lists in cycleFormat. translateFormat and
     * generateLadderId match them by substring, so "Duplas" counts as doubles because it contains
     * "dupla".
     */
    private String rFmt = "Duplas";
    private String cFmt = "Solo";
    private String customFmt = "Solo";
    
    /**
     * Levels are kept as the strings "50" or "100" and go straight into ladder ids. Ranked has no
     * level field because it is fixed at "50".
     */
    private String cLvl = "50";
    private String customLvl = "50";

    /**
     * While either popup flag is set, hover effects on the page are suppressed and keyPressed,
     * charTyped and mouseClicked send all input to the popup.
     */
    private boolean showGimmickPopup = false;
    private boolean showCameraPopup = false;
    
    /**
     * These toggles only affect custom duel invites: startQueue appends a suffix to the ladder id
     * for each one that is false.
     */
    private boolean allowMega = true;
    private boolean allowZ = true;
    private boolean allowDyna = true;
    private boolean allowTera = true;

    /**
     * Opponent name field for the custom tab. It is created once in onOpen and repositioned on
     * every frame.
     */
    private class_342 targetPlayerField;
    /**
     * Tab-completion state. A null prefix means no cycle is in progress; the first TAB fills the
     * match list, and resetAutocomplete clears it on typing, clicks and most keys.
     */
    private String autocompletePrefix = null;
    private int autocompleteIndex = 0;
    private final List<String> autocompleteMatches = new ArrayList<>();

    /**
     * Request flags set by mouseClicked and startQueue and consumed at the start of the next
     * render by applyPendingQueueState and updatePlayButtons. cancelQueueSent stops onOpen and
     * updatePlayButtons from re-reading the queue type from the overlay after a cancel.
     */
    private volatile boolean pendingQueueJoinRanked = false;
    private volatile boolean pendingQueueJoinCasual = false;
    private volatile boolean pendingCancelQueue = false;
    private volatile boolean cancelQueueSent = false;
    /**
     * Time at which an optimistic join was applied. If the overlay has not become visible within
     * PENDING_QUEUE_TIMEOUT_MS (30000 ms), updatePlayButtons drops the join.
     */
    private long pendingQueueStartMs = 0;
    private static final long PENDING_QUEUE_TIMEOUT_MS = 30000;

    /**
     * Local view of which queue the player is in. Either flag being true turns the action button
     * into cancel and locks tabs, format arrows and level buttons.
     */
    private boolean queueInRanked = false;
    private boolean queueInCasual = false;

    /**
     * Per-tab feedback messages with the time they were set. drawValidationToast shows each for
     * VALIDATION_ERROR_TIMEOUT_MS (4000 ms), and render uses the same window for ClientState's
     * duel feedback.
     */
    private String rankedValidationMsg = null;
    private long rankedValidationMs = 0L;
    private String casualValidationMsg = null;
    private long casualValidationMs = 0L;
    private static final long VALIDATION_ERROR_TIMEOUT_MS = 4000;

    /**
     * partyRenderer.render returns tooltip lines when the pointer is over a slot and null
     * otherwise. render keeps the result and the pointer position for the tooltip drawn on the
     * same frame.
     */
    private final PartyPreviewRenderer partyRenderer = new PartyPreviewRenderer();
    private List<class_2561> partyHoverTooltip = null;
    private int partyHoverX = 0;
    private int partyHoverY = 0;

    /**
     * Accept and decline hit boxes, written by drawDuelInvitePopup each time it draws and read by
     * mouseClicked. A width of 0 means the popup has never been drawn, and mouseClicked ignores
     * those boxes.
     */
    private int hx_acc, hy_acc, hw_acc, hh_acc;
    private int hx_rej, hy_rej, hw_rej, hh_rej;

    public PlayPage(ShellScreen p) { super(p); }

    /**
     * Runs when the page is shown; render also calls it if the field does not exist yet.
     */
    @Override
    public void onOpen() {
        // After a cancel the overlay may still report the old queue, so the page only adopts the
        // overlay's queue type and tab when no cancel is outstanding.
        if (!cancelQueueSent) {
            QueueStatusOverlay ov = QueueStatusOverlay.getInstance();
            if (ov.isVisible()) {
                queueInRanked = ov.isRankedQueue();
                queueInCasual = !ov.isRankedQueue();
                currentTab = queueInRanked ? PlayTab.RANKED : PlayTab.CASUAL;
            }
        }

        // Built only once, so text typed into the field survives when the page is closed and
        // opened again.
        if (targetPlayerField == null) {
            targetPlayerField = new class_342(this.textRenderer, 0, 0, 130, 20, class_2561.method_43470(""));
            targetPlayerField.method_1880(16);
            targetPlayerField.method_1858(false);
        }
    }

    /**
     * Maps a raw format name to its localized label by case-insensitive substring. For example,
     * "Triplas" becomes "triplas", which contains "tripla", so the triples key is used. Names that
     * match no case are returned unchanged.
     */
    private String translateFormat(String fmt) {
        String base = fmt.toLowerCase(Locale.ROOT);
        if (base.contains("solo") || base.contains("single")) return GuiLangConfig.getLegacy("gui.play.format.singles");
        if (base.contains("dupla") || base.contains("double")) return GuiLangConfig.getLegacy("gui.play.format.doubles");
        if (base.contains("tripla") || base.contains("triple")) return GuiLangConfig.getLegacy("gui.play.format.triples");
        if (base.contains("monotype")) return GuiLangConfig.getLegacy("gui.play.format.monotype");
        return fmt;
    }

    /**
     * Builds the ladder id sent to the server. For example, ("Duplas", "50", "ranked") gives
     * "doubles_ranked" and ("Triplas", "100", "casual") gives "triples_100_casual". Any name
     * matching no case, including "Solo", falls back to "singles".
     */
    private String generateLadderId(String format, String level, String type) {
        String normalizedFormat = "singles";
        String base = format.toLowerCase(Locale.ROOT);
        if (base.contains("dupla") || base.contains("double")) normalizedFormat = "doubles";
        else if (base.contains("tripla") || base.contains("triple")) normalizedFormat = "triples";
        else if (base.contains("monotype")) normalizedFormat = "monotype";

        // Ranked ids leave out the level, so the level argument does not affect ranked ladders.
        if (type.equalsIgnoreCase("ranked")) return normalizedFormat + "_" + type;
        return normalizedFormat + "_" + level + "_" + type;
    }

    /**
     * Draws the page each frame inside the x, y, w, h area. Queue state is settled before anything
     * is drawn, so the action button already reflects clicks made since the last frame.
     */
    @Override
    public void render(class_332 c, int mx, int my, float delta, int x, int y, int w, int h) {
        if (targetPlayerField == null) onOpen();
        // The order matters: applyPendingQueueState first turns click requests into optimistic
        // local state, and updatePlayButtons then checks that state against overlay confirmation,
        // rejection, match-found and timeout.
        applyPendingQueueState();
        updatePlayButtons();

        boolean inQueue = (queueInRanked || queueInCasual);
        // Cleared every frame so that a tooltip from an earlier frame is never drawn once the
        // pointer has left the party slots.
        partyHoverTooltip = null;
        hx_acc=0; hx_rej=0; // Reseta deteção popup convite

        // The card is centred in the area. For example, with w = 600, cardX = x + (600 - 400) / 2
        // = x + 100.
        int cardW = 400; int cardH = 340;
        int cardX = x + (w - cardW) / 2; int cardY = y + (h - cardH) / 2;
        // Accent colour per tab: green for ranked, purple for casual, gold for custom. It tints
        // borders, highlights and the pulse.
        int activeCol = currentTab == PlayTab.RANKED ? ShellScreen.A_GREEN : (currentTab == PlayTab.CASUAL ? ShellScreen.A_PUR : ShellScreen.A_GOLD);
        
        parent.drawPixelRoundedBox(c, cardX + 5, cardY + 15, cardW - 10, cardH - 20, ShellScreen.pa(230, 10, 12, 16), activeCol);
        c.method_25294(cardX + 25, cardY + 75, cardX + cardW - 25, cardY + 76, ShellScreen.pa(50, 255, 255, 255));

        int tabW = 300; int tabH = 36; int tabX = cardX + (cardW - tabW) / 2; int tabY = cardY + 30; int thirdW = tabW / 3;
        parent.drawPixelRoundedBox(c, tabX, tabY, tabW, tabH, ShellScreen.pa(255, 5, 5, 10), ShellScreen.C_BDR2);
        // With thirdW = 100, the casual highlight starts at tabX + 100 and the custom highlight at
        // tabX + 200.
        int activeX = tabX + (currentTab.ordinal() * thirdW);
        // The red, green and blue bytes of activeCol are taken out with shifts of 16 and 8 and a
        // mask of 255, then passed on separately. The same pattern appears wherever the accent
        // colour is reused.
        parent.drawPixelRoundedBox(c, activeX + 2, tabY + 2, thirdW - 4, tabH - 4, ShellScreen.pa(80, ((activeCol >> 16) & 255), ((activeCol >> 8) & 255), (activeCol & 255)), activeCol);
        tc(c, GuiLangConfig.getLegacy("gui.play.tab.ranked"), tabX + thirdW/2, tabY + 12, currentTab == PlayTab.RANKED ? ShellScreen.T_W : ShellScreen.T_DIM, 0.8f);
        tc(c, GuiLangConfig.getLegacy("gui.play.tab.casual"), tabX + thirdW + thirdW/2, tabY + 12, currentTab == PlayTab.CASUAL ? ShellScreen.T_W : ShellScreen.T_DIM, 0.8f);
        tc(c, GuiLangConfig.getLegacy("gui.play.tab.custom"), tabX + thirdW*2 + thirdW/2, tabY + 12, currentTab == PlayTab.CUSTOM ? ShellScreen.T_W : ShellScreen.T_DIM, 0.8f);

        // The custom tab moves the format box 15 pixels up and makes it 10 pixels shorter to make
        // room for the opponent row. mouseClicked repeats these numbers.
        int displayY = tabY + (currentTab == PlayTab.CUSTOM ? 50 : 65); 
        int dispW = 180; int dispH = currentTab == PlayTab.CUSTOM ? 55 : 65; int dispX = cardX + (cardW - dispW) / 2;

        if (currentTab != PlayTab.CUSTOM) {
            // Queued player count appears only on the ranked and casual tabs, 12 pixels above the
            // format box.
            int queued = ClientState.getPlayersInQueue();
            String qText = GuiLangConfig.getLegacy("gui.play.queue.players", queued);
            tc(c, qText, cardX + cardW / 2, displayY - 12, ShellScreen.A_GREEN, 0.70f);
        }

        // sin ranges over [-1, 1], so the first argument to ShellScreen.pa cycles between 60 and
        // 220 with a period of about 1.9 s.
        int pulse = 140 + (int)(Math.sin(System.currentTimeMillis() / 300.0) * 80); 
        int pulseCol = ShellScreen.pa(pulse, ((activeCol >> 16) & 255), ((activeCol >> 8) & 255), (activeCol & 255));
        parent.drawPixelRoundedBox(c, dispX, displayY, dispW, dispH, ShellScreen.pa(160, 5, 8, 12), pulseCol); 
        
        drawTechBrackets(c, dispX - 2, displayY - 2, dispW + 4, dispH + 4, activeCol);
        String currentFmtRaw = currentTab == PlayTab.RANKED ? rFmt : (currentTab == PlayTab.CASUAL ? cFmt : customFmt);
        String currentFmtDisplay = translateFormat(currentFmtRaw).toUpperCase(Locale.ROOT);
        // The sub-label uses the same substring tests as translateFormat. Anything not doubles or
        // triples, including Monotype, shows the 1v1 label.
        String subFmt = currentFmtRaw.toLowerCase(Locale.ROOT).contains("dupla") || currentFmtRaw.toLowerCase(Locale.ROOT).contains("double") ? GuiLangConfig.getLegacy("gui.play.subformat.2v2") : (currentFmtRaw.toLowerCase(Locale.ROOT).contains("tripla") || currentFmtRaw.toLowerCase(Locale.ROOT).contains("triple") ? GuiLangConfig.getLegacy("gui.play.subformat.3v3") : GuiLangConfig.getLegacy("gui.play.subformat.1v1"));
        
        tc(c, "[- " + GuiLangConfig.getLegacy("gui.play.format.title") + " -]", cardX + cardW / 2, displayY + 8, activeCol, 0.6f);
        tc(c, currentFmtDisplay, cardX + cardW / 2, displayY + 22, ShellScreen.T_W, 1.2f);
        tc(c, subFmt, cardX + cardW / 2, displayY + 38, ShellScreen.T_DIM, 0.7f);
        
        // The arrows are drawn inactive while queued; mouseClicked also ignores them then. ay
        // centres the 28-pixel arrow vertically on the format box.
        drawCyberArrow(c, dispX - 40, ay(displayY, dispH), 28, "<", !inQueue, mx, my); 
        drawCyberArrow(c, dispX + dispW + 12, ay(displayY, dispH), 28, ">", !inQueue, mx, my);

        int lvlY = displayY + dispH + 20; int btnW = 90;
        int lX1 = cardX + (cardW - (btnW * 2 + 10)) / 2; int lX2 = lX1 + btnW + 10;
        // Ranked always shows 50 as selected, whatever cLvl or customLvl hold.
        String selLvl = currentTab == PlayTab.CUSTOM ? customLvl : currentTab == PlayTab.RANKED ? "50" : cLvl;
        drawCyberLevelBtn(c, lX1, lvlY, btnW, 30, GuiLangConfig.getLegacy("gui.play.level.50"), "50".equals(selLvl), !inQueue, mx, my); 
        // The 100 button is never shown as selected or enabled on the ranked tab, which matches
        // the click handler that skips it there.
        drawCyberLevelBtn(c, lX2, lvlY, btnW, 30, GuiLangConfig.getLegacy("gui.play.level.100"), "100".equals(selLvl) && currentTab != PlayTab.RANKED, !inQueue && currentTab != PlayTab.RANKED, mx, my);

        int actionY = lvlY + 45;

        if (currentTab == PlayTab.CUSTOM) {
            // totalW of 225 covers the field (145), a 10-pixel gap and the 70-pixel rules button,
            // so the row is centred as one unit.
            int totalW = 225; int fieldW = 145; int fieldX = cardX + (cardW - totalW) / 2; int fieldY = lvlY + 45;
            t(c, ">> " + GuiLangConfig.getLegacy("gui.play.input.opponent"), fieldX + 2, fieldY - 10, activeCol, 0.65f);
            // The field is moved each frame to sit 8 pixels inside the box drawn around it, since
            // its position follows the card layout.
            targetPlayerField.method_46421(fieldX + 8); targetPlayerField.method_46419(fieldY + 6);
            parent.drawPixelRoundedBox(c, fieldX, fieldY, fieldW, 22, ShellScreen.pa(150, 0, 0, 0), targetPlayerField.method_25370() ? activeCol : ShellScreen.C_BDR);
            targetPlayerField.method_25394(c, mx, my, delta);

            int gearX = fieldX + fieldW + 10; int gearW = 70; 
            boolean gearHov = over(mx, my, gearX, fieldY, gearW, 22) && !showGimmickPopup && !showCameraPopup;
            int gearBg = gearHov ? ShellScreen.pa(100, ((activeCol >> 16) & 255), ((activeCol >> 8) & 255), (activeCol & 255)) : ShellScreen.C_BASE;
            // When any gimmick is disabled, the rules button switches to the accent border and
            // text colour to show that the duel has non-default rules.
            boolean allOn = allowMega && allowZ && allowDyna && allowTera;
            int gearBdr = allOn ? ShellScreen.C_BDR : activeCol;

            parent.drawPixelRoundedBox(c, gearX, fieldY, gearW, 22, gearBg, gearBdr);
            tc(c, GuiLangConfig.getLegacy("gui.play.button.rules").trim(), gearX + gearW/2, fieldY + 7, allOn ? ShellScreen.T_W : activeCol, 0.75f);

            // On the custom tab the action button sits below the opponent row, 40 pixels lower
            // than the normal lvlY + 45.
            actionY = fieldY + 40; 
        }

        c.method_25294(cardX + 40, actionY - 12, cardX + cardW - 40, actionY - 11, ShellScreen.pa(40, 255, 255, 255));

        int actX = cardX + (cardW - 220) / 2;
        // In a queue, the action button becomes a cancel button with a pulsing red border (second
        // argument 105 to 255) and an elapsed timer.
        if (inQueue) {
            int pRed = 180 + (int)(Math.sin(System.currentTimeMillis() / 200.0) * 75);
            parent.drawPixelRoundedBox(c, actX, actionY, 220, 45, ShellScreen.pa(120, 40, 10, 10), ShellScreen.pa(pRed, 255, 50, 50));
            drawTechBrackets(c, actX - 2, actionY - 2, 224, 49, ShellScreen.A_RED);
            tc(c, GuiLangConfig.getLegacy("gui.play.button.cancel"), actX + 110, actionY + 12, ShellScreen.T_W, 1.0f);
            // Formats the overlay's elapsed seconds as mm:ss. For example, 125 s becomes "02:05".
            int secs = QueueStatusOverlay.getInstance().getElapsedSeconds();
            tc(c, String.format("%02d:%02d", secs / 60, secs % 60), actX + 110, actionY + 28, ShellScreen.T_L, 0.8f);
        } else {
            // Hover is ignored while a popup is open, so the button does not light up under a
            // modal.
            boolean hov = over(mx, my, actX, actionY, 220, 45) && !showGimmickPopup && !showCameraPopup;
            // Without hover, the border uses each accent channel halved, a dimmed version of the
            // accent.
            int baseCol = hov ? activeCol : ShellScreen.pa(255, (((activeCol >> 16) & 255)/2), (((activeCol >> 8) & 255)/2), ((activeCol & 255)/2));
            parent.drawPixelRoundedBox(c, actX, actionY, 220, 45, ShellScreen.pa(180, 10, 12, 16), baseCol);
            if (hov) drawTechBrackets(c, actX - 2, actionY - 2, 224, 49, ShellScreen.T_W);
            String btnText = currentTab == PlayTab.CUSTOM ? GuiLangConfig.getLegacy("gui.play.button.challenge") : GuiLangConfig.getLegacy("gui.play.button.start");
            tc(c, btnText, actX + 110, actionY + 16, hov ? ShellScreen.T_W : ShellScreen.T_L, 1.2f);
        }

        // --- Painel de pré-visualização da equipe ---
        int partyY = actionY + 60;
        // A 320-pixel preview strip centred in the card, 60 pixels below the action button.
        int partyX = cardX + (cardW - 320) / 2; 
        
        parent.drawPixelRoundedBox(c, partyX - 5, partyY - 5, 330, 55, ShellScreen.pa(80, 5, 5, 8), ShellScreen.pa(100, ((activeCol >> 16) & 255), ((activeCol >> 8) & 255), (activeCol & 255)));
        partyHoverTooltip = partyRenderer.render(c, this.textRenderer, partyX, partyY, 320, 45, mx, my, delta);

        // The renderer's tooltip is used only as a sign that a slot is hovered; render replaces it
        // with richer lines built from the party data when the slot index is valid.
        if (partyHoverTooltip != null && !showGimmickPopup && !showCameraPopup) {
            partyHoverX = mx; partyHoverY = my;

            // Slot index comes from integer division. 320 / 6 = 53, so a pointer 110 pixels right
            // of partyX gives slot 2.
            int slotWidth = 320 / 6; // refere-se ao layout fixo de 6 slots
            int hoveredIndex = (mx - partyX) / slotWidth; 
            List<Pokemon> party = ClientState.getPartyPreview();

            if (hoveredIndex >= 0 && hoveredIndex < party.size()) {
                Pokemon pk = party.get(hoveredIndex);
                if (pk != null) {
                    List<class_2561> customTooltip = new ArrayList<>();
                    // Shows the nickname when one is set, otherwise the species' translated name.
                    String nomeStr = pk.getNickname() != null ? pk.getNickname().getString() : pk.getSpecies().getTranslatedName().getString();
                    customTooltip.add(class_2561.method_43470(nomeStr).method_27695(class_124.field_1068, class_124.field_1067));

                    class_1799 held = pk.heldItem();
                    // An empty or null held item gives the "none" line instead of an item name.
                    if (held != null && !held.method_7960()) {
                        customTooltip.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.play.tooltip.item")).method_27692(class_124.field_1080).method_10852(class_2561.method_43470(held.method_7964().getString()).method_27692(class_124.field_1065)));
                    } else {
                        customTooltip.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.play.tooltip.item.none")).method_27692(class_124.field_1080)); 
                    }
                    Object abObj = pk.getAbility().getDisplayName();
                    // If the display name is not already a class_2561, its string form is passed
                    // to class_2561.method_43471.
                    class_2561 abilityText = (abObj instanceof class_2561) ? (class_2561) abObj : class_2561.method_43471(String.valueOf(abObj));
                    customTooltip.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.play.tooltip.ability")).method_27692(class_124.field_1080).method_10852(class_2561.method_43473().method_10852(abilityText).method_27692(class_124.field_1075)));
                    Object natObj = pk.getNature().getDisplayName();
                    class_2561 natureText = (natObj instanceof class_2561) ? (class_2561) natObj : class_2561.method_43471(String.valueOf(natObj));
                    Stat buffStat = pk.getNature().getIncreasedStat(); Stat nerfStat = pk.getNature().getDecreasedStat();

                    class_5250 natureLine = class_2561.method_43470(GuiLangConfig.getLegacy("gui.play.tooltip.nature")).method_27692(class_124.field_1080).method_10852(class_2561.method_43473().method_10852(natureText).method_27692(class_124.field_1068));
                    // The (+stat / -stat) part is added only when the nature raises and lowers two
                    // different, non-null stats. Natures without both stats, or with the same stat
                    // on both sides, show the name alone.
                    if (buffStat != null && nerfStat != null && buffStat != nerfStat) {
                        String buffText = getStatTranslation(String.valueOf(buffStat)); String nerfText = getStatTranslation(String.valueOf(nerfStat));
                        natureLine.method_10852(class_2561.method_43470(" (+").method_27692(class_124.field_1080)).method_10852(class_2561.method_43470(buffText).method_27692(class_124.field_1060)).method_10852(class_2561.method_43470(" / -").method_27692(class_124.field_1080)).method_10852(class_2561.method_43470(nerfText).method_27692(class_124.field_1061)).method_10852(class_2561.method_43470(")").method_27692(class_124.field_1080));
                    }
                    customTooltip.add(natureLine);
                    customTooltip.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.play.tooltip.moves")).method_27692(class_124.field_1080));
                    // One line per move, in the order getMoves returns them.
                    pk.getMoveSet().getMoves().forEach(m -> customTooltip.add(class_2561.method_43470("- " + m.getDisplayName().getString()).method_27692(class_124.field_1060)));

                    partyHoverTooltip = customTooltip;
                }
            }
            // When the slot index is out of range or the slot is null, the renderer's own lines
            // are drawn unchanged.
            parent.drawCustomTooltip(c, partyHoverTooltip, partyHoverX, partyHoverY);
        }

        int footY = cardY + cardH - 30;
        String err = null; long errMs = 0L;
        // Recent duel feedback (less than 4000 ms old) takes priority over the tab's own message.
        // On the custom tab, duel feedback is the only source.
        if (ClientState.duelFeedbackMsg != null && ClientState.duelFeedbackMs > 0 && System.currentTimeMillis() - ClientState.duelFeedbackMs < VALIDATION_ERROR_TIMEOUT_MS) {
            err = ClientState.duelFeedbackMsg; errMs = ClientState.duelFeedbackMs;
        } else if (currentTab == PlayTab.RANKED) { err = rankedValidationMsg; errMs = rankedValidationMs; }
        else if (currentTab == PlayTab.CASUAL) { err = casualValidationMsg; errMs = casualValidationMs; }
        if (err != null && errMs > 0 && !showGimmickPopup && !showCameraPopup) drawValidationToast(c, cardX + 10, footY - 20, cardW - 20, err, errMs);

        // Camera button anchored 10 pixels from the area's bottom-right corner. Its hover is also
        // disabled while an invite is pending.
        int camBtnW = 90; int camBtnH = 22; int camBtnX = x + w - camBtnW - 10; int camBtnY = y + h - camBtnH - 10;
        boolean camHov = over(mx, my, camBtnX, camBtnY, camBtnW, camBtnH) && !showGimmickPopup && !showCameraPopup && ClientState.pendingDuelInviter == null;
        parent.drawPixelRoundedBox(c, camBtnX, camBtnY, camBtnW, camBtnH, camHov ? ShellScreen.C_CARD2 : ShellScreen.C_CARD, ShellScreen.C_BDR);
        tc(c, GuiLangConfig.getLegacy("gui.play.camera.button"), camBtnX + camBtnW / 2, camBtnY + 7, ShellScreen.T_L, 0.8f);

        if (ClientState.pendingDuelInviter != null) {
            // An expired invite is cleared here during drawing, which also releases the input lock
            // that a pending invite holds in every input handler.
            if (System.currentTimeMillis() > ClientState.pendingDuelTimeoutMs) ClientState.pendingDuelInviter = null;
            else drawDuelInvitePopup(c, mx, my, x, y, w, h);
        }
        // Popups are drawn last so they cover the page, and only when no invite is pending; the
        // invite takes precedence.
        if (showGimmickPopup && ClientState.pendingDuelInviter == null) drawGimmickPopup(c, mx, my, x, y, w, h);
        if (showCameraPopup && ClientState.pendingDuelInviter == null) drawCameraPopup(c, mx, my, x, y, w, h);
    }

    /**
     * Draws four L-shaped corner marks. Each corner uses two fills: a 6x2 horizontal bar and a 2x6
     * vertical bar, both flush with the corner.
     */
    private void drawTechBrackets(class_332 c, int x, int y, int w, int h, int col) {
        int bS = 6, bT = 2; c.method_25294(x, y, x + bS, y + bT, col); c.method_25294(x, y, x + bT, y + bS, col);
        c.method_25294(x + w - bS, y, x + w, y + bT, col); c.method_25294(x + w - bT, y, x + w, y + bS, col);
        c.method_25294(x, y + h - bT, x + bS, y + h, col); c.method_25294(x, y + h - bS, x + bT, y + h, col);
        c.method_25294(x + w - bS, y + h - bT, x + w, y + h, col); c.method_25294(x + w - bT, y + h - bS, x + w, y + h, col);
    }

    /**
     * Modal for camera options. It darkens the whole area first, then draws a centred 200x150
     * panel. The first and last lines bracket all drawing and must stay paired.
     */
    private void drawCameraPopup(class_332 c, int mx, int my, int x, int y, int w, int h) {
        c.method_51448().method_22903(); c.method_51448().method_46416(0, 0, 400);
        c.method_25294(x, y, x + w, y + h, ShellScreen.pa(200, 0, 0, 0));
        int popW = 200; int popH = 150; int popX = x + (w - popW) / 2; int popY = y + (h - popH) / 2;
        parent.drawPixelRoundedBox(c, popX, popY, popW, popH, ShellScreen.C_BASE, ShellScreen.A_GREEN);
        parent.drawTopRoundedBox(c, popX, popY, popW, 30, ShellScreen.pa(255, 20, 80, 60), ShellScreen.A_GREEN);
        tc(c, GuiLangConfig.getLegacy("gui.play.camera.title"), popX + popW/2, popY + 10, ShellScreen.T_W, 1.0f);
        int startY = popY + 50;
        // Rows start at popY + 50 and step by 30; mouseClicked uses the same offsets. cameraStyle
        // 0 is shown as orbit and any other value as focus.
        drawToggle(c, GuiLangConfig.getLegacy("gui.play.camera.cinematic"), ClientState.cinematicEnabled, popX + 20, startY, popW - 40, mx, my);
        int styleY = startY + 30;
        boolean styleHov = over(mx, my, popX + 20, styleY, popW - 40, 22);
        parent.drawPixelRoundedBox(c, popX + 20, styleY, popW - 40, 22, styleHov ? ShellScreen.C_CARD2 : ShellScreen.C_CARD, ShellScreen.C_BDR);
        String styleName = ClientState.cameraStyle == 0 ? GuiLangConfig.getLegacy("gui.play.camera.style.orbit") : GuiLangConfig.getLegacy("gui.play.camera.style.focus");
        tc(c, GuiLangConfig.getLegacy("gui.play.camera.style_prefix") + " " + styleName, popX + popW/2, styleY + 7, ShellScreen.T_L, 0.9f);
        // Clicks on the rows already change ClientState directly, so the save button only closes
        // the popup.
        int btnW = 80; int btnH = 25; int btnX = popX + (popW - btnW) / 2; int btnY = popY + popH - 35;
        boolean hov = over(mx, my, btnX, btnY, btnW, btnH);
        parent.drawPixelRoundedBox(c, btnX, btnY, btnW, btnH, hov ? ShellScreen.A_GREEN : ShellScreen.pa(255, 40, 150, 60), ShellScreen.C_BDR);
        tc(c, GuiLangConfig.getLegacy("gui.play.camera.save"), btnX + btnW/2, btnY + 8, ShellScreen.T_W, 0.9f);
        c.method_51448().method_22909();
    }

    /**
     * Modal for the four gimmick toggles. Rows sit at popY + 50, 80, 110 and 140 in a 240x220
     * panel, and mouseClicked hit-tests the same rows.
     */
    private void drawGimmickPopup(class_332 c, int mx, int my, int x, int y, int w, int h) {
        c.method_51448().method_22903(); c.method_51448().method_46416(0, 0, 400);
        c.method_25294(x, y, x + w, y + h, ShellScreen.pa(200, 0, 0, 0));
        int popW = 240; int popH = 220; int popX = x + (w - popW) / 2; int popY = y + (h - popH) / 2;
        parent.drawPixelRoundedBox(c, popX, popY, popW, popH, ShellScreen.C_BASE, ShellScreen.A_PUR);
        parent.drawTopRoundedBox(c, popX, popY, popW, 30, ShellScreen.pa(255, 60, 20, 180), ShellScreen.A_PUR);
        tc(c, GuiLangConfig.getLegacy("gui.play.gimmick.title"), popX + popW/2, popY + 10, ShellScreen.T_W, 1.0f);
        int startY = popY + 50; drawToggle(c, GuiLangConfig.getLegacy("gui.play.gimmick.mega"), allowMega, popX + 20, startY, popW - 40, mx, my);
        drawToggle(c, GuiLangConfig.getLegacy("gui.play.gimmick.zmove"), allowZ, popX + 20, startY + 30, popW - 40, mx, my);
        drawToggle(c, GuiLangConfig.getLegacy("gui.play.gimmick.dynamax"), allowDyna, popX + 20, startY + 60, popW - 40, mx, my);
        drawToggle(c, GuiLangConfig.getLegacy("gui.play.gimmick.terastal"), allowTera, popX + 20, startY + 90, popW - 40, mx, my);
        int btnW = 100; int btnH = 25; int btnX = popX + (popW - btnW) / 2; int btnY = popY + popH - 35;
        boolean hov = over(mx, my, btnX, btnY, btnW, btnH);
        parent.drawPixelRoundedBox(c, btnX, btnY, btnW, btnH, hov ? ShellScreen.A_GREEN : ShellScreen.pa(255, 40, 150, 60), ShellScreen.C_BDR);
        tc(c, GuiLangConfig.getLegacy("gui.play.gimmick.save"), btnX + btnW/2, btnY + 8, ShellScreen.T_W, 0.9f);
        c.method_51448().method_22909();
    }

    /**
     * Draws one 22-pixel-high row with the label on the left and a 40x16 on/off badge 5 pixels
     * from the right edge, green when on and red when off.
     */
    private void drawToggle(class_332 c, String label, boolean state, int x, int y, int w, int mx, int my) {
        boolean hov = over(mx, my, x, y, w, 22);
        parent.drawPixelRoundedBox(c, x, y, w, 22, hov ? ShellScreen.C_CARD2 : ShellScreen.C_CARD, ShellScreen.C_BDR);
        t(c, label, x + 10, y + 7, ShellScreen.T_L, 0.9f);
        int togW = 40; int togX = x + w - togW - 5; int togY = y + 3;
        int col = state ? ShellScreen.A_GREEN : ShellScreen.A_RED;
        parent.drawPixelRoundedBox(c, togX, togY, togW, 16, ShellScreen.pa(80, ((col >> 16) & 255), ((col >> 8) & 255), (col & 255)), col);
        tc(c, state ? GuiLangConfig.getLegacy("gui.play.gimmick.on") : GuiLangConfig.getLegacy("gui.play.gimmick.off"), togX + togW/2, togY + 4, col, 0.8f);
    }

    /**
     * Any typed character ends a tab-completion cycle. Modals take all characters, and the field
     * receives them only on the custom tab when method_20315 reports true.
     */
    @Override
    public boolean charTyped(char chr, int modifiers) {
        resetAutocomplete();
        if (showGimmickPopup || showCameraPopup || ClientState.pendingDuelInviter != null) return true;
        if (currentTab == PlayTab.CUSTOM && targetPlayerField != null && targetPlayerField.method_20315()) return targetPlayerField.method_25400(chr, modifiers);
        return super.charTyped(chr, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 = ESC, 258 = TAB, 340/344 = SHIFT esquerdo/direito
        if (showGimmickPopup) { if (keyCode == 256) { showGimmickPopup = false; playClick(); } return true; }
        // As with the gimmick popup, the camera popup takes every key and closes only on ESC.
        if (showCameraPopup) { if (keyCode == 256) { showCameraPopup = false; playClick(); } return true; }
        if (ClientState.pendingDuelInviter != null) return true;
        if (currentTab == PlayTab.CUSTOM && targetPlayerField != null && targetPlayerField.method_20315()) {
            // With the opponent field active, ESC is handled by the field instead of closing the
            // screen, and TAB cycles through name completions.
            if (keyCode == 256) { targetPlayerField.method_25365(false); return true; }
            if (keyCode == 258) { handleAutocomplete(); return true; }
            // Shift keys keep the completion cycle, so a modifier press between TABs does not
            // restart it.
            if (keyCode != 340 && keyCode != 344) resetAutocomplete();
            if (targetPlayerField.method_25404(keyCode, scanCode, modifiers)) return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Left-button only. The order of checks mirrors the drawing layers: invite popup first, then
     * the gimmick and camera popups, then the page itself.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        resetAutocomplete();
        if (btn != 0) return false;

        if (ClientState.pendingDuelInviter != null) {
            // Accept and decline both send the inviter and ladder id back and clear the pending
            // invite at once, so the popup disappears on the next frame.
            if (hw_acc > 0 && over(mx, my, hx_acc, hy_acc, hw_acc, hh_acc)) { 
                playClick(); ClientPlayNetworking.send(new RespondDuelInvitePacket(ClientState.pendingDuelInviter, true, ClientState.pendingDuelLadderId)); ClientState.pendingDuelInviter = null; return true; 
            }
            if (hw_rej > 0 && over(mx, my, hx_rej, hy_rej, hw_rej, hh_rej)) { 
                playClick(); ClientPlayNetworking.send(new RespondDuelInvitePacket(ClientState.pendingDuelInviter, false, ClientState.pendingDuelLadderId)); ClientState.pendingDuelInviter = null; return true; 
            }
            // Clicks outside the two buttons are taken so nothing under the invite reacts.
            return true; 
        }

        if (showGimmickPopup) {
            int popW = 240; int popH = 220;
            // The area is rebuilt from parent.gL, gT, W and H with fixed insets. This assumes
            // render received the same rectangle; a change in either place moves the hit boxes
            // away from what is drawn.
            int screenX = parent.gL + 10, screenY = parent.gT + 20, screenW = parent.W - 20, screenH = parent.H - 20 - 45;
            int popX = screenX + (screenW - popW) / 2; int popY = screenY + (screenH - popH) / 2;
            int startY = popY + 50;
            if (over(mx, my, popX + 20, startY, popW - 40, 22)) { playClick(); allowMega = !allowMega; return true; }
            if (over(mx, my, popX + 20, startY + 30, popW - 40, 22)) { playClick(); allowZ = !allowZ; return true; }
            if (over(mx, my, popX + 20, startY + 60, popW - 40, 22)) { playClick(); allowDyna = !allowDyna; return true; }
            if (over(mx, my, popX + 20, startY + 90, popW - 40, 22)) { playClick(); allowTera = !allowTera; return true; }
            int btnW = 100; int btnH = 25; int btnX = popX + (popW - btnW) / 2; int btnY = popY + popH - 35;
            if (over(mx, my, btnX, btnY, btnW, btnH)) { playClick(); showGimmickPopup = false; return true; }
            return true;
        }
        
        if (showCameraPopup) {
            int popW = 200; int popH = 150;
            int screenX = parent.gL + 10, screenY = parent.gT + 20, screenW = parent.W - 20, screenH = parent.H - 20 - 45;
            int popX = screenX + (screenW - popW) / 2; int popY = screenY + (screenH - popH) / 2;
            int startY = popY + 50;
            if (over(mx, my, popX + 20, startY, popW - 40, 22)) { playClick(); ClientState.cinematicEnabled = !ClientState.cinematicEnabled; return true; }
            if (over(mx, my, popX + 20, startY + 30, popW - 40, 22)) { playClick(); ClientState.cameraStyle = (ClientState.cameraStyle == 0) ? 1 : 0; return true; }
            int btnW = 80; int btnH = 25; int btnX = popX + (popW - btnW) / 2; int btnY = popY + popH - 35;
            if (over(mx, my, btnX, btnY, btnW, btnH)) { playClick(); showCameraPopup = false; return true; }
            return true;
        }

        boolean inQueue = (queueInRanked || queueInCasual);
        int screenX = parent.gL + 10, screenY = parent.gT + 20, screenW = parent.W - 20, screenH = parent.H - 20 - 45;

        // The camera button is checked before the queue test, so camera settings can be opened
        // while queued.
        int camBtnW = 90; int camBtnH = 22; int camBtnX = screenX + screenW - camBtnW - 10; int camBtnY = screenY + screenH - camBtnH - 10;
        if (over(mx, my, camBtnX, camBtnY, camBtnW, camBtnH)) { playClick(); showCameraPopup = true; if (targetPlayerField != null) targetPlayerField.method_25365(false); return true; }

        int cardW = 400; int cardH = 340;
        int cardX = screenX + (screenW - cardW) / 2; int cardY = screenY + (screenH - cardH) / 2;
        int tabW = 300; int tabH = 36; int tabX = cardX + (cardW - tabW) / 2; int tabY = cardY + 30; int thirdW = tabW / 3;

        // Tabs, format arrows, level buttons and custom-tab controls respond only when not queued,
        // matching their inactive drawing.
        if (!inQueue) {
            if (over(mx, my, tabX, tabY, thirdW, tabH)) { playClick(); currentTab = PlayTab.RANKED; return true; }
            if (over(mx, my, tabX + thirdW, tabY, thirdW, tabH)) { playClick(); currentTab = PlayTab.CASUAL; return true; }
            if (over(mx, my, tabX + thirdW * 2, tabY, thirdW, tabH)) { playClick(); currentTab = PlayTab.CUSTOM; return true; }

            int displayY = tabY + (currentTab == PlayTab.CUSTOM ? 50 : 65); 
            int dispW = 180; int dispH = currentTab == PlayTab.CUSTOM ? 55 : 65; int dispX = cardX + (cardW - dispW) / 2;
            int ay = ay(displayY, dispH);
            if (over(mx, my, dispX - 40, ay, 28, 28)) { playClick(); cycleFormat(-1); return true; }
            if (over(mx, my, dispX + dispW + 12, ay, 28, 28)) { playClick(); cycleFormat(1); return true; }

            int lvlY = displayY + dispH + 20; int btnLvlW = 90;
            int lX1 = cardX + (cardW - (btnLvlW * 2 + 10)) / 2; int lX2 = lX1 + btnLvlW + 10;
            // On the ranked tab the 50 button still plays the click but changes nothing, because
            // the ranked level is fixed.
            if (over(mx, my, lX1, lvlY, btnLvlW, 30)) { playClick(); if (currentTab == PlayTab.CUSTOM) customLvl = "50"; else if (currentTab == PlayTab.CASUAL) cLvl = "50"; return true; }
            if (currentTab != PlayTab.RANKED && over(mx, my, lX2, lvlY, btnLvlW, 30)) { playClick(); if (currentTab == PlayTab.CUSTOM) customLvl = "100"; else cLvl = "100"; return true; }

            if (currentTab == PlayTab.CUSTOM) {
                int totalW = 225; int fieldW = 145; int fieldX = cardX + (cardW - totalW) / 2; int fieldY = lvlY + 45;
                int gearX = fieldX + fieldW + 10; int gearW = 70; 
                if (over(mx, my, gearX, fieldY, gearW, 22)) { playClick(); showGimmickPopup = true; targetPlayerField.method_25365(false); return true; }
                // Clicking inside the field box gives it focus (with a click sound only if it had
                // none), and any other click on the custom tab removes focus. This branch does not
                // return, so the action-button check below still runs.
                if (over(mx, my, fieldX, fieldY, fieldW, 22)) { if (!targetPlayerField.method_25370()) playClick(); targetPlayerField.method_25365(true); }
                else targetPlayerField.method_25365(false);
            }
        }

        // Recomputes the action row from the same numbers as render. For example, non-custom gives
        // tabY + 65 + 65 + 20 = tabY + 150 and actionY = tabY + 195; custom gives tabY + 125 and
        // tabY + 210.
        int lvlY = tabY + (currentTab == PlayTab.CUSTOM ? 50 : 65) + (currentTab == PlayTab.CUSTOM ? 55 : 65) + 20;
        int actionY = currentTab == PlayTab.CUSTOM ? lvlY + 45 + 40 : lvlY + 45; 
        
        int actX = cardX + (cardW - 220) / 2;
        if (over(mx, my, actX, actionY, 220, 45)) {
            playClick();
            // Cancel only raises pendingCancelQueue and sends the packet. The local state and
            // overlay are reset on the next frame by applyPendingQueueState.
            if (inQueue) { pendingCancelQueue = true; ClientPlayNetworking.send(new CancelQueuePacket()); }
            else { startQueue(); }
            return true;
        }
        return false;
    }

    /**
     * Draws the duel invite modal (280x140) and records the accept and decline rectangles for
     * mouseClicked. Those boxes exist only after this has run at least once.
     */
    private void drawDuelInvitePopup(class_332 c, int mx, int my, int x, int y, int w, int h) {
        c.method_51448().method_22903(); c.method_51448().method_46416(0, 0, 400);
        c.method_25294(x, y, x + w, y + h, ShellScreen.pa(200, 0, 0, 0));
        int popW = 280; int popH = 140; int popX = x + (w - popW) / 2; int popY = y + (h - popH) / 2;
        parent.drawPixelRoundedBox(c, popX, popY, popW, popH, ShellScreen.C_BASE, ShellScreen.A_GOLD);
        parent.drawTopRoundedBox(c, popX, popY, popW, 30, ShellScreen.pa(255, 60, 180, 255), ShellScreen.A_GOLD);
        tc(c, GuiLangConfig.getLegacy("gui.play.duel.title"), popX + popW/2, popY + 10, ShellScreen.T_W, 1.1f);
        
        tc(c, GuiLangConfig.getLegacy("gui.play.duel.desc", ClientState.pendingDuelInviter), popX + popW/2, popY + 50, ShellScreen.T_W, 0.9f);
        
        // Remaining time is clamped at 0 before integer division, so the countdown shows whole
        // seconds and never goes negative.
        long secsLeft = Math.max(0, ClientState.pendingDuelTimeoutMs - System.currentTimeMillis()) / 1000;
        tc(c, GuiLangConfig.getLegacy("gui.play.duel.expire", secsLeft), popX + popW/2, popY + 70, ShellScreen.T_DIM, 0.7f);
        
        int btnW = 100; int btnH = 25;
        hx_acc = popX + 25; hy_acc = popY + 95; hw_acc = btnW; hh_acc = btnH;
        boolean hovAcc = over(mx, my, hx_acc, hy_acc, hw_acc, hh_acc);
        parent.drawPixelRoundedBox(c, hx_acc, hy_acc, hw_acc, hh_acc, hovAcc ? ShellScreen.A_GREEN : ShellScreen.pa(255, 40, 150, 60), ShellScreen.C_BDR);
        tc(c, GuiLangConfig.getLegacy("gui.play.duel.accept"), hx_acc + btnW/2, hy_acc + 8, ShellScreen.T_W, 0.9f);
        
        hx_rej = popX + popW - btnW - 25; hy_rej = popY + 95; hw_rej = btnW; hh_rej = btnH;
        boolean hovRej = over(mx, my, hx_rej, hy_rej, hw_rej, hh_rej);
        parent.drawPixelRoundedBox(c, hx_rej, hy_rej, hw_rej, hh_rej, hovRej ? ShellScreen.A_RED : ShellScreen.pa(255, 150, 40, 40), ShellScreen.C_BDR);
        tc(c, GuiLangConfig.getLegacy("gui.play.duel.decline"), hx_rej + btnW/2, hy_rej + 8, ShellScreen.T_W, 0.9f);
        
        c.method_51448().method_22909();
    }

    /**
     * Returns a localized error, or null when the party can battle. A party with no non-null
     * entries gets the size error with argument 1; a party whose only members are fainted gets the
     * fainted error.
     */
    private String validateBasicParty() {
        List<Pokemon> party = ClientState.getPartyPreview();
        long filled = party.stream().filter(p -> p != null).count();
        if (filled == 0) return GuiLangConfig.getLegacy("gui.play.error.party_size", 1);
        boolean hasHealthy = party.stream().anyMatch(p -> p != null && !p.isFainted());
        if (!hasHealthy) return GuiLangConfig.getLegacy("gui.play.error.fainted");
        return null; 
    }
    
    /**
     * Validates the current tab and sends a request. On the custom tab it sends a duel invite. On
     * ranked and casual it sets the matching pending flag, so the next frame shows the cancel
     * state before the server confirms.
     */
    private void startQueue() {
        if (currentTab == PlayTab.CUSTOM) {
            // A blank name is reported through the custom-tab route, ClientState.duelFeedbackMsg.
            String target = targetPlayerField.method_1882().trim(); if (target.isEmpty()) { showQueueValidationMsg(GuiLangConfig.getLegacy("gui.play.error.no_nick")); return; }
            String ladderId = generateLadderId(customFmt, customLvl, "casual");
            // Suffixes follow a fixed order. For example, Solo at 50 with Mega and Tera off gives
            // "singles_50_casual_nomega_notera". Custom duels always use the casual form of the
            // id.
            if (!allowMega) ladderId += "_nomega"; if (!allowZ) ladderId += "_noz"; if (!allowDyna) ladderId += "_nodyna"; if (!allowTera) ladderId += "_notera";
            String err = validateBasicParty(); if (err != null) { showQueueValidationMsg(err); return; }
            // After a successful send, the field is emptied and loses focus.
            ClientPlayNetworking.send(new SendDuelInvitePacket(target, ladderId)); targetPlayerField.method_1852(""); targetPlayerField.method_25365(false); return;
        }
        String ladderId = currentTab == PlayTab.RANKED ? generateLadderId(rFmt, "50", "ranked") : generateLadderId(cFmt, cLvl, "casual");
        String err = validateBasicParty(); if (err != null) { showQueueValidationMsg(err); return; }
        
        // Before sending, the tab's old message, any cancel marker and any old rejection are
        // cleared, so a stale rejection cannot undo the new join.
        if (currentTab == PlayTab.RANKED) { rankedValidationMsg = null; cancelQueueSent = false; ClientState.clearQueueRejection(); pendingQueueJoinRanked = true; ClientPlayNetworking.send(new JoinQueuePacket(ladderId, false)); } 
        else if (currentTab == PlayTab.CASUAL) { casualValidationMsg = null; cancelQueueSent = false; ClientState.clearQueueRejection(); pendingQueueJoinCasual = true; ClientPlayNetworking.send(new JoinQueuePacket(ladderId, false)); }
    }

    /**
     * Routes a message to the current tab's toast, or to ClientState duel feedback on the custom
     * tab. Null or blank input is dropped.
     */
    private void showQueueValidationMsg(String message) {
        String cleaned = message == null ? "" : message.trim(); if (cleaned.isBlank()) return; 
        // Removes anything in angle brackets. For example, "<red>Party full</red>" becomes "Party
        // full".
        cleaned = cleaned.replaceAll("<[^>]+>", "");
        if (currentTab == PlayTab.RANKED) { rankedValidationMsg = cleaned; rankedValidationMs = System.currentTimeMillis(); } 
        else if (currentTab == PlayTab.CASUAL) { casualValidationMsg = cleaned; casualValidationMs = System.currentTimeMillis(); } 
        else { ClientState.duelFeedbackMsg = cleaned; ClientState.duelFeedbackMs = System.currentTimeMillis(); }
    }

    /**
     * Steps the current tab's format through its list with wrap-around. Ranked has three formats
     * and the others four, since Monotype is not offered in ranked.
     */
    private void cycleFormat(int dir) {
        List<String> fmts = currentTab == PlayTab.RANKED ? List.of("Solo", "Duplas", "Triplas") : List.of("Solo", "Duplas", "Triplas", "Monotype");
        String current = currentTab == PlayTab.RANKED ? rFmt : (currentTab == PlayTab.CASUAL ? cFmt : customFmt);
        // A value missing from the list is treated as index 0. For example, with dir = -1 from
        // "Solo" on ranked, (0 - 1 + 3) % 3 = 2 gives "Triplas".
        int idx = fmts.indexOf(current); if (idx == -1) idx = 0;
        idx = (idx + dir + fmts.size()) % fmts.size();
        
        if (currentTab == PlayTab.RANKED) rFmt = fmts.get(idx); else if (currentTab == PlayTab.CASUAL) cFmt = fmts.get(idx); else customFmt = fmts.get(idx);
    }

    /**
     * Turns click requests into local state once per frame. A cancel wins over any pending join
     * and hides the overlay at once. A join is applied only on the frame where its queue flag is
     * still false, so the start time and overlay timer are set only once.
     */
    private void applyPendingQueueState() {
        if (pendingCancelQueue) {
            pendingCancelQueue = false; pendingQueueJoinRanked = false; pendingQueueJoinCasual = false; pendingQueueStartMs = 0; cancelQueueSent = true; QueueStatusOverlay.getInstance().setVisible(false); queueInRanked = false; queueInCasual = false; return;
        }
        if (pendingQueueJoinRanked && !queueInRanked) { 
            pendingQueueStartMs = System.currentTimeMillis(); ClientState.clearQueueRejection(); QueueStatusOverlay.getInstance().armElapsedTimer(); queueInRanked = true; queueInCasual = false; return; 
        }
        if (pendingQueueJoinCasual && !queueInCasual) { 
            pendingQueueStartMs = System.currentTimeMillis(); ClientState.clearQueueRejection(); QueueStatusOverlay.getInstance().armElapsedTimer(); queueInCasual = true; queueInRanked = false; 
        }
    }

    /**
     * Checks local state against the server as reported by the overlay and ClientState. A match
     * found, or a rejection while no queue is shown, resets everything. A visible overlay confirms
     * the queue and ends the pending phase. A pending join that stays unconfirmed past 30 s is
     * dropped. With nothing pending and no overlay, the page shows not-queued.
     */
    private void updatePlayButtons() {
        QueueStatusOverlay overlay = QueueStatusOverlay.getInstance(); boolean inQueue = overlay.isVisible();
        // consumeMatchFound is always called, but consumeQueueRejection is called only when the
        // overlay is hidden, because of the short-circuit; while queued, a rejection stays
        // unconsumed.
        if (ClientState.consumeMatchFound() || (!inQueue && ClientState.consumeQueueRejection())) {
            pendingQueueJoinRanked = false; pendingQueueJoinCasual = false; pendingQueueStartMs = 0; cancelQueueSent = false; QueueStatusOverlay.getInstance().setVisible(false); queueInRanked = false; queueInCasual = false; return;
        }
        // While a cancel is outstanding, the overlay's queue type is not copied back, so the page
        // keeps showing not-queued.
        if (inQueue) { pendingQueueJoinRanked = false; pendingQueueJoinCasual = false; pendingQueueStartMs = 0; if (!cancelQueueSent) { queueInRanked = overlay.isRankedQueue(); queueInCasual = !queueInRanked; } return; }
        if (pendingQueueJoinRanked || pendingQueueJoinCasual) {
            // A zero start time never times out. The start time is set by applyPendingQueueState
            // on the same frame as the flag, before this runs.
            if (pendingQueueStartMs > 0 && System.currentTimeMillis() - pendingQueueStartMs > PENDING_QUEUE_TIMEOUT_MS) { pendingQueueJoinRanked = false; pendingQueueJoinCasual = false; pendingQueueStartMs = 0; queueInRanked = false; queueInCasual = false; }
            return;
        }
        // Reached only with no pending join and no visible overlay, which also ends the cancel
        // marker.
        cancelQueueSent = false; queueInRanked = false; queueInCasual = false;
    }

    /**
     * Maps a stat's string form to a localized label by substring. The order matters:
     * "special_attack" also contains "attack", so the plain attack and defence tests exclude
     * "special" first. Unmatched input is returned unchanged.
     */
    private String getStatTranslation(String englishStat) {
        String base = englishStat.toLowerCase(Locale.ROOT);
        if (base.contains("attack") && !base.contains("special")) return GuiLangConfig.getLegacy("gui.play.stat.atk");
        if ((base.contains("defence") || base.contains("defense")) && !base.contains("special")) return GuiLangConfig.getLegacy("gui.play.stat.def");
        if (base.contains("special_attack")) return GuiLangConfig.getLegacy("gui.play.stat.spatk");
        if (base.contains("special_defence") || base.contains("special_defense")) return GuiLangConfig.getLegacy("gui.play.stat.spdef");
        if (base.contains("speed")) return GuiLangConfig.getLegacy("gui.play.stat.speed");
        if (base.contains("hp") || base.contains("health")) return GuiLangConfig.getLegacy("gui.play.stat.hp");
        return englishStat;
    }

    /**
     * The test is half-open: the right and bottom edges are outside. For example, a 28-wide box at
     * x = 10 covers 10 through 37.
     */
    private boolean over(double mx, double my, int bx, int by, int bw, int bh) { return mx >= bx && mx < bx + bw && my >= by && my < by + bh; }
    /**
     * Top y that centres a 28-pixel control in a box of height h. For example, h = 65 gives y + 18
     * and h = 55 gives y + 13.
     */
    private int ay(int y, int h) { return y + (h - 28) / 2; }
    
    /**
     * Square arrow button. Hover highlighting applies only when active, and inactive arrows draw
     * their icon in the muted colour.
     */
    private void drawCyberArrow(class_332 c, int x, int y, int s, String icon, boolean active, int mx, int my) {
        boolean hov = active && over(mx, my, x, y, s, s);
        parent.drawPixelRoundedBox(c, x, y, s, s, hov ? ShellScreen.pa(100, 0, 220, 255) : ShellScreen.pa(255, 20, 20, 30), hov ? ShellScreen.T_W : ShellScreen.C_BDR);
        tc(c, icon, x + s/2, y + s/2 - 4, active ? ShellScreen.T_W : ShellScreen.T_MUT, 1.1f);
    }
    
    /**
     * Level button. A selected button keeps the selected colours whatever the hover state; a
     * disabled one never hovers and uses muted text.
     */
    private void drawCyberLevelBtn(class_332 c, int x, int y, int w, int h, String label, boolean act, boolean enabled, int mx, int my) {
        boolean hov = enabled && over(mx, my, x, y, w, h);
        int bg = act ? ShellScreen.pa(150, 0, 180, 255) : (hov ? ShellScreen.pa(60, 0, 100, 150) : ShellScreen.pa(255, 25, 25, 40));
        int bdr = act ? ShellScreen.A_PUR : (hov ? ShellScreen.C_BDR2 : ShellScreen.C_BDR);
        parent.drawPixelRoundedBox(c, x, y, w, h, bg, bdr);
        tc(c, label, x + w/2, y + h/2 - 4, !enabled ? ShellScreen.T_MUT : (act ? ShellScreen.T_W : ShellScreen.T_L), 0.9f);
    }

    /**
     * Draws a 16-pixel-high message bar that stays fully visible for the first 70% of 4000 ms and
     * then fades. Messages containing "!" get green colours; others get red.
     */
    private void drawValidationToast(class_332 c, int x, int y, int w, String message, long shownAtMs) {
        if (message == null || message.isBlank() || shownAtMs <= 0) return;
        long elapsed = System.currentTimeMillis() - shownAtMs; if (elapsed > VALIDATION_ERROR_TIMEOUT_MS) return;
        // alpha is 1 until 2800 ms, then falls linearly to 0 at 4000 ms. For example, at 3400 ms,
        // t = 0.85 and alpha = 0.5.
        float t = elapsed / (float) VALIDATION_ERROR_TIMEOUT_MS; float alpha = t < 0.7f ? 1.0f : Math.max(0.0f, (1.0f - t) / 0.3f);
        // The first argument to ShellScreen.pa is held between 45 and 170. At 3400 ms it is 85,
        // and near the end it stays at 45 rather than reaching 0.
        int a = Math.max(45, Math.min(170, (int)(170 * alpha))); 
        int corBorda = message.contains("!") ? ShellScreen.A_GREEN : ShellScreen.pa(Math.min(255,a+40),255,180,180); int corFundo = message.contains("!") ? ShellScreen.pa(a,40,208,78) : ShellScreen.pa(a,208,70,78);
        c.method_51448().method_22903(); c.method_51448().method_46416(0, 0, 400); 
        parent.drawPixelRoundedBox(c, x, y, w, 16, corFundo, corBorda);
        // The width is estimated at scale 0.58 with a 1.25 margin. Text that fits within w - 8 is
        // centred; longer text starts 4 pixels in from the left.
        float s = 0.58f; int txtW = Math.round(this.textRenderer.method_1727(message) * s * 1.25f);
        if (txtW <= w - 8) tc(c, message, x + w / 2, y + 5, ShellScreen.T_W, s);
        else t(c, message, x + 4, y + 5, ShellScreen.T_W, s);
        c.method_51448().method_22909();
    }

    /**
     * The first TAB gathers the names from client.method_1562().method_2880() that start with the
     * typed text (ignoring case) and sorts them. Each further TAB puts the next name in the field
     * and wraps. For example, "al" with Alex and alice gives Alex, then alice, then Alex again.
     */
    private void handleAutocomplete() {
        class_310 client = class_310.method_1551(); if (client == null || client.method_1562() == null) return;
        String currentText = targetPlayerField.method_1882(); if (currentText.isEmpty()) return;
        // The prefix is fixed on the first TAB, so later TABs keep cycling the same matches even
        // though the field now holds a full name.
        if (autocompletePrefix == null) { autocompletePrefix = currentText.toLowerCase(Locale.ROOT); autocompleteMatches.clear(); for (class_640 entry : client.method_1562().method_2880()) { String pName = entry.method_2966().getName(); if (pName.toLowerCase(Locale.ROOT).startsWith(autocompletePrefix)) autocompleteMatches.add(pName); } autocompleteMatches.sort(String::compareToIgnoreCase); autocompleteIndex = 0; }
        if (!autocompleteMatches.isEmpty()) { targetPlayerField.method_1852(autocompleteMatches.get(autocompleteIndex)); autocompleteIndex = (autocompleteIndex + 1) % autocompleteMatches.size(); }
    }

    /**
     * Called on any typed character, any click and any non-shift key, so the next TAB starts a new
     * search from the current text.
     */
    private void resetAutocomplete() { autocompletePrefix = null; autocompleteIndex = 0; autocompleteMatches.clear(); }
    /**
     * Plays the "cobblemon:gui.click" sound. Any exception is swallowed, so an audio failure
     * cannot stop a click handler.
     */
    private void playClick() { try { class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0f)); } catch (Exception ignored) {} }
}
