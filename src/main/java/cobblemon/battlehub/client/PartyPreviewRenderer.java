/*
 * Draws the party from ClientState.getPartyPreview as six equal slots across the given rectangle,
 * colouring each slot as fainted, hovered or plain and writing its name (cut to the slot width)
 * and its level. The render call returns the hovered Pokémon's tooltip lines for the caller to
 * draw, built from GuiLangConfig legacy strings plus the Pokémon's nature, ability, held item and
 * moves.
 */
package cobblemon.battlehub.client;

import cobblemon.battlehub.config.GuiLangConfig;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Draws the player's party as six equal slots (name and level) and builds the tooltip of the
 * hovered Pokémon.
 */
public class PartyPreviewRenderer {

    /**
     * ARGB colours; the fainted colour wins over the hover colour, so a fainted slot never shows
     * hover.
     */
    private static final int SLOT_BG = 0xFF282D32;
    private static final int SLOT_HOVER = 0xFF3C4146;
    private static final int SLOT_FAINTED = 0xFF50191E;
    private static final int TEXT_WHITE = 0xFFF5F5F5;

    /**
     * @return the tooltip lines of the hovered Pokémon, or null when the mouse is over no Pokémon
     */
    public List<class_2561> render(class_332 ctx, class_327 tr, int x, int y, int w, int h, int mouseX, int mouseY, float delta) {
        List<Pokemon> party = ClientState.getPartyPreview();
        // Integer division: with w = 200 each slot is 33 wide, the six span 198, and the last 2 px
        // take no hover.
        int slotW = w / 6;
        // Slot index under the cursor, or -1; e.g. x = 10, slotW = 33, mouseX = 80 gives (80 - 10)
        // / 33 = 2.
        int hovered = mouseX >= x && mouseX < x + slotW * 6 && mouseY >= y && mouseY < y + h ? (mouseX - x) / slotW : -1;
        for (int i = 0; i < 6; i++) {
            int sx = x + i * slotW;
            // The party can be shorter than six, and slots past its end are drawn as empty boxes.
            Pokemon pk = i < party.size() ? party.get(i) : null;
            int bg = pk != null && pk.isFainted() ? SLOT_FAINTED : (i == hovered ? SLOT_HOVER : SLOT_BG);
            // The 1 px inset on both sides leaves a 2 px gap between neighbouring slots.
            ctx.method_25294(sx + 1, y, sx + slotW - 1, y + h, bg);
            if (pk == null) continue;
            ctx.method_25303(tr, fit(tr, displayName(pk), slotW - 6), sx + 4, y + 8, TEXT_WHITE);
            ctx.method_25303(tr, GuiLangConfig.getLegacy("gui.partypreview.level_short", pk.getLevel()), sx + 4, y + h - 16, TEXT_WHITE);
        }
        // The hovered slot can lie past the party's end or hold null, and then there is no
        // tooltip.
        if (hovered < 0 || hovered >= party.size() || party.get(hovered) == null) return null;
        return tooltip(party.get(hovered));
    }

    private List<class_2561> tooltip(Pokemon pk) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43470(displayName(pk)));
        lines.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.partypreview.level", pk.getLevel())));
        if (pk.getShiny()) lines.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.partypreview.shiny")));

        String nature = GuiLangConfig.getLegacy("gui.partypreview.nature") + text(pk.getNature().getDisplayName());
        Stat up = pk.getNature().getIncreasedStat();
        Stat down = pk.getNature().getDecreasedStat();
        // Neutral natures raise and lower the same stat, so they get no delta.
        if (up != null && down != null && up != down) {
            // Up and down are joined through their string form, so the delta reads like "+<up> /
            // -<down>".
            nature += GuiLangConfig.getLegacy("gui.partypreview.nature_delta", "+" + up + " / -" + down);
        }
        lines.add(class_2561.method_43470(nature));
        lines.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.partypreview.ability") + text(pk.getAbility().getDisplayName())));
        class_1799 held = pk.heldItem();
        if (!held.method_7960()) {
            lines.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.partypreview.held_item") + held.method_7964().getString()));
        }
        lines.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.partypreview.moves")));
        String prefix = GuiLangConfig.getLegacy("gui.partypreview.move_prefix");
        // Each known move adds one line after the moves header, so the tooltip grows with the move
        // set.
        pk.getMoveSet().getMoves().forEach(m -> lines.add(class_2561.method_43470(prefix + m.getDisplayName().getString())));
        return lines;
    }

    private static String displayName(Pokemon pk) {
        // The nickname when one is set, else the species' translated name.
        return pk.getNickname() != null ? pk.getNickname().getString() : pk.getSpecies().getTranslatedName().getString();
    }

    /** Natures and abilities give their display name as a translation key. */
    private static String text(String key) {
        return class_2561.method_43471(key).getString();
    }

    /** Cuts a name to the slot width. */
    private static String fit(class_327 tr, String s, int maxW) {
        while (s.length() > 1 && tr.method_1727(s) > maxW) s = s.substring(0, s.length() - 1);
        // The loop stops at one character, so a single wide character can still be wider than
        // maxW.
        return s;
    }
}
