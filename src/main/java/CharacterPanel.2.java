import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterPanel {
    public static int mode = 0;
    public static Sprite defaultFont = new Sprite( "t2",0, true );
    public static int colorRed = 0xFF0000;
    public static int borderColor = 0x29281D;
    public static int colorWhite = 0xFFFFFF;
    public static int backgroundColor = 0x100100;
    public static int colorHighlight = 0xFFFFFF;
    public static int colorTeal = 0x8594;
    public static Screen canvas = GameState.screen;

    private static void drawScrollableList(Graphics graphics, int scroll, String[] lines, int x, int y, int w,
            int h, int color1, int color2) {
        int rowHeight;
        int step1;

        rowHeight = Screen.itemHeight + 5;
        step1 = 1;
        if (lines == null) {
            return;
        }
        int offset = scroll % ((lines.length * rowHeight + h) / step1) * step1 - h;
        Screen.beginClip(graphics, x, y, w, h);
        for (int i = 0; i < lines.length; i++) {
            if (i * rowHeight - offset > -rowHeight / 2 && i * rowHeight - offset < h + rowHeight / 2) {
                TextUtil.drawText(graphics, lines[i], x + w / 2, y - offset + i * rowHeight, color1, color2, 3);
            }
        }
        Screen.endClip(graphics);
    }

    public static void drawLoadingScreen(int progress) {
        Graphics gfx = GameState.graphics;
        gfx.setColor(0);
        gfx.fillRect(0, 0, Screen.width, Screen.height);
        Image loadImg = GameState.loadImage("/ui/load.png");
        if (Screen.width > 200) {
            canvas.drawImage(loadImg, 0, 0, loadImg.getWidth(), loadImg.getHeight(), 0, Screen.width / 2,
                    Screen.height / 2, 3);
        } else if (Screen.width < 180) {
            canvas.drawImage(loadImg, 0, 0, loadImg.getWidth(), loadImg.getHeight(), 0,
                    Screen.width / 2 - loadImg.getWidth() / 2, Screen.height / 2 - loadImg.getHeight() / 2, 0);
        }
        gfx.setColor(0x3c3c3c);
        gfx.drawLine(0, Screen.height - 27, Screen.width, Screen.height - 27);
        gfx.setColor(0xFFFFFF);
        gfx.drawLine(0, Screen.height - 27, progress * Screen.width / 100, Screen.height - 27);
        canvas.drawString(gfx, new StringBuffer().append("资源加载中").append(String.valueOf(progress)).append("%").toString(),
                Screen.width >> 1, Screen.height - 37, 3);
        TextUtil.drawText(gfx, GameState.loadingTips[GameState.loadingTipIndex], Screen.width / 2, 20, 0x520000,
                0xFFEFA4, 3);
        canvas.flush();
        GameState.setState(2);
    }

    private static boolean waitForKeyPress(boolean holdOnly) {
        boolean result = false;
        boolean done = false;
        Screen.beginFrame();
        while (!done) {

            Screen.pollInput();
            if (Screen.isCancelPressed()) {
                done = true;
                result = false;
            }
            if (Screen.isSelectPressed() && !Screen.exitRequested) {
                done = true;
                result = true;
            }
            Screen.endFrame();
            GameState.flushFrame();
        }
        return result;
    }

    public static boolean showConfirmDialog(Graphics graphics, String str, boolean multiline) {

        Image quitImg = GameState.loadResourceImage("/quitAsk.png");
        int boxW;
        int boxH;
        if (Screen.width > 220) {
            boxW = 176;
            boxH = 208;
        } else {
            boxW = Screen.width;
            boxH = Screen.height;
        }

        // layout offsets that depend on the screen width
        int rowA = 0;
        int rowB = 0;
        int rowC = 0;
        int rowD = 0;

        if (Screen.width > 250) {
            rowA = 70;
            rowB = 27;
            rowC = 15;
        } else if (Screen.width > 200 & Screen.width < 250) {
            rowA = 35;
            rowD = 15;
        } else if (Screen.width < 200) {
            rowA = 0;
            rowD = 15;
        }

        int lineSpacing = 10;
        int top = boxH / 10;
        int textW = boxW - 20;
        int halfH = boxH / 2;
        int pad = boxH / 8;

        GameState.graphics.setColor(0);
        GameState.graphics.fillRect(0, 0, Screen.width, Screen.height);
        GameState.graphics.drawImage(quitImg, Screen.width >> 1, Screen.height >> 1, 3);
        GameState.graphics.setColor(0xFFFFFF);
        GameState.graphics.drawString("确定", 0, Screen.height - 25, 0);
        GameState.graphics.drawString("取消", Screen.width - 45, Screen.height - 25, 0);

        String[] lines = TextUtil.splitLines(str, '|', (textW - 25));
        int visibleLines = (halfH + 0) / Screen.rowHeight;
        int scrollTop = 0;
        boolean done = false;
        boolean result = false;
        int heldId = 0;
        do {
            if (done) {
                break;
            }

            Screen.pollInput();
            int yOff;
            if (Screen.width > 180) {
                yOff = -15;
            } else {
                yOff = 35;
            }
            graphics.setColor(borderColor);
            if (lines.length < visibleLines) {
                int startY = top + pad + ((visibleLines + 0) - lines.length) / 2 * Screen.rowHeight;
                for (int i = 0; i < lines.length; i++) {
                    if (multiline) {
                        if (lines[i].endsWith("#0xff0000")) {
                            graphics.setColor(0xff0000);
                        }
                        canvas.drawString(graphics, lines[i], Screen.width / 2, startY + i * Screen.rowHeight + 20 - yOff, 17);
                    } else {
                        canvas.drawString(graphics, lines[i], Screen.width / 2, startY + i * Screen.rowHeight + 30 - yOff, 17);
                    }

                }
            } else {
                int startY = top + pad;
                for (int i = 0; i < visibleLines; i++) {
                    if (multiline) {
                        if (lines[scrollTop + i].endsWith("#0xff0000")) {
                            graphics.setColor(0xff0000);
                        }
                        canvas.drawString(graphics, lines[scrollTop + i], Screen.width / 2, startY + i * Screen.rowHeight + 30 - yOff - rowB, 17);
                    } else {
                        canvas.drawString(graphics, lines[scrollTop + i], Screen.width / 2, startY + i * Screen.rowHeight + 30 - yOff, 17);
                    }

                }

                if (scrollTop > 0) {
                    drawBorderFlags(graphics, 10 + rowA, top + 14 - yOff + rowD, textW, pad * 2 + halfH - 8, 2, false);
                    if (Screen.isKeyHeld(1)) {
                        scrollTop--;
                        GameState.graphics.setColor(0);
                        GameState.graphics.fillRect(0, 0, Screen.width, Screen.height);
                        GameState.graphics.drawImage(quitImg, Screen.width >> 1, Screen.height >> 1, 3);
                        GameState.graphics.setColor(0xFFFFFF);
                        GameState.graphics.drawString("确定", 0, Screen.height - 25, 0);
                        GameState.graphics.drawString("取消", Screen.width - 45, Screen.height - 25, 0);
                    }
                }
                if (scrollTop < lines.length - visibleLines) {
                    drawBorderFlags(graphics, 10 + rowA, top + 14 - yOff + 35 - rowB - rowC, textW, pad * 2 + halfH - 8, 4, false);
                    if (Screen.isKeyHeld(16)) {
                        scrollTop++;
                        GameState.graphics.setColor(0);
                        GameState.graphics.fillRect(0, 0, Screen.width, Screen.height);
                        GameState.graphics.drawImage(quitImg, Screen.width >> 1, Screen.height >> 1, 3);
                        GameState.graphics.setColor(0xFFFFFF);
                        GameState.graphics.drawString("确定", 0, Screen.height - 25, 0);
                        GameState.graphics.drawString("取消", Screen.width - 45, Screen.height - 25, 0);
                    }
                }
            }

            if (Screen.isConfirmPressed()) {
                result = true;
                done = true;
            } else if (Screen.isCancelPressed()) {
                result = false;
                done = true;
            }

            Screen.endFrame();
            canvas.flush();
            GameState.flushFrame();
        } while (true);
        return result;
    }

    public static boolean showMessageDialog(Graphics graphics, String str, boolean multiline) {

        int boxW;
        int boxH;
        if (Screen.width > 220) {
            boxW = 176;
            boxH = 208;
        } else {
            boxW = Screen.width;
            boxH = Screen.height;
        }

        // layout offsets that depend on the screen width
        int rowA = 0;
        int rowB = 0;
        int rowC = 0;
        int rowD = 0;

        if (Screen.width > 250) {
            rowA = 70;
            rowB = 27;
            rowC = 15;
        } else if (Screen.width > 200 & Screen.width < 250) {
            rowA = 35;
            rowD = 15;
        } else if (Screen.width < 200) {
            rowA = 0;
            rowD = 15;
        }

        int lineSpacing = 20;
        int lineSpace = 10;
        int top = boxH / 10;
        int textW = boxW - 20;
        int halfH = boxH / 2;
        int pad = boxH / 8;

        drawDialogBackground(graphics, true, false);
        String[] lines = TextUtil.splitLines(str, '|', (textW - 25));
        int visibleLines = (halfH + 0) / Screen.rowHeight;
        int scrollTop = 0;
        boolean done = false;
        boolean result = false;
        int heldId = 0;
        do {
            if (done) {
                break;
            }

            Screen.pollInput();
            int yOff;
            if (Screen.width > 180) {
                yOff = -15;
            } else {
                yOff = 35;
            }
            graphics.setColor(borderColor);
            if (lines.length < visibleLines) {
                int startY = top + pad + ((visibleLines + 0) - lines.length) / 2 * Screen.rowHeight;
                for (int i = 0; i < lines.length; i++) {
                    if (multiline) {
                        TextUtil.drawText(graphics, lines[i], Screen.width / 2, startY + i * Screen.rowHeight + 20 - yOff + lineSpacing, 0x4F361C, 0xF2F2F2, 17);
                    } else {
                        TextUtil.drawText(graphics, lines[i], Screen.width / 2, startY + i * Screen.rowHeight + 30 - yOff + lineSpacing, 0x4F361C, 0xF2F2F2, 17);
                    }

                }
            } else {
                int startY = top + pad;
                for (int i = 0; i < visibleLines; i++) {
                    if (multiline) {
                        TextUtil.drawText(graphics, lines[scrollTop + i], Screen.width / 2, startY + i * Screen.rowHeight + 30 - yOff - rowB + lineSpacing, 0x4F361C, 0xF2F2F2, 17);
                    } else {
                        TextUtil.drawText(graphics, lines[scrollTop + i], Screen.width / 2, startY + i * Screen.rowHeight + 30 - yOff + lineSpacing, 0x4F361C, 0xF2F2F2, 17);
                    }

                }

                if (scrollTop > 0) {
                    drawBorderFlags(graphics, 10 + rowA, top + 14 - yOff + rowD, textW, pad * 2 + halfH - 8, 2, false);
                    if (Screen.isKeyHeld(1)) {
                        scrollTop--;
                        drawDialogBackground(graphics, true, false);
                    }
                }
                if (scrollTop < lines.length - visibleLines) {
                    drawBorderFlags(graphics, 10 + rowA, top + 14 - yOff + 35 - rowB - rowC, textW, pad * 2 + halfH - 8, 4, false);
                    if (Screen.isKeyHeld(16)) {
                        scrollTop++;
                        drawDialogBackground(graphics, true, false);
                    }
                }
            }

            if (Screen.isConfirmPressed()) {
                result = true;
                done = true;
            } else if (Screen.isCancelPressed()) {
                result = false;
                done = true;
            }

            Screen.endFrame();
            canvas.flush();
            GameState.flushFrame();
        } while (true);
        return result;
    }

    private static boolean showTradeDialog(Graphics graphics, int tradeType, LevelHeader item, int unused1,
            int unused2) {
        Image tipImg = GameState.loadImage("/ui/tip.png");
        Image coinImg = GameState.loadImage("/ui/jinqian.png");
        Image amountImg = GameState.loadImage("/ui/amount.png");

        BattleParty party = GameState.party;
        int panelW = 160;
        int panelH = 146;
        int panelX = Screen.width - 160 >> 1;
        int panelY = Screen.height - 146 >> 1;
        int titleOffset = 26;
        boolean isSell = false;
        if (tradeType == 0 || tradeType == 1) {
            isSell = true;
        }
        int equipFlag = 1;
        if (tradeType == 2 || tradeType == 0 || tradeType == 4) {
            equipFlag = 0;
        }

        String actionText = new StringBuffer().append(isSell ? "卖出" : tradeType == 4 ? "收藏" : "").append(item.title).toString();

        int unitPrice = isSell ? (int) item.startY : item.startX / GameState.priceDivisor;
        int available = party.countOf(item.width, equipFlag, isSell);
        if (!isSell && available <= 0) {
            drawMessageBox(graphics, "已经达到最大数量", 10, tradeType == 5 ? 3 : 2);
            return false;
        }
        int qty = 1;
        byte[] qtyDigits = toDigits(new StringBuffer().append("").append(qty).toString());
        byte[] totalDigits = toDigits(String.valueOf(unitPrice * qty));
        boolean result = false;
        boolean done = false;
        while (!done) {
            Screen.pollInput();
            if (Screen.isKeyHeld(1)) {
                if (qty > 1) {
                    qty--;
                    qtyDigits = toDigits(new StringBuffer().append("").append(qty).toString());
                    totalDigits = toDigits(new StringBuffer().append("").append(unitPrice * qty).toString());
                }
            } else if (Screen.isKeyHeld(16)) {
                if (qty < available) {
                    qty++;
                    qtyDigits = toDigits(new StringBuffer().append("").append(qty).toString());
                    totalDigits = toDigits(new StringBuffer().append("").append(unitPrice * qty).toString());
                }
            } else if (Screen.isKeyHeld(64)) {
                if (qty > 1) {
                    qty--;
                    qtyDigits = toDigits(new StringBuffer().append("").append(qty).toString());
                    totalDigits = toDigits(new StringBuffer().append("").append(unitPrice * qty).toString());
                }
            } else if (Screen.isKeyHeld(4)) {
                if (qty < available) {
                    qty++;
                    qtyDigits = toDigits(new StringBuffer().append("").append(qty).toString());
                    totalDigits = toDigits(new StringBuffer().append("").append(unitPrice * qty).toString());
                }
            } else if (Screen.isSelectPressed()) {
                if (isSell) {
                    party.gold += unitPrice * qty;
                    if (equipFlag == 0) {
                        party.removeEquip(item.width, qty);
                    } else {
                        party.removeItem(item.width, qty);
                    }
                } else {
                    if (party.gold < unitPrice * qty) {
                        drawMessageBox(graphics, "您的钱不够", 10, 2);
                        if (GameState.slotFlags[0] > 6) {
                            selectItem(graphics, 1);
                        }
                        return false;
                    }
                    if (equipFlag == 0) {
                        party.addEquip(item.width, qty);
                    } else {
                        party.addItem(item.width, qty);
                    }
                    party.gold -= unitPrice * qty;
                    available = party.countOf(item.width, equipFlag, isSell);
                    drawMessageBox(graphics, "交易成功!", 10, tradeType == 5 ? 3 : 0);
                }
                result = true;
                done = true;
            } else if (Screen.isCancelPressed()) {
                result = false;
                done = true;
            }
            Screen.endFrame();
            if (tradeType == 4) {
                graphics.setColor(0x29281D);
                canvas.drawString(graphics, actionText, panelX +80, panelY + 13 +30, 3);

                int rowY = panelY;
                rowY += 10;
                if (qty < available) {
                    drawBorderFlags(graphics, panelX +25, rowY + 36, 50, 0, 4, tradeType == 5);
                }
                graphics.setColor(0x752a00);
                graphics.fillRect(panelX +60, rowY +48, 40, 20);
                graphics.setColor(0xe2c270);
                graphics.fillRect(panelX +61, rowY +49, 38, 18);

                drawDigits(graphics, 1, 0, qtyDigits, panelX +80, rowY +53, 2);

            } else {
                drawPanel(graphics, Screen.originX() + 20, Screen.originY() + 40, 140, 110);

                int shiftX = 5;
                int shiftY = 90;
                drawWindow(graphics, Screen.width / 2 - 56 - shiftX, Screen.height / 2 + 9 - shiftY, 127, 121, true, true, false); // 长方形底框

                graphics.setColor(0x29281D);
                canvas.drawString(graphics, actionText, Screen.width / 2 + 4 - shiftX, Screen.height / 2 + 45 - shiftY, 3);

                canvas.drawImage(amountImg, 0, 0, amountImg.getWidth(), amountImg.getHeight(), 0,
                        Screen.width / 2 - 60 + 58 - 32 - shiftX, Screen.height / 2 + 68 - shiftY, 0);
                drawDigits(graphics, 3, 0, qtyDigits, Screen.width / 2 - 58 + 110 - 32 - shiftX, Screen.height / 2 + 70 - shiftY, 2);

                canvas.drawImage(tipImg, 0, 0, tipImg.getWidth(), tipImg.getHeight(),
                        Screen.arrowFrame(false, false), Screen.width / 2 - 56 + 90 - 32 - shiftX, Screen.height / 2 + 69 - shiftY, 0);
                canvas.drawImage(tipImg, 0, 0, tipImg.getWidth(), tipImg.getHeight(),
                        Screen.arrowFrame(true, false), Screen.width / 2 - 56 + 120 - 32 - shiftX, Screen.height / 2 + 69 - shiftY, 0);

                canvas.drawImage(coinImg, 0, 0, coinImg.getWidth(), coinImg.getHeight(), 0,
                        Screen.width / 2 - 60 + 58 - 32 - shiftX, Screen.height / 2 + 88 - shiftY, 0);
                drawDigits(graphics, 3, 0, totalDigits, Screen.width / 2 - 56 + 110 - 32 - shiftX, Screen.height / 2 + 90 - shiftY, 2);

            }
            canvas.flush();
            GameState.flushFrame();
        }
        return result;
    }

    private static void drawDialogText(Graphics graphics, String text, boolean multi, boolean noWrap) {
        int panelW = 160;
        int panelH = 146;
        int panelX = Screen.width - 160 >> 1;
        int panelY = Screen.height - 146 >> 1;
        int lineStep = 22;
        drawHeader(graphics);

        if (text != null) {
            graphics.setColor(0x000000);
            String[] lines = TextUtil.splitLines(text, '|', 135);
            for (int i = 0; i < lines.length; i++) {

                if (multi) {
                    canvas.drawString(graphics, lines[i], panelX + 80, panelY + 11 + 9 + i * lineStep, 3);
                } else {
                    canvas.drawString(graphics, lines[i], panelX + 10, panelY + 11 + 9 + i * lineStep, 6);
                }
            }
        }
    }

    public static boolean showPromptAndWait(Graphics graphics, String text) {
        drawDialogText(graphics, text, true, false);
        drawWindow(graphics, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0, true, true, false);

        canvas.flush();
        return waitForKeyPress(false);
    }

    public static void showPagedList(Graphics graphics, String title, String itemText, boolean unused) {
        int panelW = 160;
        int rowH = 24;
        String[] lines = TextUtil.splitLines(itemText, '|', 160);
        if (lines.length <= 0) {
            return;
        }
        int shownRows = Math.min(4, lines.length);
        int panelHeight = shownRows * rowH + 40;
        int panelX = Screen.width - panelW >> 1;
        int panelY = Screen.height - panelHeight >> 1;
        int firstRow = 0;
        int flagsBase = 1;
        boolean done = false;
        do {
            if (done) {
                break;
            }
            drawFrame4(graphics, panelX, panelY, panelW, panelHeight);
            if (title != null && title.length() > 0) {
                TextUtil.drawText(graphics, title, panelX + panelW / 2, panelY + 6, 0xEEEEEE, 0x363126, 17);
            }
            for (int row = 0; row < shownRows; row++) {
                canvas.drawString(graphics, lines[firstRow + row], panelX + panelW / 2, panelY + 24 * row + rowH + 16, 3);
            }
            // bit 2: more rows above, bit 4: more rows below
            int flags = flagsBase;
            if (firstRow > 0) {
                flags |= 2;
            }
            if (firstRow + shownRows < lines.length) {
                flags |= 4;
            }
            drawBorderFlags(graphics, panelX, panelY + 6 + 14, panelW, panelHeight - 20, flags, true);
            canvas.flush();
            Screen.pollInput();
            if (Screen.isKeyHeld(1)) {
                if (firstRow > 0) {
                    firstRow--;
                }
            } else if (Screen.isKeyHeld(16)) {
                if (firstRow + shownRows < lines.length) {
                    firstRow++;
                }
            } else if (Screen.isSelectPressed() || Screen.isCancelPressed()) {
                done = true;
            }
            Screen.endFrame();
            GameState.flushFrame();
        } while (true);
    }

    public static void drawHeader(Graphics graphics) {
        int iconW = 82;
        int iconH = 27;

        graphics.setColor(backgroundColor);
        fillPanelBox(GameState.graphics, 0, iconH - 4, Screen.viewWidth(), Screen.viewHeight() - (iconH - 4));

        Image leftImg = GameState.loadImage("/ui/h1.png");
        canvas.drawImage(leftImg, 0, 0, iconW, iconH, Screen.arrowFrame(true, false), (Screen.width / 2) - iconW,
                Screen.originY(), 0);
        canvas.drawImage(leftImg, 0, 0, iconW, iconH, Screen.arrowFrame(false, false), (Screen.width / 2),
                Screen.originY(), 0);

        Image centerImg = GameState.loadImage("/ui/h20.png");
        GameState.graphics.drawImage(centerImg, Screen.width >> 1, Screen.height >> 1, 3);

    }

    public static int showSelectMenu(Graphics graphics, String title, String[] options, boolean cancelable,
            boolean iconAnim, boolean backEnabled) {
        int panelW = 150;
        int rowH = 20;
        int listTop = 20;
        int shownRows = Math.min(4, options != null ? options.length : 1);
        int panelHeight = shownRows * rowH + (title != null && title.length() > 0 ? 18 : 18);
        int panelX = Screen.width - panelW >> 1;
        int panelY = Screen.height - panelHeight >> 1;
        int titleY = title != null && title.length() > 0 ? panelY - 25 : panelY - 25;
        int selectedIndex = 0;
        int scrollIndex = 0;
        int maxVisible = 40;
        boolean done = false;
        boolean anim = false;
        int animTick = 0;

        do {
            if (done) {
                break;
            }
            Screen.pollInput();
            if (Screen.isKeyHeld(1)) {
                animTick = 0;
                if (selectedIndex > 0) {
                    selectedIndex--;
                    if (selectedIndex < scrollIndex) {
                        scrollIndex--;
                    }
                } else {
                    selectedIndex = options.length - 1;
                    scrollIndex = options.length - shownRows;
                }
            } else if (Screen.isKeyHeld(16)) {
                animTick = 0;
                if (selectedIndex < options.length - 1) {
                    selectedIndex++;
                    if (selectedIndex >= scrollIndex + shownRows) {
                        scrollIndex++;
                    }
                } else {
                    selectedIndex = 0;
                    scrollIndex = 0;
                }
            } else if (Screen.isSelectPressed()) {
                if ("任务提示".equals(title)) {
                    anim = true;
                } else {
                    done = true;
                }

            }
            if (backEnabled && cancelable) {
                if (Screen.isCancelPressed()) {
                    if (iconAnim) {
                        done = true;
                    } else {
                        return -1;
                    }
                }
            }

            if (!anim) {
                if (title != null && title.length() > 0) {
                    TextUtil.drawText(graphics, title, (Screen.width - panelW >> 1) + panelW / 2, titleY, 0xF4C67C, 0x363126, 17);
                }

                if (options != null) {
                    for (int row = 0; row < shownRows; row++) {
                        int index = row + scrollIndex;
                        animTick++;
                        animTick %= 6;
                        if (selectedIndex == index) {
                            fillSelectedButton(Screen.originX() + 20, Screen.height / 2 - 22 + selectedIndex * 20, 136, 20);
                        } else {
                            fillButton(Screen.originX() + 20, Screen.height / 2 - 22 + index * 20, 136, 20);
                        }
                        graphics.setColor(0x5C3305);
                        canvas.drawString(graphics, options[index], (Screen.width - panelW >> 1) + panelW / 2, titleY + rowH * row + 40 + 2, 3);
                    }
                }
            }
            Screen.endFrame();
            canvas.flush();
            GameState.flushFrame();
        } while (true);
        return selectedIndex;
    }

}
