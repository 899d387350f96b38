package cobblemon.battlehub.shop;

import cobblemon.battlehub.CobblemonBattleHUB;
import cobblemon.battlehub.client.models.ShopItem;
import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.network.ShopPurchaseFeedbackPacket;
import cobblemon.battlehub.network.SyncShopProductsPacket;
import cobblemon.battlehub.network.SyncShopTimerPacket;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.impactdev.impactor.api.economy.EconomyService;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * The shop products, per-player purchase counts and the daily rotation. The catalog comes from
 * shop.json; the drawn rotation and the purchase counts are kept in shop_data.json.
 */
public final class ShopManager {

    /**
     * With HTML escaping off, MiniMessage tags such as <gold> are written as they are instead of
     * as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final long DAY_MS = 86_400_000L;
    private static final Random RANDOM = new Random();

    /** Time source of the daily rotation; tests move it forward. */
    static LongSupplier clock = System::currentTimeMillis;

    /** What the join sync sends as JSON. */
    public static List<ShopItem> products = new ArrayList<>();

    private static ShopConfig config = new ShopConfig();
    private static ShopData data = new ShopData();

    private ShopManager() {}

    /** A product as the server keeps it: what the client shows plus the console commands it runs. */
    static class ShopProduct extends ShopItem {
        /**
         * ShopItem has no such field, so these never reach the client.
         */
        List<String> commands = new ArrayList<>();
    }

    /** The shop file as admins edit it. */
    static final class ShopConfig {
        List<ShopProduct> products = new ArrayList<>();
        Rotation rotation = new Rotation();
    }

    /** The daily Pokémon rotation: how many are drawn from the pool and how they are sold. */
    static final class Rotation {
        /**
         * Fields missing from shop.json keep these values, because Gson builds the object with its
         * no-arg constructor.
         */
        int slots = 6;
        double shinyChance = 0.05;
        String currency = "Emeralds";
        String currencyType = "item";
        String currencyItem = "minecraft:emerald";
        int maxPurchases = 1;
        // %pokemon% is the drawn properties string, with shiny=yes for a shiny draw.
        List<String> commands = new ArrayList<>(List.of("pokegive %player% %pokemon%"));
        List<RotationEntry> pool = new ArrayList<>();
    }

    static final class RotationEntry {
        String name;
        String pokemon;
        String rarity;
        double price;
        /**
         * Used only in the product description. The default pool leaves it at 0.
         */
        int perfectIvs;
    }

    /** Saved state: the current rotation and each player's purchase counts by product id. */
    static final class ShopData {
        long lastRotationMs;
        List<ShopProduct> rotation = new ArrayList<>();
        /**
         * Keyed by player UUID string, then by product id.
         */
        Map<String, Map<String, Integer>> purchases = new HashMap<>();
    }

    public static void loadShop() {
        // Config is loaded first because the rotation draws from its pool, and products are
        // rebuilt only after any rotation.
        config = loadConfig("shop.json", ShopConfig.class, ShopManager::defaults);
        ShopData saved = readJson("shop_data.json", ShopData.class);
        // A broken data file is replaced by fresh state. The rotation that follows saves and
        // overwrites it, unlike a broken shop.json.
        data = saved != null ? saved : new ShopData();
        rotateIfDue();
        rebuildProducts();
        CobblemonBattleHUB.LOGGER.info(GuiLangConfig.get("shop.log.loaded", products.size()));
    }

    /**
     * Fills {@link #products} with this player's purchase counts and sends them with the time of the
     * next rotation; the join sync sends the same list right after.
     */
    public static void syncShopForPlayer(class_3222 player) {
        if (rotateIfDue()) rebuildProducts();
        Map<String, Integer> counts = data.purchases.getOrDefault(player.method_5667().toString(), Map.of());
        // The shared product list is rewritten for each player. It is serialized right away, so
        // the counts of the last player synced stay in it.
        for (ShopItem item : products) item.currentPurchases = counts.getOrDefault(item.id, 0);
        ServerPlayNetworking.send(player, new SyncShopProductsPacket(new Gson().toJson(products)));
        // The client gets the time of the next rotation, one day after the current start.
        ServerPlayNetworking.send(player, new SyncShopTimerPacket(data.lastRotationMs + DAY_MS));
    }

    public static void purchase(class_3222 player, String productId) {
        if (rotateIfDue()) rebuildProducts();
        ShopProduct product = find(productId);
        if (product == null) {
            feedback(player, false, "shop.feedback.not_found");
            return;
        }
        Map<String, Integer> counts = data.purchases.computeIfAbsent(player.method_5667().toString(), k -> new HashMap<>());
        int bought = counts.getOrDefault(product.id, 0);
        // A limit of 0 or less means unlimited.
        if (product.maxPurchases > 0 && bought >= product.maxPurchases) {
            feedback(player, false, "shop.feedback.limit_reached");
            return;
        }
        // The same discounted price the shop page shows.
        if (!pay(player, product, product.price - product.price * (product.discount / 100.0))) {
            feedback(player, false, "shop.feedback.no_balance");
            return;
        }
        // The count is saved before the commands run, so a failing command still uses up the
        // purchase.
        counts.put(product.id, bought + 1);
        save();
        MinecraftServer server = player.method_5682();
        String name = player.method_5477().getString();
        for (String cmd : product.commands) {
            String command = cmd.replace("%player%", name);
            CobblemonBattleHUB.LOGGER.info(GuiLangConfig.get("shop.log.debug_cmd", command));
            server.method_3734().method_44252(server.method_3739(), command);
        }
        feedback(player, true, "shop.feedback.success");
        syncShopForPlayer(player);
    }

    /** Draws a new rotation now, restarting the day, and re-syncs everyone online. */
    public static void rotateNow(MinecraftServer server) {
        // The clock is used as is, so the next rotation comes a full day from now.
        rotate(clock.getAsLong());
        resyncAll(server);
    }

    /** Rotates once the day is over, and re-syncs everyone online as rotateNow does. */
    public static void tick(MinecraftServer server) {
        if (rotateIfDue()) resyncAll(server);
    }

    private static void resyncAll(MinecraftServer server) {
        rebuildProducts();
        for (class_3222 player : server.method_3760().method_14571()) syncShopForPlayer(player);
    }

    /** Clears a player's purchase counts, so every limit starts over. */
    public static void resetStock(UUID playerId) {
        data.purchases.remove(playerId.toString());
        save();
    }

    /** Takes the price in the product's currency; false, with nothing taken, when it is not there. */
    private static boolean pay(class_3222 player, ShopItem product, double price) {
        if ("impactor".equalsIgnoreCase(product.currencyType)) {
            // join() waits for the account on the calling thread. The price goes through the
            // double's decimal string.
            return EconomyService.instance().account(player.method_5667()).join().withdraw(BigDecimal.valueOf(price)).successful();
        }
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(product.currencyItem));
        // Items are whole, so the price is rounded the way the shop page prints it.
        int needed = (int) Math.round(price);
        class_1661 inventory = player.method_31548();
        // The full amount is checked before any removal, so a player who is short loses nothing.
        if (inventory.method_18861(item) < needed) return false;
        for (int slot = 0; slot < inventory.method_5439() && needed > 0; slot++) {
            if (inventory.method_5438(slot).method_7909() == item) {
                // The count of the removed stack is subtracted. A stack may hold fewer than
                // needed, so the loop goes on to later slots.
                needed -= inventory.method_5434(slot, needed).method_7947();
            }
        }
        return true;
    }

    private static void feedback(class_3222 player, boolean success, String key) {
        ServerPlayNetworking.send(player, new ShopPurchaseFeedbackPacket(success, GuiLangConfig.get(key)));
    }

    private static ShopProduct find(String id) {
        for (ShopProduct p : config.products) if (p.id.equals(id)) return p;
        for (ShopProduct p : data.rotation) if (p.id.equals(id)) return p;
        return null;
    }

    /** Rotates when a day has passed since the last rotation; true when it did. */
    private static boolean rotateIfDue() {
        long now = clock.getAsLong();
        long last = data.lastRotationMs;
        // A clock that has gone backwards gives a negative gap and no rotation. A zero start means
        // the shop has never rotated, so it rotates at once.
        if (last > 0 && now - last < DAY_MS) return false;
        // Whole days are added so the rotation keeps its time of day.
        rotate(last > 0 ? last + (now - last) / DAY_MS * DAY_MS : now);
        return true;
    }

    /** Draws distinct Pokémon from the pool; the counts of the old rotation are dropped. */
    private static void rotate(long startMs) {
        CobblemonBattleHUB.LOGGER.info(GuiLangConfig.get("shop.rotation.log.spinning"));
        Rotation r = config.rotation;
        List<RotationEntry> pool = new ArrayList<>(r.pool);
        Collections.shuffle(pool, RANDOM);
        data.rotation.clear();
        // The pool is shuffled and the first slots are taken, so the draws are distinct. A pool
        // smaller than the slot count is used whole, and an empty pool leaves no rotation
        // products.
        for (int i = 0; i < Math.min(r.slots, pool.size()); i++) {
            RotationEntry entry = pool.get(i);
            boolean shiny = RANDOM.nextDouble() < r.shinyChance;
            String pokemon = shiny ? entry.pokemon + " shiny=yes" : entry.pokemon;
            ShopProduct p = new ShopProduct();
            // The id depends only on the slot. A catalog product with the same id is found first
            // by find() and hides this one.
            p.id = "rotation_" + i;
            p.type = "rotation";
            p.name = shiny ? GuiLangConfig.get("shop.rotation.tag.shiny") + entry.name : entry.name;
            p.description = GuiLangConfig.get("shop.rotation.desc.rarity", entry.rarity, entry.perfectIvs);
            p.price = entry.price;
            p.currency = r.currency;
            p.currencyType = r.currencyType;
            p.currencyItem = r.currencyItem;
            p.maxPurchases = r.maxPurchases;
            p.imageUrls.add(pokemon);
            for (String cmd : r.commands) p.commands.add(cmd.replace("%pokemon%", pokemon));
            data.rotation.add(p);
        }
        // Rotation ids are reused by slot index, so every player's rotation counts are cleared, or
        // old limits would carry over to the new Pokémon.
        for (Map<String, Integer> counts : data.purchases.values()) counts.keySet().removeIf(id -> id.startsWith("rotation_"));
        data.lastRotationMs = startMs;
        save();
    }

    /** The client's view of the catalog and rotation: plain ShopItems, so the commands stay here. */
    private static void rebuildProducts() {
        List<ShopItem> list = new ArrayList<>();
        List<ShopProduct> all = new ArrayList<>(config.products);
        all.addAll(data.rotation);
        // The round trip through a JSON tree yields fresh plain ShopItems. The console commands
        // are dropped, and the per-player counts set later never touch config or data.
        for (ShopProduct p : all) list.add(GSON.fromJson(GSON.toJsonTree(p), ShopItem.class));
        products = list;
    }

    private static void save() {
        writeJson("shop_data.json", data);
    }

    /**
     * A config file of the mod's folder, written with the defaults when missing; a broken file
     * leaves the defaults active without overwriting the admin's file. Quests load theirs here too.
     */
    public static <T> T loadConfig(String fileName, Class<T> type, Supplier<T> defaults) {
        if (!Files.exists(dir().resolve(fileName))) {
            T value = defaults.get();
            writeJson(fileName, value);
            return value;
        }
        T value = readJson(fileName, type);
        // A broken file leaves the defaults in memory and the file as it was.
        return value != null ? value : defaults.get();
    }

    /** A JSON file of the mod's folder, or null when it is missing or broken. */
    public static <T> T readJson(String fileName, Class<T> type) {
        Path file = dir().resolve(fileName);
        if (!Files.exists(file)) return null;
        try (Reader reader = Files.newBufferedReader(file)) {
            // An empty file also yields null and is treated as broken.
            return GSON.fromJson(reader, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeJson(String fileName, Object value) {
        Path file = dir().resolve(fileName);
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(value, writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("cobblemon_battlehub");
    }

    /** A bundle and two catalog items (one per currency) and a pool of common battle Pokémon. */
    private static ShopConfig defaults() {
        ShopConfig c = new ShopConfig();
        ShopProduct bundle = product("starter_bundle", "<gold>Starter Bundle</gold>", "bundle", 32, "item", "minecraft:emerald", "Emeralds", 1,
                "give %player% cobblemon:poke_ball 16", "give %player% cobblemon:potion 8");
        bundle.featured = true;
        bundle.description = "Everything a new trainer needs.";
        bundle.includedItems.addAll(List.of("16x Poké Ball", "8x Potion"));
        c.products.add(bundle);
        ShopProduct candy = product("rare_candy", "<aqua>Rare Candy</aqua>", "item", 8, "item", "minecraft:emerald", "Emeralds", 0,
                "give %player% cobblemon:rare_candy 1");
        candy.discount = 25;
        c.products.add(candy);
        // Products paid through impactor never read currencyItem, so it may stay empty.
        c.products.add(product("exp_candy_l", "<green>Exp. Candy L</green>", "item", 500, "impactor", "", "Coins", 10,
                "give %player% cobblemon:exp_candy_l 1"));
        // No perfect IVs by default: a pool entry that promises some must ask for them in its properties.
        String[][] pool = {
                {"Pikachu", "pikachu", "Common", "16"}, {"Eevee", "eevee", "Common", "16"}, {"Riolu", "riolu", "Uncommon", "24"},
                {"Axew", "axew", "Uncommon", "24"}, {"Dratini", "dratini", "Rare", "40"}, {"Larvitar", "larvitar", "Rare", "40"},
                {"Bagon", "bagon", "Rare", "40"}, {"Beldum", "beldum", "Epic", "64"}, {"Gible", "gible", "Epic", "64"}};
        for (String[] row : pool) {
            RotationEntry e = new RotationEntry();
            e.name = row[0];
            e.pokemon = row[1];
            e.rarity = row[2];
            e.price = Double.parseDouble(row[3]);
            c.rotation.pool.add(e);
        }
        return c;
    }

    private static ShopProduct product(String id, String name, String type, double price, String currencyType, String currencyItem,
                                       String currency, int maxPurchases, String... commands) {
        ShopProduct p = new ShopProduct();
        p.id = id;
        p.name = name;
        p.type = type;
        p.price = price;
        p.currencyType = currencyType;
        p.currencyItem = currencyItem;
        p.currency = currency;
        p.maxPurchases = maxPurchases;
        p.commands.addAll(List.of(commands));
        return p;
    }
}
