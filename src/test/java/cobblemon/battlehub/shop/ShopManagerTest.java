/*
 * Drives the shop end to end over the packet path: each test starts a hub server, connects one
 * player as the local client, gives it emeralds, sends PurchaseShopItemPacket and reads back the
 * ShopPurchaseFeedbackPacket, the sync packets and the commands the purchase ran. A recording
 * "give" command takes the place of real grants, so a test sees exactly which commands ran and in
 * what order. ShopManager.clock is shared static state: the rotation test moves it past the
 * deadline to force a new draw, and the after-each hook puts the system clock back.
 */
package cobblemon.battlehub.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.battlehub.TestHub;
import cobblemon.battlehub.client.models.ShopItem;
import cobblemon.battlehub.network.PurchaseShopItemPacket;
import cobblemon.battlehub.network.ShopPurchaseFeedbackPacket;
import cobblemon.battlehub.network.SyncShopProductsPacket;
import cobblemon.battlehub.network.SyncShopTimerPacket;

import com.google.gson.Gson;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.impactdev.impactor.api.economy.EconomyService;
import net.impactdev.impactor.api.economy.accounts.Account;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Purchases through the packet with item and economy currencies, their refusals and the re-sync. */
class ShopManagerTest {

    /**
     * Looked up once by its namespaced id; every emerald payment and count checked below is of
     * this item.
     */
    private static final class_1792 EMERALD = class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "emerald"));

    /**
     * Filled by the "give" command registered in start, one entry per executed command, holding
     * its argument text.
     */
    private final List<String> given = new ArrayList<>();
    private MinecraftServer server;
    private class_3222 ash;

    /** A server with the default shop, a "give" that records its arguments, and Ash as the local client. */
    private void start(int emeralds) {
        server = TestHub.start();
        // Registers "give" with a greedy argument that is appended to given; add on an ArrayList
        // returns true, so the command reports 1.
        server.method_3734().method_9235().register(class_2170.method_9247("give").then(class_2170.method_9244("args", StringArgumentType.greedyString())
                .executes(ctx -> given.add(StringArgumentType.getString(ctx, "args")) ? 1 : 0)));
        ash = server.connect("Ash");
        // Needed before any ClientPlayNetworking.send, so that packets in buy go out as this
        // player.
        Host.setLocalClient(ash);
        ash.method_31548().method_7394(new class_1799(EMERALD, emeralds));
        // Drops the payloads sent during connect, so later lookups see only what purchases caused.
        ash.clearReceived();
    }

    @AfterEach
    void realClock() {
        // Without this reset, the fixed clock set in the rotation test would stay in place for
        // later tests.
        ShopManager.clock = System::currentTimeMillis;
    }

    private ShopPurchaseFeedbackPacket buy(String productId) {
        ClientPlayNetworking.send(new PurchaseShopItemPacket(productId));
        List<ShopPurchaseFeedbackPacket> feedback = ash.getReceivedPayloads(ShopPurchaseFeedbackPacket.class);
        // Only the newest feedback answers this call; if none has arrived, the index is -1 and get
        // throws.
        return feedback.get(feedback.size() - 1);
    }

    @Test
    void purchaseWithItemsTakesThemRunsCommandsAndResyncs() {
        start(40);
        ShopPurchaseFeedbackPacket feedback = buy("starter_bundle");

        assertTrue(feedback.success());
        assertEquals("successfully!", feedback.message());
        // Started with 40 and left with 8, so the bundle costs 32 emeralds.
        assertEquals(8, ash.method_31548().method_18861(EMERALD));
        // Each bundle command ran once, in this order, with the buyer's name put first.
        assertEquals(List.of("Ash cobblemon:poke_ball 16", "Ash cobblemon:potion 8"), given);
        String json = ash.getReceivedPayloads(SyncShopProductsPacket.class).get(0).shopJson();
        ShopItem bundle = List.of(new Gson().fromJson(json, ShopItem[].class)).stream().filter(i -> i.id.equals("starter_bundle")).findFirst().orElseThrow();
        assertEquals(1, bundle.currentPurchases);
        // The re-synced catalog carries no command text to the client.
        assertFalse(json.contains("give"));
        assertTrue(ash.getReceivedPayloads(SyncShopTimerPacket.class).get(0).nextRotationMs() > System.currentTimeMillis());
    }

    @Test
    void unknownProductMissingCurrencyAndReachedLimitAreRefused() {
        start(32);
        // Spends all 32 emeralds and uses up the bundle's only allowed purchase.
        buy("starter_bundle");
        given.clear();

        assertEquals(new ShopPurchaseFeedbackPacket(false, "Product not found in the catalog."), buy("no_such_product"));
        // The rare candy costs 6 emeralds after its discount; none are left.
        assertEquals(new ShopPurchaseFeedbackPacket(false, "Insufficient balance!"), buy("rare_candy"));
        ash.method_31548().method_7394(new class_1799(EMERALD, 32));
        assertEquals(new ShopPurchaseFeedbackPacket(false, "You have reached the maximum purchase!"), buy("starter_bundle"));
        // None of the three refusals took anything: the 32 added emeralds are untouched.
        assertEquals(32, ash.method_31548().method_18861(EMERALD));
        assertTrue(given.isEmpty());

        // The economy product is paid from the player's account, not with emeralds.
        Account account = EconomyService.instance().account(ash.method_5667()).join();
        account.set(BigDecimal.valueOf(499));
        // 499 is refused and 500 accepted, so the price is 500; after paying, the account cannot
        // cover it again, hence the third refusal.
        assertEquals(new ShopPurchaseFeedbackPacket(false, "Insufficient balance!"), buy("exp_candy_l"));
        account.set(BigDecimal.valueOf(500));
        assertTrue(buy("exp_candy_l").success());
        assertEquals(new ShopPurchaseFeedbackPacket(false, "Insufficient balance!"), buy("exp_candy_l"));
        assertEquals(List.of("Ash cobblemon:exp_candy_l 1"), given);
        assertEquals(32, ash.method_31548().method_18861(EMERALD));
    }

    @Test
    void rotationIsDrawnAnewEachDayWithItsTimer() {
        start(128);
        assertTrue(buy("rotation_0").success());
        assertEquals(new ShopPurchaseFeedbackPacket(false, "You have reached the maximum purchase!"), buy("rotation_0"));
        long next = lastTimer();
        // One second past the deadline, the current draw counts as expired.
        ShopManager.clock = () -> next + 1000;
        // At the deadline the server tick draws anew and re-syncs the players online; the new
        // day's draw starts its limits over, and the timer counts down to the day after.
        server.tick();
        // The new deadline is one day (86,400,000 ms) after the old deadline, not after the
        // clock's value, so a late tick does not shift the schedule by that extra second.
        assertEquals(next + 86_400_000L, lastTimer());
        assertTrue(buy("rotation_0").success());
    }

    private long lastTimer() {
        List<SyncShopTimerPacket> timers = ash.getReceivedPayloads(SyncShopTimerPacket.class);
        // Newest timer packet; throws if none has been received.
        return timers.get(timers.size() - 1).nextRotationMs();
    }
}
