/*
 * Checks a player's party against one ladder's team rules and returns the message for the first
 * rule it breaks, or null when the party may play. The method first checks team size and whether
 * any Pokémon can fight. It then walks each Pokémon once, testing the species, item, ability and
 * move bans and counting special Pokémon. The special counts are checked against the ladder's
 * limits after the loop, and the monotype check comes last. Ban lists and party names are compared
 * through the same key() form, so letter case and namespaces don't matter.
 */
package cobblemon.battlehub.queue;

import cobblemon.battlehub.config.BattleLangConfig;
import cobblemon.battlehub.ladder.Ladder;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Checks a party against the team rules of a ladder. The first broken rule is answered as a
 * MiniMessage line: the queue keys (arena.queue.error.*) where one exists, else the validator
 * keys (validator.error.*, MessageFormat slots).
 */
public final class TeamValidator {

    private TeamValidator() {}

    /** Null when the party may play on the ladder, else the rejection message. */
    public static String validate(class_3222 player, Ladder ladder, boolean blockLegendaries) {
        List<Pokemon> team = new ArrayList<>();
        // The party is copied into a list because it is sized once and then walked twice, for the
        // bans and for monotype.
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) team.add(pokemon);

        if (team.size() < ladder.getRequiredTeamSize()) {
            return BattleLangConfig.get("arena.queue.error.team_size", ladder.getRequiredTeamSize());
        }
        // allMatch is true on an empty stream, so an empty party stops here whenever the size
        // check lets it through.
        if (team.stream().allMatch(Pokemon::isFainted)) return BattleLangConfig.get("arena.queue.error.team_fainted");

        Set<String> bannedSpecies = normalize(ladder.getBannedSpeciesKeys());
        Set<String> bannedItems = normalize(ladder.getBannedItemKeys());
        Set<String> bannedAbilities = normalize(ladder.getBannedAbilityKeys());
        Set<String> bannedMoves = normalize(ladder.getBannedMoveKeys());
        Set<String> species = new HashSet<>();
        Set<String> items = new HashSet<>();
        int subLegendary = 0, restricted = 0, mythical = 0, paradox = 0;
        for (Pokemon pokemon : team) {
            String name = pokemon.getSpecies().getName();
            String speciesId = pokemon.getSpecies().showdownId();
            // A repeated species id fails add(), but only ladders with the species clause reject
            // it.
            if (!species.add(speciesId) && ladder.enforcesSpeciesClause()) {
                return BattleLangConfig.get("arena.queue.error.species_clause", name);
            }
            if (bannedSpecies.contains(speciesId)) return BattleLangConfig.get("arena.queue.error.banned_species", name);
            // Forms are banned as the species id followed by the form's aspect, as in the presets.
            for (String aspect : pokemon.getAspects()) {
                // The aspect is lowercased and stripped to letters and digits, then appended to
                // the species id, so aspect "Form-X" on species "abc" is looked up as "abcformx".
                if (bannedSpecies.contains(speciesId + aspect.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""))) return validatorError("banned_form", aspect, name);
            }
            if (!pokemon.heldItem().method_7960()) {
                class_2960 itemId = class_7923.field_41178.method_10221(pokemon.heldItem().method_7909());
                // The item clause compares full namespaced ids, while the ban check below uses
                // only the path.
                if (!items.add(itemId.toString()) && ladder.enforcesItemClause()) {
                    return BattleLangConfig.get("arena.queue.error.item_clause", itemId.method_12832());
                }
                if (bannedItems.contains(itemId.method_12832())) return validatorError("banned_item", itemId.method_12832(), name);
            }
            String ability = pokemon.getAbility().getName();
            if (bannedAbilities.contains(key(ability))) return validatorError("banned_ability", ability, name);
            for (Move move : pokemon.getMoveSet().getMoves()) {
                if (bannedMoves.contains(key(move.getName()))) return validatorError("banned_move", move.getName(), name);
            }
            // Restricted Pokémon are counted apart from other legendaries, so none is counted
            // twice there. Mythical and paradox are counted on their own, so one Pokémon can add
            // to the combined total more than once.
            if (pokemon.hasLabels("restricted")) restricted++;
            else if (pokemon.isLegendary()) subLegendary++;
            if (pokemon.isMythical()) mythical++;
            if (pokemon.hasLabels("paradox")) paradox++;
        }

        // The join packet's flag bans every legendary on top of the ladder's own limits.
        int maxSubLegendary = blockLegendaries ? 0 : ladder.getMaxSubLegendary();
        // These checks run in order and the first failure returns.
        if (restricted > 0 && (blockLegendaries || !ladder.allowsRestrictedLegendary())) return validatorError("restricted_not_allowed");
        if (restricted > ladder.getMaxRestricted()) return validatorError("max_restricted", ladder.getMaxRestricted());
        if (subLegendary > maxSubLegendary) return validatorError("max_legendary", maxSubLegendary);
        if (mythical > 0 && !ladder.allowsMythical()) return validatorError("mythical_not_allowed");
        if (mythical > ladder.getMaxMythical()) return validatorError("max_mythical", ladder.getMaxMythical());
        if (paradox > 0 && !ladder.allowsParadox()) return validatorError("paradox_not_allowed");
        if (paradox > ladder.getMaxParadox()) return validatorError("max_paradox", ladder.getMaxParadox());
        if (subLegendary + restricted + mythical + paradox > ladder.getMaxCombinedSpecial()) {
            return validatorError("max_special", ladder.getMaxCombinedSpecial());
        }

        // Ladder has no monotype field; the monotype ladders are known by their id.
        if (ladder.getId().contains("monotype")) {
            Set<String> shared = null;
            for (Pokemon pokemon : team) {
                Set<String> types = new HashSet<>();
                for (ElementalType type : pokemon.getTypes()) types.add(type.getName());
                if (shared == null) shared = types;
                else shared.retainAll(types);
            }
            // shared is not null here because the team is never empty at this point.
            if (shared.isEmpty()) return validatorError("monotype");
        }
        return null;
    }

    /**
     * The rule's arguments fill the {0}, {1}… slots of the validator.error.* pattern.
     */
    private static String validatorError(String rule, Object... args) {
        return MessageFormat.format(BattleLangConfig.get("validator.error." + rule), args);
    }

    /** Ban lists are compared in lower case without a namespace, like the ban presets. */
    private static String key(String name) {
        // Lowercases, drops everything up to the first colon, and trims. For example,
        // "Cobblemon:Choice_Band " becomes "choice_band"; with no colon, indexOf gives -1 and the
        // whole string is kept.
        return name.toLowerCase(Locale.ROOT).substring(name.indexOf(':') + 1).trim();
    }

    private static Set<String> normalize(Set<String> keys) {
        Set<String> result = new HashSet<>();
        for (String k : keys) result.add(key(k));
        return result;
    }
}
