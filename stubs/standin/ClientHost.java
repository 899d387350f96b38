// Stand-in host for the client side: the local player, client ticks, drawing a frame and screen input.
package standin;

import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.UUID;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5498;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_746;

public final class ClientHost {
    private static final PokemonRenderer POKEMON_RENDERER = new PokemonRenderer();
    private static int mouseX = -1, mouseY = -1;

    private ClientHost() {}

    public static class_310 client() { return class_310.method_1551(); }

    /** Makes the local player: a client world holding it, a connection whose tab list lists it, the camera on it. */
    public static class_746 setPlayer(String name, UUID uuid) {
        class_310 c = client();
        class_634 handler = new class_634();
        class_638 world = new class_638();
        class_746 player = new class_746(world, new GameProfile(uuid, name), handler);
        handler.addPlayerListEntry(new class_640(player.method_7334()));
        world.method_53875(player);
        c.field_1687 = world;
        c.field_1724 = player;
        c.method_1504(player);
        return player;
    }

    /** Clears the client: no screen, player or world, no sounds or textures kept, default options. */
    public static void reset() {
        class_310 c = client();
        c.field_1755 = null;
        c.field_1724 = null;
        c.field_1687 = null;
        c.method_1504(null);
        c.field_1690.method_31043(class_5498.field_26664);
        c.method_1483().getPlayed().clear();
        c.method_1531().getTextures().clear();
        RenderSystem.disableScissor();
        mouseX = mouseY = -1;
    }

    /** One client tick: the current screen's tick, then END_CLIENT_TICK. */
    public static void tick() {
        class_310 c = client();
        if (c.field_1755 != null) c.field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(c);
    }

    public static void tick(int n) { for (int i = 0; i < n; i++) tick(); }

    /** Draws one frame with the mouse where it was last clicked. */
    public static class_332 render() { return render(mouseX, mouseY); }

    /** Draws one frame like the game: while in a world its Pokémon (PokemonRenderer, each in a pose of its own) and the HUD (HudRenderCallback), then the current screen. */
    public static class_332 render(int mx, int my) {
        class_310 c = client();
        class_332 context = new class_332();
        if (c.field_1687 != null) {
            for (class_1297 e : c.field_1687.method_18112()) {
                // Full-bright light and a fresh matrix stack, where the game uses each entity's
                // own world light.
                if (e instanceof PokemonEntity p) POKEMON_RENDERER.render(p, p.method_36454(), 0f, new class_4587(), context.modelBuffers(), 0xF000F0);
            }
            // The tick delta is always 0, where the game passes the fraction of the tick elapsed.
            HudRenderCallback.EVENT.invoker().onHudRender(context, ignoreFreeze -> 0f);
        }
        if (c.field_1755 != null) c.field_1755.method_25394(context, mx, my, 0f);
        return context;
    }

    /** A left click: press on the current screen, then release on whatever screen is current afterwards. */
    public static boolean click(double x, double y) {
        mouseX = (int) x;
        mouseY = (int) y;
        class_437 s = client().field_1755;
        if (s == null) return false;
        boolean handled = s.method_25402(x, y, 0);
        if (client().field_1755 != null) client().field_1755.method_25406(x, y, 0);
        return handled;
    }

    public static boolean key(int keyCode) {
        class_437 s = client().field_1755;
        return s != null && s.method_25404(keyCode, 0, 0);
    }
}
