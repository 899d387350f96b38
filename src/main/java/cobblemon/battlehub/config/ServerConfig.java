/*
 * Keeps one shared, process-wide set of BattleHUB server settings (GUI theme, ladder lists, action
 * and AFK timers, daily battle limits, the current ranked season, archived seasons and reward
 * definitions) and persists them as pretty-printed JSON. initialize must run first: it fixes the
 * file path under the Fabric config directory and loads it, and until then load and save do
 * nothing. Loading reads the file into StoredConfig, replaces missing or out-of-range values with
 * defaults, then writes the file back. Every public instance method is synchronized on the
 * singleton, and rolloverRankedSeason archives the running season, starts the next one and saves
 * in a single locked step.
 */
package cobblemon.battlehub.config;

import cobblemon.battlehub.CobblemonBattleHUB;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

public final class ServerConfig {
    /**
     * Gson instances are thread-safe, so one pretty-printing instance serves every load and save.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE = "server_config.json";
    /**
     * Built eagerly when the class loads; the private constructor makes this the only instance.
     */
    private static final ServerConfig INSTANCE = new ServerConfig();

    /**
     * Stays null until initialize runs, so load and save return early with no file I/O.
     */
    private Path configFile;
    
    /**
     * These initial values are what a brand-new file gets written with, and what stays in use when
     * the file can't be parsed.
     */
    private String guiTheme = "DEFAULT";
    /**
     * Arrays.asList gives a fixed-size list; it is never handed out directly, because the getters
     * and toStoredConfig copy it into an ArrayList.
     */
    private List<String> activeRankedLadders = Arrays.asList("singles_ranked", "doubles_ranked", "triples_ranked");
    private List<String> activeCasualLadders = Arrays.asList("singles_50_casual", "doubles_50_casual", "triples_50_casual", "monotype_50_casual", "singles_100_casual", "doubles_100_casual", "triples_100_casual", "monotype_100_casual");

    /**
     * load keeps only positive values for these timer fields and falls back to the default written
     * here otherwise.
     */
    private int actionTimerSeconds = 30;
    private int afkStrikeLimit = 3;
    private int afkExtensionSeconds = 15;
    private int maxAfkAutopilotRounds = 3;
    private int autopilotActionSeconds = 5; // Quantos segundos o piloto automatico demora para agir

    private boolean dailyLimitRankedEnabled = true; // Limites de batalhas por dia
    /**
     * A non-positive value in the file becomes 10 on load.
     */
    private int dailyLimitRanked = 10;
    private boolean dailyLimitCasualEnabled = false;
    private int dailyLimitCasual = 10;

    private int currentSeasonNumber = 1;
    private String currentSeasonId = "season_1";
    private String currentSeasonName = "Season 1";
    /**
     * When no file has been loaded, the season counts as starting when this singleton was created.
     */
    private long currentSeasonStartedAtMs = System.currentTimeMillis();
    /**
     * Must stay mutable: rolloverRankedSeason removes from it and appends to it.
     */
    private List<ArchivedSeasonInfo> completedRankedSeasons = new ArrayList<>();
    private RewardsConfig rewards = createDefaultRewards();

    private ServerConfig() {
    }

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    /**
     * If the directory can't be created the error is only logged; the load and save that follow
     * then fail on their own and log again, and the in-memory defaults remain in use.
     */
    public synchronized void initialize(MinecraftServer server) {
        Path configDir = FabricLoader.getInstance().getConfigDir().resolve("cobblemon_battlehub");
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            CobblemonBattleHUB.LOGGER.error(LangConfig.get("server.config.log.dir_error"), e);
        }
        this.configFile = configDir.resolve(CONFIG_FILE);
        load();
    }

    public synchronized String getGuiTheme() { return guiTheme; }
    /**
     * Returns a fresh ArrayList each call, so callers can change their copy without touching the
     * configured ladders.
     */
    public synchronized List<String> getActiveRankedLadders() { return new ArrayList<>(activeRankedLadders); }
    public synchronized List<String> getActiveCasualLadders() { return new ArrayList<>(activeCasualLadders); }
    public synchronized int getAutopilotActionSeconds() { return autopilotActionSeconds; }
    public synchronized int getActionTimerSeconds() { return actionTimerSeconds; }
    public synchronized int getAfkStrikeLimit() { return afkStrikeLimit; }
    public synchronized int getAfkExtensionSeconds() { return afkExtensionSeconds; }
    public synchronized int getMaxAfkAutopilotRounds() { return maxAfkAutopilotRounds; }
    
    public synchronized boolean isDailyLimitRankedEnabled() { return dailyLimitRankedEnabled; }
    public synchronized int getDailyLimitRanked() { return dailyLimitRanked; }
    public synchronized boolean isDailyLimitCasualEnabled() { return dailyLimitCasualEnabled; }
    public synchronized int getDailyLimitCasual() { return dailyLimitCasual; }

    public synchronized String getCurrentSeasonId() { return currentSeasonId; }
    public synchronized String getCurrentSeasonName() { return currentSeasonName; }
    public synchronized int getCurrentSeasonNumber() { return currentSeasonNumber; }
    public synchronized long getCurrentSeasonStartedAtMs() { return currentSeasonStartedAtMs; }
    /**
     * Each archived season is rebuilt as a new object, so edits by the caller don't reach the
     * stored history.
     */
    public synchronized List<ArchivedSeasonInfo> getCompletedRankedSeasons() { return copyArchivedSeasons(completedRankedSeasons); }
    /**
     * Only the outer RewardsConfig is new; its milestone list and season-end object are the
     * instances held here.
     */
    public synchronized RewardsConfig getRewards() { return copyRewards(rewards); }

    /**
     * Called only from initialize, which already holds the lock. When the file is missing, the
     * defaults are written out.
     */
    private void load() {
        if (configFile == null) return;
        if (Files.exists(configFile)) {
            try (Reader reader = Files.newBufferedReader(configFile)) {
                // Keys absent from the JSON keep StoredConfig's field defaults. A key set
                // explicitly to null arrives as null, which is why the object fields are
                // null-checked. An empty file makes fromJson return null, and then only the
                // rewrite below happens.
                StoredConfig loaded = GSON.fromJson(reader, StoredConfig.class);
                if (loaded != null) {
                    if (loaded.guiTheme != null) this.guiTheme = loaded.guiTheme;
                    if (loaded.activeRankedLadders != null) this.activeRankedLadders = loaded.activeRankedLadders;
                    if (loaded.activeCasualLadders != null) this.activeCasualLadders = loaded.activeCasualLadders;
                    // Example: "actionTimerSeconds": 0 or -5 in the file becomes 30, and the
                    // rewrite after this block stores 30.
                    this.actionTimerSeconds = loaded.actionTimerSeconds > 0 ? loaded.actionTimerSeconds : 30;
                    this.afkStrikeLimit = loaded.afkStrikeLimit > 0 ? loaded.afkStrikeLimit : 3;
                    this.afkExtensionSeconds = loaded.afkExtensionSeconds > 0 ? loaded.afkExtensionSeconds : 15;
                    this.maxAfkAutopilotRounds = loaded.maxAfkAutopilotRounds > 0 ? loaded.maxAfkAutopilotRounds : 3;
                    this.autopilotActionSeconds = loaded.autopilotActionSeconds > 0 ? loaded.autopilotActionSeconds : 5;
                    
                    // Booleans are taken as read; a missing key yields the StoredConfig default
                    // (true for ranked, false for casual).
                    this.dailyLimitRankedEnabled = loaded.dailyLimitRankedEnabled;
                    this.dailyLimitRanked = loaded.dailyLimitRanked > 0 ? loaded.dailyLimitRanked : 10;
                    this.dailyLimitCasualEnabled = loaded.dailyLimitCasualEnabled;
                    this.dailyLimitCasual = loaded.dailyLimitCasual > 0 ? loaded.dailyLimitCasual : 10;

                    // Unlike the timers, the season number and start time are not range-checked
                    // here; rolloverRankedSeason clamps the next number to at least 1.
                    this.currentSeasonNumber = loaded.currentSeasonNumber;
                    if (loaded.currentSeasonId != null) this.currentSeasonId = loaded.currentSeasonId;
                    if (loaded.currentSeasonName != null) this.currentSeasonName = loaded.currentSeasonName;
                    this.currentSeasonStartedAtMs = loaded.currentSeasonStartedAtMs;
                    // Drops null entries and turns a null list into an empty one.
                    this.completedRankedSeasons = copyArchivedSeasons(loaded.completedRankedSeasons);
                    // Replaces a null rewards block, or a null milestone list or season-end
                    // section inside it, with the built-in defaults.
                    this.rewards = normalizeRewards(loaded.rewards);
                }
            } catch (Exception e) {
                // An unreadable file is left as it is; the values in memory stay in use.
                CobblemonBattleHUB.LOGGER.error(LangConfig.get("server.config.log.load_error"), e);
                return;
            }
            save(); // Garante que valores faltantes recebam seus novos padrões no JSON.
        } else {
            save();
        }
    }

    /**
     * Overwrites the whole file with a snapshot of the current values. IOException is logged and
     * not rethrown, so callers are not told whether the write succeeded.
     */
    public synchronized void save() {
        if (configFile == null) return;
        try (Writer writer = Files.newBufferedWriter(configFile)) {
            GSON.toJson(toStoredConfig(), writer);
        } catch (IOException e) {
            CobblemonBattleHUB.LOGGER.error(LangConfig.get("server.config.log.save_error"), e);
        }
    }

    /**
     * Example: season 3 ("season_3") running; after the call it is archived with endedAtMs set to
     * now, and season 4 starts as "season_4", named "Season 4" unless a non-blank name is given. A
     * given name is stored as passed, untrimmed.
     */
    public synchronized SeasonRolloverResult rolloverRankedSeason(String requestedName) {
        long endedAtMs = System.currentTimeMillis();
        ArchivedSeasonInfo previousSeason = new ArchivedSeasonInfo(
                currentSeasonId,
                currentSeasonName,
                currentSeasonNumber,
                currentSeasonStartedAtMs,
                endedAtMs);

        // An archive with the same id, compared without case, is removed before the new one is
        // appended, so rolling over the same id twice doesn't duplicate it.
        completedRankedSeasons.removeIf(season -> season.getSeasonId().equalsIgnoreCase(previousSeason.getSeasonId()));
        completedRankedSeasons.add(previousSeason);

        // Clamps stored values below 1. Example: 0 becomes 1, -5 gives -4 and then 1, and
        // Integer.MAX_VALUE wraps negative and also becomes 1.
        currentSeasonNumber = Math.max(1, currentSeasonNumber + 1);
        currentSeasonId = "season_" + currentSeasonNumber;
        currentSeasonName = requestedName == null || requestedName.isBlank()
                ? "Season " + currentSeasonNumber
                : requestedName;
        // The new season begins at the exact instant the old one ended, so there is no gap between
        // archived and current time ranges.
        currentSeasonStartedAtMs = endedAtMs;
        // Saved before returning, so the archive and the new season are on disk when the caller
        // acts on the result.
        save();

        return new SeasonRolloverResult(previousSeason, new CurrentSeasonInfo(
                currentSeasonId,
                currentSeasonName,
                currentSeasonNumber,
                currentSeasonStartedAtMs));
    }

    /**
     * Runs inside the synchronized save, so the snapshot is consistent. The ladder lists and
     * archive entries are copied rather than shared with the live state.
     */
    private StoredConfig toStoredConfig() {
        StoredConfig stored = new StoredConfig();
        stored.guiTheme = guiTheme;
        stored.activeRankedLadders = new ArrayList<>(activeRankedLadders);
        stored.activeCasualLadders = new ArrayList<>(activeCasualLadders);
        stored.actionTimerSeconds = actionTimerSeconds;
        stored.afkStrikeLimit = afkStrikeLimit;
        stored.afkExtensionSeconds = afkExtensionSeconds;
        stored.maxAfkAutopilotRounds = maxAfkAutopilotRounds;
        stored.autopilotActionSeconds = autopilotActionSeconds;
        
        stored.dailyLimitRankedEnabled = dailyLimitRankedEnabled;
        stored.dailyLimitRanked = dailyLimitRanked;
        stored.dailyLimitCasualEnabled = dailyLimitCasualEnabled;
        stored.dailyLimitCasual = dailyLimitCasual;
        stored.currentSeasonNumber = currentSeasonNumber;
        stored.currentSeasonId = currentSeasonId;
        stored.currentSeasonName = currentSeasonName;
        stored.currentSeasonStartedAtMs = currentSeasonStartedAtMs;
        stored.completedRankedSeasons = copyArchivedSeasons(completedRankedSeasons);
        stored.rewards = copyRewards(rewards);
        return stored;
    }

    /**
     * Example: [a, null, b] gives [a', b'], where a' and b' are new objects with the same field
     * values; a null list gives an empty list.
     */
    private static List<ArchivedSeasonInfo> copyArchivedSeasons(List<ArchivedSeasonInfo> seasons) {
        List<ArchivedSeasonInfo> copies = new ArrayList<>();
        if (seasons == null) return copies;
        for (ArchivedSeasonInfo season : seasons) {
            if (season == null) continue;
            copies.add(new ArchivedSeasonInfo(
                    season.seasonId,
                    season.seasonName,
                    season.seasonNumber,
                    season.startedAtMs,
                    season.endedAtMs));
        }
        return copies;
    }

    /**
     * Both reward kinds are enabled, and every default entry has an empty command list.
     */
    private static RewardsConfig createDefaultRewards() {
        RewardsConfig rewards = new RewardsConfig();
        rewards.milestoneRewardsEnabled = true;
        rewards.seasonRewardsEnabled = true;
        rewards.milestoneRewards = createDefaultMilestoneRewards();
        rewards.seasonEndRewards = createDefaultSeasonEndRewards();
        return rewards;
    }

    /**
     * The stat type is stored as the enum constant's name so it round-trips as plain text in the
     * JSON.
     */
    private static List<MilestoneRewardConfig> createDefaultMilestoneRewards() {
        List<MilestoneRewardConfig> rewards = new ArrayList<>();
        rewards.add(new MilestoneRewardConfig(
                "ranked_wins_10",
                "10 Ranked Wins",
                RewardStatType.RANKED_WINS.name(),
                10,
                new ArrayList<>()));
        rewards.add(new MilestoneRewardConfig(
                "ranked_wins_25",
                "25 Ranked Wins",
                RewardStatType.RANKED_WINS.name(),
                25,
                new ArrayList<>()));
        rewards.add(new MilestoneRewardConfig(
                "arena_matches_50",
                "50 Arena Matches",
                RewardStatType.TOTAL_BATTLES.name(),
                50,
                new ArrayList<>()));
        return rewards;
    }

    /**
     * Default placement tiers are (maxPlacement 1, minimumGames 5), (3, 10) and (10, 20);
     * participation needs 15 games.
     */
    private static SeasonEndRewardsConfig createDefaultSeasonEndRewards() {
        SeasonEndRewardsConfig rewards = new SeasonEndRewardsConfig();
        rewards.placementRewards = new ArrayList<>();
        rewards.placementRewards.add(new PlacementRewardConfig(1, 5, new ArrayList<>()));
        rewards.placementRewards.add(new PlacementRewardConfig(3, 10, new ArrayList<>()));
        rewards.placementRewards.add(new PlacementRewardConfig(10, 20, new ArrayList<>()));
        rewards.participationReward = new ParticipationRewardConfig(15, new ArrayList<>());
        return rewards;
    }

    /**
     * Builds a new wrapper holding the source's flags and keeping its lists and season-end object,
     * except where one is null and a default replaces it. Example: "milestoneRewards": null in the
     * file yields the three default milestones.
     */
    private static RewardsConfig normalizeRewards(RewardsConfig rewards) {
        RewardsConfig normalized = new RewardsConfig();
        RewardsConfig source = rewards == null ? createDefaultRewards() : rewards;
        normalized.milestoneRewardsEnabled = source.milestoneRewardsEnabled;
        normalized.seasonRewardsEnabled = source.seasonRewardsEnabled;
        normalized.milestoneRewards = source.milestoneRewards != null ? source.milestoneRewards : createDefaultMilestoneRewards();
        normalized.seasonEndRewards = source.seasonEndRewards != null ? source.seasonEndRewards : createDefaultSeasonEndRewards();
        return normalized;
    }

    /**
     * Shares normalizeRewards' logic, so a "copy" also fills any null parts with defaults.
     */
    private static RewardsConfig copyRewards(RewardsConfig rewards) {
        return normalizeRewards(rewards);
    }

    /**
     * The field initializers give Gson a value for each key missing from a rewards block in the
     * file.
     */
    public static final class RewardsConfig {
        public boolean milestoneRewardsEnabled = true;
        public boolean seasonRewardsEnabled = true;
        public List<MilestoneRewardConfig> milestoneRewards = createDefaultMilestoneRewards();
        public SeasonEndRewardsConfig seasonEndRewards = createDefaultSeasonEndRewards();
    }

    public enum RewardStatType {
        TOTAL_BATTLES,
        RANKED_WINS,
        RANKED_MATCHES,
        QUICK_WINS,
        QUICK_MATCHES;

        /**
         * Trims and upper-cases with Locale.ROOT so matching does not depend on the server's
         * locale. Example: " ranked_wins " gives RANKED_WINS; null, blank or unknown text such as
         * "wins" gives TOTAL_BATTLES.
         */
        public static RewardStatType fromName(String name) {
            if (name == null || name.isBlank()) {
                return TOTAL_BATTLES;
            }
            try {
                return RewardStatType.valueOf(name.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return TOTAL_BATTLES;
            }
        }
    }

    /**
     * statType is kept as text so any value in the file survives a save; fromName maps it to the
     * enum.
     */
    public static final class MilestoneRewardConfig {
        public String id = "battlehub_milestone";
        public String title = "BattleHUB Milestone";
        public String statType = RewardStatType.TOTAL_BATTLES.name();
        public int threshold = 1;
        public List<String> commands = new ArrayList<>();

        /**
         * Gson uses this no-arg constructor, so the initial values above fill keys missing from a
         * milestone entry.
         */
        public MilestoneRewardConfig() {
        }

        public MilestoneRewardConfig(String id, String title, String statType, int threshold, List<String> commands) {
            this.id = id;
            this.title = title;
            this.statType = statType;
            this.threshold = threshold;
            // The commands list is stored as given, not copied.
            this.commands = commands;
        }

        public String getId() { return id; }
        public String getTitle() { return title; }
        public String getStatType() { return statType; }
        public int getThreshold() { return threshold; }
        public List<String> getCommands() { return commands; }
    }

    public static final class SeasonEndRewardsConfig {
        public List<PlacementRewardConfig> placementRewards = new ArrayList<>();
        public ParticipationRewardConfig participationReward = new ParticipationRewardConfig();
    }

    /**
     * One season-end placement tier with a placement cap, a minimum game count and its own command
     * list.
     */
    public static final class PlacementRewardConfig {
        public int maxPlacement = 1;
        public int minimumGames = 0;
        public List<String> commands = new ArrayList<>();

        public PlacementRewardConfig() {
        }

        public PlacementRewardConfig(int maxPlacement, int minimumGames, List<String> commands) {
            this.maxPlacement = maxPlacement;
            this.minimumGames = minimumGames;
            this.commands = commands;
        }

        public int getMaxPlacement() { return maxPlacement; }
    }

    /**
     * Season-end reward entry with a minimum game count and no placement cap.
     */
    public static final class ParticipationRewardConfig {
        public int minimumGames = 15;
        public List<String> commands = new ArrayList<>();

        public ParticipationRewardConfig() {
        }

        public ParticipationRewardConfig(int minimumGames, List<String> commands) {
            this.minimumGames = minimumGames;
            this.commands = commands;
        }
    }

    /**
     * Public mutable fields let Gson read and write it directly, and copyArchivedSeasons reads
     * them without getters.
     */
    public static final class ArchivedSeasonInfo {
        public String seasonId = "";
        public String seasonName = "";
        public int seasonNumber = 1;
        public long startedAtMs = 0L;
        public long endedAtMs = 0L;

        public ArchivedSeasonInfo() {
        }

        public ArchivedSeasonInfo(String seasonId, String seasonName, int seasonNumber, long startedAtMs, long endedAtMs) {
            this.seasonId = seasonId;
            this.seasonName = seasonName;
            this.seasonNumber = seasonNumber;
            this.startedAtMs = startedAtMs;
            this.endedAtMs = endedAtMs;
        }

        public String getSeasonId() { return seasonId; }
        public String getSeasonName() { return seasonName; }
    }

    /**
     * Immutable snapshot of the season that rolloverRankedSeason has just started.
     */
    public static final class CurrentSeasonInfo {
        public final String seasonId;
        public final String seasonName;
        public final int seasonNumber;
        public final long startedAtMs;

        public CurrentSeasonInfo(String seasonId, String seasonName, int seasonNumber, long startedAtMs) {
            this.seasonId = seasonId;
            this.seasonName = seasonName;
            this.seasonNumber = seasonNumber;
            this.startedAtMs = startedAtMs;
        }

        public String getSeasonName() { return seasonName; }
    }

    /**
     * Pairs the archived entry, the same object now stored in the archive list, with the new
     * season's snapshot.
     */
    public static final class SeasonRolloverResult {
        private final ArchivedSeasonInfo previousSeason;
        private final CurrentSeasonInfo currentSeason;

        public SeasonRolloverResult(ArchivedSeasonInfo previousSeason, CurrentSeasonInfo currentSeason) {
            this.previousSeason = previousSeason;
            this.currentSeason = currentSeason;
        }

        public ArchivedSeasonInfo getPreviousSeason() { return previousSeason; }
        public CurrentSeasonInfo getCurrentSeason() { return currentSeason; }
    }

    /**
     * This is the JSON shape on disk. Its field defaults, the same as the ServerConfig defaults
     * above, apply to keys absent from the file.
     */
    private static final class StoredConfig {
        public String guiTheme = "DEFAULT";
        public List<String> activeRankedLadders = Arrays.asList("singles_ranked", "doubles_ranked", "triples_ranked");
        public List<String> activeCasualLadders = Arrays.asList("singles_50_casual", "doubles_50_casual", "triples_50_casual", "monotype_50_casual", "singles_100_casual", "doubles_100_casual", "triples_100_casual", "monotype_100_casual");
        public int actionTimerSeconds = 30;
        public int afkStrikeLimit = 3;
        public int afkExtensionSeconds = 15;
        public boolean dailyLimitRankedEnabled = true;
        public int dailyLimitRanked = 10;
        public boolean dailyLimitCasualEnabled = false;
        public int dailyLimitCasual = 10;
        public int currentSeasonNumber = 1;
        public String currentSeasonId = "season_1";
        public String currentSeasonName = "Season 1";
        /**
         * Evaluated when Gson creates the object, so a file without this key gets the time it was
         * loaded as the season start.
         */
        public long currentSeasonStartedAtMs = System.currentTimeMillis();
        public int maxAfkAutopilotRounds = 3;
        public int autopilotActionSeconds = 5;
        public List<ArchivedSeasonInfo> completedRankedSeasons = new ArrayList<>();
        public RewardsConfig rewards = createDefaultRewards();
    }
}
