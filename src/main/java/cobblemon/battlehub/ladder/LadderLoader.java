/*
 * Keeps the ladder registry as a static map filled from JSON files under the config directory.
 * loadAll clears the map and writes default ladders when the root folder has no JSON, and an
 * example when the custom folder has none. It then reads the root folder and afterwards the custom
 * folder, so a custom file with an existing id replaces the root one. Lookups, the
 * ServerConfig-filtered active lists and the default fallbacks all read this map, so until loadAll
 * runs they see it empty.
 */
package cobblemon.battlehub.ladder;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.config.ServerConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Motor de leitura e geração de Templates de JSON de Ladders.
 * Ele cria os JSONs no diretório config se os mesmos não existem.
 * Isso permite regras dinâmicas apenas manipulando os arquivos.
 */
public class LadderLoader {
    /**
     * Pretty printing keeps the generated files readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keys are the id inside each JSON, not the file name. HashMap gives no iteration order, which
     * affects the default fallbacks below.
     */
    private static final Map<String, Ladder> LADDERS = new HashMap<>();

    public static void loadAll() {
        // Clearing makes deleted files vanish on reload; lookups made while loading see a partial
        // map.
        LADDERS.clear();
        File rootDir = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/ladders");
        if (!rootDir.exists()) rootDir.mkdirs();

        File customDir = new File(rootDir, "custom_ladders");
        if (!customDir.exists()) customDir.mkdirs();

        // Se a pasta principal estiver vazia, gerar defaults
        File[] rootFiles = rootDir.listFiles((d, name) -> name.endsWith(".json"));
        // Defaults are written only when the root folder has no .json file at all, so deleting one
        // default while others remain does not bring it back.
        if (rootFiles == null || rootFiles.length == 0) {
            generateAllDefaultLadders(rootDir);
        }

        // Gerar um exemplo na pasta de custom_ladders caso não exista nenhum JSON
        File[] customFiles = customDir.listFiles((d, name) -> name.endsWith(".json"));
        if (customFiles == null || customFiles.length == 0) {
            createCustomLadderExample(new File(customDir, "example_custom_ladder.json"));
        }

        // Carregar a pasta raiz
        loadLaddersFromDirectory(rootDir);

        // Carregar a pasta de Custom Ladders
        loadLaddersFromDirectory(customDir);

        CobblemonBattleHUB.LOGGER.info("[BattleHUB] Successfully loaded " + LADDERS.size() + " JSON Ladders.");
    }

    private static void loadLaddersFromDirectory(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null) return;

        for (File file : files) {
            try (FileReader reader = new FileReader(file)) {
                // Gson returns null for an empty file. A file without an "id" key keeps the
                // constructor default "custom_ladder", so several such files overwrite each other
                // under that key.
                Ladder ladder = GSON.fromJson(reader, Ladder.class);
                if (ladder != null && ladder.id != null) {
                    LADDERS.put(ladder.id, ladder);
                }
            } catch (Exception e) {
                // A bad file is logged and skipped, and the remaining files still load.
                CobblemonBattleHUB.LOGGER.error("Failed to load custom ladder: " + file.getName(), e);
            }
        }
    }

    public static Ladder getLadder(String id) {
        return LADDERS.get(id);
    }

    public static List<Ladder> getActiveRankedLadders() {
        List<Ladder> active = new ArrayList<>();
        // Order follows the config list; unknown ids and ladders whose ranked flag disagrees are
        // dropped. A casual id listed here is skipped.
        for (String id : ServerConfig.getInstance().getActiveRankedLadders()) {
            Ladder l = LADDERS.get(id);
            if (l != null && l.isRanked()) active.add(l);
        }
        return active;
    }

    public static List<Ladder> getActiveCasualLadders() {
        List<Ladder> active = new ArrayList<>();
        for (String id : ServerConfig.getInstance().getActiveCasualLadders()) {
            Ladder l = LADDERS.get(id);
            if (l != null && !l.isRanked()) active.add(l);
        }
        return active;
    }

    public static Ladder getDefaultCasual() {
        List<Ladder> active = getActiveCasualLadders();
        // Fallback chain: the first active casual ladder, else whichever ladder the map yields
        // first (possibly ranked), else a fresh default Ladder.
        return active.isEmpty() ? (LADDERS.isEmpty() ? new Ladder() : LADDERS.values().iterator().next()) : active.get(0);
    }

    public static Ladder getDefaultRanked() {
        List<Ladder> active = getActiveRankedLadders();
        // Same chain as the casual default; the middle fallback may return a casual ladder.
        return active.isEmpty() ? (LADDERS.isEmpty() ? new Ladder() : LADDERS.values().iterator().next()) : active.get(0);
    }

    private static void generateAllDefaultLadders(File dir) {
        // These lists hold preset and rule names that BanPresetManager and the battle format
        // resolve later.
        List<String> ubers = Arrays.asList("ou");
        List<String> monotypeBans = Arrays.asList("monotype");
        // One mutable noBans list is shared in memory by every ladder written with it; each file
        // receives an empty array.
        List<String> noBans = new ArrayList<>();
        // monotypeRules is stored as the monotype ladders' showdownRules.
        List<String> monotypeRules = Arrays.asList("Same Type Clause");

        // Fifteen files are written in all, and the tournament ladders are unranked even though
        // their labels call them official.
        writeLadder(dir, "singles_50_casual", "Quick Queue", "Casual Singles Lv. 50", "Casual Singles format.", false, "singles", 50, noBans, null);
        writeLadder(dir, "singles_100_casual", "Quick Queue", "Casual Singles Lv. 100", "Casual Singles format.", false, "singles", 100, noBans, null);
        writeLadder(dir, "singles_ranked", "Ranked Queue", "Ranked Singles Lv. 50", "Official Ranked Singles format.", true, "singles", 50, ubers, null);

        writeLadder(dir, "doubles_50_casual", "Quick Queue", "Casual Doubles Lv. 50", "Casual Doubles format.", false, "doubles", 50, noBans, null);
        writeLadder(dir, "doubles_100_casual", "Quick Queue", "Casual Doubles Lv. 100", "Casual Doubles format.", false, "doubles", 100, noBans, null);
        writeLadder(dir, "doubles_ranked", "Ranked Queue", "Ranked Doubles Lv. 50", "Official Ranked Doubles format.", true, "doubles", 50, ubers, null);

        writeLadder(dir, "triples_50_casual", "Quick Queue", "Casual Triples Lv. 50", "Casual Triples format.", false, "triples", 50, noBans, null);
        writeLadder(dir, "triples_100_casual", "Quick Queue", "Casual Triples Lv. 100", "Casual Triples format.", false, "triples", 100, noBans, null);
        writeLadder(dir, "triples_ranked", "Ranked Queue", "Ranked Triples Lv. 50", "Official Ranked Triples format.", true, "triples", 50, ubers, null);

        writeLadder(dir, "monotype_50_casual", "Quick Queue", "Casual Monotype Lv. 50", "Casual Monotype format.", false, "singles", 50, noBans, monotypeRules);
        writeLadder(dir, "monotype_100_casual", "Quick Queue", "Casual Monotype Lv. 100", "Casual Monotype format.", false, "singles", 100, noBans, monotypeRules);

        writeLadder(dir, "tourney_solo", "Tournament", "Solo Tournament", "Official ladder for Tournaments.", false, "singles", 50, ubers, null);
        writeLadder(dir, "tourney_duplas", "Tournament", "Doubles Tournament", "Official ladder for Tournaments.", false, "doubles", 50, ubers, null);
        writeLadder(dir, "tourney_trios", "Tournament", "Triples Tournament", "Official ladder for Tournaments.", false, "triples", 50, ubers, null);
        // Only this ladder combines a ban preset with the Same Type rule.
        writeLadder(dir, "tourney_monotype", "Tournament", "Monotype Tournament", "Official ladder for Tournaments.", false, "singles", 50, monotypeBans, monotypeRules);
    }

    private static void createCustomLadderExample(File file) {
        Ladder l = new Ladder();
        l.id = "example_custom_ladder";
        l.queueLabel = "Event Queue";
        l.displayName = "Little Cup Event";
        l.description = "Only level 5 pokemon allowed! No Mega, No Z-Move.";
        l.ranked = false;
        l.battleTypeId = "singles";
        // The level-5 cap comes from adjustLevel, and the "lc" preset adds species bans through
        // getBannedSpeciesKeys.
        l.adjustLevel = 5;
        l.requiredTeamSize = 6;

        l.allowMega = false;
        l.allowZMove = false;
        l.allowDynamax = false;
        l.allowTera = false;

        l.banPresets = Arrays.asList("lc");

        // A write failure only prints a stack trace; loading continues without the example.
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(l, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null showdownRules keeps the default empty list; banPresets is stored as passed, not
     * copied.
     */
    private static void writeLadder(File dir, String id, String queueLabel, String displayName, String description, boolean ranked, String battleType, int level, List<String> banPresets, List<String> showdownRules) {
        Ladder l = new Ladder();
        l.id = id;
        l.queueLabel = queueLabel;
        l.displayName = displayName;
        l.description = description;
        l.ranked = ranked;
        l.battleTypeId = battleType;
        l.adjustLevel = level;
        l.requiredTeamSize = 6;
        l.banPresets = banPresets;
        if (showdownRules != null) l.showdownRules = showdownRules;

        // The file name is built from the id, so generated files and map keys match.
        File file = new File(dir, id + ".json");
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(l, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
