/*
 * Turns the newest battle message into an action-camera trigger for the active Pokémon named in
 * it. On the first call it probes once by reflection for an external battle logger and caches
 * three fields from it. If all three resolve, messages come from that logger's current log, or
 * else from its early buffer. Otherwise they come from the last line of the ClientBattle message
 * collection's text. Static state is shared across calls, so a message that equals the previous
 * one is skipped and each distinct message is acted on once.
 */
package cobblemon.battlehub.integration;

import cobblemon.battlehub.client.CinematicCamera;

import com.cobblemon.mod.common.client.battle.ClientBattle;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.class_1297;
import net.minecraft.class_1309;

public class BattleExtrasIntegration {

    /**
     * checkedMod stops the probe from running again; hasBattleExtras turns true only after all
     * three fields resolve.
     */
    private static boolean checkedMod = false;
    private static boolean hasBattleExtras = false;

    // Variáveis refletidas
    private static Field currentLogField = null;
    private static Field earlyMessageBufferField = null;
    private static Field messagesField = null;

    /**
     * Holds the lowercased text of the last message handled, and is compared against each new
     * message to drop repeats.
     */
    private static String lastProcessedMessage = "";

    public static void processActionCamera(List<class_1297> activePokemons, ClientBattle currentBattle) {
        if (!checkedMod) {
            // Set before probing, so a failed probe is never retried on later calls.
            checkedMod = true;
            try {
                // If the class is missing, the outer catch ignores it quietly. If a field is
                // missing, the inner catch logs it and leaves hasBattleExtras false, so any fields
                // already resolved are never read.
                Class<?> loggerClass = Class.forName("name.modid.client.BattleLogger");
                try {
                    currentLogField = loggerClass.getDeclaredField("currentLog");
                    currentLogField.setAccessible(true);

                    earlyMessageBufferField = loggerClass.getDeclaredField("earlyMessageBuffer");
                    earlyMessageBufferField.setAccessible(true);

                    Class<?> entryClass = Class.forName("name.modid.client.BattleLogger$BattleLogEntry");
                    messagesField = entryClass.getDeclaredField("messages");
                    messagesField.setAccessible(true);

                    hasBattleExtras = true;
                    System.out.println("[BattleHUB] Integrado com sucesso ao Cobblemon Battle Extras!");
                } catch (Exception e) {
                    System.out.println("[BattleHUB] Falha ao extrair fields do Battle Extras: " + e.getMessage());
                }
            } catch (Exception e) {
                // Ignora silenciosamente se não tiver a mod instalada
            }
        }

        String currentText = null;

        if (hasBattleExtras) {
            try {
                List<String> msgs = null;

                // Usa o log da batalha atual, se existir
                Object currentLog = currentLogField.get(null);

                if (currentLog != null && messagesField != null) {
                    msgs = (List<String>) messagesField.get(currentLog);
                } else if (earlyMessageBufferField != null) {
                    // Se não tem a caixa da batalha, tenta a do buffer antecipado
                    msgs = (List<String>) earlyMessageBufferField.get(null);
                }

                if (msgs != null && !msgs.isEmpty()) {
                    // The last list entry is taken as the newest message; any reflection or cast
                    // exception is swallowed, leaving currentText null so the method returns.
                    currentText = msgs.get(msgs.size() - 1);
                }
            } catch (Exception ignored) {
            }
        } else {
            // currentBattle is dereferenced on this path, so callers must pass a non-null battle
            // when the logger is absent.
            if (currentBattle.getMessages() != null) {
                // Without Battle Extras, only the latest line of the message collection's toString
                // is matched, like the last message above.
                String log = currentBattle.getMessages().toString().trim();
                // lastIndexOf gives -1 when there is no newline, so the +1 yields 0 and the whole
                // trimmed text is used; "a\nb" gives "b".
                currentText = log.substring(log.lastIndexOf('\n') + 1);
            }
        }

        if (currentText == null || currentText.isEmpty())
            return;
        // Lowercasing before the repeat check makes both that check and the verb and name matching
        // case-insensitive.
        currentText = currentText.toLowerCase();

        // If the newest line is textually identical to the previous one, it is treated as already
        // handled.
        if (currentText.equals(lastProcessedMessage))
            return;
        lastProcessedMessage = currentText;

        // Matches both English and Portuguese phrasing; the active Pokémon named right before
        // the verb (whole or after a non-letter) is the one that acted.
        if (currentText.contains(" used ") || currentText.contains(" usou ")) {
            // The limit of 2 keeps only the text before the first verb: "your pikachu used
            // thunderbolt!" gives "your pikachu".
            String user = currentText.split(" (used|usou) ", 2)[0];
            for (class_1297 pokemon : activePokemons) {
                // The name must end the user text, with a non-letter or nothing before it: "your
                // pikachu" matches "pikachu" but not "chu", because 'a' is a letter.
                if (user.matches("(.*\\P{L})?" + Pattern.quote(pokemon.method_5477().getString().toLowerCase()))) {
                    CinematicCamera.triggerActionCam((class_1309) pokemon);
                    // Only the first matching Pokémon in list order gets the camera.
                    break;
                }
            }
        }
    }
}
