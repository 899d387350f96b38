/*
 * Builds named sets of banned species from JSON files in the config folder. load first writes a
 * default list for each built-in preset whose file is missing. It then reads every .json file in
 * the folder, normalises each entry and stores the set under the file name, replacing whatever
 * PRESETS held before. getBannedPokemonFromPresets unions the sets for the requested names and
 * returns an empty set until load has run. The Smogon tier defaults are cumulative: each tier's
 * list starts from the tier above it, from Ubers down to PU.
 */
package cobblemon.battlehub.config;

import cobblemon.battlehub.CobblemonBattleHUB;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

public class BanPresetManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keyed by file name without the extension. Each set holds lowercase, trimmed names with
     * "cobblemon:" removed. Every load clears and refills it.
     */
    private static final Map<String, Set<String>> PRESETS = new HashMap<>();

    public static void load() {
        PRESETS.clear();
        File dir = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobblemon_battlehub/ladders/ban_presets");
        // The mkdirs result is not checked. If the folder still does not exist, each default write
        // is printed as an error, listFiles returns null and PRESETS stays empty.
        if (!dir.exists()) dir.mkdirs();

        // Gera os padrões
        createIfMissing(new File(dir, "legendaries.json"), getLegendaries());
        createIfMissing(new File(dir, "ultra_beasts.json"), getUltraBeasts());
        createIfMissing(new File(dir, "paradoxes.json"), getParadoxes());

        // Gera as ladders da Smogon
        createIfMissing(new File(dir, "ubers.json"), getSmogonUbersBans());
        createIfMissing(new File(dir, "ou.json"), getSmogonOuBans());
        createIfMissing(new File(dir, "uu.json"), getSmogonUuBans());
        createIfMissing(new File(dir, "ru.json"), getSmogonRuBans());
        createIfMissing(new File(dir, "nu.json"), getSmogonNuBans());
        createIfMissing(new File(dir, "pu.json"), getSmogonPuBans());
        createIfMissing(new File(dir, "lc.json"), getSmogonLcBans());
        createIfMissing(new File(dir, "doubles_ou.json"), getSmogonDoublesOuBans());
        createIfMissing(new File(dir, "monotype.json"), getSmogonMonotypeBans());

        // Lê TODOS os arquivos .json da pasta (incluindo os editados manualmente)
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files != null) {
            for (File f : files) {
                try (FileReader reader = new FileReader(f)) {
                    // Parsing into a raw List gives no element type. A number or null entry
                    // therefore throws inside the loop below, and the catch skips the whole file.
                    List<String> list = GSON.fromJson(reader, List.class);
                    // An empty file parses to null and is skipped without an error or a log line.
                    if (list != null) {
                        // Limpa as strings caso alguém tenha digitado "cobblemon:" no arquivo
                        Set<String> cleanSet = new HashSet<>();
                        for (String p : list) {
                            // For example, " Cobblemon:Mewtwo" becomes "mewtwo". Every occurrence
                            // of "cobblemon:" is removed, not just a leading one, and repeated
                            // names collapse into one set entry.
                            cleanSet.add(p.toLowerCase(Locale.ROOT).replace("cobblemon:", "").trim());
                        }
                        // O nome da categoria será o nome do arquivo (ex: "ubers", "meu_preset_medio")
                        String presetName = f.getName().replace(".json", "");
                        PRESETS.put(presetName, cleanSet);
                    }
                } catch (Exception e) {
                    // A failing file is logged with its name and skipped, and the remaining files
                    // still load.
                    CobblemonBattleHUB.LOGGER.error(String.format(LangConfig.get("preset.ban.log.error"), f.getName()), e);
                }
            }
        }
        // The count logged is of presets actually stored, which leaves out skipped or empty files.
        CobblemonBattleHUB.LOGGER.info(String.format(LangConfig.get("main.log.loaded_ban_presets"), PRESETS.size()));
    }

    // Busca bans com base na lista de presets recebida
    public static Set<String> getBannedPokemonFromPresets(List<String> presetNames) {
        // A new set is built on each call, so a caller can change it without touching PRESETS. A
        // null or empty list of names gives an empty set.
        Set<String> result = new HashSet<>();
        if (presetNames == null || presetNames.isEmpty()) return result;
        for (String name : presetNames) {
            // Unknown names are ignored silently, so ["ubers", "nosuch"] returns just the ubers
            // entries.
            Set<String> pokes = PRESETS.get(name);
            if (pokes != null) result.addAll(pokes);
        }
        return result;
    }

    /**
     * The list is written as a pretty-printed JSON array. A write failure is printed and load
     * carries on reading whatever files exist.
     */
    private static void createIfMissing(File file, List<String> pokes) {
        if (!file.exists()) {
            try (FileWriter writer = new FileWriter(file)) {
                GSON.toJson(pokes, writer);
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Default contents of legendaries.json, used only while that file does not exist. The names
     * are already in the lowercase form load normalises to.
     */
    private static List<String> getLegendaries() {
        return Arrays.asList(
                "mewtwo", "articuno", "zapdos", "moltres", "lugia", "hooh", "raikou", "entei", "suicune",
                "kyogre", "groudon", "rayquaza", "deoxys", "regirock", "regice", "registeel", "latias", "latios",
                "dialga", "palkia", "giratina", "arceus", "uxie", "mesprit", "azelf", "heatran", "regigigas",
                "cresselia", "reshiram", "zekrom", "kyurem", "cobalion", "terrakion", "virizion", "tornadus",
                "thundurus", "landorus", "xerneas", "yveltal", "zygarde", "cosmog", "cosmoem", "solgaleo",
                "lunala", "necrozma", "tapukoko", "tapulele", "tapubulu", "tapufini", "zacian", "zamazenta",
                "eternatus", "calyrex", "kubfu", "urshifu", "regieleki", "regidrago", "glastrier", "spectrier",
                "enamorus", "koraidon", "miraidon", "terapagos", "wochien", "chienpao", "tinglu", "chiyu",
                "wyrdeer", "ursaluna", "sneasler"
        );
    }

    private static List<String> getUltraBeasts() {
        return Arrays.asList("nihilego", "buzzwole", "pheromosa", "xurkitree", "celesteela", "kartana", "guzzlord", "poipole", "naganadel", "stakataka", "blacephalon");
    }

    private static List<String> getParadoxes() {
        return Arrays.asList("greattusk", "screamtail", "brutebonnet", "fluttermane", "slitherwing", "sandyshocks", "roaringmoon", "irontreads", "ironbundle", "ironhands", "ironjugulis", "ironmoth", "ironthorns", "ironvaliant", "walkingwake", "ironleaves", "gougingfire", "ragingbolt", "ironboulder", "ironcrown");
    }

    // --- GERAÇÃO DE BANS BASEADOS NA SMOGON ---

    private static List<String> getSmogonUbersBans() {
        // Ubers bans a single name, which every tier built from it down to PU inherits.
        return Arrays.asList("calyrexshadow");
    }

    private static List<String> getSmogonOuBans() {
        // Copying into a new ArrayList makes the list growable; the list from Arrays.asList is
        // fixed-size, and addAll on it would throw.
        List<String> bans = new ArrayList<>(getSmogonUbersBans());
        bans.addAll(Arrays.asList(
                "mewtwo", "lugia", "hooh", "kyogre", "groudon", "rayquaza", "dialga", "palkia", "giratina", "arceus",
                "reshiram", "zekrom", "kyurem", "xerneas", "yveltal", "solgaleo", "lunala", "necrozma",
                "zacian", "zamazenta", "eternatus", "calyrex", "koraidon", "miraidon", "terapagos",
                "fluttermane", "palafin", "ironbundle", "chiyu", "chienpao", "annihilape", "espathra",
                "urshifu", "ursalunabloodmoon", "ogerponhearthflame", "volcarona", "baxcalibur",
                "roaringmoon", "deoxys",
                "darkrai", "magearna", "shayminsky", "genesect",
                "naganadel", "gougingfire"
        ));
        return bans;
    }

    private static List<String> getSmogonUuBans() {
        // UU takes the full OU list, Ubers included, and adds its own names. A name listed twice
        // here is written twice to the file and merges when load reads it.
        List<String> bans = new ArrayList<>(getSmogonOuBans());
        bans.addAll(Arrays.asList(
                "dragapult", "dragonite", "gholdengo", "greattusk", "ironvaliant", "kingambit", "landorus",
                "ogerponwellspring", "ragingbolt", "tinglu",
                "clefable", "corviknight", "deoxysspeed", "gliscor", "hatterene", "ironboulder",
                "primarina", "samurottalola", "serperior", "skarmory", "slowkinggalar", "toxapex",
                "walkingwake", "weavile", "zapdos", "cinderace", "enamorus", "greninja", "ironmoth",
                "ogerpon", "rillaboom", "cinderace"
        ));
        return bans;
    }

    private static List<String> getSmogonRuBans() {
        // RU takes everything from the UU list upward and adds these names.
        List<String> bans = new ArrayList<>(getSmogonUuBans());
        bans.addAll(Arrays.asList(
                "azumarill", "cobalion", "excadrill", "hydreigon", "ironcrown", "keldeo", "latias", "latios", "lokix",
                "mamoswine", "mandibuzz", "metagross", "okidogi", "pecharunt", "quaqueval", "ribombee", "scizor",
                "sinistcha", "skeledirge", "slitherwing", "terrakion", "thundurus", "tornadustherian", "venusaur",
                "blissey", "donphan", "empoleon", "gengar", "hippowdon", "infernape", "jirachi", "lucario", "tinkaton"
        ));
        return bans;
    }

    private static List<String> getSmogonNuBans() {
        // NU takes the whole RU chain and adds these names.
        List<String> bans = new ArrayList<>(getSmogonRuBans());
        bans.addAll(Arrays.asList(
                "amoonguss", "arcanine", "armarouge", "barraskewda", "basculegion", "braviary", "breloom", "chesnaught",
                "cloyster", "conkeldurr", "crawdaunt", "cyclizar", "decidueye", "diancie", "dondozo", "dragalge",
                "espeon", "fezendipiti", "flygon", "forretress", "galvantula", "garganacl", "gastrodon", "goodra",
                "grafaiai", "grimmsnarl", "gyarados", "haxorus", "heracross", "hoopa", "incineroar", "inteleon",
                "krookodile", "lycanroc", "magnezone", "mienshao", "milotic", "mimikyu", "munkidori", "noivern",
                "polteageist", "porygonz", "raikou", "regieleki", "reuniclus", "rhyperior", "rotomwash", "salamence",
                "salazzle", "slowbro", "snorlax", "staraptor", "suicune", "sylveon", "talonflame", "tentacruel",
                "toedscruel", "tyranitar", "umbreon", "vaporeon", "yanmega", "zarude", "zoroark"
        ));
        return bans;
    }

    private static List<String> getSmogonPuBans() {
        // PU is the end of the chain, so it bans every name from Ubers through NU plus these.
        List<String> bans = new ArrayList<>(getSmogonNuBans());
        bans.addAll(Arrays.asList(
                "ambipom", "appletun", "articuno", "avalugg", "bellibolt", "bombirdier", "bronzong", "bruxish",
                "centiskorch", "charizard", "cinccino", "clawitzer", "coalossal", "comfey", "copperajah",
                "crabominable", "drapion", "drednaw", "drifblim", "electrode", "florges", "frosmoth",
                "gallade", "galarianbro", "golurk", "golisopod", "hariyama", "houndoom", "jolteon",
                "kilowattrel", "kleavor", "machamp", "meloetta", "mismagius", "muk", "ninetales",
                "oricorio", "passimian", "qwilfish", "regice", "regirock", "registeel", "rotomheat",
                "sandaconda", "scrafty", "seismitoad", "shiftry", "sirfetchd", "slowpoke", "smeargle",
                "swampert", "tauros", "toxicroak", "tsareena", "typhlosion", "uxie", "vikavolt", "virizion", "weezing"
        ));
        return bans;
    }

    private static List<String> getSmogonLcBans() {
        // LC stands alone and shares nothing with the tier chain.
        return Arrays.asList(
                "dunsparce", "flittle", "gastly", "girafarig", "meditite", "misdreavus", "murkrow", "rufflet",
                "scyther", "sneasel", "sneaselhisui", "vulpix", "yanma", "cutiefly", "gothita", "corsola",
                "drifloon", "magby", "tangela", "vulpixalola"
        );
    }

    private static List<String> getSmogonDoublesOuBans() {
        // Doubles OU starts from an empty list rather than from OU, so only these names are
        // banned.
        List<String> bans = new ArrayList<>();
        bans.addAll(Arrays.asList(
                "mewtwo", "kyogre", "groudon", "rayquaza", "dialga", "palkia", "giratina", "arceus",
                "reshiram", "zekrom", "kyurem", "xerneas", "yveltal", "solgaleo", "lunala", "necrozma",
                "zacian", "zamazenta", "eternatus", "calyrex", "koraidon", "miraidon", "terapagos",
                "annihilape", "fluttermane", "urshifu"
        ));
        return bans;
    }

    private static List<String> getSmogonMonotypeBans() {
        // Monotype builds on OU, not UU, so it inherits only the Ubers and OU bans plus these.
        List<String> bans = new ArrayList<>(getSmogonOuBans());
        bans.addAll(Arrays.asList("ursaluna", "spectrier", "houndstone", "sneasler", "landorusincarnate", "ironvaliant", "bazcalibur"));
        return bans;
    }
}
