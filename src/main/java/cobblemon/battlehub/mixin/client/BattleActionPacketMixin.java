package cobblemon.battlehub.mixin.client;

import cobblemon.battlehub.client.CinematicCamera;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleMessageQueue;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.regex.Pattern;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Watches battle log lines as they are queued on the client and starts the action camera when one
 * names a Pokémon of the current battle using a move.
 */
@Mixin(ClientBattleMessageQueue.class)
public class BattleActionPacketMixin {

    @Inject(method = "add", at = @At("HEAD"), remap = false)
    private void onMessageAdded(Iterable<?> messages, CallbackInfo ci) {
        for (Object obj : messages) {
            if (obj instanceof class_5481 orderedText) {
                StringBuilder sb = new StringBuilder();
                // Rebuilds the plain text from the formatted sequence one code point at a time, so
                // styling is dropped and only characters are matched.
                orderedText.accept((index, style, codePoint) -> {
                    sb.appendCodePoint(codePoint);
                    return true;
                });

                String text = sb.toString().toLowerCase();

                // Verificação de ataque (inglês, português e espanhol)
                if (text.contains(" used ") || text.contains(" usou ") || text.contains(" usará ") || text.contains(" uses ")) {
                    class_310 mc = class_310.method_1551();
                    ClientBattle currentBattle = CobblemonClient.INSTANCE.getBattle();

                    // Without an active battle or a loaded world there is nothing to match, so the
                    // rest of this message is skipped but later messages are still checked.
                    if (currentBattle == null || mc.field_1687 == null) continue;
                    // The user of the move is named right before the verb; a target named after it
                    // does not count.
                    String user = text.split(" (used|usou|usará|uses) ", 2)[0];

                    // Escaneia os pokémons no seu mundo local
                    for (class_1297 entity : mc.field_1687.method_18112()) {
                        if (entity instanceof PokemonEntity pkmn) {
                            // VÁLVULA DE SEGURANÇA: Checa se a entidade é de uma batalha
                            // Se getBattleId() for null, é pokémon selvagem -> Ignora.
                            // Se não for null, precisa ser da batalha atual -> Ignora NPCs de fora.
                            if (pkmn.getBattleId() == null || !pkmn.getBattleId().equals(currentBattle.getBattleId())) {
                                continue;
                            }

                            // Lowercased like the message text so the match ignores case.
                            String pkmnName = pkmn.method_5477().getString().toLowerCase();

                            // The user must be this name, whole or after a non-letter (as in
                            // "the opposing ..." or "¡..."), so a longer name holding it does not count.
                            if (user.matches("(.*\\P{L})?" + Pattern.quote(pkmnName))) {
                                CinematicCamera.triggerActionCam(pkmn);
                                // Returning ends the whole batch, so at most one camera trigger
                                // happens per call even if several lines describe moves.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
}
