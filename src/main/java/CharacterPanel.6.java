import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterPanel {
     public static int mode;
     public static Sprite selectionBox;
     public static Sprite markerSprite;
     public static int colorRed;
     public static int borderColor;
     public static int colorWhite;
     public static int backgroundColor;
     public static int colorBorder;
     public static int colorTeal;
     public static Screen canvas;
     public static final byte[][] sizePairs;
     private static int listOffsetX;
     private static int listOffsetY;
     static int[][] equipSlotPositions;
     static String[] tabNames;

    private static void drawFilledFrame(final Graphics g, final int x, final int y, final int width, final int height) {
        g.setColor(CharacterPanel.colorTeal);
        g.fillRect(Screen.offsetX() + x + 3, Screen.offsetY() + y + 2, width - 5, height - 4);
        g.setColor(CharacterPanel.backgroundColor);
        g.drawLine(Screen.offsetX() + x + 4, Screen.offsetY() + y + 2, Screen.offsetX() + x + 4 + (width - 8), Screen.offsetY() + y + 2);
        g.drawLine(Screen.offsetX() + x + 4, Screen.offsetY() + y + height - 2, Screen.offsetX() + x + 4 + (width - 8), Screen.offsetY() + y + height - 2);
        g.drawLine(Screen.offsetX() + x + 2, Screen.offsetY() + y + 4, Screen.offsetX() + x + 2, Screen.offsetY() + y + 2 + (height - 5));
        g.drawLine(Screen.offsetX() + x + width - 2, Screen.offsetY() + y + 4, Screen.offsetX() + x + width - 2, Screen.offsetY() + y + 2 + (height - 5));
        Image loadImage = Game.loadImage("/ui/h8.png");
        CharacterPanel.canvas.drawRegion(loadImage, 0, 0, loadImage.getWidth(), loadImage.getHeight(), Screen.transform(false, false), Screen.offsetX() + x + 2, Screen.offsetY() + y + 2, 0);
        CharacterPanel.canvas.drawRegion(loadImage, 0, 0, loadImage.getWidth(), loadImage.getHeight(), Screen.transform(true, false), Screen.offsetX() + x + width - loadImage.getWidth() - 1, Screen.offsetY() + y + 2, 0);
        CharacterPanel.canvas.drawRegion(loadImage, 0, 0, loadImage.getWidth(), loadImage.getHeight(), Screen.transform(false, true), Screen.offsetX() + x + 2, Screen.offsetY() + y + height - loadImage.getHeight() - 1, 0);
        CharacterPanel.canvas.drawRegion(loadImage, 0, 0, loadImage.getWidth(), loadImage.getHeight(), Screen.transform(true, true), Screen.offsetX() + x + width - loadImage.getWidth() - 1, Screen.offsetY() + y + height - loadImage.getHeight() - 1, 0);
    }

    private static void drawSlot(final Graphics g, final int x, final int y, final boolean selected) {
        if (selected) {
            CharacterPanel.selectionBox.x = Screen.offsetX() + x + 8;
            CharacterPanel.selectionBox.y = y + 18;
            CharacterPanel.selectionBox.paint(Game.graphics, 0, 0);
            CharacterPanel.selectionBox.nextFrame();
        }
        else {
            g.setColor(10787);
            g.fillRect(Screen.offsetX() + x + 2, y + 2, 18, 18);
            g.setColor(4830359);
            g.fillRect(Screen.offsetX() + x, y, 18, 18);
            g.setColor(1048832);
            g.fillRect(Screen.offsetX() + x + 1, y + 1, 16, 16);
        }
    }

    public static void drawItemGrid(final Graphics g, final int x, final int y, final int width, final int height, final int fillColor) {
        g.setColor(CharacterPanel.backgroundColor);
        g.drawLine(Screen.offsetX() + x + 4, Screen.offsetY() + y + 3, Screen.offsetX() + x + 4 + (width - 8), Screen.offsetY() + y + 3);
        g.drawLine(Screen.offsetX() + x + 4, Screen.offsetY() + y + height - 3, Screen.offsetX() + x + 4 + (width - 8), Screen.offsetY() + y + height - 3);
        g.drawLine(Screen.offsetX() + x + 3, Screen.offsetY() + y + 3, Screen.offsetX() + x + 3, Screen.offsetY() + y + 2 + (height - 5));
        g.drawLine(Screen.offsetX() + x + width - 3, Screen.offsetY() + y + 3, Screen.offsetX() + x + width - 3, Screen.offsetY() + y + 2 + (height - 5));
        g.setColor(CharacterPanel.colorBorder);
        g.drawLine(Screen.offsetX() + x + 4, Screen.offsetY() + y + 2, Screen.offsetX() + x + 4 + (width - 8), Screen.offsetY() + y + 2);
        g.drawLine(Screen.offsetX() + x + 4, Screen.offsetY() + y + height - 2, Screen.offsetX() + x + 4 + (width - 8), Screen.offsetY() + y + height - 2);
        g.drawLine(Screen.offsetX() + x + 2, Screen.offsetY() + y + 2, Screen.offsetX() + x + 2, Screen.offsetY() + y + 2 + (height - 4));
        g.drawLine(Screen.offsetX() + x + width - 2, Screen.offsetY() + y + 2, Screen.offsetX() + x + width - 2, Screen.offsetY() + y + 2 + (height - 4));
        g.setColor(CharacterPanel.backgroundColor);
        g.drawLine(Screen.offsetX() + x + 4, Screen.offsetY() + y + 1, Screen.offsetX() + x + 4 + (width - 8), Screen.offsetY() + y + 1);
        g.drawLine(Screen.offsetX() + x + 4, Screen.offsetY() + y + height - 1, Screen.offsetX() + x + 4 + (width - 8), Screen.offsetY() + y + height - 1);
        g.drawLine(Screen.offsetX() + x + 1, Screen.offsetY() + y + 3, Screen.offsetX() + x + 1, Screen.offsetY() + y + 2 + (height - 5));
        g.drawLine(Screen.offsetX() + x + width - 1, Screen.offsetY() + y + 3, Screen.offsetX() + x + width - 1, Screen.offsetY() + y + 2 + (height - 5));
        g.setColor(fillColor);
        g.fillRect(Screen.offsetX() + x + 2, Screen.offsetY() + y + 2, width - 3, height - 3);
        final Image loadImage = Game.loadImage("/ui/h8.png");
        CharacterPanel.canvas.drawRegion(loadImage, 0, 0, loadImage.getWidth(), loadImage.getHeight(), Screen.transform(false, false), Screen.offsetX() + x + 1, Screen.offsetY() + y + 1, 0);
        CharacterPanel.canvas.drawRegion(loadImage, 0, 0, loadImage.getWidth(), loadImage.getHeight(), Screen.transform(true, false), Screen.offsetX() + x + width - loadImage.getWidth(), Screen.offsetY() + y + 1, 0);
        CharacterPanel.canvas.drawRegion(loadImage, 0, 0, loadImage.getWidth(), loadImage.getHeight(), Screen.transform(false, true), Screen.offsetX() + x + 1, Screen.offsetY() + y + height - loadImage.getHeight(), 0);
        CharacterPanel.canvas.drawRegion(loadImage, 0, 0, loadImage.getWidth(), loadImage.getHeight(), Screen.transform(true, true), Screen.offsetX() + x + width - loadImage.getWidth(), Screen.offsetY() + y + height - loadImage.getHeight(), 0);
    }

    private static void drawPortraitPanel(final Graphics g, final int heroIndex, final int selection) {
        drawItemGrid(g, 8, 129, 45, 56, CharacterPanel.colorBorder);
        drawItemGrid(g, 10, 131, 41, 52, 4025188);
        if (heroIndex == 0) {
            final Image loadImage = Game.loadImage("/ui/bailieXTX.png");
            CharacterPanel.canvas.drawRegion(loadImage, 0, 0, loadImage.getWidth(), loadImage.getHeight(), Screen.transform(true, false), Screen.offsetX() + 22, Screen.offsetY() + 135, 0);
        }
        if (heroIndex == 1) {
            final Image loadImage2 = Game.loadImage("/ui/xiaoliXTX.png");
            CharacterPanel.canvas.drawRegion(loadImage2, 0, 0, loadImage2.getWidth(), loadImage2.getHeight(), Screen.transform(true, false), Screen.offsetX() + 20, Screen.offsetY() + 135, 0);
        }
        if (heroIndex == 2) {
            final Image loadImage3 = Game.loadImage("/ui/liuyunXTX.png");
            CharacterPanel.canvas.drawRegion(loadImage3, 0, 0, loadImage3.getWidth(), loadImage3.getHeight(), Screen.transform(true, false), Screen.offsetX() + 22, Screen.offsetY() + 135, 0);
        }
        for (int i = 0; i < CharacterPanel.equipSlotPositions.length; ++i) {
            drawSlot(Game.graphics, CharacterPanel.equipSlotPositions[i][0], CharacterPanel.equipSlotPositions[i][1], false);
        }
        final String[] array = new String[16];
        for (int j = 0; j < array.length; ++j) {
            final LevelHeader item = Game.party.heroes[heroIndex].getEquipAt(j);
            if (item != null) {
                drawItemIcon(0, Screen.offsetX() + CharacterPanel.equipSlotPositions[item.slot][0] + 1, CharacterPanel.equipSlotPositions[item.slot][1] + 1, item);
            }
        }
    }

    private static void drawTopBar(final Graphics g, final int tabIndex) {
        final int barWidth = 82;
        final int barHeight = 27;
        final Image loadImage = Game.loadImage("/ui/h10.png");
        g.setColor(CharacterPanel.backgroundColor);
        drawBackground(Game.graphics, 0, barHeight - 4, Screen.screenWidth(), Screen.screenHeight() - (barHeight - 4));
        final Image loadImage2 = Game.loadImage("/ui/h1.png");
        CharacterPanel.canvas.drawRegion(loadImage2, 0, 0, barWidth, barHeight, Screen.transform(true, false), Screen.canvasWidth / 2 - barWidth, Screen.offsetY(), 0);
        CharacterPanel.canvas.drawRegion(loadImage2, 0, 0, barWidth, barHeight, Screen.transform(false, false), Screen.canvasWidth / 2, Screen.offsetY(), 0);
        CharacterPanel.canvas.drawRegion(loadImage, 0, tabIndex * loadImage.getHeight() / 7, loadImage.getWidth(), loadImage.getHeight() / 7, Screen.transform(false, false), (Screen.canvasWidth - loadImage.getWidth()) / 2, Screen.offsetY() + 4, 0);
    }

    private static void drawStatBox(final Graphics g, final int x, final int y, final int width, final int height, final int heroIndex) {
        final Image loadImage = Game.loadImage("/ui/h11.png");
        g.setColor(10787);
        g.fillRect(Screen.offsetX() + x, Screen.offsetY() + y, width, height);
        g.setColor(5560012);
        g.fillRect(Screen.offsetX() + x + 1, Screen.offsetY() + y + 1, width - 2, height - 2);
        g.setColor(24159);
        g.fillRect(Screen.offsetX() + x + 2, Screen.offsetY() + y + 2, width - 4, height - 4);
        g.setColor(2541524);
        g.fillRect(Screen.offsetX() + x + 3, Screen.offsetY() + y + 3, width - 6, (height - 6) / 3);
        g.setColor(41636);
        g.fillRect(Screen.offsetX() + x + 3, Screen.offsetY() + y + 3 + (height - 6) / 3, width - 6, (height - 6) / 3);
        g.setColor(34196);
        g.fillRect(Screen.offsetX() + x + 3, Screen.offsetY() + y + 3 + (height - 6) * 2 / 3, width - 6, (height - 6) / 3);
        g.setColor(1048832);
        g.fillRect(Screen.offsetX() + x + 2, Screen.offsetY() + y + 2, 33, height - 4);
        for (int i = 6; i < 9; ++i) {
            CharacterPanel.canvas.drawRegion(loadImage, 0, i * loadImage.getHeight() / 9, loadImage.getWidth(), loadImage.getHeight() / 9, Screen.transform(false, false), Screen.offsetX() + 65, Screen.offsetY() + 139 + (i - 6) * (loadImage.getHeight() / 9 + 3), 0);
        }
        final Image loadImage2 = Game.loadImage("/ui/h4.png");
        CharacterPanel.canvas.drawRegion(loadImage2, 0, 0, loadImage2.getWidth(), loadImage2.getHeight(), Screen.transform(true, false), Screen.offsetX() + x, Screen.offsetY() + y, 0);
        CharacterPanel.canvas.drawRegion(loadImage2, 0, 0, loadImage2.getWidth(), loadImage2.getHeight(), Screen.transform(false, false), Screen.offsetX() + x + width - loadImage2.getWidth(), Screen.offsetY() + y, 0);
        CharacterPanel.canvas.drawRegion(loadImage2, 0, 0, loadImage2.getWidth(), loadImage2.getHeight(), Screen.transform(true, true), Screen.offsetX() + x, Screen.offsetY() + y + height - loadImage2.getHeight(), 0);
        CharacterPanel.canvas.drawRegion(loadImage2, 0, 0, loadImage2.getWidth(), loadImage2.getHeight(), Screen.transform(false, true), Screen.offsetX() + x + width - loadImage2.getWidth(), Screen.offsetY() + y + height - loadImage2.getHeight(), 0);
        drawStatValue(g, 0, 0, encodeText(String.valueOf(Game.party.heroes[heroIndex].hp) + "/" + Game.party.heroes[heroIndex].maxHp), Screen.offsetX() + 98, Screen.offsetY() + 140, 0);
        drawStatValue(g, 0, 0, encodeText(String.valueOf(Game.party.heroes[heroIndex].mp) + "/" + Game.party.heroes[heroIndex].maxMp), Screen.offsetX() + 98, Screen.offsetY() + 156, 0);
        drawStatValue(g, 0, 0, encodeText(String.valueOf(Game.party.heroes[heroIndex].level)), Screen.offsetX() + 98, Screen.offsetY() + 173, 0);
    }

    public static void drawBox(final int x, final int y, final int width, final int height, final boolean highlighted) {
        drawFrame(Game.graphics, Screen.offsetX() + x, Screen.offsetY() + y, width, height);
        if (highlighted) {
            Game.graphics.setColor(-1);
            Game.graphics.drawRect(Screen.offsetX() + x, Screen.offsetY() + y, width, height);
        }
    }

    public static void showSelection(final int x, final int y, final boolean visible) {
        if (visible) {
            CharacterPanel.selectionBox.x = Screen.offsetX() + x + 8;
            CharacterPanel.selectionBox.y = Screen.offsetY() + y + 18;
            CharacterPanel.selectionBox.paint(Game.graphics, 0, 0);
            CharacterPanel.selectionBox.nextFrame();
        }
    }

    private static int chooseEquipAction(final Graphics g, final Hero hero, final int slot) {
        int i = 0;
        while (i == 0) {
            final String[] array = { "\u66ff\u6362", "\u5378\u4e0b", "\u53d6\u6d88" };
            final String[] array2 = { "\u88c5\u5907", "\u53d6\u6d88" };
            if (hero.getEquipAt(slot) != null) {
                switch (runListMenuWithCallback(g, null, array, true, hero, slot)) {
                    case 0: {
                        return 2;
                    }
                    case 1: {
                        return 3;
                    }
                    case 2: {
                        return 0;
                    }
                    default: {
                        continue;
                    }
                }
            }
            else if (runListMenuWithCallback(g, null, array2, true, hero, slot) == 0) {
                return 1;
            }
            ++i;
        }
        return 0;
    }

    private static LevelHeader[] drawItemList(final Graphics graphics, final Hero hero) {
        final LevelHeader[] items = hero.findEquipsMatching(new int[] { 0, 1 });
        final String[] array = new String[items.length];
        final String[] array2 = new String[items.length];
        final byte[] array3 = new byte[items.length];
        for (int i = 0; i < array.length; ++i) {
            final LevelHeader item = items[i];
            if (item != null) {
                array3[i] = getItemValue(2, item);
                array[i] = item.name;
                array2[i] = item.description;
                drawItemIcon(2, Screen.offsetX() + 20, Screen.offsetY() + 41 + (i | 0x0) * 27, item);
                graphics.setColor(0);
                graphics.drawString(array[i], Screen.offsetX() + 70, Screen.offsetY() + 40 + (i | 0x0) * 27, 0);
            }
        }
        // Fill the remaining rows up to five with empty placeholders
        for (int j = array.length; j < 5; ++j) {
            final Image loadImage = Game.loadImage("/ui/h21.png");
            for (int k = 1; k < 6; ++k) {
                graphics.drawImage(loadImage, Screen.offsetX() + 65 + (k | 0x0) * (loadImage.getWidth() + 1), Screen.offsetY() + 44 + (j | 0x0) * 27, 0);
            }
            if (Screen.alphaSupported) {
                fillAlphaRect(Screen.offsetX() + 20, Screen.offsetY() + 41 + (j | 0x0) * 27, 17, 17, -870301608);
            }
            else {
                Game.graphics.setColor(2113624);
                Game.graphics.fillRect(Screen.offsetX() + 20, Screen.offsetY() + 41 + (j | 0x0) * 27, 17, 17);
            }
            graphics.drawImage(loadImage, Screen.offsetX() + 24, Screen.offsetY() + 44 + (j | 0x0) * 27, 0);
        }
        return items;
    }

    private static void drawTabBar(final Graphics g, final String title, final int selectedTab) {
        final Image loadImage = Game.loadImage("/ui/h10.png");
        final Image loadImage2 = Game.loadImage("/ui/h7.png");
        final Image loadImage3 = Game.loadImage("/ui/h1.png");
        CharacterPanel.canvas.drawImage(loadImage3, Screen.canvasWidth / 2, Screen.baseY + 2, Screen.transform(true, false), 40);
        CharacterPanel.canvas.drawImage(loadImage3, Screen.canvasWidth / 2, Screen.baseY + 2, Screen.transform(false, false), 36);
        CharacterPanel.canvas.drawImage(loadImage2, Screen.canvasWidth / 2 - 29, Screen.baseY - loadImage2.getWidth(), Screen.transform(true, false), 36);
        CharacterPanel.canvas.drawImage(loadImage2, Screen.canvasWidth / 2 + 29, Screen.baseY - loadImage2.getWidth(), Screen.transform(false, false), 40);
        for (int i = 0; i < CharacterPanel.tabNames.length; ++i) {
            if (i == selectedTab) {
                CharacterPanel.canvas.drawRegion(loadImage, 0, 0 + loadImage.getHeight() / 7 * i, loadImage.getWidth(), loadImage.getHeight() / 7, 0, Screen.canvasWidth / 2 - loadImage.getWidth() / 2, Screen.baseY - loadImage.getHeight() / 7 - 7, 0);
            }
        }
    }

    private static void drawList(final Graphics g, final int selectedIndex, final int scrollOffset, final byte[] values, final String[] names, final String[] details) {
        drawListFrame(6, 34, 161, 150);
        drawPanel(g, Screen.canvasWidth / 2 - 72, Screen.baseY / 2 + 35, 145, 30);
        final int rowLeft = 32;
        final int rowTop = 26;
        final int rowWidth = 85;
        final int rowSpan = 36;
        final int rowHeight = 24;
        final int length = names.length;
        final int nameX = CharacterPanel.listOffsetX + 10;
        final int visibleRows = Math.min(names.length, 3);
        final int detailX = nameX + 125;
        for (int i = 0; i < visibleRows; ++i) {
            final int rowY = CharacterPanel.listOffsetY + 24 * i + 35;
            if (selectedIndex != -1 && selectedIndex - scrollOffset == i) {
                drawBox(35, 24 * i + 56, 110, 21, true);
            }
            else {
                drawBox(35, 24 * i + 56, 110, 21, false);
            }
            if (i + scrollOffset < length) {
                if (names[i + scrollOffset] != null) {
                    g.setColor(6042373);
                    CharacterPanel.canvas.drawString(g, names[i + scrollOffset], nameX + 20 + 42, Screen.offsetY() + 24 * i + 66, 3);
                }
                CharacterPanel.canvas.drawString(g, details[i + scrollOffset], detailX + 18 - 37, Screen.offsetY() + 24 * i + 66, 3);
            }
        }
    }

    private static byte getItemValue(final int category, final LevelHeader item) {
        byte b = -1;
        if (category == 0) {
            b = item.iconX;
        }
        else if (category == 1) {
            if (item.kind == 0) {
                b = item.potionIcon;
            }
            if (item.kind == 1) {
                b = item.gemIcon;
            }
            if (item.kind == 2) {
                b = item.materialIcon;
            }
        }
        return b;
    }

    private static void drawItemIcon(final int category, final int x, final int y, final LevelHeader item) {
        int srcX = 0;
        int srcY = 0;
        final boolean useArtIcon = (category == 0) & (item.artIcon == 3 | item.artIcon == 10 | item.artIcon == 15 | item.artIcon == 8 | item.artIcon == 9 | item.artIcon == 16 | item.artIcon == 14 | item.artIcon == 39 | item.artIcon == 41 | item.artIcon == 40 | item.artIcon == 33 | item.artIcon == 37 | item.artIcon == 42 | item.artIcon == 38 | item.artIcon == 65 | item.artIcon == 66 | item.artIcon == 64 | item.artIcon == 59 | item.artIcon == 63 | item.artIcon == 68 | item.artIcon == 67 | item.artIcon == 92 | item.artIcon == 95 | item.artIcon == 93 | item.artIcon == 85 | item.artIcon == 90 | item.artIcon == 91 | item.artIcon == 94);
        if (useArtIcon) {
            final Image loadImage2 = Game.loadImage("/ui/iconpictureArt2.png");
            int tileSize = 16;
            if (item.artIcon == 3) {
                srcX = 96;
                srcY = 0;
            }
            if (item.artIcon == 10) {
                srcX = 64;
                srcY = 0;
            }
            if (item.artIcon == 15) {
                srcX = 80;
                srcY = 0;
            }
            if (item.artIcon == 8) {
                srcX = 0;
                srcY = 0;
            }
            if (item.artIcon == 9) {
                srcX = 32;
                srcY = 0;
            }
            if (item.artIcon == 16) {
                srcX = 16;
                srcY = 0;
            }
            if (item.artIcon == 14) {
                srcX = 48;
                srcY = 0;
            }
            if (item.artIcon == 39) {
                srcX = 96;
                srcY = 16;
            }
            if (item.artIcon == 41) {
                srcX = 80;
                srcY = 16;
            }
            if (item.artIcon == 40) {
                srcX = 64;
                srcY = 16;
            }
            if (item.artIcon == 33) {
                srcX = 0;
                srcY = 16;
            }
            if (item.artIcon == 37) {
                srcX = 16;
                srcY = 16;
            }
            if (item.artIcon == 42) {
                srcX = 32;
                srcY = 16;
            }
            if (item.artIcon == 38) {
                srcX = 48;
                srcY = 16;
            }
            if (item.artIcon == 65) {
                srcX = 96;
                srcY = 32;
            }
            if (item.artIcon == 66) {
                srcX = 80;
                srcY = 32;
            }
            if (item.artIcon == 64) {
                srcX = 64;
                srcY = 32;
            }
            if (item.artIcon == 59) {
                srcX = 0;
                srcY = 32;
            }
            if (item.artIcon == 63) {
                srcX = 16;
                srcY = 32;
            }
            if (item.artIcon == 68) {
                srcX = 48;
                srcY = 32;
            }
            if (item.artIcon == 67) {
                srcX = 32;
                srcY = 32;
            }
            if (item.artIcon == 92) {
                srcX = 96;
                srcY = 48;
            }
            if (item.artIcon == 95) {
                srcX = 64;
                srcY = 48;
            }
            if (item.artIcon == 93) {
                srcX = 80;
                srcY = 48;
            }
            if (item.artIcon == 85) {
                srcX = 0;
                srcY = 48;
            }
            if (item.artIcon == 90) {
                srcX = 16;
                srcY = 48;
            }
            if (item.artIcon == 91) {
                srcX = 32;
                srcY = 48;
            }
            if (item.artIcon == 94) {
                srcX = 48;
                srcY = 48;
            }
            Game.graphics.drawRegion(loadImage2, srcX, srcY, 16, 16, 0, x, y, 0);
        }
        else if (category == 0) {
            final int[] array = { 2, 1, 0, 3 };
            final Image loadImage3 = Game.loadImage("/ui/arms.png");
            int tileSize = 16;
            final int armsX = item.iconX * 16;
            final int armsY = item.iconY * 16;
            Game.graphics.drawRegion(loadImage3, armsX, armsY, 16, 16, 0, x, y, 0);
        }
        else if (category == 1) {
            final Image loadImage4 = Game.loadImage("/ui/xianyao.png");
            int tileSize = 16;
            srcX = item.potionIcon * 16;
            srcY = 0;
            Game.graphics.drawRegion(loadImage4, srcX, srcY, 16, 16, 0, x, y, 0);
        }
        else if (category == 2) {
            final Image loadImage5 = Game.loadImage("/ui/gemt.png");
            int tileSize = 16;
            srcX = item.gemIcon * 16;
            srcY = 0;
            Game.graphics.drawRegion(loadImage5, srcX, srcY, 16, 16, 0, x, y, 0);
        }
    }

    static {
        CharacterPanel.mode = 0;
        CharacterPanel.selectionBox = new Sprite("Selection_box", 0, true);
        CharacterPanel.markerSprite = new Sprite("t2", 0, true);
        CharacterPanel.colorRed = 16711680;
        CharacterPanel.borderColor = 2697245;
        CharacterPanel.colorWhite = 16777215;
        CharacterPanel.backgroundColor = 1048832;
        CharacterPanel.colorBorder = 3262084;
        CharacterPanel.colorTeal = 34196;
        CharacterPanel.canvas = Game.screen;
        sizePairs = new byte[][] { { 7, 10 }, { 14, 14 }, { 6, 7 }, { 7, 10 }, { 13, 19 }, { 7, 10 } };
        CharacterPanel.listOffsetX = 0;
        CharacterPanel.listOffsetY = 0;
        CharacterPanel.equipSlotPositions = new int[][] { { 3, Screen.offsetY() + 137 }, { 3, Screen.offsetY() + 159 }, { 41, Screen.offsetY() + 137 }, { 41, Screen.offsetY() + 159 } };
        CharacterPanel.tabNames = new String[] { "\u5c5e\u6027", "\u7269\u54c1", "\u6280\u80fd", "\u4efb\u52a1", "\u6210\u5c31", "\u953b\u9020", "\u7cfb\u7edf" };
    }
}
