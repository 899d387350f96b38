/*
 * Draws a HUD panel during a tournament's preparation phase showing the block name, time left, how
 * many players in this player's match are ready, and whether this player is ready. One shared
 * instance renders each frame from ClientState's prep block id, deadline and bracket JSON. The
 * bracket is parsed only when that JSON text changes, and the ready count and own ready flag are
 * cached between frames.
 */
package cobblemon.battlehub.client;

import cobblemon.battlehub.config.TournamentsLangConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class TournamentPrepOverlay {

    private static TournamentPrepOverlay instance;

    private static final int DEX_RED = 0xFFDC192D;
    private static final int DEX_DARK = 0xFF282D32;
    private static final int BORDER_WHITE = 0xFFF5F5F5;
    private static final int LED_CYAN = 0xFF00DCFF;
    private static final int LED_GREEN = 0xFF55DC87;
    private static final int LED_RED = 0xFFFF3333;

    /**
     * These fields start at an empty string, 0 and false, so an empty bracket is never parsed and
     * the overlay shows zero ready players.
     */
    private String lastBracketJson = "";
    private int cachedReadyCount = 0;
    private boolean cachedMyReady = false;

    public static TournamentPrepOverlay getInstance() {
        if (instance == null) instance = new TournamentPrepOverlay();
        return instance;
    }

    public void render(class_332 graphics, int scaledWidth, int scaledHeight) {
        // A null or empty block id means no preparation phase is active, so nothing is drawn.
        if (ClientState.tournamentPrepBlocoId == null || ClientState.tournamentPrepBlocoId.isEmpty()) return;

        // Time left is clamped at zero, so a passed deadline shows 0:00 and an empty bar.
        long timeLeftMs = ClientState.tournamentPrepDeadlineMs - System.currentTimeMillis();
        if (timeLeftMs < 0) timeLeftMs = 0;

        String currentJson = ClientState.multiTournamentBracketJson != null ? ClientState.multiTournamentBracketJson
                : (ClientState.tournamentBracketJson != null ? ClientState.tournamentBracketJson : "");
        // Re-parse the bracket only when its JSON has changed
        if (!currentJson.equals(lastBracketJson)) {
            // The text is stored before parsing, so JSON that throws is not parsed again every
            // frame. The counts keep whatever was tallied before the exception until the text
            // changes.
            lastBracketJson = currentJson;
            cachedReadyCount = 0;
            cachedMyReady = false;
            
            try {
                if (!currentJson.isEmpty()) {
                    String myUuid = class_310.method_1551().field_1724.method_5667().toString();
                    JsonElement rootElement = JsonParser.parseString(currentJson);
                    JsonArray matchesArray = new JsonArray();

                    // Four shapes are flattened into matchesArray: an array of tournaments each
                    // holding matches (judged by its first element only), a plain array of
                    // matches, an object with a matches array, or a single match object.
                    if (rootElement.isJsonArray()) {
                        JsonArray rootArray = rootElement.getAsJsonArray();
                        if (!rootArray.isEmpty()) {
                            if (rootArray.get(0).isJsonObject() && rootArray.get(0).getAsJsonObject().has("matches")) {
                                for (int t = 0; t < rootArray.size(); t++) {
                                    matchesArray.addAll(rootArray.get(t).getAsJsonObject().getAsJsonArray("matches"));
                                }
                            } else {
                                matchesArray.addAll(rootArray);
                            }
                        }
                    } else if (rootElement.isJsonObject()) {
                        JsonObject rootObj = rootElement.getAsJsonObject();
                        if (rootObj.has("matches")) {
                            matchesArray.addAll(rootObj.getAsJsonArray("matches"));
                        } else {
                            matchesArray.add(rootObj);
                        }
                    }

                    // Both sides are normalised before comparing. The bloco_ prefix is dropped,
                    // case is folded, and hyphens are removed from the player id, so hyphenated
                    // and bare ids in the JSON both match.
                    String targetBlock = ClientState.tournamentPrepBlocoId.replace("bloco_", "").toLowerCase(Locale.ROOT);
                    String cleanMyUuid = myUuid.replace("-", "").toLowerCase(Locale.ROOT);

                    for (int i = 0; i < matchesArray.size(); i++) {
                        JsonObject m = matchesArray.get(i).getAsJsonObject();

                        // The id is read from blockId, then blocoId, then id. A match with none of
                        // these keys stays empty and is skipped by the check below.
                        String jsonBlockId = "";
                        if (m.has("blockId")) jsonBlockId = m.get("blockId").getAsString();
                        else if (m.has("blocoId")) jsonBlockId = m.get("blocoId").getAsString();
                        else if (m.has("id")) jsonBlockId = m.get("id").getAsString();

                        String currentBlock = jsonBlockId.replace("bloco_", "").toLowerCase(Locale.ROOT);

                        // A match counts when its block equals the target or either contains the
                        // other, so a target of fase_1 also matches fase_1_a.
                        if (!currentBlock.isEmpty() && (currentBlock.equals(targetBlock) || currentBlock.contains(targetBlock) || targetBlock.contains(currentBlock))) {
                            
                            // Either key spelling marks a side as ready, and a missing key counts
                            // as not ready.
                            boolean p1r = (m.has("p1Ready") && m.get("p1Ready").getAsBoolean()) || (m.has("isP1Ready") && m.get("isP1Ready").getAsBoolean());
                            boolean p2r = (m.has("p2Ready") && m.get("p2Ready").getAsBoolean()) || (m.has("isP2Ready") && m.get("isP2Ready").getAsBoolean());

                            if (p1r) cachedReadyCount++;
                            if (p2r) cachedReadyCount++;

                            String p1Str = m.has("p1") ? m.get("p1").getAsString().replace("-", "").toLowerCase(Locale.ROOT) : "";
                            String p2Str = m.has("p2") ? m.get("p2").getAsString().replace("-", "").toLowerCase(Locale.ROOT) : "";

                            // The loop stops at the matching block that holds this player; another
                            // pair's count is dropped, so the ready count is this player's match
                            // alone (0 to 2).
                            if (p1Str.equals(cleanMyUuid)) { cachedMyReady = p1r; break; }
                            else if (p2Str.equals(cleanMyUuid)) { cachedMyReady = p2r; break; }
                            cachedReadyCount = 0;
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("[BattleHUB] Erro ao ler JSON da Bracket: " + e.getMessage());
            }
        }

        // The panel is a fixed 320 by 55, centred horizontally; with a scaled width of 480, x is
        // (480 - 320) / 2 = 80.
        int width = 320;
        int height = 55;
        int x = (scaledWidth - width) / 2;
        int y = 15;
        
        class_327 textRenderer = class_310.method_1551().field_1772;

        // Layers are drawn back to front: a translucent shadow 4 pixels lower, a white border, a
        // red frame inset by 2, then a dark panel from x + 26 that leaves a red strip on the left
        // for the LED.
        drawRoundedRect(graphics, x, y + 4, width, height, 0x90000000); 
        drawRoundedRect(graphics, x, y, width, height, BORDER_WHITE);     
        drawRoundedRect(graphics, x + 2, y + 2, width - 4, height - 4, DEX_RED);     
        drawRoundedRect(graphics, x + 26, y + 2, width - 28, height - 4, DEX_DARK); 

        long currentTime = System.currentTimeMillis();
        int ledCol;

        // With both players ready the LED flashes green, on for 100 ms of every 200. Under 30
        // seconds only the red channel pulses; otherwise green and blue pulse together at half
        // that speed. pulse runs 0 to 1, so at 0.5 the red channel is 127.
        if (cachedReadyCount >= 2) {
            ledCol = (currentTime % 200L < 100L) ? LED_GREEN : 0xFF225533;
        } else if (timeLeftMs < 30000L) {
            float pulse = 0.5f + 0.5f * (float) Math.sin(currentTime / 150.0);
            int r = (int) (255 * pulse);
            ledCol = 0xFF000000 | (r << 16) | 0x00003333;
        } else {
            float pulse = 0.5f + 0.5f * (float) Math.sin(currentTime / 300.0);
            int g = (int) (220 * pulse);
            int b = (int) (255 * pulse);
            ledCol = 0xFF000000 | (g << 8) | b;
        }

        int ledBorder = 0xFF14191E;
        // The LED is centred in the red strip, drawn as a radius-6 dark ring under a radius-4
        // coloured disc.
        int ledX = x + 14;
        int ledY = y + height / 2;

        fillCircle(graphics, ledX, ledY, 6.0f, ledBorder);
        fillCircle(graphics, ledX, ledY, 4.0f, ledCol);

        // bloco_ is dropped, fase_ becomes the phase prefix plus a space, final is translated,
        // underscores become spaces, and the result is uppercased; bloco_fase_2 shows as the
        // prefix followed by 2.
        String blockLabel = ClientState.tournamentPrepBlocoId.replace("bloco_", "").replace("fase_", TournamentsLangConfig.getLegacy("gui.tournaments.overlay.phase_prefix") + " ").replace("final", TournamentsLangConfig.getLegacy("gui.tournaments.overlay.final")).replace("_", " ").toUpperCase(Locale.ROOT);
        String title = TournamentsLangConfig.getLegacy("gui.tournaments.overlay.title", blockLabel);

        // The title is centred within the dark panel, which starts at x + 26 and is width - 28
        // wide.
        int titleX = x + 26 + (width - 28 - textRenderer.method_1727(title)) / 2;
        graphics.method_25303(textRenderer, title, titleX, y + 8, 0xFFD700);

        graphics.method_25294(x + 36, y + 21, x + width - 10, y + 22, 0x55FFFFFF);

        int colY = y + 28;
        // Minutes and seconds come from whole seconds; 125000 ms gives 125 s, shown as 2 and 5.
        long secTotal = timeLeftMs / 1000L;
        String timeStr = TournamentsLangConfig.getLegacy("gui.tournaments.overlay.time", secTotal / 60L, secTotal % 60L);
        int timeColor = (secTotal < 30L) ? 0xFF5555 : 0xAAAAAA;
        graphics.method_25303(textRenderer, timeStr, x + 36, colY, timeColor);

        String readyStr = TournamentsLangConfig.getLegacy("gui.tournaments.overlay.ready_count", cachedReadyCount);
        int readyColor = (cachedReadyCount >= 2) ? 0x55FF55 : 0xAAAAAA;
        graphics.method_25303(textRenderer, readyStr, x + 26 + (width - 28 - textRenderer.method_1727(readyStr)) / 2, colY, readyColor);

        String statusStr = cachedMyReady ? TournamentsLangConfig.getLegacy("gui.tournaments.overlay.status_ready") : TournamentsLangConfig.getLegacy("gui.tournaments.overlay.status_wait");
        int statusColor = cachedMyReady ? 0x55FF55 : 0xFF5555;
        graphics.method_25303(textRenderer, statusStr, x + width - textRenderer.method_1727(statusStr) - 10, colY, statusColor);

        // The bar is full at three minutes or more and shrinks linearly; 90000 ms gives 0.5, a bar
        // (320 - 32) * 0.5 = 144 pixels wide.
        float progress = Math.min(1.0f, timeLeftMs / 180000f);
        int barWidth = (int) ((width - 32) * progress);

        graphics.method_25294(x + 28, y + height - 6, x + width - 4, y + height - 4, 0x44000000);
        int barColor = (timeLeftMs < 30000L) ? LED_RED : LED_CYAN;
        graphics.method_25294(x + 28, y + height - 6, x + 28 + barWidth, y + height - 4, barColor);
    }

    /**
     * Two overlapping fills, one inset by 2 horizontally and one vertically, leave each corner
     * notched, and four 1-pixel fills soften the notch. A zero alpha byte draws nothing.
     */
    private void drawRoundedRect(class_332 graphics, int rx, int ry, int rw, int rh, int bgCol) {
        if ((bgCol >> 24) == 0) return;
        graphics.method_25294(rx + 2, ry, rx + rw - 2, ry + rh, bgCol);
        graphics.method_25294(rx, ry + 2, rx + rw, ry + rh - 2, bgCol);
        graphics.method_25294(rx + 1, ry + 1, rx + 2, ry + 2, bgCol);
        graphics.method_25294(rx + rw - 2, ry + 1, rx + rw - 1, ry + 2, bgCol);
        graphics.method_25294(rx + 1, ry + rh - 2, rx + 2, ry + rh - 1, bgCol);
        graphics.method_25294(rx + rw - 2, ry + rh - 2, rx + rw - 1, ry + rh - 1, bgCol);
    }

    /**
     * The disc is filled row by row with half-width round(sqrt(r² - y²)); r 4 and y 2 give 3, a
     * 7-pixel row. A zero alpha byte skips drawing.
     */
    private void fillCircle(class_332 graphics, int cx, int cy, float r, int color) {
        if ((color >> 24) == 0) return;
        int radius = Math.round(r);
        for (int y = -radius; y <= radius; y++) {
            int dx = (int) Math.round(Math.sqrt(r * r - y * y));
            graphics.method_25294(cx - dx, cy + y, cx + dx + 1, cy + y + 1, color);
        }
    }
}
