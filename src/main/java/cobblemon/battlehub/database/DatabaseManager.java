package cobblemon.battlehub.database;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.config.LangConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;

/**
 * storage.json and the SQLite or MySQL connection behind the stats. Every table is a plain
 * key/JSON store, so the same statements run on both engines.
 */
public final class DatabaseManager {
    /**
     * Pretty printing keeps the generated storage.json readable when it is edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE = "storage.json";

    public static final String PLAYER_STATS_TABLE = "battlehub_player_stats";
    public static final String MATCH_HISTORY_TABLE = "battlehub_match_history";
    /**
     * A table is created at startup only if its name is in this list, so a new table must be added
     * here.
     */
    private static final List<String> TABLES = List.of(PLAYER_STATS_TABLE, MATCH_HISTORY_TABLE);

    /**
     * Null whenever storage is not open. save and loadAll then return at once instead of failing.
     */
    private static Connection connection;

    private DatabaseManager() {}

    /**
     * Opens storage as set in storage.json and creates the tables. If the connection fails, it
     * stays null and stats are kept only in memory.
     */
    public static void initialize() {
        // SERVER_STARTED calls this before the language files are loaded, so the log templates
        // are loaded here first.
        LangConfig.load();
        // A server started again in the same process opens storage afresh.
        close();
        Path configDir = FabricLoader.getInstance().getConfigDir().resolve("cobblemon_battlehub");
        StorageConfig config = loadConfig(configDir);
        try {
            if ("mysql".equalsIgnoreCase(config.type)) {
                connection = DriverManager.getConnection("jdbc:mariadb://" + config.mysqlHost + ":" + config.mysqlPort + "/" + config.mysqlDatabase,
                        config.mysqlUser, config.mysqlPassword);
                CobblemonBattleHUB.LOGGER.info(LangConfig.get("database.log.mysql_success"));
            } else {
                // The SQLite path is resolved inside the mod's config folder; by default that is
                // cobblemon_battlehub/battlehub.db.
                connection = DriverManager.getConnection("jdbc:sqlite:" + configDir.resolve(config.sqliteFile));
                CobblemonBattleHUB.LOGGER.info(LangConfig.get("database.log.sqlite_success"));
            }
        } catch (SQLException e) {
            CobblemonBattleHUB.LOGGER.error(LangConfig.get("database.log.connection_error"), e);
            // Returning here also skips table creation and the stop hook, so storage stays
            // unavailable until the next start.
            return;
        }
        try (Statement statement = connection.createStatement()) {
            for (String table : TABLES) {
                // IF NOT EXISTS keeps the rows of earlier runs.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + table + " (id VARCHAR(64) PRIMARY KEY, data LONGTEXT NOT NULL)");
            }
        } catch (SQLException e) {
            CobblemonBattleHUB.LOGGER.error(LangConfig.get("database.log.table_error"), e);
        }
        // No other hook closes storage; it is closed once the players are gone, so the results of
        // their disconnects are saved.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> close());
    }

    /**
     * Reads storage.json and writes a default file when none exists. Any failure, or a file that
     * parses to null (an empty one), gives the defaults.
     */
    private static StorageConfig loadConfig(Path configDir) {
        Path file = configDir.resolve(CONFIG_FILE);
        try {
            Files.createDirectories(configDir);
            // An existing file is never rewritten, so hand edits survive.
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    StorageConfig loaded = GSON.fromJson(reader, StorageConfig.class);
                    if (loaded != null) return loaded;
                }
            } else {
                try (Writer out = Files.newBufferedWriter(file)) {
                    GSON.toJson(new StorageConfig(), out);
                }
                CobblemonBattleHUB.LOGGER.info(LangConfig.get("database.log.config_generated"));
            }
        } catch (Exception e) {
            // An unreadable storage.json falls back to the local SQLite file.
            CobblemonBattleHUB.LOGGER.error(LangConfig.get("database.log.connection_error"), e);
        }
        return new StorageConfig();
    }

    /** Inserts or replaces one row; a failure is logged and the in-memory data stays as it is. */
    public static void save(String table, String id, String json) {
        if (connection == null) return;
        // Both SQLite and MySQL accept REPLACE INTO. A row with the same id is removed and the new
        // one inserted.
        try (PreparedStatement statement = connection.prepareStatement("REPLACE INTO " + table + " (id, data) VALUES (?, ?)")) {
            statement.setString(1, id);
            statement.setString(2, json);
            statement.executeUpdate();
        } catch (SQLException e) {
            CobblemonBattleHUB.LOGGER.error(LangConfig.get("database.log.save_error"), table, e);
        }
    }

    /** Every row of a table as id to JSON, empty when storage is unavailable. */
    public static Map<String, String> loadAll(String table) {
        // Rows keep the order in which the query returned them.
        Map<String, String> rows = new LinkedHashMap<>();
        if (connection == null) return rows;
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("SELECT id, data FROM " + table)) {
            while (result.next()) {
                rows.put(result.getString(1), result.getString(2));
            }
        } catch (SQLException e) {
            // If the query fails partway, the rows read before the failure are still returned.
            CobblemonBattleHUB.LOGGER.error(LangConfig.get("database.log.load_all_error"), table, e);
        }
        return rows;
    }

    public static void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                CobblemonBattleHUB.LOGGER.error(LangConfig.get("database.log.close_error"), e);
            }
            // Cleared even when close throws, so the next initialize opens a fresh connection.
            connection = null;
        }
    }

    /** The storage.json shape; "type" is "sqlite" (a file in the config folder) or "mysql". */
    private static final class StorageConfig {
        /**
         * Gson builds this through its no-argument constructor, so a field missing from
         * storage.json keeps the default below.
         */
        public String type = "sqlite";
        public String sqliteFile = "battlehub.db";
        public String mysqlHost = "127.0.0.1";
        public int mysqlPort = 3306;
        public String mysqlDatabase = "battlehub";
        public String mysqlUser = "root";
        public String mysqlPassword = "";
    }
}
