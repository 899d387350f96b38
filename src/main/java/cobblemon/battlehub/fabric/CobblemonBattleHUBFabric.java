package cobblemon.battlehub.fabric;

import cobblemon.battlehub.CobblemonBattleHUB;

import net.fabricmc.api.ModInitializer;

/**
 * Fabric main entrypoint (both physical sides): wires the mod's hooks once at mod initialization.
 */
public class CobblemonBattleHUBFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // All hooks are registered through the shared init, which runs once per game launch.
        CobblemonBattleHUB.init();
    }
}
