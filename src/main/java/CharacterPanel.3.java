import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterPanel {

    public static int mode = 0;
    public static Sprite defaultFont = new Sprite("t2", 0, true);
    public static int colorDim = 15654848;
    public static int colorRed = 16711680;
    public static int borderColor = 2697245;
    public static int colorWhite = 16777215;
    public static int backgroundColor = 1048832;
    public static int colorDeepBlue = 10787;
    public static int colorTeal = 34196;
    public static Screen canvas = GameState.screen;
    public static final byte[][] slotSizes = {
            {7, 10}, {14, 14}, {6, 7}, {7, 10}, {13, 19}, {7, 10}};
    public static int panelWidth = Math.min(176, Screen.width);
    private static int[] cachedIndices;
    static String[] suitTextsE = {"", "\u7693\u7075\u5957\u88c5 1/2",
            "\u7693\u7075\u5957\u88c5\u5df2\u96c6\u9f50\uff1a\u5957\u88c5\u52a0\u6210\uff1a\u7cbe\u6c14+400", ""};
    public static final int[] barColors = {10577700, 10577700, 7678464, 10577700, 10577700};
    private static Image background;
    private static Image frameImage;

    public static int runListMenuWithCallback(Graphics graphics, String title, String[] items, boolean useCallback, Hero hero, int slotIndex) {
        int menuW = 150;
        int menuH = 20;
        int lineH = 20;
        int visibleLines = Math.min(4, items != null ? items.length : 1);
        int menuHeight = visibleLines * lineH + ((title != null && title.length() > 0) ? (lineH * 3) : (lineH - 2));
        int menuX = (Screen.width - menuW) >> 1;
        int menuY = (Screen.height - menuHeight) >> 1;
        if (title == null || title.length() <= 0) {
            menuY -= lineH + 5;
        }
        boolean running = true;
        int selectedIndex = 0;
        int scrollOffset = 0;
        int textOffsetY = items.length < 3 ? lineH * 2 : (lineH * 2) + (lineH / 2);
        boolean forceRedraw = false;
        int tickCount = 0;
        while (running) {
            Screen.readKeys();
            if (Screen.isKeyPressed(1)) {
                tickCount = 0;
                if (selectedIndex > 0) {
                    selectedIndex--;
                    if (selectedIndex < scrollOffset) {
                        scrollOffset--;
                    }
                } else {
                    selectedIndex = items.length - 1;
                    scrollOffset = items.length - visibleLines;
                }
            } else if (Screen.isKeyPressed(16)) {
                tickCount = 0;
                if (selectedIndex < items.length - 1) {
                    selectedIndex++;
                    if (selectedIndex >= scrollOffset + visibleLines) {
                        scrollOffset++;
                    }
                } else {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
            } else if (Screen.isFirePressed()) {
                running = false;
            }
            if (useCallback && Screen.isBackPressed()) {
                if (hero.getEquipAt(slotIndex) != null) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                drawPanelBox(Screen.originX() + 60, (Screen.height / 2) - 22, 56, 40);
                if (!forceRedraw) {
                    if (title != null && title.length() > 0) {
                        TextUtil.drawOutlined(graphics, title, menuX + 75, menuY, 16041596, 3551526, 17);
                    }
                    if (items != null) {
                        for (int row = 0; row < visibleLines; row++) {
                            int idx = row + scrollOffset;
                            tickCount++;
                            tickCount %= 6;
                            if (selectedIndex == idx) {
                                fillPanelBox(Screen.originX() + 60, ((Screen.height / 2) - 22) + (selectedIndex * lineH), 56, lineH);
                            } else {
                                fillButton(Screen.originX() + 60, ((Screen.height / 2) - 22) + (idx * 20), 56, 20);
                            }
                            canvas.drawString(graphics, items[idx],
                                    menuX + 75, ((menuY + (lineH * row)) + textOffsetY) + 2, 3);
                        }
                    }
                }
                Screen.clearKeys();
                canvas.flush();
                GameState.waitFrame();
            }
        }
        return selectedIndex;
    }

    public static int runListMenu(Graphics graphics, String title, String[] items, boolean forceRedraw, boolean clearInput) {
        int menuW = 150;
        int menuH = 20;
        int lineH = 20;
        int visibleLines = Math.min(4, items != null ? items.length : 1);
        int menuHeight = visibleLines * lineH + ((title != null && title.length() > 0) ? (lineH * 3) : (lineH - 2));
        int menuX = (Screen.width - menuW) >> 1;
        int menuY = (Screen.height - menuHeight) >> 1;
        if (title == null || title.length() <= 0) {
            menuY -= lineH + 5;
        }
        boolean drawFrame = false;
        int selectedIndex = 0;
        int scrollOffset = 0;
        int textOffsetY = items.length < 3 ? lineH * 2 : (lineH * 2) + (lineH / 2);
        boolean running = true;
        int tickCount = 0;
        while (running) {
            Screen.readKeys();
            if (Screen.isKeyPressed(1)) {
                tickCount = 0;
                if (selectedIndex > 0) {
                    selectedIndex--;
                    if (selectedIndex < scrollOffset) {
                        scrollOffset--;
                    }
                } else {
                    selectedIndex = items.length - 1;
                    scrollOffset = items.length - visibleLines;
                }
            } else if (Screen.isKeyPressed(16)) {
                tickCount = 0;
                if (selectedIndex < items.length - 1) {
                    selectedIndex++;
                    if (selectedIndex >= scrollOffset + visibleLines) {
                        scrollOffset++;
                    }
                } else {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
            } else if (Screen.isFirePressed()) {
                return selectedIndex;
            }
            if (forceRedraw && Screen.isBackPressed()) {
                if (clearInput) {
                    return -1;
                }
                running = false;
            }
            drawPanelBox(Screen.originX() + 60, (Screen.height / 2) - 22, 56, 40);
            if (!drawFrame) {
                if (title != null && title.length() > 0) {
                    TextUtil.drawOutlined(graphics, title, menuX + 75, menuY, 16041596, 3551526, 17);
                }
                if (items != null) {
                    for (int row = 0; row < visibleLines; row++) {
                        int idx = row + scrollOffset;
                        tickCount++;
                        tickCount %= 6;
                        if (selectedIndex == idx) {
                            fillPanelBox(Screen.originX() + 60, ((Screen.height / 2) - 22) + (selectedIndex * lineH), 56, lineH);
                        } else {
                            fillButton(Screen.originX() + 60, ((Screen.height / 2) - 22) + (idx * 20), 56, 20);
                        }
                        canvas.drawString(graphics, items[idx],
                                menuX + 75, ((menuY + (lineH * row)) + textOffsetY) + 2, 3);
                    }
                }
            }
            Screen.clearKeys();
            canvas.flush();
            GameState.waitFrame();
        }
        return -1;
    }

    public static void drawItemStats(LevelHeader levelInfo, int minilevelIndex) {
        int yOffset = 0;
        if (Screen.height < 300) {
            yOffset = minilevelIndex > (Screen.height / 2) - 50 ? -10 : 90;
        } else {
            yOffset = minilevelIndex > (Screen.height / 2) - 50 ? -10 : 90;
        }
        int[] statValues = new int[]{levelInfo.extraX,
                levelInfo.extraY,
                levelInfo.zoneX,
                levelInfo.zoneY,
                levelInfo.zoneHeight / 100,
                levelInfo.zoneWidth / 100};
        Image iconImage = GameState.loadImage("/ui/shuxing.png");
        for (int i = 0; i < 3; i++) {
            canvas.drawRegion(iconImage, 0, i * iconImage.getHeight() / 8, iconImage.getWidth(), iconImage.getHeight() / 8, 0, Screen.originX() + 25, (Screen.originY() + 65) + (i * 15) + yOffset, 0);
            byte[] digits = formatDigits("+" + statValues[i]);
            drawNumberAt(GameState.graphics, 0, 0, digits, Screen.originX() + 50, Screen.originY() + 67 + (i * 15) + yOffset, 0);
        }
        for (int slot = 3; slot < 5; slot++) {
            canvas.drawRegion(iconImage, 0, slot * iconImage.getHeight() / 8, iconImage.getWidth(), iconImage.getHeight() / 8, 0, Screen.originX() + 90, (Screen.originY() + 65) + ((slot - 3) * 15) + yOffset, 0);
            byte[] digits2 = formatDigits("+" + statValues[slot]);
            drawNumberAt(GameState.graphics, 0, 0, digits2, Screen.originX() + 115, Screen.originY() + 67 + ((slot - 3) * 15) + yOffset, 0);
        }
        byte[] digits3 = formatDigits("+" + statValues[5]);
        drawNumberAt(GameState.graphics, 0, 0, digits3, Screen.originX() + 115, Screen.originY() + 67 + 30 + yOffset, 0);
        canvas.drawRegion(iconImage, 0, 7 * iconImage.getHeight() / 8, iconImage.getWidth(), iconImage.getHeight() / 8, 0, Screen.originX() + 90, Screen.originY() + 67 + 30 + yOffset, 0);
        TextUtil.drawOutlined(GameState.graphics, levelInfo.title, Screen.originX() + 90, Screen.originY() + 22 + yOffset, 0, 16777215, 17);
        TextUtil.drawOutlined(GameState.graphics, "使用等级：" + levelInfo.jumpPower, Screen.originX() + 90, Screen.originY() + 42 + yOffset, 0, 16777215, 17);
    }

    public static void drawPanelBox(int x, int y, int w, int h) {
        GameState.graphics.setColor(61, 107, 100);
        GameState.graphics.fillRect(x, y, w, h);
        GameState.graphics.setColor(39, 64, 60);
        GameState.graphics.drawRect(x, y, w, h);
    }

    public static int runTwoColumnChoice(Graphics graphics, int minilevelIndex, String instructions, String[] options, String[] optionValues, boolean forceRedraw) {
        int selectedIndex = 0;
        int direction = 1;
        boolean running = true;
        while (running) {
            Screen.readKeys();
            if (Screen.isKeyPressed(1)) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                } else {
                    selectedIndex = 2;
                }
                direction = 2;
            } else if (Screen.isKeyPressed(16)) {
                if (selectedIndex < options.length - 1) {
                    selectedIndex++;
                } else {
                    selectedIndex = 0;
                }
                direction = 4;
            } else if (Screen.isFirePressed()) {
                running = false;
            } else if (forceRedraw && Screen.isBackPressed()) {
                return -1;
            }
            Screen.clearKeys();
            if (instructions.equals("保存记录")) {
                drawDialogFrame(0);
            } else {
                drawDialogFrame(1);
            }
            drawFrame(graphics, Screen.originX() + 34, Screen.originY() + 60, 110, 40);
            drawFrame(graphics, Screen.originX() + 34, Screen.originY() + 115, 110, 40);
            graphics.drawImage(GameState.loadImage("/ui/h17.png"), Screen.width / 2, Screen.baseY + 161, 17);
            if (selectedIndex == 0) {
                if (direction == 2 || direction == 1) {
                    drawShadowedText(graphics, options[0], Screen.width / 2, Screen.originY() + 75, 7287808, 16704676, 3);
                    drawShadowedText(graphics, options[1], Screen.width / 2, Screen.originY() + 75 + 55, 6042373, 6042373, 3);
                    drawNumberAt(graphics, 0, 0, formatDigits(String.valueOf(optionValues[0])), (Screen.width / 2) - 35, Screen.originY() + 85, 3);
                    drawNumberAt(graphics, 0, 0, formatDigits(String.valueOf(optionValues[1])), (Screen.width / 2) - 35, (Screen.originY() + 85) + 55, 3);
                } else if (direction == 4) {
                    drawShadowedText(graphics, options[0], Screen.width / 2, Screen.originY() + 75, 7287808, 16704676, 3);
                    drawShadowedText(graphics, options[1], Screen.width / 2, Screen.originY() + 75 + 55, 6042373, 6042373, 3);
                    drawNumberAt(graphics, 0, 0, formatDigits(String.valueOf(optionValues[0])), (Screen.width / 2) - 35, Screen.originY() + 85, 3);
                    drawNumberAt(graphics, 0, 0, formatDigits(String.valueOf(optionValues[1])), (Screen.width / 2) - 35, (Screen.originY() + 85) + 55, 3);
                }
            } else if (selectedIndex == 1) {
                if (direction == 2) {
                    drawShadowedText(graphics, options[1], Screen.width / 2, Screen.originY() + 75, 7287808, 16704676, 3);
                    drawShadowedText(graphics, options[2], Screen.width / 2, Screen.originY() + 75 + 55, 6042373, 6042373, 3);
                    drawNumberAt(graphics, 0, 0, formatDigits(String.valueOf(optionValues[1])), (Screen.width / 2) - 35, Screen.originY() + 85, 3);
                    drawNumberAt(graphics, 0, 0, formatDigits(String.valueOf(optionValues[2])), (Screen.width / 2) - 35, (Screen.originY() + 85) + 55, 3);
                } else if (direction == 4) {
                    drawShadowedText(graphics, options[0], Screen.width / 2, Screen.originY() + 75, 6042373, 6042373, 3);
                    drawShadowedText(graphics, options[1], Screen.width / 2, Screen.originY() + 75 + 55, 7287808, 16704676, 3);
                    drawNumberAt(graphics, 0, 0, formatDigits(String.valueOf(optionValues[0])), (Screen.width / 2) - 35, Screen.originY() + 85, 3);
                    drawNumberAt(graphics, 0, 0, formatDigits(String.valueOf(optionValues[1])), (Screen.width / 2) - 35, (Screen.originY() + 85) + 55, 3);
                }
            } else if (selectedIndex == 2) {
                if (direction == 2) {
                    drawShadowedText(graphics, options[1], Screen.width / 2, Screen.originY() + 75, 6042373, 6042373, 3);
                    drawShadowedText(graphics, options[2], Screen.width / 2, Screen.originY() + 75 + 55, 7287808, 16704676, 3);
                    drawNumberAt(graphics, 0, 0, formatDigits(String.valueOf(optionValues[1])), (Screen.width / 2) - 35, Screen.originY() + 85, 3);
                    drawNumberAt(graphics, 0, 0, formatDigits(String.valueOf(optionValues[2])), (Screen.width / 2) - 35, (Screen.originY() + 85) + 55, 3);
                } else if (direction == 4) {
                    drawShadowedText(graphics, options[1], Screen.width / 2, Screen.originY() + 75, 6042373, 6042373, 3);
                    drawShadowedText(graphics, options[2], Screen.width / 2, Screen.originY() + 75 + 55, 7287808, 16704676, 3);
                    drawNumberAt(graphics, 0, 0, formatDigits(String.valueOf(optionValues[1])), (Screen.width / 2) - 35, Screen.originY() + 85, 3);
                    drawNumberAt(graphics, 0, 0, formatDigits(String.valueOf(optionValues[2])), (Screen.width / 2) - 35, (Screen.originY() + 85) + 55, 3);
                }
            }
            GameState.waitFrame();
            canvas.flush();
        }
        return selectedIndex;
    }

    public static void drawShadowedText(Graphics g, String text, int x, int y, int fillColor, int strokeColor, int anchor) {
        if (fillColor != strokeColor) {
            g.setColor(fillColor);
            GameState.screen.drawString(g, text, x + 1, y + 1, anchor);
            GameState.screen.drawString(g, text, x + 1, y, anchor);
            GameState.screen.drawString(g, text, x, y + 1, anchor);
        }
        g.setColor(strokeColor);
        GameState.screen.drawString(g, text, x, y, anchor);
    }

    public static void drawMessageBox(Graphics graphics, String fullText, int cycleCount, int mode) {
        if (fullText == null || fullText.length() == 0) {
            return;
        }
        int boxW = 176;
        int boxH = 0;
        int boxX = (Screen.width - 176) / 2;
        int boxY = 0;
        int fontH = 4;
        int[] statColors = {10577700, 10577700, 10577700};
        String[] strArray = TextUtil.split(fullText, '|', 140);
        boxH = (strArray.length * Screen.lineHeight) + 10;
        boxY = (Screen.height - boxH) * 2 / 5;
        int elapsed = 0;
        if (mode == 1) {
            GameState.scene.paint(graphics);
        } else if (mode == 3 && background != null) {
            drawFrames(1);
        }
        // Grow the box in three steps before showing the text
        for (int i = 1; i < 4; i++) {
            drawBlendedBox(graphics, (Screen.width - (i * boxW / 4)) / 2, (Screen.height - ((boxH / 4) * i)) * 2 / 5, i * boxW / 4, (boxH / 4) * i, statColors, true, true, barColors[4], true);
            canvas.flush();
            GameState.waitFrame();
        }
        while (true) {
            int elapsed2 = elapsed + 1;
            if (elapsed < cycleCount || cycleCount > 0) {
                drawBlendedBox(graphics, boxX, boxY - 5, 176, boxH, statColors, true, false, barColors[4], true);
                for (int line = 0; line < strArray.length; line++) {
                    TextUtil.drawOutlined(graphics, strArray[line], boxX + 88, (boxY + (strArray.length == 1 ? boxH / 2 : (line * Screen.lineHeight) + 10)), 5191196, 15921906, 3);
                }
                Screen.readKeys();
                if (Screen.isFirePressed() && (cycleCount <= 0 || elapsed2 > 5)) {
                    return;
                }
                Screen.clearKeys();
                GameState.waitFrame();
                canvas.flush();
                elapsed = elapsed2;
            } else {
                return;
            }
        }
    }

    public static void drawAchievementBox(Graphics graphics, String unimacName, int cycleCount, int mode, int unimacStage, int colorBox) {
        if (unimacName == null || unimacName.length() == 0) {
            return;
        }
        int boxW = 176;
        int boxH = 0;
        int boxX = (Screen.width - 176) / 2;
        int boxY = 0;
        int fontH = 4;
        int[] statColors = {10577700, 10577700, 10577700};
        String[] strArray = TextUtil.split(unimacName, '|', 140);
        boxH = (strArray.length * Screen.lineHeight) + 30;
        boxY = (Screen.height - boxH) * 2 / 5;
        int elapsed = 0;
        if (mode == 1) {
            GameState.scene.paint(graphics);
        } else if (mode == 3 && background != null) {
            drawFrames(1);
        }
        for (int i = 1; i < 4; i++) {
            drawBlendedBox(graphics, (Screen.width - (i * boxW / 4)) / 2, (Screen.height - ((boxH / 4) * i)) * 2 / 5, i * boxW / 4, (boxH / 4) * i, statColors, true, true, barColors[4], true);
            canvas.flush();
            GameState.waitFrame();
        }
        Image UnimacImage = GameState.loadImage("/ui/chengjiu.png");
        while (true) {
            int elapsed2 = elapsed + 1;
            if (elapsed < cycleCount || cycleCount > 0) {
                drawBlendedBox(graphics, boxX, boxY - 5, 176, boxH, statColors, true, false, barColors[4], true);
                for (int line = 0; line < strArray.length; line++) {
                    if (colorBox == 1) {
                        canvas.drawRegion(UnimacImage, unimacStage * UnimacImage.getWidth() / 10, 0, UnimacImage.getWidth() / 10, UnimacImage.getHeight(), Screen.transform(false, false), boxX + 88, (boxY - 10) + (strArray.length == 1 ? boxH / 2 : (line * Screen.lineHeight) + 10), 3);
                    }
                    if (colorBox == 0) {
                        canvas.drawRegion(UnimacImage, unimacStage * UnimacImage.getWidth() / 10, 0, UnimacImage.getWidth() / 10, UnimacImage.getHeight(), Screen.transform(false, false), boxX + 88, (boxY - 10) + (strArray.length == 1 ? boxH / 2 : (line * Screen.lineHeight) + 10), 3);
                    }
                    TextUtil.drawOutlined(graphics, strArray[line], boxX + 88, 10 + boxY + (strArray.length == 1 ? boxH / 2 : (line * Screen.lineHeight) + 10), 5191196, 15921906, 3);
                }
                Screen.readKeys();
                if (Screen.isFirePressed() && (cycleCount <= 0 || elapsed2 > 5)) {
                    return;
                }
                Screen.clearKeys();
                GameState.waitFrame();
                canvas.flush();
                elapsed = elapsed2;
            } else {
                return;
            }
        }
    }

    public static void refreshScreen() {
        canvas.flush();
        GameState.waitFrame();
    }

    public static void showDialogText(String speakerName, String fullText, GameMap level2, Sprite characterArray, int spriteColor, int yOffset) {
        if (fullText == null || fullText.length() == 0) {
            return;
        }
        int screenWidth = Screen.width;
        int panelY = Screen.height - 60;
        int windowMargin = 18;
        int textPadding = 18;
        int contentWidth = screenWidth - 50;
        int textHeight = 15;
        int firstLineY = panelY + 15;
        int lineSpacing = 30;
        String[] lines = TextUtil.split(fullText, '|', contentWidth);
        Screen.resetKeys();
        int lineIndex = 0;
        while (lineIndex < lines.length) {
            if (GameState.scene != null) {
                drawAll(GameState.graphics);
                if (characterArray != null && spriteColor >= 0) {
                    characterArray.x = Screen.width - characterArray.frameSet.frameWidth;
                    characterArray.y = panelY;
                    characterArray.setAction(spriteColor, false);
                    characterArray.paint(GameState.graphics);
                }
            }
            if (speakerName.equals("白 宸")) {
                Image talking = GameState.loadImage("/ui/f01.png");
                canvas.drawRegion(talking, 0, 0, talking.getWidth(), talking.getHeight(), Screen.transform(false, false), (Screen.width - talking.getWidth()) + 48 - 20, (Screen.height - talking.getHeight()) - 48, 0);
            }
            if (speakerName.equals("小 离")) {
                Image talking2 = GameState.loadImage("/ui/f02.png");
                canvas.drawRegion(talking2, 0, 0, talking2.getWidth(), talking2.getHeight(), Screen.transform(false, false), (Screen.width - talking2.getWidth()) + 48 - 40, (Screen.height - talking2.getHeight()) - 48, 0);
            }
            if (speakerName.equals("柳 芸")) {
                Image talking3 = GameState.loadImage("/ui/f03.png");
                canvas.drawRegion(talking3, 0, 0, talking3.getWidth(), talking3.getHeight(), Screen.transform(false, false), (Screen.width - talking3.getWidth()) + 48 - 20, (Screen.height - talking3.getHeight()) - 48, 0);
            }
            if (speakerName.equals("\u8662\u4fee\u5802")) {
                Image talking4 = GameState.loadImage("/ui/f04.png");
                canvas.drawRegion(talking4, 0, 0, talking4.getWidth(), talking4.getHeight(), Screen.transform(false, false), (Screen.width - talking4.getWidth()) + 48 - 20, (Screen.height - talking4.getHeight()) - 48, 0);
            }
            if (speakerName.equals("\u8662\u77f3\u7236")) {
                Image talking5 = GameState.loadImage("/ui/f05.png");
                canvas.drawRegion(talking5, 0, 0, talking5.getWidth(), talking5.getHeight(), Screen.transform(false, false), (Screen.width - talking5.getWidth()) + 48 - 20, (Screen.height - talking5.getHeight()) - 48, 0);
            }
            if (speakerName.equals("季政权")) {
                Image talking6 = GameState.loadImage("/ui/f06.png");
                canvas.drawRegion(talking6, 0, 0, talking6.getWidth(), talking6.getHeight(), Screen.transform(false, false), (Screen.width - talking6.getWidth()) + 48 - 20, (Screen.height - talking6.getHeight()) - 48, 0);
            }
            drawBottomBar(GameState.graphics);
            GameState.graphics.setColor(colorWhite);
            TextUtil.drawOutlined(GameState.graphics, speakerName, 25, Screen.height - 60, 5191196, 15921906, 3);
            for (int i = 0; i < 2; i++) {
                if (lineIndex + i < lines.length) {
                    drawTextAligned(GameState.graphics, 18, (firstLineY + 7) + ((i * 30) / 2), screenWidth, lines[lineIndex + i], false);
                }
            }
            refreshScreen();
            Screen.readKeys();
            if (Screen.isFirePressed()) {
                if (lineIndex + 2 >= lines.length) {
                    break;
                }
                GameState.graphics.setColor(colorWhite);
                // Scroll the text up to reveal the next two lines
                for (int transitionY = 0; transitionY < 30; transitionY += 7) {
                    if (level2 != null) {
                        drawAll(GameState.graphics);
                    }
                    if (characterArray != null && spriteColor >= 0) {
                        characterArray.x = Screen.width - characterArray.frameSet.frameWidth;
                        characterArray.y = panelY;
                        characterArray.setAction(spriteColor, false);
                        characterArray.paint(GameState.graphics);
                    }
                    drawBottomBar(GameState.graphics);
                    GameState.graphics.setColor(colorWhite);
                    TextUtil.drawOutlined(GameState.graphics, speakerName, 25, Screen.height - 60, 5191196, 15921906, 3);
                    Screen.clipRect(GameState.graphics, 18, firstLineY + 7, contentWidth, lineSpacing);
                    for (int j = 0; j < 4; j++) {
                        if (lineIndex + j < lines.length) {
                            drawTextAligned(GameState.graphics, 18, ((firstLineY + 7) - transitionY) + ((j * 30) / 2), screenWidth, lines[lineIndex + j], false);
                        }
                    }
                    Screen.resetClip(GameState.graphics);
                    refreshScreen();
                }
                lineIndex += 2;
            }
            if (characterArray != null && spriteColor >= 0) {
                characterArray.active = false;
                characterArray.x = 0;
                characterArray.y = 0;
            }
            Screen.clearKeys();
        }
    }

    private static void drawBottomBar(Graphics graphics) {
        if (Screen.alphaSupported) {
            fillAlphaRect(0, Screen.height - 48, Screen.width, 48, -870632400);
        } else {
            GameState.graphics.setColor(1782832);
            GameState.graphics.fillRect(0, Screen.height - 48, Screen.width, 48);
        }
        graphics.setColor(524288);
        graphics.drawRect(0, Screen.height - 47, Screen.width, 47);
        graphics.setColor(10024447);
        graphics.drawRect(0, Screen.height - 46, Screen.width, 46);
        graphics.setColor(8217);
        graphics.drawRect(0, Screen.height - 45, Screen.width, 45);
        Image corner = GameState.loadImage("/ui/h22.png");
        canvas.drawImage(corner, 1, Screen.height - 44, Screen.transform(false, false), 0);
        canvas.drawImage(corner, Screen.width - corner.getWidth() - 3, Screen.height - 44, Screen.transform(true, false), 0);
        Image rivet = GameState.loadImage("/ui/h9.png");
        Image leftGem = GameState.loadImage("/ui/h23.png");
        canvas.drawImage(leftGem, 0, (Screen.height - 48) - 23, 0, 0);
        canvas.drawImage(rivet, 3, (Screen.height - 48) - 22, 0, 0);
        canvas.drawImage(rivet, 12, (Screen.height - 48) - 22, 0, 0);
        Image rightGem = GameState.loadImage("/ui/h1.png");
        canvas.drawImage(rightGem, 21, (Screen.height - 48) - 23, 0, 0);
    }

}
