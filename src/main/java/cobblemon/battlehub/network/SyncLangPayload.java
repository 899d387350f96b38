/*
 * Syncs four language JSON documents and a theme name in one payload, using a five-field tuple
 * codec. Fields travel in declaration order: gui, tournament, main, battle, then theme.
 */
package cobblemon.battlehub.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Payload com os conteúdos JSON de idioma (gui, tournament, main e battle)
 * e o tema da interface.
 */
public record SyncLangPayload(
        String guiLangJson,
        String tournamentLangJson,
        String mainLangJson,
        String battleLangJson,
        String guiTheme) implements class_8710 {
    public static final class_8710.class_9154<SyncLangPayload> ID = new class_8710.class_9154(
            class_2960.method_60655("cobblemon_battlehub", "sync_lang"));

    /**
     * Each language string gets its own string codec with a maximum length of 262144, which allows
     * far larger documents than the shared string codec used for the theme. Each codec/getter pair
     * must stay in line with the matching constructor parameter, or the decoded fields would shift
     * places.
     */
    public static final class_9139<class_9129, SyncLangPayload> CODEC = class_9139.method_56906(
            class_9135.method_56364(262144), SyncLangPayload::guiLangJson,
            class_9135.method_56364(262144), SyncLangPayload::tournamentLangJson,
            class_9135.method_56364(262144), SyncLangPayload::mainLangJson,
            class_9135.method_56364(262144), SyncLangPayload::battleLangJson,
            class_9135.field_48554, SyncLangPayload::guiTheme,
            SyncLangPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
