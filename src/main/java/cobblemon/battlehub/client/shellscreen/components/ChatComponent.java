/*
 * Runs the chat drawer in the shell screen: a small tab at the bottom edge that slides a panel up
 * with Global and Local channels, a message list and a text input. Incoming messages go into two
 * static lists through addMessage, shared by every instance, and render reads the active list each
 * frame. Render computes every rectangle (tab, panel, channel tabs, send button) and stores it in
 * fields; mouseClicked and mouseScrolled then hit-test against those stored values, so they only
 * match what the latest render drew. Opening the drawer or switching channel sends the configured
 * channel command to the server.
 */
package cobblemon.battlehub.client.shellscreen.components;

import cobblemon.battlehub.client.shellscreen.ShellScreen;
import cobblemon.battlehub.config.ChatConfig;
import cobblemon.battlehub.config.GuiLangConfig;

public class ChatComponent {
    /**
     * Owning screen, used for hit tests, drawing helpers and closing the announcements panel when
     * the chat opens.
     */
    private final ShellScreen parent;

    private boolean open = false;
    /**
     * Slide animation state from 0 (hidden) to 1 (fully open); render moves it toward open by 0.15
     * per frame, so a full slide takes about 7 frames.
     */
    private float openProgress = 0.0f;
    private net.minecraft.class_342 input;
    /**
     * Pixel offset added to the bottom-anchored message lines; 0 shows the newest line, larger
     * values reveal older ones, and it is kept within 0..maxScroll by mouseScrolled.
     */
    private int chatScroll = 0;
    private boolean isGlobal = true;

    /**
     * Rectangles are written by render and read by the input handlers, so before the first render
     * they are all zero.
     */
    private int tX, tY, tW, tH;
    private int pX, pY, pW, pH;
    private int tbX, tbY, tbW, tbH;
    private int sendX, sendY, sendW, sendH;

    /**
     * Copy-on-write lists let messages be added from another thread while render iterates them
     * without a ConcurrentModificationException.
     */
    public static final java.util.List<net.minecraft.class_2561> GLOBAL_MESSAGES = new java.util.concurrent.CopyOnWriteArrayList<>();
    public static final java.util.List<net.minecraft.class_2561> LOCAL_MESSAGES = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Appends to the chosen channel unless the text equals the last stored message, so immediate
     * duplicates are dropped; each list keeps at most 100 entries by discarding the oldest once
     * the 101st arrives.
     */
    public static void addMessage(net.minecraft.class_2561 msg, boolean isGlobalMsg) {
        if (isGlobalMsg) {
            if (!GLOBAL_MESSAGES.isEmpty() && GLOBAL_MESSAGES.get(GLOBAL_MESSAGES.size() - 1).getString().equals(msg.getString()))
                return;
            GLOBAL_MESSAGES.add(msg);
            if (GLOBAL_MESSAGES.size() > 100)
                GLOBAL_MESSAGES.remove(0);
        } else {
            if (!LOCAL_MESSAGES.isEmpty() && LOCAL_MESSAGES.get(LOCAL_MESSAGES.size() - 1).getString().equals(msg.getString()))
                return;
            LOCAL_MESSAGES.add(msg);
            if (LOCAL_MESSAGES.size() > 100)
                LOCAL_MESSAGES.remove(0);
        }
    }

    public ChatComponent(ShellScreen parent) {
        this.parent = parent;
    }

    /**
     * The parameters do not affect the field; its position and width are set on every render
     * instead. It is created hidden with a 256-character limit.
     */
    public void init(int startX, int startY, int w) {
        input = new net.minecraft.class_342(net.minecraft.class_310.method_1551().field_1772, 0, 0, 300, 16,
                net.minecraft.class_2561.method_43473());
        input.method_1880(256);
        input.method_1858(false);
        // Same setter that render switches on while the panel is visible and off when it
        // collapses.
        input.method_1862(false);
    }

    public void close() {
        this.open = false;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * The tab always counts as under the mouse, while the panel area only counts when open, even
     * during the slide-out animation.
     */
    public boolean isMouseOver(int mx, int my) {
        return (open && parent.over(mx, my, pX, pY, pW, pH)) || parent.over(mx, my, tX, tY, tW, tH);
    }

    public void render(net.minecraft.class_332 c, int mx, int my, float delta, int cx, int cy, int w, int h) {
        // Steps toward the target and is then clamped, so a full swing takes ceil(1/0.15) = 7
        // frames in either direction.
        openProgress += open ? 0.15f : -0.15f;
        openProgress = Math.max(0.0f, Math.min(1.0f, openProgress));

        tW = 90;
        tH = 25;
        tX = cx + 15;
        tY = cy + h - tH;

        pW = 320;
        pH = 280;
        pX = cx + 15;
        // The panel rises from behind the tab in proportion to openProgress; at 0.5 its top is 140
        // px above the tab top, at 1.0 the full 280 px.
        pY = cy + h - tH - (int) (pH * openProgress);

        c.method_51448().method_22903();
        // Lifts the drawing to z 400 so the chat sits above the rest of the screen.
        c.method_51448().method_46416(0, 0, 400);

        boolean tHov = parent.over(mx, my, tX, tY, tW, tH);

        // Tab principal (aba pequena de fechado)
        int baseCol = ShellScreen.MAIN_BG_COLOR;
        // Brightens each colour channel of the base by 30, capped at 255, for the closed tab's
        // hover colour.
        int hoverCol = ShellScreen.pa(255, Math.min(255, ((baseCol >> 16) & 0xFF) + 30),
                Math.min(255, ((baseCol >> 8) & 0xFF) + 30), Math.min(255, (baseCol & 0xFF) + 30));
        int closedCol = ShellScreen.MAIN_BORDER_COLOR;
        int tabCol = open ? baseCol : (tHov ? hoverCol : closedCol);
        parent.drawTopRoundedBox(c, tX, tY, tW, tH, tabCol, ShellScreen.pa(150, 0, 0, 0));
        int tabTextCol = open ? ShellScreen.T_W
                : (ShellScreen.C_BASE == ShellScreen.pa(255, 255, 255, 255) ? ShellScreen.T_DIM : ShellScreen.T_DIM);
        parent.tc(c, "💬 CHAT", tX + tW / 2, tY + 8, tabTextCol, 0.8f);

        // Below 5% of the slide the panel is treated as closed: the input is hidden and the pushed
        // state is popped here, since the normal pop near the end is never reached.
        if (openProgress <= 0.05f) {
            input.method_1862(false);
            c.method_51448().method_22909();
            return;
        }

        // --- RECORTE DO PAINEL ACIMA DA ABA ---
        int scX1 = (int) ((pX - 10) * parent.gS);
        int scY1 = (int) (0 * parent.gS);
        int scX2 = (int) ((pX + pW + 10) * parent.gS);
        int scY2 = (int) ((tY) * parent.gS);
        // Clips everything from the top of the screen down to the tab top, with 10 px of slack
        // each side, so the panel appears to slide out from behind the tab rather than over it.
        c.method_44379(scX1, scY1, scX2, scY2);

        parent.drawPixelRoundedBox(c, pX, pY, pW, pH, ShellScreen.C_PANEL, baseCol);

        // Abas Global / Local
        tbW = pW / 2;
        tbH = 25;
        tbX = pX;
        tbY = pY;
        int inactiveTabCol = ShellScreen.C_CARD;
        int globalCol = isGlobal ? baseCol : inactiveTabCol;
        parent.drawTopRoundedBox(c, tbX, tbY, tbW, tbH, globalCol, baseCol);
        parent.tc(c, ChatConfig.tabGlobalName, tbX + tbW / 2, tbY + 8,
                isGlobal ? ShellScreen.T_W : ShellScreen.T_DIM, 0.8f);

        int localCol = !isGlobal ? baseCol : inactiveTabCol;
        parent.drawTopRoundedBox(c, tbX + tbW, tbY, tbW, tbH, localCol, baseCol);
        parent.tc(c, ChatConfig.tabLocalName, tbX + tbW + tbW / 2, tbY + 8,
                !isGlobal ? ShellScreen.T_W : ShellScreen.T_DIM, 0.8f);

        int msgAreaX = pX + 5;
        int msgAreaY = pY + 28;
        int msgAreaW = pW - 10;
        // With a 280 px panel this leaves 212 px for messages below the 28 px channel-tab strip
        // and above the input row.
        int msgAreaH = pH - 68;

        java.util.List<net.minecraft.class_2561> activeList = isGlobal ? GLOBAL_MESSAGES : LOCAL_MESSAGES;

        java.util.List<net.minecraft.class_5481> lines = new java.util.ArrayList<>();
        net.minecraft.class_327 tr = net.minecraft.class_310.method_1551().field_1772;
        // Quebra as mensagens deixando 20px de margem na largura
        for (net.minecraft.class_2561 msg : activeList) {
            // Wrap width is 320 - 10 - 20 = 290 px, which must stay equal to the pW - 30 used by
            // mouseScrolled or the scroll limit will not match the drawn lines.
            lines.addAll(tr.method_1728(msg, msgAreaW - 20));
        }

        if (!lines.isEmpty()) {
            // Lines are laid out bottom-up in 12 px rows starting from the last one; with
            // chatScroll 24 the newest two lines move below the area and are skipped.
            int currentY = msgAreaY + msgAreaH - 12 + chatScroll;
            for (int i = lines.size() - 1; i >= 0; i--) {
                // Only rows wholly inside the area (2 px tolerance at the bottom) are drawn; rows
                // below it are skipped but the loop keeps climbing.
                if (currentY >= msgAreaY && currentY + 12 <= msgAreaY + msgAreaH + 2) {
                    // O +10 no X garante que o texto nunca comece na borda, evitando cortes
                    c.method_35720(tr, lines.get(i), msgAreaX + 10, currentY, ShellScreen.T_W);
                }
                currentY -= 12;
                // Once a row lies entirely above the area, every earlier line would too, so the
                // loop stops.
                if (currentY + 12 < msgAreaY)
                    break;
            }
        } else {
            parent.tc(c, GuiLangConfig.getLegacy("gui.chat.no_messages"),
                    msgAreaX + msgAreaW / 2, msgAreaY + msgAreaH / 2, ShellScreen.T_DIM, 0.8f);
        }

        // The input box geometry here is repeated literally in mouseClicked's focus test, so both
        // must change together.
        int inputY = pY + pH - 35;
        int inputW = pW - 55;
        parent.drawPixelRoundedBox(c, pX + 10, inputY, inputW, 25, ShellScreen.C_BASE, ShellScreen.C_BDR);
        input.method_46421(pX + 15);
        input.method_46419(inputY + 8);
        input.method_25358(inputW - 10);
        input.method_1862(true);
        input.method_25394(c, mx, my, delta);

        // The placeholder only shows while the field is unfocused and empty.
        if (!input.method_25370() && input.method_1882().isEmpty()) {
            parent.t(c, GuiLangConfig.getLegacy("gui.chat.input.placeholder"), pX + 15,
                    inputY + 8, ShellScreen.T_MUT, 0.8f);
        }

        sendW = 30;
        sendH = 25;
        sendX = pX + 10 + inputW + 5;
        sendY = inputY;
        boolean sHov = parent.over(mx, my, sendX, sendY, sendW, sendH);
        // The send button's hover colour depends on whether C_BASE equals pa(255, 255, 255, 255).
        int sendBgColorHover = ShellScreen.C_BASE == ShellScreen.pa(255, 255, 255, 255) ? ShellScreen.A_PUR
                : ShellScreen.A_GREEN;
        int sendBg = sHov ? sendBgColorHover : ShellScreen.C_CARD2;
        parent.drawPixelRoundedBox(c, sendX, sendY, sendW, sendH, sendBg, ShellScreen.C_BDR);
        parent.tc(c, ">", sendX + sendW / 2, sendY + 8, ShellScreen.T_W, 1.2f);

        c.method_44380(); // Garante que o scissor seja fechado
        c.method_51448().method_22909();
    }

    /**
     * Whitespace-only input is ignored; otherwise the trimmed text is sent, the leading slash is
     * dropped for commands, and the field is cleared even if the send throws.
     */
    private void sendMessage() {
        if (!input.method_1882().isBlank()) {
            String text = input.method_1882().trim();
            try {
                // SE a mensagem tiver "/", enviamos como comando do servidor
                if (text.startsWith("/")) {
                    net.minecraft.class_310.method_1551().method_1562().method_45731(text.substring(1));
                } else {
                    // SE NÃO tiver "/", enviamos como mensagem de chat normal
                    net.minecraft.class_310.method_1551().method_1562().method_45729(text);
                }
            } catch (Exception ignored) {
            }
            input.method_1852("");
            chatScroll = 0; // Rola para o final na hora que enviar
        }
    }

    public boolean mouseClicked(int mx, int my, int btn) {
        // Only button 0 is handled; any other button returns false so the screen can pass it on.
        if (btn != 0)
            return false;

        // Clicking the tab toggles the drawer; opening first closes announcements and then sends
        // the current channel's command.
        if (parent.over(mx, my, tX, tY, tW, tH)) {
            playClick();
            if (!open) {
                parent.getAnnouncements().close();
                open = true;

                // Entra na sala do canal selecionado
                try {
                    net.minecraft.class_310.method_1551().method_1562()
                            .method_45731(isGlobal ? ChatConfig.globalCommand
                                    : ChatConfig.localCommand);
                } catch (Exception ignored) {
                }
            } else {
                open = false;
            }
            return true;
        }

        // Any click inside an open panel is consumed, even on empty space, so it never reaches
        // widgets underneath.
        if (open && parent.over(mx, my, pX, pY, pW, pH)) {
            if (parent.over(mx, my, tbX, tbY, tbW, tbH)) {
                // Re-clicking the already selected channel tab does nothing but still consumes the
                // click; a real switch resets scroll and sends that channel's command.
                if (!isGlobal) {
                    playClick();
                    isGlobal = true;
                    chatScroll = 0;
                    try {
                        net.minecraft.class_310.method_1551().method_1562()
                                .method_45731(ChatConfig.globalCommand);
                    } catch (Exception ignored) {
                    }
                }
                return true;
            }
            if (parent.over(mx, my, tbX + tbW, tbY, tbW, tbH)) {
                if (isGlobal) {
                    playClick();
                    isGlobal = false;
                    chatScroll = 0;
                    try {
                        net.minecraft.class_310.method_1551().method_1562()
                                .method_45731(ChatConfig.localCommand);
                    } catch (Exception ignored) {
                    }
                }
                return true;
            }
            if (parent.over(mx, my, sendX, sendY, sendW, sendH)) {
                playClick();
                sendMessage();
                return true;
            }
            // Focus follows the click: inside the input box it gains focus (clicking only when it
            // lacked it), anywhere else in the panel it loses focus.
            if (parent.over(mx, my, pX + 10, pY + pH - 35, pW - 55, 25)) {
                if (!input.method_25370())
                    playClick();
                input.method_25365(true);
            } else {
                input.method_25365(false);
            }
            return true;
        }
        return false;
    }

    public boolean mouseScrolled(double mx, double my, double h, double v) {
        if (open && parent.over((int) mx, (int) my, pX, pY, pW, pH)) {
            // Each scroll unit moves 16 px, with positive v revealing older lines.
            chatScroll += (int) (v * 16);
            int totalLines = 0;
            net.minecraft.class_327 tr = net.minecraft.class_310.method_1551().field_1772;
            java.util.List<net.minecraft.class_2561> activeList = isGlobal ? GLOBAL_MESSAGES : LOCAL_MESSAGES;
            for (net.minecraft.class_2561 msg : activeList)
                totalLines += tr.method_1728(msg, pW - 30).size();

            int msgAreaH = pH - 68;
            // The limit is the wrapped content height minus the 212 px area; for 30 lines that is
            // 360 - 212 = 148, and it is 0 when everything fits.
            int maxScroll = Math.max(0, (totalLines * 12) - msgAreaH);
            chatScroll = Math.max(0, Math.min(chatScroll, maxScroll));
            return true;
        }
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Either of these two key codes sends the message, but only while the drawer is open and
        // the input has focus.
        if (open && input.method_25370() && (keyCode == 257 || keyCode == 335)) {
            sendMessage();
            return true;
        }
        // When closed, keys are never forwarded to the input and false is returned.
        return open && input.method_25404(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char chr, int modifiers) {
        return open && input.method_25400(chr, modifiers);
    }

    /**
     * Plays the click sound from the cobblemon namespace, ignoring any failure so UI input never
     * throws.
     */
    private void playClick() {
        try {
            net.minecraft.class_310.method_1551().method_1483()
                    .method_4873(net.minecraft.class_1109.method_4758(net.minecraft.class_3414.method_47908(
                            net.minecraft.class_2960.method_60655("cobblemon", "gui.click")), 1.0f));
        } catch (Exception ignored) {
        }
    }
}
