import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterPanel {
    public static int mode = 0;
    public static Sprite defaultFont = new Sprite("t2", 0, true);
    public static int colorRed = 16711680;
    public static int borderColor = 2697245;
    public static int colorWhite = 16777215;
    public static int backgroundColor = 1048832;
    public static int colorHighlight = 16777215;
    public static int colorTeal = 34196;
    public static Screen canvas = GameState.screen;
    public static int panelWidth;
    private static Hero[] itemSlots;
    static int[][] slotOffsets;
    public static final int[] HP_BAR_COLORS;
    static int[] iconIds;
    static String[] slotLabels;
    static int[][] slotAlignments;
    static int toggleCounter;
    private static int[] selectionCoords;
    private static Image frameImage;

    public static void drawTabBar(Graphics g, int selectedIndex) {
        Image activeTab = GameState.loadImage("/ui/h28.png");
        Image nameStrip = GameState.loadImage("/ui/name.png");
        for (int i = 0; i < 3; ++i) {
            if (selectedIndex == i) {
                canvas.drawTransformed(activeTab, Screen.width / 2 - 67 + i * 48, Screen.height / 2 - activeTab.getHeight(), 0, 0);
                canvas.drawTransformed(activeTab, Screen.width / 2 - 67 + i * 48, Screen.height / 2, Screen.frameFor(false, true), 0);
            } else {
                Image inactiveTab = GameState.loadImage("/ui/h29.png");
                canvas.drawTransformed(inactiveTab, Screen.width / 2 - 67 + i * 48, Screen.height / 2 - activeTab.getHeight(), 0, 0);
                canvas.drawTransformed(inactiveTab, Screen.width / 2 - 67 + i * 48, Screen.height / 2, Screen.frameFor(false, true), 0);
            }
        }
        // The name strip holds three names side by side; each member shows its own third
        if (Screen.height > 300) {
            for (int i = 0; i < GameState.party.memberCount; ++i) {
                canvas.drawRegion(nameStrip, i * nameStrip.getWidth() / 3, 0, nameStrip.getWidth() / 3, nameStrip.getHeight(),
                        Screen.frameFor(false, false), Screen.width / 2 - 45 + i * 47, Screen.height / 2, 3);
            }
        } else {
            for (int i = 0; i < GameState.party.memberCount; ++i) {
                canvas.drawRegion(nameStrip, i * nameStrip.getWidth() / 3, 0, nameStrip.getWidth() / 3, nameStrip.getHeight(),
                        Screen.frameFor(false, false), Screen.originX() + 30 + i * 47,
                        Screen.height / 2 - nameStrip.getHeight() / 2, 0);
            }
        }
    }

    public static int drawScrollList(Graphics g, int selectedIndex, int maxVisible, int totalItems) {
        GameState.mainGraphics.drawImage(GameState.loadImage("/ui/h20.png"), Screen.width / 2, Screen.height / 2, 3);
        int visibleIndex;
        if (selectedIndex < 5) {
            visibleIndex = selectedIndex;
        } else {
            visibleIndex = selectedIndex - (maxVisible - 5);
        }
        Image scrollUp = GameState.loadImage("/ui/h17.png");
        Image scrollDown = GameState.loadImage("/ui/h18.png");
        if (totalItems > 5) {
            if (selectedIndex == totalItems - 1) {
                g.drawImage(scrollUp, Screen.originX() + 78, Screen.originY() + 180, 0);
            } else {
                g.drawImage(scrollDown, Screen.originX() + 78, Screen.originY() + 180, 0);
            }
        }
        return visibleIndex;
    }

    public static void runItemMenu(Graphics g, int tabIndex) {
        boolean done = false;
        int subMode = 0;
        int cursorPos = 0;
        int requestedItem = 5;
        int requestedMember = 4;

        while (!done) {
            Screen.beginFrame();
            GameState.backdrop.draw(g);
            drawTopBar(g, tabIndex);
            int visibleIndex = drawScrollList(g, cursorPos, requestedMember, requestedItem);
            Image bannerImage = GameState.loadImage("/ui/t36.png");
            Image portraitImage = GameState.loadImage("/ui/xianyao.png");

            for (int i2 = 0; i2 < 5; ++i2) {
                drawFrame(g, Screen.originX() + 18, Screen.originY() + 39 + i2 * 27, 137, 20);
                if (i2 == visibleIndex) {
                    g.setColor(16777215);
                    g.drawRect(Screen.originX() + 17, Screen.originY() + 38 + i2 * 27, 138, 22);
                }

                for (int i = 0; i < 5; ++i) {
                    int row = i - (cursorPos - visibleIndex);
                    if (row < 5 & row >= 0) {
                        if (GameState.stateFlags[iconIds[i]] == 0) {
                            HUD.drawLabel(g, slotLabels[i], Screen.width / 2, Screen.originY() + 50 + row * 27, 0, 16777215, 3);
                        } else if (GameState.stateFlags[iconIds[i]] == 1) {
                            HUD.drawLabel(g, slotLabels[i], Screen.width / 2, Screen.originY() + 50 + row * 27, 0, 16777215, 3);
                            Image doneImage = GameState.loadImage("/ui/t41.png");
                            canvas.drawRegion(doneImage, 0, 0, doneImage.getWidth(), doneImage.getHeight(),
                                    Screen.frameFor(false, false), Screen.width / 2 - 45,
                                    Screen.originY() + 49 + row * 27, 3);
                        } else if (row >= 0) {
                            HUD.drawLabel(g, slotLabels[i], Screen.width / 2, Screen.originY() + 50 + row * 27, 0, 16777215, 3);
                            canvas.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(),
                                    Screen.frameFor(false, false), Screen.width / 2 - 45,
                                    Screen.originY() + 49 + row * 27, 3);
                        }
                    }
                }
            }

            drawBottomPanel(g, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0, true, true, false);
            if (!canvas.isConfirmPressed()) {
                if (canvas.isCancelPressed()) {
                    if (subMode != 0) {
                        --subMode;
                    } else {
                        done = true;
                    }
                }
            }

            switch (subMode) {
                case 0:
                    if (Screen.isKeyDown(1)) {
                        if (cursorPos > 0) {
                            --cursorPos;
                        }

                        if (cursorPos >= 4) {
                            --requestedMember;
                        }
                    } else if (Screen.isKeyDown(16)) {
                        if (cursorPos < requestedItem - 1) {
                            ++cursorPos;
                        }

                        if (cursorPos > 4 & requestedMember < requestedItem) {
                            ++requestedMember;
                        }
                    }
                    break;
                default:
                    break;
            }

            String[] lines = HUD.split(questDescs[cursorPos], '|', Screen.width - 100);
            int threshold;
            if (Screen.height > 240) {
                threshold = 150;
            } else {
                threshold = 90;
            }

            // The description box moves to the top when the cursor row would be covered
            if (Screen.originY() + 49 + cursorPos * 27 > threshold) {
                if (Screen.translucent) {
                    fillAlphaRect(Screen.originX() + 18, Screen.originY() + 5, 140, 75, -1442840576);
                } else {
                    GameState.mainGraphics.setColor(0);
                    GameState.mainGraphics.fillRect(Screen.originX() + 18, Screen.originY() + 5, 140, 75);
                }
                for (int i = 0; i < lines.length; ++i) {
                    HUD.drawLabel(g, lines[i], Screen.width / 2, Screen.originY() + 20 + i * 15, 0, 16777215, 3);
                }
                drawSlotRow(g, toggleCounter++, portraitImage, slotAlignments, rewardLabels, cursorPos, Screen.originX() + 18, Screen.originY() + 50, 16, 16, 1086242, 16777215);
            } else {
                if (Screen.translucent) {
                    fillAlphaRect(Screen.originX() + 18, Screen.originY() + 90, 140, 75, -1442840576);
                } else {
                    GameState.mainGraphics.setColor(0);
                    GameState.mainGraphics.fillRect(Screen.originX() + 30, Screen.originY() + 90, 140, 75);
                }
                for (int i = 0; i < lines.length; ++i) {
                    HUD.drawLabel(g, lines[i], Screen.width / 2, Screen.originY() + 110 + i * 15, 0, 16777215, 3);
                }
                drawSlotRow(g, toggleCounter++, portraitImage, slotAlignments, rewardLabels, cursorPos, Screen.originX() + 115, Screen.originY() + 145, 16, 16, 1086242, 16777215);
            }

            Screen.endFrame();
            canvas.flush();
            GameState.sleepFrame();
        }
    }

    public static void drawSlotRow(Graphics graphics, int tick, Image slotImage, int[][] slotClasses, String[][] labels, int row, int x, int y, int slotW, int slotH, int textColor, int outlineColor) {
        if (labels != null) {
            short slotSpacing = 135;
            int divisor = 1;
            byte clipLeft = 50;
            short clipRight = 167;
            // Scroll offset wraps around once the whole row has passed
            int scroll = tick % (labels[row].length * slotSpacing / divisor) * divisor;

            for (int i = 0; i < slotClasses[row].length; ++i) {
                graphics.setClip(clipLeft, y, 137, slotH);
                HUD.drawLabel(graphics, labels[row][i], x + slotW * 2 - scroll + i * slotSpacing, y + 1, textColor, outlineColor, 0);
                if (x - scroll + i * slotSpacing > clipLeft - 5 & x - scroll + i * slotSpacing < clipRight) {
                    graphics.setClip(x - scroll + i * slotSpacing, y, slotW, slotH);
                    graphics.drawImage(slotImage, x - slotClasses[row][i] * 16 - scroll + i * slotSpacing, y, 0);
                }
            }

            Screen.resetClip(graphics);
        }
    }

    private static void runCraftMenu(Graphics g, int tabIndex, int clipY, int[][] slotLevels) {
        int selectedCategory = 0;
        int subMode = 0;
        boolean done = false;
        int selectedMat = -1;
        int selectedEquip = -1;
        int counter = 0;

        while (!done) {
            LevelHeader[] equipList = GameState.party.getEquips(new int[]{2, 1, 0, 3});
            String[] equipNames = new String[equipList.length];
            String[] equipCounts = new String[equipList.length];
            String[] equipMulti = new String[equipList.length];
            byte[] equipValues = new byte[equipList.length];

            for (int j = 0; j < equipList.length; ++j) {
                equipValues[j] = getItemValue(0, equipList[j]);
                equipNames[j] = equipList[j].title;
                equipCounts[j] = String.valueOf(equipList[j].extraTotal);
                equipMulti[j] = equipList[j].author;
            }

            LevelHeader[] matList = GameState.party.getItemsOfKind(new int[]{0}, true, 0);
            String[] matNames = new String[matList.length];
            String[] matCounts = new String[matList.length];
            String[] matMulti = new String[matList.length];
            byte[] matValues = new byte[matList.length];
            boolean[] states = new boolean[matList.length];

            for (int k = 0; k < matList.length; ++k) {
                matNames[k] = matList[k].title;
                matCounts[k] = String.valueOf(matList[k].extraTotal);
                matMulti[k] = matList[k].author;
                if (matList[k].version == 3) {
                    matMulti[k] = matMulti[k] + "," + matList[k].jumpPower + "级可用";
                }

                matValues[k] = getItemValue(1, matList[k]);
            }

            Screen.beginFrame();
            if (canvas.isConfirmPressed()) {
                if (selectedCategory == 0) {
                    if (equipList.length < 1) {
                        drawMessageBox(g, "背包内没有武器", 10, 2);
                    } else {
                        selectedEquip = runSelectMenu(g, equipValues, equipNames, equipCounts, 1, equipMulti);
                    }
                }

                if (selectedCategory == 1) {
                    if (matList.length < 1) {
                        drawMessageBox(g, "背包内没有宝石", 10, 2);
                    } else {
                        selectedMat = runSelectMenu(g, matValues, matNames, matCounts, 2, matMulti);
                    }
                }

                if (selectedCategory == 2) {
                    int j = 0;

                    for (int j0 = 0; j0 < GameState.recipes.length; ++j0) {
                        if (selectedMat != -1 & selectedEquip != -1 && matList[selectedMat].width == GameState.recipes[j0][1] & equipList[selectedEquip].width == GameState.recipes[j0][0]) {
                            if (GameState.heroes[0].baseGrowth >= GameState.recipes[j0][2]) {
                                j = 1;
                                GameState.party.removeEquip(GameState.recipes[j0][0], 1);
                                GameState.party.removeItem(GameState.recipes[j0][1], 1);
                                GameState.party.addEquip(GameState.recipeIds[j0], 1);
                                selectedMat = -1;
                                selectedEquip = -1;
                                drawMessageBox(g, CharacterData.loadCharacter(0, GameState.recipeIds[j0]).title + "锻造成功", 10, 2);
                            } else {
                                j = 1;
                                drawMessageBox(g, "该装备需要" + GameState.recipes[j0][2] + "级才能锻造", 10, 2);
                            }
                        }
                    }

                    if (j == 0) {
                        drawMessageBox(g, "物品不匹配", 10, 2);
                    }
                }
            } else if (canvas.isCancelPressed()) {
                done = true;
            }

            switch (subMode) {
                case 0:
                    if (Screen.isKeyDown(64)) {
                        if (selectedCategory == 2) {
                            selectedCategory = 0;
                        } else if (selectedCategory == 3) {
                            selectedCategory = 2;
                        }
                    } else if (Screen.isKeyDown(4)) {
                        if (selectedCategory < 2) {
                            selectedCategory = 2;
                        } else if (selectedCategory == 2) {
                            selectedCategory = 3;
                        }
                    } else if (Screen.isKeyDown(1)) {
                        if (selectedCategory == 1) {
                            --selectedCategory;
                        }
                    } else if (Screen.isKeyDown(16) && selectedCategory == 0) {
                        ++selectedCategory;
                    }
                    break;
                default:
                    break;
            }

            GameState.backdrop.draw(g);
            drawTopBar(g, tabIndex);
            drawFrame2(12, 30, 151, 85);
            drawFrame2(12, 130, 151, 55);
            drawEquipFigure(g, tabIndex, selectedCategory);
            String[] lines;
            if (selectedMat != -1 & selectedEquip != -1) {
                for (int k = 0; k < GameState.recipes.length; ++k) {
                    if (matList[selectedMat].width == GameState.recipes[k][1] & equipList[selectedEquip].width == GameState.recipes[k][0]) {
                        drawSlotHighlights(0, GameState.recipeIds[k], clipY, slotLevels);
                        if (selectedCategory == 3) {
                            lines = HUD.split(CharacterData.loadCharacter(0, GameState.recipeIds[k]).author, '|', panelWidth - 40);
                            drawScrollableList(g, counter++, lines, Screen.originX() + 25, Screen.height - Screen.originY() - 60, 130, 20, 16777215, 0);
                        }
                    }
                }
            }

            if (selectedEquip != -1) {
                drawPrimaryItem(equipList[selectedEquip].width);
                if (selectedCategory == 0) {
                    lines = HUD.split(equipList[selectedEquip].author, '|', panelWidth - 40);
                    drawScrollableList(g, counter++, lines, Screen.originX() + 25, Screen.height - Screen.originY() - 60, 130, 20, 16777215, 0);
                }
            }

            if (selectedMat != -1) {
                drawSecondaryItem(matList[selectedMat].width);
                if (selectedCategory == 1) {
                    lines = HUD.split(matList[selectedMat].author, '|', panelWidth - 40);
                    drawScrollableList(g, counter++, lines, Screen.originX() + 25, Screen.height - Screen.originY() - 60, 130, 20, 16777215, 0);
                }

                if (selectedCategory == 2) {
                    HUD.drawLabel(g, "按5键锻造", Screen.width / 2, Screen.height - Screen.originY() - 60, 16777215, 0, 17);
                }
            }

            drawBottomPanel(g, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0, true, true, false);
            Screen.endFrame();
            canvas.flush();
            GameState.sleepFrame();
        }
    }

    private static void drawSecondaryItem(int secondaryType) {
        LevelHeader secondaryItem = CharacterData.loadCharacter(1, secondaryType);
        int groupIdx = 1;
        int offsetX = Screen.originX() + 51;
        int offsetY = Screen.originY() + 86;
        drawSlotHighlightsRow(groupIdx, offsetX, offsetY, secondaryItem);
    }

    private static void drawPrimaryItem(int primaryType) {
        LevelHeader item = CharacterData.loadCharacter(0, primaryType);
        int groupIdx = 0;
        int offsetX = Screen.originX() + 51;
        int offsetY = Screen.originY() + 43;
        drawSlotHighlightsRow(groupIdx, offsetX, offsetY, item);
    }

    private static void drawSlotHighlights(int slotType, int itemType, int currentClass, int[][] slotLevels) {
        LevelHeader item = CharacterData.loadCharacter(slotType, itemType);

        for (int i = 0; i < 7; ++i) {
            if (item.width == 8 | item.width == 16 | item.width == 9 | item.width == 14 | item.width == 10 | item.width == 15 | item.width == 3) {
                currentClass = 0;
            }

            if (item.width == 33 | item.width == 37 | item.width == 42 | item.width == 38 | item.width == 41 | item.width == 40 | item.width == 39) {
                currentClass = 1;
            }

            if (item.width == 59 | item.width == 63 | item.width == 67 | item.width == 68 | item.width == 66 | item.width == 64 | item.width == 65) {
                currentClass = 2;
            }

            if (item.width == 85 | item.width == 90 | item.width == 91 | item.width == 94 | item.width == 95 | item.width == 93 | item.width == 92) {
                currentClass = 3;
            }

            if (slotLevels[currentClass][i] == item.width) {
                drawArtIcon(i, currentClass, Screen.originX() + 110, Screen.originY() + 64);
            }
        }
    }

    private static void drawEquipFigure(Graphics g, int tabIndex, int activeSlot) {
        Image canvasImg = GameState.loadImage("/ui/icon_0003.png");
        int[][] coords = new int[][]{{50, 42}, {50, 85}, {80, 63}, {109, 63}};
        drawSlotFrame(g, 50, Screen.originY() + 42, false);
        drawSlotFrame(g, 80, Screen.originY() + 63, false);
        drawSlotFrame(g, 50, Screen.originY() + 85, false);
        drawSlotFrame(g, 109, Screen.originY() + 63, false);
        int canvasX = coords[activeSlot][0];
        int canvasY = coords[activeSlot][1];
        canvas.drawRegion(canvasImg, 0, 0, canvasImg.getWidth(), canvasImg.getHeight(), 0, Screen.originX() + 81, Screen.originY() + 64, 0);
        showSelection(canvasX, canvasY, true);
    }

    private static Hero chooseItem(Graphics g) {
        if (GameState.party.memberCount == 1) {
            return GameState.heroes[0];
        } else {
            String[] names = new String[GameState.party.memberCount];

            for (int i = 0; i < names.length; ++i) {
                names[i] = itemSlots[i].label;
            }

            int chosen = runListMenu(g, null, names, true, true);
            return itemSlots[chosen];
        }
    }

    public static int runEquipMenu(Graphics g, int tabIndex, GameMap map, int clipY) {
        mode = tabIndex;
        boolean result = false;
        int subMode = 0;
        int cursorPos = 0;
        int selectedItem = 4;
        int requestedMember = 4;
        int selectedMember = 0;
        int bannerWidth = 82;
        int bannerHeight = 27;
        String[] lines = {"帽        子", "武        器", "衣        服", "鞋        子"};

        while (!result) {
            Screen.beginFrame();
            GameState.backdrop.draw(g);
            drawPanelBackground(GameState.mainGraphics, 0, bannerHeight - 4, Screen.getContentWidth(), Screen.getContentHeight() - (bannerHeight - 4));
            Image banner = GameState.loadImage("/ui/h1.png");
            canvas.drawRegion(banner, 0, 0, bannerWidth, bannerHeight, Screen.frameFor(true, false), Screen.width / 2 - bannerWidth, Screen.originY(), 0);
            canvas.drawRegion(banner, 0, 0, bannerWidth, bannerHeight, Screen.frameFor(false, false), Screen.width / 2, Screen.originY(), 0);
            drawBottomPanel(g, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0, true, true, false);
            if (canvas.isConfirmPressed()) {
                if (subMode < 1) {
                    ++subMode;
                }
            } else if (canvas.isCancelPressed()) {
                if (subMode != 0) {
                    --subMode;
                } else {
                    result = true;
                }
            }

            switch (subMode) {
                case 0:
                    if (Screen.isKeyDown(64)) {
                        if (selectedMember == 0) {
                            selectedMember = GameState.party.memberCount - 1;
                        } else {
                            --selectedMember;
                        }
                    } else if (Screen.isKeyDown(4)) {
                        if (selectedMember == GameState.party.memberCount - 1) {
                            selectedMember = 0;
                        } else {
                            ++selectedMember;
                        }
                    }

                    drawTabBar(g, selectedMember);
                    break;
                case 1:
                    if (Screen.isKeyDown(1)) {
                        if (cursorPos > 0) {
                            --cursorPos;
                        }

                        if (cursorPos >= 3) {
                            --requestedMember;
                        }
                    } else if (Screen.isKeyDown(16)) {
                        if (cursorPos < selectedItem - 1) {
                            ++cursorPos;
                        }

                        if (cursorPos > 3 & requestedMember < selectedItem) {
                            ++requestedMember;
                        }
                    }

                    g.setColor(backgroundColor);
                    int visibleIndex = drawEquipScrollList(g, cursorPos, requestedMember, selectedItem);
                    for (int i = 0; i < 4; ++i) {
                        drawFrame(g, Screen.originX() + 18, Screen.originY() + 55 + i * 27, 137, 20);
                        g.setColor(16777215);
                        g.drawString(lines[i], Screen.originX() + 59, Screen.originY() + 57 + i * 27, 0);
                        if (i == visibleIndex) {
                            g.drawRect(Screen.originX() + 17, Screen.originY() + 54 + i * 27, 138, 22);
                        }
                    }
                    break;
                default:
                    break;
            }

            Screen.endFrame();
            canvas.flush();
            GameState.sleepFrame();
        }

        return mode;
    }

    static {
        panelWidth = Math.min(176, Screen.width);
        itemSlots = null;
        slotOffsets = new int[][]{{3, Screen.originY() + 137}, {3, Screen.originY() + 159}, {41, Screen.originY() + 137}, {41, Screen.originY() + 159}};
        HP_BAR_COLORS = new int[]{10577700, 10577700, 7678464, 10577700, 10577700};
        iconIds = new int[]{80, 81, 82, 83, 84};
        slotLabels = new String[]{"寻找金钱", "山中送饼", "救人放火", "清除海怪", "拯救乌鸦"};
        slotAlignments = new int[][]{{0, 1}, {1, 2}, {2, 3}, {3}, {4}};
        toggleCounter = 0;
    }
}
