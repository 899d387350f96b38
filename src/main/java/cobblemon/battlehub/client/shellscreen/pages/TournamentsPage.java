/*
 * Drives the tournaments page of a shell screen: it turns the JSON strings held in ClientState
 * into a list of tournament objects and announcements, draws one tournament at a time with its
 * champion, details, action button and scrollable player list, and sends register, unregister,
 * ready and spectate packets when their areas are clicked. Parsing happens in onOpen, which render
 * calls again whenever the ClientState strings differ from the copies kept at the last parse. Each
 * render rebuilds the clickable rectangles that mouseClicked later tests, so a click acts on the
 * layout of the last drawn frame. The announcements popup, the leave confirmation and the
 * preparation overlay are drawn over the page, in that order of priority, and switch off the
 * page's own buttons while shown.
 */
package cobblemon.battlehub.client.shellscreen.pages;

import cobblemon.battlehub.client.ClientState;
import cobblemon.battlehub.client.shellscreen.AbstractShellPage;
import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.config.GuiLangConfig;
import cobblemon.battlehub.network.RegisterTournamentPacket;
import cobblemon.battlehub.network.TournamentReadyPacket;
import cobblemon.battlehub.network.TournamentSpectatePacket;
import cobblemon.battlehub.network.UnregisterTournamentPacket;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2631;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_5481;
import net.minecraft.class_9296;
import net.minecraft.class_9334;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class TournamentsPage extends AbstractShellPage {

    /**
     * Cleared whenever the page opens or reparses; this class only ever resets it.
     */
    public static boolean serverResetReadyState = false;
    /**
     * Error text shown over the preparation overlay until its OK button sets it back to null.
     */
    public static String clientErrorMsg = null;

    /**
     * Rebuilt from scratch by each onOpen; selectedTournamentIndex points into it and
     * currentTournament is the element at that index.
     */
    private List<JsonObject> loadedTournaments = new ArrayList<>();
    /**
     * Kept across reparses and clamped to the last entry when the list shrinks, so the page stays
     * on roughly the same position after an update.
     */
    private int selectedTournamentIndex = 0;
    private JsonObject currentTournament = null;

    /**
     * True exactly when prepBlocoId is non-empty after the last onOpen; it selects the preparation
     * overlay and blocks list scrolling.
     */
    private boolean isPreparing = false;
    /**
     * Identifier copied from ClientState; it is matched against the blockId or blocoId of bracket
     * matches and sent back in the ready packet.
     */
    private String prepBlocoId = "";
    /**
     * Absolute deadline in milliseconds, compared with System.currentTimeMillis() to build the
     * countdown.
     */
    private long prepDeadlineMs = 0;

    /**
     * Set by the leave button and cleared by either answer in the confirmation popup.
     */
    private boolean showUnregisterPopup = false;

    /**
     * Head stack for the champion named in lastChampName; it is replaced only when that name
     * changes.
     */
    private class_1799 cachedChampHead = null;
    private String lastChampName = "";

    /**
     * Announcement strings from the state JSON, shown newest-last in the popup.
     */
    private List<String> loadedAnnouncements = new ArrayList<>();
    /**
     * Static so the count outlives page instances; -1 means never set, and the first parse then
     * marks every current announcement as read so no alert shows on first open.
     */
    private static int lastReadAnnouncements = -1;
    private boolean showAnnouncements = false;
    /**
     * Pixel offset of the announcement content, kept within 0..maxAnnScrollY.
     */
    private float annScrollY = 0;
    private float maxAnnScrollY = 0;

    /**
     * Hit rectangles of the form x, y, width, height. A width of zero means the button was not
     * drawn this frame, and mouseClicked skips any rectangle whose width is not positive.
     */
    private int hx_reg, hy_reg, hw_reg, hh_reg;
    private int hx_unreg, hy_unreg, hw_unreg, hh_unreg;
    private int hx_yes, hy_yes, hw_yes, hh_yes;
    private int hx_no, hy_no, hw_no, hh_no;
    private int hx_ready, hy_ready, hw_ready, hh_ready;
    private int hx_prev, hy_prev, hw_prev, hh_prev;
    private int hx_next, hy_next, hw_next, hh_next;
    private int hx_ann, hy_ann, hw_ann, hh_ann;
    private int hx_close_ann, hy_close_ann, hw_close_ann, hh_close_ann;
    private int hx_err_ok, hy_err_ok, hw_err_ok, hh_err_ok;

    /**
     * Copies of the ClientState strings at the last parse; render compares against them to decide
     * whether to parse again.
     */
    private String lastParsedStateJson = "";
    private String lastParsedBracketJson = "";

    /**
     * Scroll offset of the player list in pixels, clamped each frame to 0..maxScrollY.
     */
    private float scrollY = 0;
    private float maxScrollY = 0;
    /**
     * Player list area from the last render, used by mouseScrolled to test whether the wheel is
     * over the list.
     */
    private int listAreaX = 0, listAreaY = 0, listAreaW = 0, listAreaH = 0;

    /**
     * Set when a left click lands on the list scrollbar and cleared on any left release.
     */
    private boolean isDraggingListScroll = false;
    /**
     * Scrollbar track and handle geometry stored by render so that mouseClicked and the drag
     * handler use the same values that were drawn.
     */
    private int sListBarX = 0, sListBarY = 0, sListBarW = 0, sListBarH = 0, sListHandleH = 0;

    /**
     * Same drag state and geometry as the list scrollbar, for the announcements popup.
     */
    private boolean isDraggingAnnScroll = false;
    private int sAnnBarX = 0, sAnnBarY = 0, sAnnBarW = 0, sAnnBarH = 0, sAnnHandleH = 0;

    public TournamentsPage(ShellScreen parent) {
        super(parent);
    }

    /**
     * Turns a rectangle in GUI coordinates into a scissor box: both corners go through the
     * context's current matrix, are multiplied by the scale value and rounded, and Y is flipped
     * because RenderSystem.enableScissor counts from the bottom edge. Each caller must follow with
     * RenderSystem.disableScissor once its clipped drawing is done.
     */
    private void enablePerfectScissor(class_332 context, int x, int y, int width, int height) {
        class_310 client = class_310.method_1551();
        double scale = client.method_22683().method_4495();
        Matrix4f matrix = context.method_51448().method_23760().method_23761();

        // Calcula os cantos exatos do elemento na tela
        Vector4f start = new Vector4f(x, y, 0, 1.0f).mul(matrix);
        // The opposite corner gives the width and height after the same transform, so scaling set
        // up by the caller is reflected in the clip.
        Vector4f end = new Vector4f(x + width, y + height, 0, 1.0f).mul(matrix);

        // Arredonda cada coordenada depois de aplicar a escala
        int screenX = (int) Math.round(start.x() * scale);
        // Y uses the bottom corner, since a scissor box starts at its lower edge.
        int screenY = (int) Math.round((client.method_22683().method_4506()) - (end.y() * scale));
        int screenW = (int) Math.round((end.x() - start.x()) * scale);
        int screenH = (int) Math.round((end.y() - start.y()) * scale);

        // Negative values are clamped to zero so a box pushed partly off screen does not pass a
        // negative origin or size.
        RenderSystem.enableScissor(Math.max(0, screenX), Math.max(0, screenY), Math.max(0, screenW), Math.max(0, screenH));
    }

    /**
     * Parses the cached state JSON into tournaments and announcements, fixes the selection and
     * loads the preparation state; render and the arrow handlers call it again, so it must be safe
     * to run repeatedly.
     */
    @Override
    public void onOpen() {
        // Opening or reparsing always leaves the flag false.
        if (serverResetReadyState) serverResetReadyState = false;

        // Null strings are stored as empty so the comparison in render never calls equals on null.
        lastParsedStateJson = ClientState.multiTournamentStateJson != null ? ClientState.multiTournamentStateJson : "";
        lastParsedBracketJson = ClientState.multiTournamentBracketJson != null ? ClientState.multiTournamentBracketJson : "";

        loadedTournaments.clear();
        loadedAnnouncements.clear();
        try {
            // An empty array or empty string leaves both lists empty, which makes render show the
            // empty message.
            if (!ClientState.multiTournamentStateJson.equals("[]") && !ClientState.multiTournamentStateJson.isEmpty()) {
                JsonElement parsed = JsonParser.parseString(ClientState.multiTournamentStateJson);

                // An object form carries "tournaments" and "announcements" arrays; a bare array is
                // read as the tournament list alone with no announcements.
                if (parsed.isJsonObject()) {
                    JsonObject root = parsed.getAsJsonObject();
                    if (root.has("tournaments")) {
                        JsonArray arr = root.getAsJsonArray("tournaments");
                        for (int i = 0; i < arr.size(); i++) loadedTournaments.add(arr.get(i).getAsJsonObject());
                    }
                    if (root.has("announcements")) {
                        JsonArray anns = root.getAsJsonArray("announcements");
                        for (int i = 0; i < anns.size(); i++) loadedAnnouncements.add(anns.get(i).getAsString());
                    }
                } else if (parsed.isJsonArray()) {
                    // Any element that is not an object, or a parse error, throws and is caught
                    // below, leaving whatever entries were added before the failure.
                    JsonArray arr = parsed.getAsJsonArray();
                    for (int i = 0; i < arr.size(); i++) loadedTournaments.add(arr.get(i).getAsJsonObject());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first parse of the session sets the read count; later parses leave it, so new
        // items make the count exceed it and raise the alert.
        if (lastReadAnnouncements == -1) lastReadAnnouncements = loadedAnnouncements.size();

        // Example: index 3 with two tournaments now loaded becomes 1. With an empty list the index
        // is left unchanged.
        if (selectedTournamentIndex >= loadedTournaments.size() && !loadedTournaments.isEmpty()) {
            selectedTournamentIndex = loadedTournaments.size() - 1;
        }

        if (!loadedTournaments.isEmpty()) {
            currentTournament = loadedTournaments.get(selectedTournamentIndex);
        }

        // Preparation is active whenever the block id is non-empty, whatever the deadline value.
        prepBlocoId = ClientState.tournamentPrepBlocoId;
        prepDeadlineMs = ClientState.tournamentPrepDeadlineMs;
        isPreparing = (prepBlocoId != null && !prepBlocoId.isEmpty());
    }

    /**
     * Draws the page and refreshes every hit rectangle; popups are drawn last so they sit over the
     * page content.
     */
    @Override
    public void render(class_332 context, int mx, int my, float delta, int x, int y, int w, int h) {

        // Any of the three ClientState values differing from the last parsed copy triggers a full
        // reparse through onOpen before drawing.
        boolean dataChanged = false;
        if (ClientState.multiTournamentStateJson != null && !ClientState.multiTournamentStateJson.equals(lastParsedStateJson)) dataChanged = true;
        else if (ClientState.multiTournamentBracketJson != null && !ClientState.multiTournamentBracketJson.equals(lastParsedBracketJson)) dataChanged = true;
        else if (ClientState.tournamentPrepBlocoId != null && !ClientState.tournamentPrepBlocoId.equals(prepBlocoId)) dataChanged = true;

        if (dataChanged) {
            onOpen();
        }

        // Page buttons start each frame disabled and are re-enabled only where they are drawn
        // below, so a button hidden by a status change can no longer be clicked.
        hw_reg = 0; hw_unreg = 0; hw_yes = 0; hw_no = 0; hw_ready = 0; hw_prev = 0; hw_next = 0;

        // Spectate hit areas live in the parent's shared list, so the ones from the previous frame
        // are removed here.
        parent.hits.removeIf(hit -> hit.id().startsWith("spec_"));

        t(context, GuiLangConfig.getLegacy("gui.tournaments.title"), x + 15, y + 15, ShellScreen.A_PUR, 1.1f);

        // The news button sits at the top right, 15 pixels from the edge.
        int annW = 110;
        int annX = x + w - annW - 15;
        hx_ann = annX; hy_ann = y + 10; hw_ann = annW; hh_ann = 22;

        boolean annHov = parent.over(mx, my, hx_ann, hy_ann, hw_ann, hh_ann);
        parent.drawPixelRoundedBox(context, hx_ann, hy_ann, hw_ann, hh_ann, annHov ? ShellScreen.pa(255, 60, 180, 255) : ShellScreen.pa(255, 30, 120, 180), ShellScreen.C_BDR2);
        tc(context, GuiLangConfig.getLegacy("gui.tournaments.news"), hx_ann + hw_ann/2, hy_ann + 7, ShellScreen.T_W, 0.8f);
        // The alert mark shows while more announcements exist than were counted as read.
        if (loadedAnnouncements.size() > lastReadAnnouncements) {
            tc(context, GuiLangConfig.getLegacy("gui.tournaments.news.alert"), hx_ann + hw_ann - 10, hy_ann + 6, 0xFF0000, 1.2f);
        }

        // With nothing to show, only the title and news button are drawn and the news button stays
        // active.
        if (loadedTournaments.isEmpty() || currentTournament == null) {
            tc(context, GuiLangConfig.getLegacy("gui.tournaments.empty"), x + w / 2, y + h / 2, ShellScreen.T_DIM, 0.8f);
            return;
        }

        // NAVEGAÇÃO FLUIDA
        int dashW = 35, dashSpacing = 8;
        // One dash per tournament, centred. Example: three tournaments give 35*3 + 8*2 = 121
        // pixels; the selected dash is 4 pixels tall and the others 2 pixels, shifted down by 1.
        int totalDashW = (dashW * loadedTournaments.size()) + (dashSpacing * (loadedTournaments.size() - 1));
        int dashStartX = x + (w - totalDashW) / 2;
        int dashY = y + 32;

        for (int i = 0; i < loadedTournaments.size(); i++) {
            boolean isSelected = (i == selectedTournamentIndex);
            int color = isSelected ? ShellScreen.A_PUR : ShellScreen.C_BDR;
            int height = isSelected ? 4 : 2;
            int offset = isSelected ? 0 : 1;
            context.method_25294(dashStartX + (i * (dashW + dashSpacing)), dashY + offset, dashStartX + (i * (dashW + dashSpacing)) + dashW, dashY + offset + height, color);
        }

        // Every field falls back to a default when the key is missing, so a partial tournament
        // object still renders.
        String tId = currentTournament.has("id") ? currentTournament.get("id").getAsString() : "erro";
        String tNome = currentTournament.has("name") ? currentTournament.get("name").getAsString() : "Tournament";
        String tStatus = currentTournament.has("status") ? currentTournament.get("status").getAsString() : "UPCOMING";
        int tCount = currentTournament.has("count") ? currentTournament.get("count").getAsInt() : 0;
        int tMax = currentTournament.has("max") ? currentTournament.get("max").getAsInt() : 16;
        String tPlayersList = currentTournament.has("playersList") ? currentTournament.get("playersList").getAsString() : "";
        String tData = currentTournament.has("dataText") ? currentTournament.get("dataText").getAsString() : "";
        String tRecomp = currentTournament.has("rewards") ? currentTournament.get("rewards").getAsString() : "";
        String tUltimoCampeao = currentTournament.has("lastchamp") ? currentTournament.get("lastchamp").getAsString() : "";
        boolean tMostrarCampeao = currentTournament.has("showchampion") ? currentTournament.get("showchampion").getAsBoolean() : true;
        String tLadderName = currentTournament.has("ladderName") ? currentTournament.get("ladderName").getAsString() : "Torneio";
        String tDescription = currentTournament.has("description") ? currentTournament.get("description").getAsString() : "";

        // The player list arrives as one comma-separated string; an empty string leaves the list
        // empty.
        List<String> players = new ArrayList<>();
        if (!tPlayersList.isEmpty()) {
            players = Arrays.asList(tPlayersList.split(","));
        }

        // With no local player the name is empty.
        String myName = class_310.method_1551().field_1724 != null ?
                class_310.method_1551().field_1724.method_5477().getString() : "";
        // Registration is decided by an exact name match against the split list.
        boolean amIRegistered = players.contains(myName);

        // BARRA CAMPEÃO
        if (tMostrarCampeao && !tUltimoCampeao.isEmpty()) {
            // The champion card sits on the left, beside the centred main card.
            int champW = 120; int champH = 125;
            int champX = x + 25; int champY = y + 45;

            parent.drawPixelRoundedBox(context, champX, champY, champW, champH, ShellScreen.pa(255, 20, 20, 25), ShellScreen.A_GOLD);
            parent.drawTopRoundedBox(context, champX, champY, champW, 25, ShellScreen.pa(255, 200, 150, 0), ShellScreen.A_GOLD);
            tc(context, GuiLangConfig.getLegacy("gui.tournaments.champion"), champX + champW/2, champY + 8, 0xFFFFFF, 1.0f);

            // The head stack is rebuilt only when the champion name changes. The profile lookup is
            // asynchronous and adds the profile component, on the client thread, to the stack made
            // for that name when it completes.
            if (!tUltimoCampeao.equals(lastChampName)) {
                lastChampName = tUltimoCampeao;
                class_1799 champHead = cachedChampHead = new class_1799(class_1802.field_8575);
                class_2631.method_52580(tUltimoCampeao).thenAcceptAsync(profileOpt -> {
                    if (profileOpt.isPresent()) champHead.method_57379(class_9334.field_49617, new class_9296(profileOpt.get()));
                }, class_310.method_1551());
            }

            // Scale example: a formatted name 150 pixels wide gives 150 * 0.9 = 135, which exceeds
            // 105, so the scale becomes 105 / 150 = 0.7; narrower names keep 0.9.
            String nickFormatado = GuiLangConfig.getLegacy("gui.tournaments.champion.format", tUltimoCampeao);
            int nickWidth = textRenderer.method_1727(nickFormatado);
            float maxNickW = 105f;
            float baseScale = 0.90f;
            float finalScale = (nickWidth * baseScale > maxNickW) ? (maxNickW / nickWidth) : baseScale;

            tc(context, nickFormatado, champX + champW/2, champY + 30, 0xFFFFFF, finalScale);

            // The stack is drawn at three times size, and the offset of 24 puts a 48 pixel wide
            // result in the middle of the card.
            if (cachedChampHead != null) {
                context.method_51448().method_22903();
                context.method_51448().method_46416(champX + (champW / 2) - 24, champY + 55, 0);
                context.method_51448().method_22905(3.0f, 3.0f, 1.0f);
                context.method_51427(cachedChampHead, 0, 0);
                context.method_51448().method_22909();
            }
        }

        // CARD PRINCIPAL
        int infoW = 340, infoH = 160;
        // The main card is a fixed 340 by 160 and is centred horizontally.
        int infoX = x + (w - infoW) / 2;
        int infoY = y + 45;

        parent.drawPixelRoundedBox(context, infoX, infoY, infoW, infoH, ShellScreen.pa(230, 20, 24, 34), ShellScreen.pa(150, 0, 0, 0));
        parent.drawTopRoundedBox(context, infoX, infoY, infoW, 30, ShellScreen.pa(100, 0, 0, 0), ShellScreen.pa(150, 0, 0, 0));

        parent.tc(context, tNome, infoX + infoW/2, infoY + 6, ShellScreen.A_GOLD, 1.1f);
        parent.tc(context, tLadderName, infoX + infoW/2, infoY + 18, ShellScreen.T_DIM, 0.8f);

        int arrowW = 25, arrowH = 40;
        int arrowY = infoY + (infoH - arrowH) / 2;
        // Arrows are drawn, and their hit areas set, only when a neighbour exists; at either end
        // the matching rectangle keeps the width of zero set earlier this frame.
        if (selectedTournamentIndex > 0) {
            int leftX = infoX - arrowW - 10;
            boolean hovPrev = parent.over(mx, my, leftX, arrowY, arrowW, arrowH);
            parent.drawPixelRoundedBox(context, leftX, arrowY, arrowW, arrowH, hovPrev ? ShellScreen.C_CARD2 : ShellScreen.C_CARD, ShellScreen.C_BDR);
            tc(context, "<", leftX + arrowW/2, arrowY + 15, ShellScreen.T_W, 1.2f);
            hx_prev = leftX; hy_prev = arrowY; hw_prev = arrowW; hh_prev = arrowH;
        }
        if (selectedTournamentIndex < loadedTournaments.size() - 1) {
            int rightX = infoX + infoW + 10;
            boolean hovNext = parent.over(mx, my, rightX, arrowY, arrowW, arrowH);
            parent.drawPixelRoundedBox(context, rightX, arrowY, arrowW, arrowH, hovNext ? ShellScreen.C_CARD2 : ShellScreen.C_CARD, ShellScreen.C_BDR);
            tc(context, ">", rightX + arrowW/2, arrowY + 15, ShellScreen.T_W, 1.2f);
            hx_next = rightX; hy_next = arrowY; hw_next = arrowW; hh_next = arrowH;
        }

        // Known statuses come from the language config; an unknown status is shown as its raw
        // text.
        String statusTraduzido = switch(tStatus) {
            case "UPCOMING" -> GuiLangConfig.getLegacy("gui.tournaments.status.upcoming");
            case "REGISTRATION" -> GuiLangConfig.getLegacy("gui.tournaments.status.registration");
            case "SEEDING" -> GuiLangConfig.getLegacy("gui.tournaments.status.seeding");
            case "IN_PROGRESS" -> GuiLangConfig.getLegacy("gui.tournaments.status.in_progress");
            case "FINISHED" -> GuiLangConfig.getLegacy("gui.tournaments.status.finished");
            default -> tStatus;
        };

        // Only IN_PROGRESS is red; every other status is green.
        int statusCol = tStatus.equals("IN_PROGRESS") ? ShellScreen.A_RED : ShellScreen.A_GREEN;
        // Right-aligned by subtracting the text width from the card's right edge, less a 10 pixel
        // margin.
        t(context, statusTraduzido, infoX + infoW - textRenderer.method_1727(statusTraduzido) - 10, infoY + 35, statusCol, 0.7f);

        t(context, tData, infoX + 10, infoY + 35, ShellScreen.T_DIM, 0.7f);
        t(context, GuiLangConfig.getLegacy("gui.tournaments.prize", tRecomp), infoX + 10, infoY + 50, ShellScreen.A_GOLD, 0.7f);
        t(context, GuiLangConfig.getLegacy("gui.tournaments.enrolled", tCount, tMax), infoX + 10, infoY + 65, ShellScreen.T_DIM, 0.7f);

        int descY = infoY + 80;
        // The description is wrapped to the card width minus 20 pixels, 10 pixels per line.
        List<class_5481> descLines = textRenderer.method_1728(class_2561.method_43470(tDescription), infoW - 20);
        for (class_5481 line : descLines) {
            context.method_35720(textRenderer, line, infoX + 10, descY, 0xAAAAAA);
            descY += 10;
        }

        // The action button is centred and placed 35 pixels above the bottom of the card.
        int btnW = 140;
        int btnX = infoX + (infoW - btnW) / 2;
        int btnY = infoY + infoH - 35;

        // CONTROLO DE BOTÕES BASEADO NO STATUS E INSCRIÇÃO
        if (tStatus.equals("REGISTRATION")) {
            // During registration an unregistered player gets the register button, while a
            // registered one gets the status text and a smaller leave button underneath it.
            if (!amIRegistered) {
                boolean hov = parent.over(mx, my, btnX, btnY, btnW, 25);
                parent.drawPixelRoundedBox(context, btnX, btnY, btnW, 25, hov ? ShellScreen.A_GREEN : ShellScreen.pa(255, 40, 150, 60), ShellScreen.C_BDR2);
                tc(context, GuiLangConfig.getLegacy("gui.tournaments.register"), btnX + btnW/2, btnY + 8, ShellScreen.T_W, 0.9f);
                hx_reg = btnX; hy_reg = btnY; hw_reg = btnW; hh_reg = 25;
            } else {
                // Only one of the register and leave rectangles is set in a frame; the other stays
                // at width zero.
                tc(context, GuiLangConfig.getLegacy("gui.tournaments.registered"), infoX + infoW/2, btnY, ShellScreen.A_GREEN, 0.9f);
                boolean hovOut = parent.over(mx, my, btnX + 10, btnY + 15, btnW - 20, 18);
                parent.drawPixelRoundedBox(context, btnX + 10, btnY + 15, btnW - 20, 18, hovOut ? ShellScreen.A_RED : ShellScreen.pa(255, 120, 30, 30), ShellScreen.C_BDR2);
                tc(context, GuiLangConfig.getLegacy("gui.tournaments.unregister"), btnX + btnW/2, btnY + 15 + 5, ShellScreen.T_W, 0.6f);
                hx_unreg = btnX + 10; hy_unreg = btnY + 15; hw_unreg = btnW - 20; hh_unreg = 18;
            }
        } else if (tStatus.equals("UPCOMING")) {
            // TEXTO PARA OS TORNEIOS QUE AINDA NÃO ABRIRAM
            parent.drawPixelRoundedBox(context, btnX, btnY, btnW, 25, ShellScreen.pa(150, 40, 40, 50), ShellScreen.C_BDR);
            tc(context, GuiLangConfig.getLegacy("gui.tournaments.soon"), btnX + btnW/2, btnY + 8, ShellScreen.T_DIM, 0.9f);
        }

        // LISTA DE INSCRITOS
        listAreaY = infoY + infoH + 15;
        // The list fills the height left below the card, keeping a 15 pixel margin at the bottom.
        listAreaH = h - (listAreaY - y) - 15;
        listAreaX = x + 10; listAreaW = w - 20;

        parent.drawPixelRoundedBox(context, listAreaX, listAreaY, listAreaW, listAreaH, ShellScreen.C_PANEL, ShellScreen.pa(100, 0, 0, 0));
        parent.drawTopRoundedBox(context, listAreaX, listAreaY, listAreaW, 25, ShellScreen.pa(150, 0, 0, 0), ShellScreen.pa(100, 0, 0, 0));
        tc(context, GuiLangConfig.getLegacy("gui.tournaments.players_title"), listAreaX + listAreaW / 2, listAreaY + 8, ShellScreen.T_W, 0.9f);

        // The clip region excludes the 25 pixel header and 2 pixels of border on each side.
        int clipX = listAreaX + 2, clipY = listAreaY + 25, clipW = listAreaW - 4, clipH = listAreaH - 27;

        // A list holding a single empty string counts as empty too.
        if (players.isEmpty() || (players.size() == 1 && players.get(0).isEmpty())) {
            tc(context, GuiLangConfig.getLegacy("gui.tournaments.players_empty"), listAreaX + listAreaW / 2, listAreaY + listAreaH / 2 + 5, ShellScreen.T_DIM, 0.9f);
        } else {
            int itemH = 22;
            int totalListHeight = players.size() * itemH;
            // Scroll range is the content height beyond the clip height. Example: ten players give
            // 220 pixels; with a 100 pixel clip the range is 120, and with eight or fewer rows
            // under those sizes it is 0.
            maxScrollY = Math.max(0, totalListHeight - clipH);

            if (scrollY > maxScrollY) scrollY = maxScrollY;
            if (scrollY < 0) scrollY = 0;

            // Rows scrolled above or below the clip region are cut off by the scissor box, which
            // is turned off again after the loop.
            enablePerfectScissor(context, clipX, clipY, clipW, clipH);

            for (int i = 0; i < players.size(); i++) {
                String playerName = players.get(i).trim();
                // Blank names are skipped but keep their index, so later rows keep their position
                // and number.
                if (playerName.isEmpty()) continue;

                // Rows start 5 pixels into the clip area and move up by the scroll offset.
                int itemY = clipY + 5 + (i * itemH) - (int)scrollY;

                boolean isMe = myName.equals(playerName);
                int bgCol = isMe ? ShellScreen.pa(200, 60, 180, 60) : ShellScreen.pa(150, 30, 30, 35);

                parent.drawPixelRoundedBox(context, clipX + 10, itemY, clipW - 35, itemH - 2, bgCol, ShellScreen.pa(50, 0, 0, 0));

                // Os argumentos são passados para a entrada do lang.json
                String isMeTag = isMe ? GuiLangConfig.getLegacy("gui.tournaments.player_you") : "";
                t(context, GuiLangConfig.getLegacy("gui.tournaments.player_entry", (i + 1), playerName, isMeTag), clipX + 20, itemY + 6, 0xFFFFFF, 0.9f);
            }

            // Must match the enable call above, or later drawing would stay clipped.
            RenderSystem.disableScissor();

            sListBarW = 4;
            sListBarH = clipH - 10;
            sListBarX = clipX + clipW - 15;
            sListBarY = clipY + 5;
            // Handle height is the visible fraction of the bar with a 15 pixel minimum. Example:
            // clip 100, content 220, bar 90 gives (100 / 220) * 90 = 40.9, truncated to 40.
            sListHandleH = Math.max(15, (int)(((float)clipH / Math.max(1, totalListHeight)) * sListBarH));

            // The track and handle are drawn only when the list can scroll; the geometry is stored
            // either way.
            if (maxScrollY > 0) {
                parent.drawPixelRoundedBox(context, sListBarX, sListBarY, sListBarW, sListBarH, ShellScreen.pa(100, 0, 0, 0), ShellScreen.pa(100, 0, 0, 0));
                // The handle moves over the bar height minus its own height. Example: scroll 60 of
                // 120 with bar 90 and handle 40 puts it 25 pixels down.
                float scrollPercentage = scrollY / maxScrollY;
                int handleY = sListBarY + (int)(scrollPercentage * (sListBarH - sListHandleH));
                int handleColor = isDraggingListScroll ? ShellScreen.A_GOLD : ShellScreen.pa(200, 200, 200, 200);
                parent.drawPixelRoundedBox(context, sListBarX, handleY, sListBarW, sListHandleH, handleColor, handleColor);
            }
        }

        // The leave popup and the preparation overlay cover the page, so its buttons stay inactive.
        if (showUnregisterPopup || isPreparing) { hw_ann = 0; hw_prev = 0; hw_next = 0; hw_reg = 0; hw_unreg = 0; }

        // Only one overlay is drawn per frame; the announcements popup wins over the leave popup,
        // which wins over the preparation overlay.
        if (showAnnouncements) {
            drawAnnouncementsPopup(context, x, y, w, h, mx, my);
        } else if (showUnregisterPopup) {
            drawUnregisterPopup(context, x, y, w, h, mx, my);
        } else if (isPreparing) {
            drawPreparationOverlay(context, x, y, w, h, mx, my);
        }
    }

    /**
     * Draws the announcements popup with a close button and a clipped, scrollable column of
     * messages, then works out the scroll range from the total height it drew.
     */
    private void drawAnnouncementsPopup(class_332 context, int x, int y, int w, int h, int mx, int my) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, 800);

        // A dark fill over the whole page area sits behind the popup.
        context.method_25294(x, y, x + w, y + h, ShellScreen.pa(220, 10, 10, 15));

        int popW = 380, popH = 260;
        int popX = x + (w - popW) / 2;
        int popY = y + (h - popH) / 2;

        parent.drawPixelRoundedBox(context, popX, popY, popW, popH, ShellScreen.C_BASE, ShellScreen.A_PUR);
        parent.drawTopRoundedBox(context, popX, popY, popW, 30, ShellScreen.pa(255, 60, 180, 255), ShellScreen.A_PUR);
        tc(context, GuiLangConfig.getLegacy("gui.tournaments.announcements.title"), popX + popW/2, popY + 10, ShellScreen.T_W, 1.1f);

        int closeW = 20, closeH = 20;
        hx_close_ann = popX + popW - closeW - 5; hy_close_ann = popY + 5; hw_close_ann = closeW; hh_close_ann = closeH;
        boolean hovClose = parent.over(mx, my, hx_close_ann, hy_close_ann, hw_close_ann, hh_close_ann);
        parent.drawPixelRoundedBox(context, hx_close_ann, hy_close_ann, hw_close_ann, hh_close_ann, hovClose ? ShellScreen.A_RED : ShellScreen.pa(150, 40, 40, 40), ShellScreen.C_BDR);
        tc(context, "X", hx_close_ann + closeW/2, hy_close_ann + 6, ShellScreen.T_W, 0.9f);

        // The content area starts under the 30 pixel header with a 10 pixel margin at the sides.
        int clipX = popX + 10, clipY = popY + 40, clipW = popW - 20, clipH = popH - 50;

        // This early return must restore the matrix state saved at the start, as the normal path
        // does at the end.
        if (loadedAnnouncements.isEmpty()) {
            tc(context, GuiLangConfig.getLegacy("gui.tournaments.announcements.empty"), popX + popW/2, popY + popH/2, ShellScreen.T_DIM, 0.9f);
            context.method_51448().method_22909();
            return;
        }

        // Messages are laid out downward from the top of the clip area, less the scroll offset.
        int currentY = clipY + 5 - (int)annScrollY;
        int totalH = 0;

        enablePerfectScissor(context, clipX, clipY, clipW, clipH);

        for (String ann : loadedAnnouncements) {
            // Each message is split on the " {NL} " marker, and every part is then wrapped to the
            // clip width minus 20.
            String[] lines = ann.split(" \\{NL\\} ");
            // Height example: a message wrapping to two lines gives 15 + 2 * 12 = 39; its box is
            // 34 tall and it takes 39 + 5 = 44 pixels of the column.
            int msgH = 15;
            List<class_5481> allWrappedLines = new ArrayList<>();
            for (String line : lines) {
                List<class_5481> wrappedLines = textRenderer.method_1728(class_2561.method_43470(line), clipW - 20);
                allWrappedLines.addAll(wrappedLines);
                msgH += (wrappedLines.size() * 12);
            }

            // The box is 15 pixels narrower than the clip area, leaving room for the scrollbar at
            // its right.
            parent.drawPixelRoundedBox(context, clipX, currentY, clipW - 15, msgH - 5, ShellScreen.pa(100, 30, 30, 40), ShellScreen.C_BDR);

            int textY = currentY + 7;
            for (class_5481 wrappedLine : allWrappedLines) {
                context.method_35720(textRenderer, wrappedLine, clipX + 10, textY, 0xFFFFFF);
                textY += 12;
            }
            int blockHeight = msgH + 5;
            currentY += blockHeight;
            totalH += blockHeight;
        }

        // Ends the clipping started before the loop.
        RenderSystem.disableScissor();

        // The range is computed after drawing, so a scroll value applied this frame was clamped
        // against the previous frame's range.
        maxAnnScrollY = Math.max(0, totalH - clipH);

        sAnnBarW = 4;
        sAnnBarH = clipH - 10;
        sAnnBarX = clipX + clipW - 10;
        sAnnBarY = clipY + 5;

        // Like the list handle, this one is proportional to the bar height, with a minimum of 20px.
        sAnnHandleH = Math.max(20, (int)(((float)clipH / Math.max(1, totalH)) * sAnnBarH));

        // Track and handle are drawn only when the content is taller than the clip area.
        if (maxAnnScrollY > 0) {
            context.method_25294(sAnnBarX, sAnnBarY, sAnnBarX + sAnnBarW, sAnnBarY + sAnnBarH, ShellScreen.pa(100, 0, 0, 0));
            float scrollPercentage = annScrollY / maxAnnScrollY;
            int handleY = sAnnBarY + (int)(scrollPercentage * (sAnnBarH - sAnnHandleH));
            int handleColor = isDraggingAnnScroll ? ShellScreen.A_GOLD : ShellScreen.pa(200, 200, 200, 200);
            context.method_25294(sAnnBarX, handleY, sAnnBarX + sAnnBarW, handleY + sAnnHandleH, handleColor);
        }

        context.method_51448().method_22909();
    }

    /**
     * Handles left clicks in priority order: the announcements popup, scrollbar grabs, the news
     * and arrow buttons, the leave popup, the page buttons, the preparation controls and finally
     * spectate areas. Each branch returns at once, so one click triggers at most one action, and
     * only rectangles with a positive width can match.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Other mouse buttons are ignored and return false.
        if (btn == 0) {
            int imx = (int)mx, imy = (int)my;

            // While the announcements popup is open it takes every left click, even one that
            // misses its controls.
            if (showAnnouncements) {
                // The grab zone is 4 pixels wider than the bar on each side, and the scroll jumps
                // to the clicked position at once.
                if (maxAnnScrollY > 0 && imx >= sAnnBarX - 4 && imx <= sAnnBarX + sAnnBarW + 4 && imy >= sAnnBarY && imy <= sAnnBarY + sAnnBarH) {
                    isDraggingAnnScroll = true; updateAnnScrollFromMouse(imy); return true;
                }
                if (hw_close_ann > 0 && parent.over(imx, imy, hx_close_ann, hy_close_ann, hw_close_ann, hh_close_ann)) { playClick(); showAnnouncements = false; return true; }
                return true;
            }

            // The list bar cannot be grabbed through the leave popup or the preparation overlay.
            if (!isPreparing && !showUnregisterPopup) {
                if (maxScrollY > 0 && imx >= sListBarX - 4 && imx <= sListBarX + sListBarW + 4 && imy >= sListBarY && imy <= sListBarY + sListBarH) {
                    isDraggingListScroll = true; updateListScrollFromMouse(imy); return true;
                }
            }

            // Opening the news marks every loaded announcement as read, which clears the alert.
            if (hw_ann > 0 && parent.over(imx, imy, hx_ann, hy_ann, hw_ann, hh_ann)) {
                playClick(); showAnnouncements = true; lastReadAnnouncements = loadedAnnouncements.size(); return true;
            }

            // Moving to another tournament resets the list scroll and reparses so
            // currentTournament matches the new index.
            if (hw_prev > 0 && parent.over(imx, imy, hx_prev, hy_prev, hw_prev, hh_prev)) {
                playClick(); selectedTournamentIndex--;
                if(selectedTournamentIndex < 0) selectedTournamentIndex = 0;
                scrollY = 0; onOpen(); return true;
            }

            if (hw_next > 0 && parent.over(imx, imy, hx_next, hy_next, hw_next, hh_next)) {
                playClick(); selectedTournamentIndex++;
                // Clamped to the last index in case the list changed since the arrow was drawn.
                if(selectedTournamentIndex >= loadedTournaments.size()) selectedTournamentIndex = loadedTournaments.size() - 1;
                scrollY = 0; onOpen(); return true;
            }

            // The leave popup takes every click, whether or not it hits Yes or No.
            if (showUnregisterPopup) {
                if (hw_yes > 0 && parent.over(imx, imy, hx_yes, hy_yes, hw_yes, hh_yes)) {
                    // Confirming sends the unregister packet with the tournament id, or an empty
                    // string when there is none, and closes the popup without waiting for a reply.
                    playClick(); String tId = currentTournament != null && currentTournament.has("id") ? currentTournament.get("id").getAsString() : ""; ClientPlayNetworking.send(new UnregisterTournamentPacket(tId)); showUnregisterPopup = false; return true;
                }
                if (hw_no > 0 && parent.over(imx, imy, hx_no, hy_no, hw_no, hh_no)) {
                    playClick(); showUnregisterPopup = false; return true;
                }
                return true;
            }

            if (hw_reg > 0 && parent.over(imx, imy, hx_reg, hy_reg, hw_reg, hh_reg)) {
                // Register sends the id, or "erro" when the tournament has no id.
                playClick(); String tId = currentTournament != null && currentTournament.has("id") ? currentTournament.get("id").getAsString() : "erro"; ClientPlayNetworking.send(new RegisterTournamentPacket(tId)); return true;
            }
            // Leaving first opens the confirmation popup; the packet is sent only from its Yes
            // button.
            if (hw_unreg > 0 && parent.over(imx, imy, hx_unreg, hy_unreg, hw_unreg, hh_unreg)) {
                playClick(); showUnregisterPopup = true; return true;
            }

            // The ready rectangle has width zero whenever the player is already ready, lacks six
            // valid Pokémon, or an error is shown.
            if (isPreparing) {
                if (hw_ready > 0 && parent.over(imx, imy, hx_ready, hy_ready, hw_ready, hh_ready)) {
                    playClick(); ClientPlayNetworking.send(new TournamentReadyPacket(prepBlocoId)); return true;
                }
                // The OK button is tested by its x position, which the overlay zeroes when no
                // error is shown.
                if (hx_err_ok > 0 && parent.over(imx, imy, hx_err_ok, hy_err_ok, hw_err_ok, hh_err_ok)) {
                    playClick(); clientErrorMsg = null; return true;
                }
            }

            // Any remaining spectate area in the parent's list sends a spectate packet for its id.
            for (ShellScreen.Hit h : parent.hits) {
                if (h.id().startsWith("spec_") && parent.over(imx, imy, h.x(), h.y(), h.w(), h.h())) {
                    playClick();
                    // Every "spec_" in the id is removed, not only the prefix.
                    String bId = h.id().replace("spec_", "");
                    ClientPlayNetworking.send(new TournamentSpectatePacket(bId));
                    return true;
                }
            }
        }
        // Clicks that hit nothing fall through to the parent.
        return false;
    }

    /**
     * Any left release ends both drags; it returns false so the event still reaches other
     * handlers.
     */
    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        if (btn == 0) { isDraggingListScroll = false; isDraggingAnnScroll = false; }
        return false;
    }

    /**
     * The announcements drag is checked first, so the list never moves while the popup bar is
     * being dragged.
     */
    @Override
    public boolean mouseDragged(double mx, double my, int btn, double deltaX, double deltaY) {
        if (isDraggingAnnScroll) { updateAnnScrollFromMouse(my); return true; }
        if (isDraggingListScroll) { updateListScrollFromMouse(my); return true; }
        return false;
    }

    /**
     * Sets the list scroll so the handle's centre follows the cursor. Example: bar 90, handle 40,
     * cursor 45 pixels below the bar top gives (45 - 20) / 50 = 0.5, so a range of 120 becomes
     * scroll 60.
     */
    private void updateListScrollFromMouse(double my) {
        // Returns without change when the handle fills the whole bar or there is nothing to
        // scroll, which also avoids a division by zero.
        if (sListBarH <= sListHandleH || maxScrollY <= 0) return;
        float usableTrack = sListBarH - sListHandleH;
        // Half the handle height is subtracted so the cursor grabs the handle at its middle.
        float clickY = (float)(my - sListBarY - (sListHandleH / 2.0f));
        float percentage = clickY / usableTrack;
        scrollY = percentage * maxScrollY;
        if (scrollY < 0) scrollY = 0;
        if (scrollY > maxScrollY) scrollY = maxScrollY;
    }
    /**
     * Same mapping as the list version, applied to the announcements scroll.
     */
    private void updateAnnScrollFromMouse(double my) {
        if (sAnnBarH <= sAnnHandleH || maxAnnScrollY <= 0) return;
        float usableTrack = sAnnBarH - sAnnHandleH;
        float clickY = (float)(my - sAnnBarY - (sAnnHandleH / 2.0f));
        float percentage = clickY / usableTrack;
        annScrollY = percentage * maxAnnScrollY;
        if (annScrollY < 0) annScrollY = 0;
        if (annScrollY > maxAnnScrollY) annScrollY = maxAnnScrollY;
    }

    /**
     * Scrolls by 25 pixels per wheel step, with positive amounts moving content up. The
     * announcements popup takes the wheel first; otherwise the list scrolls only when no overlay
     * is shown, the pointer is over it and the status is REGISTRATION or IN_PROGRESS.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (showAnnouncements) {
            // Clamped against the range computed in the last popup draw.
            annScrollY -= verticalAmount * 25;
            if (annScrollY < 0) annScrollY = 0;
            if (annScrollY > maxAnnScrollY) annScrollY = maxAnnScrollY;
            return true;
        }

        // Returns false so the wheel passes on while an overlay is shown or no tournament is
        // loaded.
        if (currentTournament == null || isPreparing || showUnregisterPopup) return false;

        String tStatus = currentTournament.has("status") ? currentTournament.get("status").getAsString() : "UPCOMING";
        // Any other status leaves the list unscrollable.
        if (!tStatus.equals("REGISTRATION") && !tStatus.equals("IN_PROGRESS")) return false;

        // The area includes its header, so the wheel also works over the title bar.
        if (mouseX >= listAreaX && mouseX <= listAreaX + listAreaW && mouseY >= listAreaY && mouseY <= listAreaY + listAreaH) {
            scrollY -= verticalAmount * 25;
            if (scrollY < 0) scrollY = 0;
            if (scrollY > maxScrollY) scrollY = maxScrollY;
            return true;
        }
        return false;
    }

    /**
     * Three-argument form that forwards the amount as the vertical amount, with zero horizontal.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        return mouseScrolled(mouseX, mouseY, 0, amount);
    }

    /**
     * A party member counts toward the six needed only when present and not fainted.
     */
    private boolean isPokemonValidLocal(Pokemon p) {
        return p != null && !p.isFainted();
    }

    /**
     * Draws the match preparation overlay: phase title, countdown, party grid, ready button, ready
     * count and an optional error box, with Pokémon tooltips collected during the grid and drawn
     * last.
     */
    private void drawPreparationOverlay(class_332 context, int x, int y, int w, int h, int mx, int my) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, 800);

        context.method_25294(x, y, x + w, y + h, ShellScreen.pa(220, 10, 10, 15));
        int popW = 420, popH = 260;
        int popX = x + (w - popW) / 2;
        int popY = y + (h - popH) / 2;
        parent.drawPixelRoundedBox(context, popX, popY, popW, popH, ShellScreen.C_BASE, ShellScreen.A_GOLD);
        parent.drawTopRoundedBox(context, popX, popY, popW, 30, ShellScreen.pa(255, 40, 40, 50), ShellScreen.A_GOLD);
        // Ids containing "final" get the final label; otherwise the third underscore-separated
        // part is the phase number, so "x_y_2" gives "2".
        String phaseValue = prepBlocoId.contains("final") ? GuiLangConfig.getLegacy("gui.tournaments.prep.final") : GuiLangConfig.getLegacy("gui.tournaments.prep.phase", prepBlocoId.split("_")[2]);
        tc(context, GuiLangConfig.getLegacy("gui.tournaments.prep.title", phaseValue), popX + popW/2, popY + 10, ShellScreen.T_W, 1.1f);
        // Countdown example: a deadline 95,000 ms away gives 95 seconds, shown as "01:35"; an
        // elapsed deadline shows "00:00", and under 30 seconds the text turns red.
        long timeLeft = Math.max(0, prepDeadlineMs - System.currentTimeMillis()) / 1000;
        String timeStr = String.format("%02d:%02d", timeLeft / 60, timeLeft % 60);
        tc(context, GuiLangConfig.getLegacy("gui.tournaments.prep.time", timeStr), popX + popW/2, popY + 35, timeLeft < 30 ? ShellScreen.A_RED : ShellScreen.A_GOLD, 1.1f);
        // Both values stay false and 0 when no match is found or the bracket JSON fails to parse.
        boolean amIReady = false;
        int readyCount = 0;
        try {
            String myUuid = class_310.method_1551().field_1724.method_5667().toString();
            // Searches every tournament's matches for the first one whose block id equals
            // prepBlocoId.
            JsonArray allBrackets = JsonParser.parseString(ClientState.multiTournamentBracketJson).getAsJsonArray();
            outer:
            for (int j = 0; j < allBrackets.size(); j++) {
                JsonObject tourn = allBrackets.get(j).getAsJsonObject();
                if (tourn.has("matches")) {
                    JsonArray matches = tourn.getAsJsonArray("matches");
                    for (int i = 0; i < matches.size(); i++) {
                        JsonObject m = matches.get(i).getAsJsonObject();
                        // Either key spelling is accepted; a match with neither has an empty id
                        // and never matches.
                        String matchBlockId = m.has("blockId") ? m.get("blockId").getAsString() : (m.has("blocoId") ? m.get("blocoId").getAsString() : "");
                        if (matchBlockId.equals(prepBlocoId)) {
                            boolean p1r = m.has("p1Ready") && m.get("p1Ready").getAsBoolean();
                            boolean p2r = m.has("p2Ready") && m.get("p2Ready").getAsBoolean();
                            // Both ready flags are counted, so the total runs from 0 to 2 for the
                            // matched pairing.
                            if(p1r) readyCount++; if(p2r) readyCount++;
                            // The player's own flag is taken from whichever side holds their UUID;
                            // if neither side does, amIReady stays false.
                            if(m.has("p1") && m.get("p1").getAsString().equals(myUuid)) amIReady = p1r;
                            else if(m.has("p2") && m.get("p2").getAsString().equals(myUuid)) amIReady = p2r;
                            // Only the first matching match is used.
                            break outer;
                        }
                    }
                }
            }
        } catch (Exception ignored) {}

        // Counts present, non-fainted Pokémon; the ready button needs exactly six.
        int validCount = 0;
        // Tooltips are collected here and run after the overlay is finished so they are drawn
        // last.
        List<Runnable> tooltipsToDraw = new ArrayList<>();

        try {
            ClientParty party = CobblemonClient.INSTANCE.getStorage().getParty();
            List<Pokemon> team = new ArrayList<>();

            // Null slots are dropped, so the grid packs the remaining Pokémon without gaps.
            for (Pokemon pkmn : party) if (pkmn != null) team.add(pkmn);

            int slotW = 40, spacingX = 50, spacingY = 50;
            // Three columns 50 pixels apart. Example: (420 - 150 + 10) / 2 = 140, so the first
            // slot starts 140 pixels into the popup.
            int startX = popX + (popW - 3 * spacingX + 10) / 2;
            int startY = popY + 60;

            for (int i = 0; i < team.size(); i++) {
                Pokemon p = team.get(i);
                boolean isPkmValid = isPokemonValidLocal(p);

                if (isPkmValid) validCount++;

                // Index example: the fifth Pokémon, index 4, goes to column 1 of row 1.
                int col = i % 3, row = i / 3;
                int boxX = startX + col * spacingX;
                int boxY = startY + row * spacingY;
                int bgColor = isPkmValid ? ShellScreen.pa(200, 20, 100, 30) : ShellScreen.pa(200, 150, 20, 20);
                int borderColor = isPkmValid ? ShellScreen.A_GREEN : ShellScreen.A_RED;

                parent.drawPixelRoundedBox(context, boxX, boxY, slotW, slotW, bgColor, borderColor);

                class_1799 sprite = PokemonItem.from(p, 1);
                context.method_51448().method_22903();
                context.method_51448().method_22905(2.0f, 2.0f, 1f);
                // The position is halved because the sprite is drawn at twice the size, which
                // keeps it 4 pixels inside the slot.
                context.method_51427(sprite, (boxX + 4) / 2, (boxY + 4) / 2);
                context.method_51448().method_22909();

                // Only the hovered slot adds a tooltip, showing the nickname if set or else the
                // species name, plus the level.
                if (parent.over(mx, my, boxX, boxY, slotW, slotW)) {
                    tooltipsToDraw.add(() -> {
                        List<class_2561> tooltip = new ArrayList<>();
                        String nomePokemon = p.getNickname() != null ? p.getNickname().getString() : p.getSpecies().getTranslatedName().getString();

                        tooltip.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.tournaments.tooltip.pokemon", nomePokemon)));
                        tooltip.add(class_2561.method_43470(GuiLangConfig.getLegacy("gui.tournaments.tooltip.level", p.getLevel())));

                        context.method_51434(textRenderer, tooltip, mx, my);
                    });
                }
            }
        } catch (Exception ignored) {}

        boolean hasSixValid = (validCount == 6);

        int btnW = 180, btnH = 35;
        int btnX = popX + (popW - btnW) / 2; int btnY = popY + 180;

        // Already ready shows a waiting label; too few valid Pokémon shows a warning; only when
        // neither holds is the button clickable.
        if (amIReady) {
            parent.drawPixelRoundedBox(context, btnX, btnY, btnW, btnH, ShellScreen.C_CARD, ShellScreen.A_GREEN);
            tc(context, GuiLangConfig.getLegacy("gui.tournaments.ready.waiting"), btnX + btnW/2, btnY + 12, ShellScreen.A_GREEN, 0.9f);
            hw_ready = 0;
        } else if (!hasSixValid) {
            parent.drawPixelRoundedBox(context, btnX, btnY, btnW, btnH, ShellScreen.pa(150, 40, 40, 40), ShellScreen.C_BDR);
            tc(context, GuiLangConfig.getLegacy("gui.tournaments.ready.min_pokemon"), btnX + btnW/2, btnY + 12, ShellScreen.A_RED, 0.8f);
            hw_ready = 0;
        } else {
            boolean hov = parent.over(mx, my, btnX, btnY, btnW, btnH);
            parent.drawPixelRoundedBox(context, btnX, btnY, btnW, btnH, hov ? ShellScreen.A_GREEN : ShellScreen.pa(255, 50, 180, 80), ShellScreen.T_W);
            tc(context, GuiLangConfig.getLegacy("gui.tournaments.ready.button"), btnX + btnW/2, btnY + 12, ShellScreen.T_W, 1.0f);
            // The rectangle is set only on this branch; the other two zero it.
            hx_ready = btnX; hy_ready = btnY; hw_ready = btnW; hh_ready = btnH;
        }
        // Green when both sides of the pairing are ready.
        tc(context, GuiLangConfig.getLegacy("gui.tournaments.ready.count", readyCount), popX + popW/2, popY + 230, (readyCount == 2) ? ShellScreen.A_GREEN : ShellScreen.T_DIM, 0.9f);

        // ----------------------------------------------------
        // RENDERIZA A MENSAGEM DE ERRO DO CLIENTE, SE HOUVER
        // ----------------------------------------------------
        if (clientErrorMsg != null) {
            // The error box is drawn over the rest of the overlay and disables the ready button
            // until dismissed.
            context.method_51448().method_22903();
            context.method_51448().method_46416(0, 0, 500);

            context.method_25294(x, y, x + w, y + h, ShellScreen.pa(150, 0, 0, 0)); // Escurece tudo

            int errW = 300, errH = 140;
            int errX = x + (w - errW) / 2;
            int errY = y + (h - errH) / 2;

            parent.drawPixelRoundedBox(context, errX, errY, errW, errH, ShellScreen.C_BASE, ShellScreen.A_RED);
            parent.drawTopRoundedBox(context, errX, errY, errW, 30, ShellScreen.pa(255, 180, 20, 30), ShellScreen.A_RED);
            tc(context, GuiLangConfig.getLegacy("gui.tournaments.error.title"), errX + errW/2, errY + 10, ShellScreen.T_W, 1.1f);

            // Desenha a mensagem de erro quebrando a linha caso seja muito longa
            List<class_5481> errLines = textRenderer.method_1728(class_2561.method_43470(clientErrorMsg), errW - 20);
            // Wrapped lines are centred one by one, 12 pixels apart, starting 50 pixels below the
            // box top.
            int ey = errY + 50;
            for (class_5481 line : errLines) {
                context.method_35720(textRenderer, line, errX + (errW - textRenderer.method_30880(line)) / 2, ey, 0xFFFF5555);
                ey += 12;
            }

            int okW = 100, okH = 25;
            int okX = errX + (errW - okW) / 2;
            int okY = errY + errH - 40;

            boolean okHov = parent.over(mx, my, okX, okY, okW, okH);
            parent.drawPixelRoundedBox(context, okX, okY, okW, okH, okHov ? ShellScreen.A_RED : ShellScreen.C_CARD, ShellScreen.C_BDR);
            tc(context, GuiLangConfig.getLegacy("gui.tournaments.error.ok"), okX + okW/2, okY + 8, ShellScreen.T_W, 0.9f);

            // mouseClicked checks the OK rectangle only while preparation is active.
            hx_err_ok = okX; hy_err_ok = okY; hw_err_ok = okW; hh_err_ok = okH;
            // The error covers the ready button, so only OK reacts until it is dismissed.
            hw_ready = 0;

            context.method_51448().method_22909();
        } else {
            hx_err_ok = 0; hw_err_ok = 0; // Desativa o clique do botão de OK se não houver erro
        }
        // ----------------------------------------------------

        context.method_51448().method_22909();

        // Tooltips run after the overlay's matrix state is restored, so the hovered Pokémon's text
        // is drawn over the popup and any error box.
        if (!tooltipsToDraw.isEmpty()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(0, 0, 1000);
            for (Runnable r : tooltipsToDraw) r.run();
            context.method_51448().method_22909();
        }
    }

    /**
     * Draws the leave confirmation with Yes on the left and No on the right and stores both hit
     * rectangles for mouseClicked.
     */
    private void drawUnregisterPopup(class_332 context, int x, int y, int w, int h, int mx, int my) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, 800);

        context.method_25294(x, y, x + w, y + h, ShellScreen.pa(200, 10, 10, 15));
        int popW = 200, popH = 100;
        int popX = x + (w - popW) / 2;
        int popY = y + (h - popH) / 2;

        parent.drawPixelRoundedBox(context, popX, popY, popW, popH, ShellScreen.C_BASE, ShellScreen.A_RED);
        tc(context, GuiLangConfig.getLegacy("gui.tournaments.unregister.title"), popX + popW/2, popY + 15, ShellScreen.A_RED, 1.0f);
        tc(context, GuiLangConfig.getLegacy("gui.tournaments.unregister.desc"), popX + popW/2, popY + 35, ShellScreen.T_W, 0.8f);

        boolean hovS = parent.over(mx, my, popX + 20, popY + 60, 70, 20);
        parent.drawPixelRoundedBox(context, popX + 20, popY + 60, 70, 20, hovS ? ShellScreen.A_RED : ShellScreen.pa(255, 100, 30, 30), ShellScreen.C_BDR2);
        tc(context, GuiLangConfig.getLegacy("gui.tournaments.unregister.yes"), popX + 20 + 70/2, popY + 60 + 6, ShellScreen.T_W, 0.8f);
        // Yes is 70 by 20, starting 20 pixels in from the popup's left edge.
        hx_yes = popX + 20; hy_yes = popY + 60; hw_yes = 70; hh_yes = 20;

        boolean hovN = parent.over(mx, my, popX + 110, popY + 60, 70, 20);
        parent.drawPixelRoundedBox(context, popX + 110, popY + 60, 70, 20, hovN ? ShellScreen.C_CARD2 : ShellScreen.C_CARD, ShellScreen.C_BDR2);
        tc(context, GuiLangConfig.getLegacy("gui.tournaments.unregister.no"), popX + 110 + 70/2, popY + 60 + 6, ShellScreen.T_W, 0.8f);
        // No is the same size, 110 pixels in from the left edge.
        hx_no = popX + 110; hy_no = popY + 60; hw_no = 70; hh_no = 20;

        context.method_51448().method_22909();
    }

    /**
     * Plays the click sound; any exception is swallowed so a sound failure never stops the click
     * from being handled.
     */
    private void playClick() { try { class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("cobblemon", "gui.click")), 1.0F)); } catch (Exception ignored) {} }
}
