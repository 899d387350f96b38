package cobblemon.battlehub.client;

import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.network.ArenaLeadPreviewPacket;
import cobblemon.battlehub.network.ArenaTransitionPokemonEntryPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Shared state and drawing of the match transition: both teams side by side, the lead countdown
 * and the player's chosen lead slots. Started by the lead preview packet, ticked by the intro and
 * lead screens, cleared by the battle timer sync once the battle starts or is called off.
 */
public class BattleTransitionOverlay {

    /**
     * Created lazily on first use and kept for the rest of the client session.
     */
    private static BattleTransitionOverlay instance;

    /**
     * Cards are 22 high on a 26 step, leaving a 4 pixel gap between rows. The columns sit 12
     * pixels either side of the centre.
     */
    private static final int CARD_W = 130;
    private static final int CARD_H = 22;
    private static final int ROW_STEP = 26;
    private static final int COLUMN_GAP = 12;

    /**
     * ARGB colours. DEX_BG has alpha 0xD0, so the world shows faintly through the backdrop.
     */
    private static final int DEX_RED = 0xFFDC192D;
    private static final int DEX_DARK = 0xFF282D32;
    private static final int DEX_BG = 0xD0141920;
    private static final int BORDER_WHITE = 0xFFF5F5F5;
    private static final int LED_CYAN = 0xFF00DCFF;
    private static final int LED_GREEN = 0xFF55DC87;

    private String ownName = "";
    private String opponentName = "";
    private List<ArenaTransitionPokemonEntryPayload> ownTeam = List.of();
    private List<ArenaTransitionPokemonEntryPayload> opponentTeam = List.of();
    /**
     * Own team indices in pick order. Position + 1 is the pick number drawn on the card.
     */
    private final List<Integer> selectedOwnSlots = new ArrayList<>();
    private int leadCount = 1;
    private int remainingTicks = 0;
    private boolean active = false;

    public static BattleTransitionOverlay getInstance() {
        if (instance == null) instance = new BattleTransitionOverlay();
        return instance;
    }

    /**
     * Takes both teams from the packet and starts the countdown; any earlier selection is dropped.
     * The lead count never exceeds the own team size.
     */
    public void start(ArenaLeadPreviewPacket packet) {
        ownName = packet.ownName();
        opponentName = packet.opponentName();
        ownTeam = packet.ownTeam();
        opponentTeam = packet.opponentTeam();
        // Clamped to 1..team size: 3 leads with a team of 2 gives 2, and 0 gives 1. With an empty
        // team nothing can be picked, so all leads are never selected.
        leadCount = Math.max(1, Math.min(packet.leadCount(), ownTeam.size()));
        // 20 ticks per second, so 30 seconds gives 600 ticks.
        remainingTicks = packet.previewSeconds() * 20;
        selectedOwnSlots.clear();
        active = true;
    }

    /** Counts the lead choice down; the transition ends when the server starts or calls off the battle. */
    public void tick() {
        // Stops at 0. Reaching 0 does not end the transition.
        if (active && remainingTicks > 0) remainingTicks--;
    }

    public boolean isActive() { return active; }

    public int getRemainingTicks() { return remainingTicks; }

    /** Ends the transition and drops the selection, so the next preview starts empty. */
    public void clear() {
        active = false;
        selectedOwnSlots.clear();
    }

    /**
     * A copy, so callers cannot change the selection.
     */
    public List<Integer> getSelectedOwnSlots() { return new ArrayList<>(selectedOwnSlots); }

    public boolean hasOwnPokemonAt(int slot) { return slot >= 0 && slot < ownTeam.size(); }

    /**
     * Exact count only, and never while inactive.
     */
    public boolean hasAllLeadsSelected() { return active && selectedOwnSlots.size() == leadCount; }

    /**
     * Selects or unselects a slot; leads are kept in the order they were picked. With all leads
     * picked a further slot is refused, except with a single lead, where it replaces the pick.
     */
    public boolean toggleOwnSlot(int slot) {
        if (!active || !hasOwnPokemonAt(slot)) return false;
        // Integer.valueOf makes this remove by value. A bare int would remove by list index.
        if (selectedOwnSlots.remove(Integer.valueOf(slot))) return true;
        if (selectedOwnSlots.size() >= leadCount) {
            if (leadCount != 1) return false;
            selectedOwnSlots.clear();
        }
        selectedOwnSlots.add(slot);
        return true;
    }

    public int getOwnPartySlotAt(double mx, double my, int screenW, int screenH) {
        return slotAt(mx, my, ownColumnX(screenW), screenH, ownTeam.size());
    }

    public int getOpponentSlotAt(double mx, double my, int screenW, int screenH) {
        return slotAt(mx, my, screenW / 2 + COLUMN_GAP, screenH, opponentTeam.size());
    }

    /** The confirm button sits right under the six card rows. */
    public static int getConfirmButtonY(int screenHeight) {
        // Placed after six rows whatever the team size. For a height of 240: 40 + 6 × 26 + 8 =
        // 204.
        return slotsTop(screenHeight) + 6 * ROW_STEP + 8;
    }

    /**
     * The first card row starts 80 pixels above the vertical centre.
     */
    private static int slotsTop(int screenHeight) { return screenHeight / 2 - 80; }

    private static int ownColumnX(int screenW) { return screenW / 2 - COLUMN_GAP - CARD_W; }

    /**
     * Returns -1 for any point outside a card.
     */
    private static int slotAt(double mx, double my, int colX, int screenH, int count) {
        if (mx < colX || mx >= colX + CARD_W) return -1;
        int top = slotsTop(screenH);
        if (my < top) return -1;
        // For example, 30 pixels below the top gives row 1 at offset 4, which is inside card 1. 24
        // pixels gives row 0 at offset 24, which falls in the gap.
        int row = (int) ((my - top) / ROW_STEP);
        // The gap between two cards belongs to no slot.
        if (row >= count || my - top - row * ROW_STEP >= CARD_H) return -1;
        return row;
    }

    /**
     * The selection drawn is the one passed in. The parameter shadows the field, which is not read
     * here.
     */
    public void render(class_332 ctx, int screenW, int screenH, float delta, List<Integer> selectedOwnSlots, int hoveredSlot, int hoveredOpponentSlot) {
        if (!active) return;
        class_327 tr = class_310.method_1551().field_1772;
        int top = slotsTop(screenH);
        int mid = screenW / 2;
        ctx.method_25294(0, 0, screenW, screenH, DEX_BG);

        centered(ctx, tr, GuiLangConfig.getLegacy("gui.battle.transition.title"), mid, top - 40, BORDER_WHITE);
        String timer = remainingTicks > 0
                ? GuiLangConfig.getLegacy("gui.battle.transition.timer", GuiLangConfig.get("gui.battle.transition.timer.sec", (remainingTicks + 19) / 20))
                : GuiLangConfig.getLegacy("gui.battle.transition.timer.starting");
        centered(ctx, tr, GuiLangConfig.getLegacy("gui.battle.transition.subtitle") + "  " + timer, mid, top - 28, BORDER_WHITE);

        int ownX = ownColumnX(screenW);
        int oppX = mid + COLUMN_GAP;
        ctx.method_25303(tr, ownName + " " + GuiLangConfig.getLegacy("gui.battle.transition.you"), ownX, top - 13, BORDER_WHITE);
        ctx.method_25303(tr, opponentName + " " + GuiLangConfig.getLegacy("gui.battle.transition.opponent"), oppX, top - 13, BORDER_WHITE);
        centered(ctx, tr, GuiLangConfig.getLegacy("gui.battle.transition.vs"), mid, top + 3 * ROW_STEP - 4, BORDER_WHITE);

        for (int i = 0; i < ownTeam.size(); i++) {
            int pick = selectedOwnSlots.indexOf(i);
            // A picked card shows green even when hovered. Hover cyan applies only to unpicked
            // cards.
            drawCard(ctx, tr, ownTeam.get(i), ownX, top + i * ROW_STEP, pick >= 0 ? LED_GREEN : (i == hoveredSlot ? LED_CYAN : DEX_DARK), pick >= 0 ? pick + 1 : 0);
        }
        for (int i = 0; i < opponentTeam.size(); i++) {
            drawCard(ctx, tr, opponentTeam.get(i), oppX, top + i * ROW_STEP, i == hoveredOpponentSlot ? LED_CYAN : DEX_RED, 0);
        }

        // A hovered own card takes the tooltip over a hovered opponent card.
        if (hasOwnPokemonAt(hoveredSlot)) {
            ctx.method_51434(tr, tooltip(ownTeam.get(hoveredSlot)), ownX + CARD_W + 4, top + hoveredSlot * ROW_STEP);
        } else if (hoveredOpponentSlot >= 0 && hoveredOpponentSlot < opponentTeam.size()) {
            ctx.method_51434(tr, tooltip(opponentTeam.get(hoveredOpponentSlot)), oppX + CARD_W + 4, top + hoveredOpponentSlot * ROW_STEP);
        }
    }

    /** A card with the species and level; a picked lead shows its pick order on the left. */
    private void drawCard(class_332 ctx, class_327 tr, ArenaTransitionPokemonEntryPayload mon, int x, int y, int frame, int pickNumber) {
        ctx.method_25294(x, y, x + CARD_W, y + CARD_H, frame);
        // The fill is inset by 1 pixel, so the frame colour shows as a 1 pixel border.
        ctx.method_25294(x + 1, y + 1, x + CARD_W - 1, y + CARD_H - 1, DEX_DARK);
        String name = mon.speciesName().isBlank() ? GuiLangConfig.getLegacy("gui.battle.transition.unknown_pokemon") : mon.speciesName();
        if (pickNumber > 0) ctx.method_25303(tr, String.valueOf(pickNumber), x + 4, y + 7, LED_GREEN);
        ctx.method_25303(tr, name, x + 14, y + 7, BORDER_WHITE);
        // A level of 0 or less hides the level tag.
        if (mon.level() > 0) {
            String level = GuiLangConfig.getLegacy("gui.battle.transition.level_tag", mon.level());
            ctx.method_25303(tr, level, x + CARD_W - 4 - tr.method_1727(level), y + 7, BORDER_WHITE);
        }
    }

    /** Lines the server left blank (e.g. hidden opponent details) are skipped. */
    private List<class_2561> tooltip(ArenaTransitionPokemonEntryPayload mon) {
        List<class_2561> lines = new ArrayList<>();
        // The species and level line is always shown, even when the name is blank.
        lines.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.battle.transition.tooltip.level", mon.speciesName(), mon.level())));
        if (!mon.abilityName().isBlank()) lines.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.battle.transition.tooltip.ability", mon.abilityName())));
        if (!mon.natureName().isBlank()) lines.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.battle.transition.tooltip.nature", mon.natureName())));
        if (!mon.moveNames().isEmpty()) {
            lines.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.battle.transition.tooltip.moves")));
            for (String move : mon.moveNames()) lines.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.battle.transition.tooltip.move_entry", move)));
        }
        return lines;
    }

    private static void centered(class_332 ctx, class_327 tr, String text, int centerX, int y, int color) {
        ctx.method_25303(tr, text, centerX - tr.method_1727(text) / 2, y, color);
    }
}
