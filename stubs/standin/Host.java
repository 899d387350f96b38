// Stand-in host: resets every static registry between runs, names the local client, and fires block interactions.
package standin;

import com.cobblemon.mod.common.client.CobblemonClient;
import net.draycia.carbon.api.CarbonChatProvider;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

import java.util.Set;

public final class Host {
    private static class_3222 localClient;

    private Host() {}

    /** Clears every event listener, payload type, receiver, the loader state, the local client and the Cobblemon stand-in. */
    public static void reset() {
        EventFactory.clearAllListeners();
        PayloadTypeRegistry.Impl.S2C.clear();
        PayloadTypeRegistry.Impl.C2S.clear();
        ServerPlayNetworking.clear();
        ClientPlayNetworking.clear();
        FabricLoader.State.INSTANCE.reset();
        Loader.reset();
        localClient = null;
        ClientHost.reset();
        Battles.reset();
        CarbonChatProvider.carbonChat().eventHandler().clear();
    }

    /**
     * Makes the player the local client: payloads sent to it also reach the ClientPlayNetworking receivers, ClientPlayNetworking.send
     * comes from it, and a new client player gets the player's running battle (Battles.toClient).
     */
    public static void setLocalClient(class_3222 player) {
        localClient = player;
        var clientPlayer = class_310.method_1551().field_1724;
        if (player != null && (clientPlayer == null || !clientPlayer.method_5667().equals(player.method_5667()))) {
            ClientHost.setPlayer(player.method_5477().getString(), player.method_5667());
            CobblemonClient.INSTANCE.setBattle(null);
            Battles.toClient(Battles.battleOf(player));
        }
    }

    public static class_3222 getLocalClient() { return localClient; }

    /** The mod ids FabricLoader.isModLoaded reports. */
    public static void setLoadedMods(String... ids) { FabricLoader.State.INSTANCE.setLoadedMods(Set.of(ids)); }

    /** The player tries to break the block: PlayerBlockBreakEvents.BEFORE; true when allowed. */
    public static boolean breakBlock(class_3222 player, class_2338 pos) {
        // A blank block state and no block entity, where Fabric passes those at the position.
        return PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(player.method_37908(), player, pos, new class_2680(), null);
    }

    /** The player right-clicks the block's top face with the main hand: UseBlockCallback. */
    public static class_1269 useBlock(class_3222 player, class_2338 pos) {
        // pos is ignored and the hit result is blank, where the real callback's hit result carries
        // the block position and face.
        return UseBlockCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.field_5808, new class_3965());
    }

    /** The player left-clicks the block's top face with the main hand: AttackBlockCallback. */
    public static class_1269 attackBlock(class_3222 player, class_2338 pos) {
        return AttackBlockCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.field_5808, pos, class_2350.field_11036);
    }
}
