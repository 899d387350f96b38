/*
 * Checks the hub's configuration loaders against files on disk. TestHub.prepare gives a fresh
 * config folder, and each test then drives one loader: ladder lookup with mechanic suffixes, ban
 * presets feeding a ladder's banned species, merging the language file with defaults, keeping
 * broken JSON untouched across a restart, and ranked season rollover. Several tests edit a file
 * between two loads, so the second load is what reads the edit.
 */
package cobblemon.battlehub.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.battlehub.TestHub;
import cobblemon.battlehub.ladder.Ladder;
import cobblemon.battlehub.ladder.LadderLoader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigTest {

    @Test
    void ladderSuffixesDisableOnlyTheirMechanicOnACopy() throws Exception {
        TestHub.prepare();
        LadderLoader.loadAll();
        Ladder base = Ladder.byId("singles_ranked");
        // The lookup trims the id and ignores case, and it returns the very same ladder object
        // rather than a new one.
        assertSame(base, Ladder.byId(" Singles_Ranked "));
        // The "_nomega" and "_notera" suffixes on a known id build a separate copy that keeps the
        // full suffixed id.
        Ladder custom = Ladder.byId("singles_ranked_nomega_notera");
        assertNotSame(base, custom);
        assertEquals("singles_ranked_nomega_notera", custom.getId());
        // The order is mega, Z-move, Dynamax, Tera, so only the two mechanics named in the
        // suffixes are turned off, and the base ladder keeps mega.
        assertEquals(List.of(false, true, true, false), List.of(custom.allowsMega(), custom.allowsZMove(), custom.allowsDynamax(), custom.allowsTera()));
        assertTrue(base.allowsMega());
        // Each disabled mechanic shows up in the battle format's rule set as its own rule, here
        // "-Mega" for mega and "Terastal Clause" for Tera.
        assertTrue(custom.createBattleFormat().getRuleSet().containsAll(List.of("-Mega", "Terastal Clause")));
        assertTrue(Ladder.byId("monotype_50_casual").createBattleFormat().getRuleSet().contains("Same Type Clause"));
        // A suffix only works on a known base id, and a blank id finds nothing.
        assertNull(Ladder.byId("nowhere_nomega"));
        assertNull(Ladder.byId(" "));
    }

    @Test
    void banPresetsReachTheLadderBannedSpecies() throws Exception {
        Path config = TestHub.prepare();
        BanPresetManager.load();
        // The entry has a leading space, a namespace and capitals, yet it matches the key
        // "pikachu" below, so preset entries are trimmed, stripped of namespace and lower-cased.
        Files.writeString(config.resolve("ladders/ban_presets/mine.json"), "[\" Cobblemon:Pikachu\"]");
        BanPresetManager.load();
        LadderLoader.loadAll();
        Ladder ladder = Ladder.byId("singles_50_casual");
        // The ladder's banPresets field is set by hand, so the banned keys are read through the
        // preset name at query time.
        ladder.banPresets = List.of("mine");
        assertTrue(ladder.getBannedSpeciesKeys().contains("pikachu"));
        assertFalse(ladder.getBannedSpeciesKeys().contains("eevee"));
    }

    @Test
    void langLoadKeepsEditedKeysAndAddsMissingDefaults() throws Exception {
        Path config = TestHub.prepare();
        LangConfig.load();
        Path file = config.resolve("langs/commandlang.json");
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        json.addProperty("system.prefix", "[Edited]");
        // One key is edited and one is removed before the second load.
        json.remove("main.word.none");
        Files.writeString(file, json.toString());

        LangConfig.load();
        assertEquals("[Edited]", LangConfig.get("system.prefix"));
        assertEquals("<gray>None</gray>", LangConfig.get("main.word.none"));
        // The restored default is also written back into the file, not only kept in memory.
        assertTrue(Files.readString(file).contains("main.word.none"));
    }

    @Test
    void brokenConfigFilesAreKeptAsTheyAre() throws Exception {
        Path config = TestHub.prepare();
        Files.createDirectories(config.resolve("langs"));
        // Both files end in a trailing comma and miss the closing brace, so neither parses as
        // JSON.
        Files.writeString(config.resolve("langs/lang.json"), "{\"gui.play.tab.ranked\": \"Mine\",");
        Files.writeString(config.resolve("server_config.json"), "{\"guiTheme\": \"DARK\",");
        TestHub.restart();
        assertEquals("{\"gui.play.tab.ranked\": \"Mine\",", Files.readString(config.resolve("langs/lang.json")));
        assertEquals("{\"guiTheme\": \"DARK\",", Files.readString(config.resolve("server_config.json")));
    }

    @Test
    void rolloverArchivesTheSeasonAndNamesTheNextOne() {
        TestHub.start();
        ServerConfig config = ServerConfig.getInstance();
        int number = config.getCurrentSeasonNumber();
        String name = config.getCurrentSeasonName();
        // A blank name falls back to "Season " plus the next number, while the returned result
        // holds the season that was just archived.
        var result = config.rolloverRankedSeason(" ");
        assertEquals(name, result.getPreviousSeason().getSeasonName());
        assertEquals("Season " + (number + 1), config.getCurrentSeasonName());
        config.rolloverRankedSeason("Finals");
        assertEquals("Finals", config.getCurrentSeasonName());
        // The id follows the season number, and two rollovers move it up by two.
        assertEquals("season_" + (number + 2), config.getCurrentSeasonId());
    }
}
