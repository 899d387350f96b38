/*
 * Describes one battle queue's rules: labels, battle type, team size, level, clauses, ban lists,
 * gimmick toggles and special-Pokémon limits. Instances are filled from JSON by LadderLoader, and
 * the static lookups delegate to that loader. byId can derive a variant from suffixes in the id.
 * createBattleFormat turns the battle type, toggles and extra rules into a Cobblemon BattleFormat.
 * Species bans are merged with presets from BanPresetManager when read.
 */
package cobblemon.battlehub.ladder;

import cobblemon.battlehub.config.BanPresetManager;
import cobblemon.battlehub.config.BattleLangConfig;

import com.cobblemon.mod.common.battles.BattleFormat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class Ladder {
    // Campos populados pelo Gson
    public String id = "custom_ladder";
    public String queueLabel = "Custom Queue";
    public String displayName = "Custom Battle";
    public String description = "A custom battle ladder.";
    public boolean ranked = false;
    /**
     * Only "doubles" and "triples" are recognized; any other value is handled as singles by
     * getBattleTypeLabel and createBattleFormat.
     */
    public String battleTypeId = "singles";
    public int requiredTeamSize = 6;
    /**
     * Passed as the level argument of BattleFormat.copy in createBattleFormat.
     */
    public int adjustLevel = 50;

    public boolean enforceSpeciesClause = true;
    public boolean enforceItemClause = true;

    /**
     * Preset names are resolved only for species, in getBannedSpeciesKeys; they never add to the
     * item, ability or move sets.
     */
    public List<String> banPresets = new ArrayList<>();
    /** Extra Showdown rule names added to the battle format, such as "Same Type Clause". */
    public List<String> showdownRules = new ArrayList<>();

    public Set<String> bannedSpeciesKeys = new HashSet<>();
    public Set<String> bannedItemKeys = new HashSet<>();
    public Set<String> bannedAbilityKeys = new HashSet<>();
    public Set<String> bannedMoveKeys = new HashSet<>();

    /**
     * Of these toggles, only Mega, Z-Move, Dynamax and Tera are read by createBattleFormat; the
     * other three are only stored and returned here.
     */
    public boolean allowRestrictedLegendary = true;
    public boolean allowMythical = true;
    public boolean allowParadox = true;
    public boolean allowMega = true;
    public boolean allowZMove = true;
    public boolean allowDynamax = true;
    public boolean allowTera = true;

    /**
     * The limits are only stored and returned by this class.
     */
    public int maxSubLegendary = 6;
    public int maxRestricted = 6;
    public int maxMythical = 6;
    public int maxParadox = 6;
    public int maxCombinedSpecial = 6;

    /**
     * Gson uses this no-arg constructor, so the field initializers above become the defaults for
     * keys missing from a JSON file.
     */
    public Ladder() {}

    /**
     * Retorna uma escada pelo ID. Suporta sub-formatos virtuais usando sufixos como
     * "_nomega".
     */
    public static Ladder byId(String id) {
        // A null or blank id yields null.
        if (id == null || id.isBlank()) return null;

        String normalized = id.trim().toLowerCase(Locale.ROOT);
        // The suffixes are matched anywhere in the id, and any combination works:
        // "singles_ranked_nomega_notera" sets noMega and noTera.
        boolean noMega = normalized.contains("_nomega");
        boolean noZ = normalized.contains("_noz");
        boolean noDyna = normalized.contains("_nodyna");
        boolean noTera = normalized.contains("_notera");

        // Each replace removes every occurrence, so the example above reduces to the base id
        // "singles_ranked".
        String baseId = normalized
                .replace("_nomega", "")
                .replace("_noz", "")
                .replace("_nodyna", "")
                .replace("_notera", "");

        // If the base id is unknown, the result is null even when suffixes are present.
        Ladder found = LadderLoader.getLadder(baseId);

        if (found != null && (noMega || noZ || noDyna || noTera)) {
            // Deep clone (cópia profunda) para aplicar os modificadores
            Ladder customLadder = new Ladder();
            // The variant keeps the full suffixed id, not the base id.
            customLadder.id = normalized;
            customLadder.queueLabel = found.queueLabel;
            customLadder.displayName = found.displayName + " (Custom)";
            customLadder.description = found.description;
            customLadder.ranked = found.ranked;
            customLadder.battleTypeId = found.battleTypeId;
            customLadder.requiredTeamSize = found.requiredTeamSize;
            customLadder.adjustLevel = found.adjustLevel;
            customLadder.enforceSpeciesClause = found.enforceSpeciesClause;
            customLadder.enforceItemClause = found.enforceItemClause;
            customLadder.banPresets = new ArrayList<>(found.banPresets);
            customLadder.showdownRules = new ArrayList<>(found.showdownRules);
            customLadder.bannedSpeciesKeys = new HashSet<>(found.bannedSpeciesKeys);
            customLadder.bannedItemKeys = new HashSet<>(found.bannedItemKeys);
            customLadder.bannedAbilityKeys = new HashSet<>(found.bannedAbilityKeys);
            customLadder.bannedMoveKeys = new HashSet<>(found.bannedMoveKeys);
            customLadder.maxSubLegendary = found.maxSubLegendary;
            customLadder.maxRestricted = found.maxRestricted;
            customLadder.maxMythical = found.maxMythical;
            customLadder.maxParadox = found.maxParadox;
            customLadder.maxCombinedSpecial = found.maxCombinedSpecial;

            customLadder.allowRestrictedLegendary = found.allowRestrictedLegendary;
            customLadder.allowMythical = found.allowMythical;
            customLadder.allowParadox = found.allowParadox;
            // These four flags come only from the suffixes: a base with allowMega false, looked up
            // with "_noz", yields a copy with allowMega true.
            customLadder.allowMega = !noMega;
            customLadder.allowZMove = !noZ;
            customLadder.allowDynamax = !noDyna;
            customLadder.allowTera = !noTera;

            return customLadder;
        }

        // Without suffixes, the loader's shared instance is returned, so setters on it change the
        // loaded ladder for every later caller.
        return found;
    }

    public static List<Ladder> getActiveRankedLadders() {
        return LadderLoader.getActiveRankedLadders();
    }

    public static Ladder defaultQuick() {
        return LadderLoader.getDefaultCasual();
    }

    public static Ladder defaultRanked() {
        return LadderLoader.getDefaultRanked();
    }

    public String getId() {
        return id;
    }

    public String getQueueLabel() {
        return queueLabel;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRanked() {
        return ranked;
    }

    public boolean isQuick() {
        return !ranked;
    }

    public String getBattleTypeId() {
        return battleTypeId;
    }

    public int getRequiredTeamSize() {
        return requiredTeamSize;
    }

    public int getAdjustLevel() {
        return adjustLevel;
    }

    public String getBattleTypeLabel() {
        // battleTypeId must be non-null, because a switch on a null String throws
        // NullPointerException.
        return switch (battleTypeId) {
            case "doubles" -> BattleLangConfig.get("ladder.type.doubles");
            case "triples" -> BattleLangConfig.get("ladder.type.triples");
            default -> BattleLangConfig.get("ladder.type.singles");
        };
    }

    public boolean allowsRestrictedLegendary() {
        return allowRestrictedLegendary;
    }

    public boolean allowsMythical() {
        return allowMythical;
    }

    public boolean allowsParadox() {
        return allowParadox;
    }

    public boolean allowsMega() {
        return allowMega;
    }

    public boolean allowsZMove() {
        return allowZMove;
    }

    public boolean allowsDynamax() {
        return allowDynamax;
    }

    public boolean allowsTera() {
        return allowTera;
    }

    public void setAllowRestrictedLegendary(boolean allowRestrictedLegendary) {
        this.allowRestrictedLegendary = allowRestrictedLegendary;
    }

    public void setAllowMythical(boolean allowMythical) {
        this.allowMythical = allowMythical;
    }

    public void setAllowParadox(boolean allowParadox) {
        this.allowParadox = allowParadox;
    }

    public void setAllowMega(boolean allowMega) {
        this.allowMega = allowMega;
    }

    public void setAllowZMove(boolean allowZMove) {
        this.allowZMove = allowZMove;
    }

    public void setAllowDynamax(boolean allowDynamax) {
        this.allowDynamax = allowDynamax;
    }

    public void setAllowTera(boolean allowTera) {
        this.allowTera = allowTera;
    }

    public boolean enforcesSpeciesClause() {
        return enforceSpeciesClause;
    }

    public boolean enforcesItemClause() {
        return enforceItemClause;
    }

    public Set<String> getBannedSpeciesKeys() {
        // A new set is built on each call, so changing it leaves the ladder's own bans untouched;
        // a null or empty banPresets skips the preset lookup.
        Set<String> totalBans = new HashSet<>(this.bannedSpeciesKeys);
        if (this.banPresets != null && !this.banPresets.isEmpty()) {
            totalBans.addAll(BanPresetManager.getBannedPokemonFromPresets(this.banPresets));
        }
        return totalBans;
    }

    public int getMaxSubLegendary() {
        return maxSubLegendary;
    }

    public int getMaxRestricted() {
        return maxRestricted;
    }

    public int getMaxMythical() {
        return maxMythical;
    }

    public int getMaxParadox() {
        return maxParadox;
    }

    public int getMaxCombinedSpecial() {
        return maxCombinedSpecial;
    }

    /**
     * Unlike the species getter, these three return the ladder's own live sets.
     */
    public Set<String> getBannedItemKeys() {
        return bannedItemKeys;
    }

    public Set<String> getBannedAbilityKeys() {
        return bannedAbilityKeys;
    }

    public Set<String> getBannedMoveKeys() {
        return bannedMoveKeys;
    }

    public BattleFormat createBattleFormat() {
        BattleFormat base = switch (battleTypeId) {
            case "doubles" -> BattleFormat.Companion.getGEN_9_DOUBLES();
            case "triples" -> BattleFormat.Companion.getGEN_9_TRIPLES();
            default -> BattleFormat.Companion.getGEN_9_SINGLES();
        };

        // LinkedHashSet keeps the base rules in their order and ignores duplicates when rules are
        // added.
        Set<String> rules = new LinkedHashSet<>(base.getRuleSet());

        if (!allowDynamax) rules.add("Dynamax Clause");
        if (!allowTera) rules.add("Terastal Clause");
        // Disabling Mega bans every Mega forme ("-Mega") and keeps Rayquaza from mega evolving.
        if (!allowMega) { rules.add("Mega Rayquaza Clause"); rules.add("-Mega"); }
        if (!allowZMove) rules.add("Z-Move Clause");
        // Custom rules are appended last, and a rule already present is not added twice.
        rules.addAll(showdownRules);

        // Only the rule set and level change; mod, battle type and generation are carried over
        // from the base format.
        return base.copy(base.getMod(), base.getBattleType(), rules, base.getGen(), adjustLevel);
    }
}
