/*
 * A packet keyed sync_anuncios that pairs an int versao with the JSON text jsonMensagens. The
 * two-field builder method_56435 writes them in that order, using field_49675 for the int and
 * field_48554 for the string, and decodes straight into the canonical constructor.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record AnnouncementsPayload(int versao, String jsonMensagens) implements class_8710 {

    public static final class_8710.class_9154<AnnouncementsPayload> ID = 
        new class_8710.class_9154(class_2960.method_60655("cobblemon_battlehub", "sync_anuncios"));

    public static final class_9139<class_9129, AnnouncementsPayload> CODEC = class_9139.method_56435(
            class_9135.field_49675, AnnouncementsPayload::versao,
            class_9135.field_48554, AnnouncementsPayload::jsonMensagens,
            AnnouncementsPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
