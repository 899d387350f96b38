/*
 * Fabric client entry point that hands all client setup to CobblemonBattleHUBClient.init().
 */
package cobblemon.battlehub.fabric;

import cobblemon.battlehub.CobblemonBattleHUBClient;

import net.fabricmc.api.ClientModInitializer;

public class CobblemonBattleHUBFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        CobblemonBattleHUBClient.init();
    }
}
