package cobblemon.battlehub.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;

/**
 * The /battlehub and /fixbattle command trees for players and admins.
 */
public final class Commands {

    private Commands() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // TODO(owner: commands)
    }
}
