package cobblemon.battlehub.mixin;

import cobblemon.battlehub.CobblemonBattleHUB;

import com.mojang.brigadier.ParseResults;

import net.minecraft.class_2168;
import net.minecraft.class_2170;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Every command a player types, or that runs from the console, a function or the mod, goes through
 * CommandManager.execute(ParseResults, String); the in-match allow-list is checked there, before
 * the command runs.
 */
@Mixin(class_2170.class)
public class CommandManagerMixin {

    /**
     * Injected at HEAD with cancellation, so a refused command is stopped before any of its own
     * code runs, whatever its source.
     */
    @Inject(method = "method_9249", at = @At("HEAD"), cancellable = true)
    private void arena_allowListInMatch(ParseResults<class_2168> parseResults, String command, CallbackInfo ci) {
        if (!CobblemonBattleHUB.allowCommand(parseResults.getContext().getSource(), command)) ci.cancel();
    }
}
