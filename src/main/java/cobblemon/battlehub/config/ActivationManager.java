package cobblemon.battlehub.config;

import net.minecraft.server.MinecraftServer;

/**
 * Licence check against the licence server, at start and periodically.
 */
public final class ActivationManager {

    private ActivationManager() {}

    public static void checkLicenseOnStartup(MinecraftServer server) {
        // TODO(owner: commands)
    }

    public static void tickPeriodicCheck(MinecraftServer server) {
        // TODO(owner: commands)
    }
}
