import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterPanel {
    public static int mode = 0;
    public static Sprite defaultFont = new Sprite("t2", 0, true);
    public static int borderColor = 0x29281D;
    public static int colorWhite = 0xFFFFFF;
    public static int backgroundColor = 0x100100;
    public static int colorHighlight = 0xFFFFFF;
    public static int colorTeal = 0x8594;
    public static Screen canvas;
    public static final byte[][] frameSizes = new byte[][] { new byte[] { 6, 7 }, new byte[] { 14, 14 }, new byte[] { 6, 7 }, new byte[] { 6, 7 }, new byte[] { 6, 7 }, new byte[] { 6, 7 } };
    public static int panelWidth = Math.min(176, Screen.width);
    public static int panelHeight = ((Screen.height > 220) ? 204 : Screen.height);
    static int[][] slotPositions = new int[][] { { 3, Screen.offsetY() + 137 }, { 3, Screen.offsetY() + 159 }, { 41, Screen.offsetY() + 137 }, { 41, Screen.offsetY() + 159 } };
    private static Hero[] achievements = new Hero[0];
    private static Image background;
    private static Image barBackground;
    private static Image frameImage;
    public static int level = 0;
    private static int barColor = 0;
    private static String message;

    public static void showAchievements(final Graphics graphics, final int menuIndex) {
        final Image icons = GameState.loadImage("/ui/chengjiu.png");
        int done = 0;
        int depth = 0;
        int selected = 0;
        final int pageCount = 10;
        final int visibleRows = 2;
        int textTick = 0;
        int top = 0;
        while (done == 0) {
            Screen.pollKeys();
            GameState.backdrop.paint(graphics);
            drawTopBar(graphics, menuIndex);
            final int entry = drawPageTabs(graphics, selected, visibleRows, pageCount);
            final Image lockedBar = GameState.loadImage("/ui/h21.png");
            drawBox(5, 25, 163, 150);
            drawBox(5, 120, 163, 55);
            for (int k = 0; k < 2; ++k) {
                if (selected == top + k) {
                    graphics.setColor(16777215);
                    graphics.drawRect(Screen.offsetX() + 19, Screen.offsetY() + 48 + k * 27, 138, 22);
                    drawFrame(GameState.screen, Screen.offsetX() + 20, Screen.offsetY() + 49 + k * 27, 20, 20);
                    drawFrame(GameState.screen, Screen.offsetX() + 42, Screen.offsetY() + 49 + k * 27, 115, 20);
                }
                else {
                    drawFrame(GameState.screen, Screen.offsetX() + 20, Screen.offsetY() + 49 + k * 27, 20, 20);
                    drawFrame(GameState.screen, Screen.offsetX() + 42, Screen.offsetY() + 49 + k * 27, 115, 20);
                }
                if (GameState.primaryFlag != 0 & GameState.unlocked[k + top]) {
                    CharacterPanel.canvas.drawText(graphics, CharacterPanel.hintLabelsC[k + top], Screen.width / 2 + 10, Screen.offsetY() + 50 + k * 27 + 10, 3);
                    final Screen screen = CharacterPanel.canvas;
                    int srcX = (k + top) * icons.getWidth() / 10;
                    int srcWidth = icons.getWidth() / 10;
                    final int height = icons.getHeight();
                    CharacterPanel.canvas.drawRegion(icons, srcX, 0, srcWidth, height, screen.transform(false, false), Screen.offsetX() + 22, Screen.offsetY() + 51 + k * 27, 0);
                    if (GameState.unlocked[entry]) {
                        final String[] lines = TextUtil.splitLines(CharacterPanel.chatLines[entry], '|', CharacterPanel.panelWidth - 55);
                        final int scroll = textTick++ / 3;
                        final int textX = Screen.offsetX() + 25;
                        final int textY = Screen.height - Screen.offsetY() - 65;
                        final int textWidth = 130;
                        drawScrollingText(graphics, scroll, lines, textX, textY, textWidth, 20, 16777215, 0);
                    }
                }
                else if (GameState.secondaryFlag != 0 & GameState.unlocked[k + top]) {
                    CharacterPanel.canvas.drawText(graphics, CharacterPanel.hintLabelsC[k + top], Screen.width / 2 + 10, Screen.offsetY() + 50 + k * 27 + 10, 3);
                    final Screen screen2 = CharacterPanel.canvas;
                    int srcX2 = (k + top) * icons.getWidth() / 10;
                    int srcWidth2 = icons.getWidth() / 10;
                    final int height2 = icons.getHeight();
                    CharacterPanel.canvas.drawRegion(icons, srcX2, 0, srcWidth2, height2, screen2.transform(false, false), Screen.offsetX() + 22, Screen.offsetY() + 51 + k * 27, 0);
                    if (GameState.unlocked[entry]) {
                        final String[] lines2 = TextUtil.splitLines(CharacterPanel.chatLines[entry], '|', CharacterPanel.panelWidth - 55);
                        final int scroll2 = textTick++ / 3;
                        final int textX2 = Screen.offsetX() + 25;
                        final int textY2 = Screen.height - Screen.offsetY() - 65;
                        final int textWidth2 = 130;
                        drawScrollingText(graphics, scroll2, lines2, textX2, textY2, textWidth2, 20, 16777215, 0);
                    }
                }
                else {
                    graphics.drawImage(lockedBar, Screen.offsetX() + 25, Screen.offsetY() + 53 + k * 27, 0);
                    for (int l = 0; l < 7; ++l) {
                        graphics.drawImage(lockedBar, Screen.offsetX() + 70 + l * lockedBar.getWidth(), Screen.offsetY() + 53 + k * 27, 0);
                    }
                }
            }
            drawSoftKeys(graphics, Screen.offsetX(), Screen.height - Screen.offsetY(), Screen.width - Screen.offsetX() * 2, 0, true, true, false);
            // back leaves one level, and the screen itself at the top level
            if (!CharacterPanel.canvas.isConfirmPressed() && CharacterPanel.canvas.isBackPressed()) {
                if (depth != 0) {
                    --depth;
                }
                else {
                    done = 1;
                }
            }
            switch (depth) {
                case 0: {
                    if (CharacterPanel.canvas.isKeyPressed(1)) {
                        if (selected > 0 && --selected < top) {
                            --top;
                        }
                        break;
                    }
                    if (CharacterPanel.canvas.isKeyPressed(16)) {
                        if (selected < CharacterPanel.hintLabelsC.length - 1) {
                            ++selected;
                            if (selected - top > 1 && top < CharacterPanel.hintLabelsC.length - 1) {
                                ++top;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
            Screen.releaseKeys();
            CharacterPanel.canvas.flush();
            GameState.waitFrame();
        }
    }

    public static int drawPageTabs(final Graphics graphics, final int selected, final int visibleRows, final int pageCount) {
        final Image tabs = GameState.loadImage("/ui/h20.png");
        GameState.screen.drawImage(tabs, Screen.width / 2, Screen.height / 2, 3);
        int entry = 0;
        if (selected < 2) {
            entry = selected;
        }
        else {
            entry = selected - (visibleRows - 2);
        }
        final Image lastArrow = GameState.loadImage("/ui/h17.png");
        final Image moreArrow = GameState.loadImage("/ui/h18.png");
        if (pageCount > 2) {
            if (selected == pageCount - 1) {
                graphics.drawImage(lastArrow, Screen.offsetX() + 78, Screen.offsetY() + 180, 0);
            }
            else {
                graphics.drawImage(moreArrow, Screen.offsetX() + 78, Screen.offsetY() + 180, 0);
            }
        }
        return entry;
    }

    public static void loadAchievements() {
        final BattleParty party = GameState.party;
        int count = 0;
        for (int j = 0; j < party.memberCount; ++j) {
            if (GameState.party.members[j].flagged && count <= 4) {
                ++count;
            }
        }
        achievements = new Hero[count];
        int next = 0;
        for (int k = 0; k < party.memberCount; ++k) {
            if (GameState.party.members[k].flagged && count <= 4) {
                CharacterPanel.achievements[next++] = GameState.party.members[k];
            }
        }
        int colorIndex = level;
        if (colorIndex < 1 && colorIndex > 3) {
            colorIndex = 1;
        }
        CharacterPanel.background = GameState.loadImage("/b_bat1.png");
        barColor = new int[] { 0, 15325300, 13150817, 15390369 }[colorIndex];
    }

    public static void releaseImages() {
        background = null;
        barBackground = null;
        frameImage = null;
        achievements = null;
        GameState.freeResources(2);
    }

    public static void reset() {
    }

    public static void setMessage(final String message) {
        CharacterPanel.message = message;
        drawMessage(GameState.screen);
    }

    public static void drawMessage(final Graphics graphics) {
        if (CharacterPanel.message != null && CharacterPanel.message != "") {
            final int margin = 88;
            final int barHeight = 24;
            graphics.setColor(0);
            final Image cap = GameState.loadImage("/ui/h57.png");
            CharacterPanel.canvas.drawImage(cap, 0, 0, 0, 0);
            CharacterPanel.canvas.drawImage(cap, Screen.width, 0, CharacterPanel.canvas.transform(true, false), 24);
            if (Screen.width > 176) {
                graphics.setColor(3231815);
                graphics.drawLine(margin, 1, Screen.width - margin, 1);
                graphics.drawLine(margin, 21, Screen.width - margin, 21);
                graphics.setColor(8715239);
                graphics.drawLine(margin, 2, Screen.width - margin, 2);
                graphics.drawLine(margin, 20, Screen.width - margin, 20);
                graphics.setColor(3262084);
                graphics.fillRect(margin, 3, Screen.width - margin * 2, 13);
                graphics.setColor(2204543);
                graphics.fillRect(margin, 13, Screen.width - margin * 2, 7);
            }
            graphics.setColor(16777215);
            CharacterPanel.canvas.drawText(graphics, CharacterPanel.message, Screen.width / 2, 12, 3);
        }
    }

    public static BattleUnit[] selectUnits(final BattleUnit[] units, final int maxTargets, final boolean cancelable) {
        if (units.length == 0) {
            return new BattleUnit[0];
        }
        if (maxTargets == 0) {
            return new BattleUnit[0];
        }
        CharacterPanel.canvas.resetInput();
        final int min = Math.min(maxTargets, units.length);
        final Vector<BattleUnit> vector = new Vector<BattleUnit>();
        int next = 0;
        setMessage(null);
        int done = 0;
        setMessage(units[next].name);
        while (done == 0) {
            Screen.pollKeys();
            if (CharacterPanel.canvas.isKeyPressed(1)) {
                if (--next < 0) {
                    next += units.length;
                }
                setMessage(units[next].name);
            }
            else if (CharacterPanel.canvas.isKeyPressed(16)) {
                next = ++next % units.length;
                setMessage(units[next].name);
            }
            else if (CharacterPanel.canvas.isConfirmPressed()) {
                for (int i = 0; i < units.length; ++i) {
                    if (units[i].isTargeted) {
                        vector.addElement(units[i]);
                    }
                }
                done = 1;
            }
            else if (cancelable && CharacterPanel.canvas.isBackPressed()) {
                for (int j = 0; j < units.length; ++j) {
                    units[j].isTargeted = false;
                }
                Screen.releaseKeys();
                return null;
            }
            Screen.releaseKeys();
            // mark the run of targets starting at the cursor, wrapping around the end
            for (int k = 0; k < units.length; ++k) {
                if (k >= min - (units.length - next) && (k < next || k >= next + min)) {
                    units[k].isTargeted = false;
                }
                else {
                    units[k].isTargeted = true;
                }
            }
            drawFrames(1);
        }
        for (int l = 0; l < units.length; ++l) {
            units[l].isTargeted = false;
        }
        final BattleUnit[] selected = new BattleUnit[vector.size()];
        for (int n = 0; n < vector.size(); ++n) {
            selected[n] = (BattleUnit) vector.elementAt(n);
        }
        return selected;
    }

    public static int chooseOption(final Hero hero) {
        final Image icons = GameState.loadImage("/ui/h51.png");
        final Image selectedIcons = GameState.loadImage("/ui/h52.png");
        final Image cursor = GameState.loadImage("/ui/h53.png");
        final Image shadow = GameState.loadImage("/ui/Sha.png");
        int done = 0;
        int choice = 0;
        int unusedState = 0;
        final Graphics graphics = GameState.screen;
        final int left = Screen.width / 2 - 59;
        final int top = Screen.height / 2 - 60;
        final int[] xs = { left + 45, left + 92, left + 1, left + 45, left + 33 };
        final int[] ys = { top + 45, top + 45, top + 45, top + 90, top - 10 };
        final int[] iconRows = { 2, 0, 1, 3 };
        while (done == 0) {
            Screen.pollKeys();
            if (CharacterPanel.canvas.isKeyPressed(1)) {
                if (choice == 3) {
                    choice = 0;
                }
                else {
                    choice = 4;
                }
            }
            else if (CharacterPanel.canvas.isKeyPressed(16)) {
                if (choice == 4) {
                    choice = 0;
                }
                else {
                    choice = 3;
                }
            }
            else if (CharacterPanel.canvas.isKeyPressed(64)) {
                if (choice == 1) {
                    choice = 0;
                }
                else {
                    choice = 2;
                }
            }
            else if (CharacterPanel.canvas.isKeyPressed(4)) {
                if (choice == 2) {
                    choice = 0;
                }
                else {
                    choice = 1;
                }
            }
            else if (CharacterPanel.canvas.isConfirmPressed()) {
                done = 1;
            }
            else if (CharacterPanel.canvas.isBackPressed()) {
                choice = -1;
                done = 1;
            }
            Screen.releaseKeys();
            drawScene(graphics);
            graphics.drawImage(GameState.loadImage("/ui/h50.png"), left, top, 0);
            if (choice >= 0 & choice < 4) {
                graphics.drawRegion(cursor, 0, 0, cursor.getWidth(), cursor.getHeight(), 0, xs[choice] + 1, ys[choice] + 3, 0);
            }
            for (int j = 0; j < 4; ++j) {
                graphics.drawRegion(icons, 0, icons.getHeight() * iconRows[j] / 4, icons.getWidth(), icons.getHeight() / 4, 0, xs[j] + 2, ys[j] + 2, 0);
            }
            if (choice >= 0 & choice < 4) {
                graphics.drawRegion(selectedIcons, 0, selectedIcons.getHeight() * iconRows[choice] / 4, selectedIcons.getWidth(), selectedIcons.getHeight() / 4, 0, xs[choice] + 2, ys[choice] + 2, 0);
            }
            if (choice == 4) {
                CharacterPanel.defaultFont.posX = xs[4] + 25;
                CharacterPanel.defaultFont.posY = ys[4] + 40;
                CharacterPanel.defaultFont.paint(GameState.screen, 0, 0);
                CharacterPanel.defaultFont.nextFrame();
                graphics.drawRegion(shadow, 0, 0, shadow.getWidth(), shadow.getHeight(), 0, xs[4] + 2, ys[4] - 2, 0);
            }
            else {
                graphics.drawRegion(shadow, 0, 0, shadow.getWidth(), shadow.getHeight(), 0, xs[4] + 2, ys[4] - 2, 0);
            }
            CharacterPanel.canvas.flush();
            GameState.waitFrame();
        }
        return choice;
    }

    public static boolean showGrowth(final Graphics graphics, final int[] values, final boolean signed, final int unusedIndex, final boolean unusedFlag, final boolean unusedFlag2, final Hero hero) {
        values[values.length - 2] /= 100;
        values[values.length - 1] /= 100;
        final String[] labels = new String[values.length];
        for (int i = 0; i < values.length; ++i) {
            if (signed && values[i] >= 0 && i != 1) {
                labels[i] = new StringBuffer().append('+').append(String.valueOf(values[i])).toString();
            }
            else {
                labels[i] = String.valueOf(values[i]);
            }
        }
        drawFrame4(graphics, 10, 25, Screen.width - 20, Screen.height - 100);
        final int offset = 20;
        final int[] growth = { hero.growthHp, hero.growthMp, hero.growthAgi, hero.growthInt, hero.growthSpd, hero.growthLuck };
        final Image statIcons = GameState.loadImage("/ui/shuxing.png");
        for (int j = 0; j < 3; ++j) {
            CharacterPanel.canvas.drawRegion(statIcons, 0, j * statIcons.getHeight() / 8, statIcons.getWidth(), statIcons.getHeight() / 8, 0, Screen.offsetX() + 25, Screen.offsetY() + 50 + 15 * j + offset, 0);
            drawDigits(GameState.screen, 0, 0, toDigits(new StringBuffer().append("+").append(growth[j]).toString()), Screen.offsetX() + 50, Screen.offsetY() + 52 + 15 * j + offset, 0);
        }
        for (int k = 3; k < 5; ++k) {
            CharacterPanel.canvas.drawRegion(statIcons, 0, k * statIcons.getHeight() / 8, statIcons.getWidth(), statIcons.getHeight() / 8, 0, Screen.offsetX() + 100, Screen.offsetY() + 50 + 15 * (k - 3) + offset, 0);
            drawDigits(GameState.screen, 0, 0, toDigits(new StringBuffer().append("+").append(growth[k]).toString()), Screen.offsetX() + 125, Screen.offsetY() + 52 + 15 * (k - 3) + offset, 0);
        }
        drawDigits(GameState.screen, 0, 0, toDigits(new StringBuffer().append("+").append(growth[5]).toString()), Screen.offsetX() + 125, Screen.offsetY() + 52 + 30 + offset, 0);
        CharacterPanel.canvas.drawRegion(statIcons, 0, 7 * statIcons.getHeight() / 8, statIcons.getWidth(), statIcons.getHeight() / 8, 0, Screen.offsetX() + 100, Screen.offsetY() + 52 + 30 + offset, 0);
        TextUtil.drawString(GameState.screen, hero.name, Screen.offsetX() + 90, Screen.offsetY() + 22 + offset, 0, 16777215, 17);
        CharacterPanel.canvas.flush();
        return waitForKeyPress(false);
    }

    private static void drawHeroStatus(final Graphics graphics, final Image image, final Hero hero, final int slot) {
        final Image hpBar = GameState.loadImage("/ui/h54.png");
        final Image mpBar = GameState.loadImage("/ui/h55.png");
        final Image barFrame = GameState.loadImage("/ui/h56.png");
        final int slotWidth = 44;
        final int gap = (Screen.width - slotWidth * 3) / 4;
        final int baseY = Screen.height - 48;
        final int x = gap + (slotWidth + gap) * slot;
        final Image portraitFrame = GameState.loadImage("/ui/XUI_032.png");
        if (((BattleUnit)hero).kind == 0) {
            final Image portrait = GameState.loadImage("/ui/t01.png");
            CharacterPanel.canvas.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), 0, x + 9, baseY - 12, 0);
            CharacterPanel.canvas.drawRegion(portraitFrame, 0, 0, portraitFrame.getWidth(), portraitFrame.getHeight(), 0, x + 6, baseY - 15, 0);
        }
        if (((BattleUnit)hero).kind == 1) {
            final Image portrait2 = GameState.loadImage("/ui/t02.png");
            CharacterPanel.canvas.drawRegion(portrait2, 0, 0, portrait2.getWidth(), portrait2.getHeight(), 0, x + 9, baseY - 12, 0);
            CharacterPanel.canvas.drawRegion(portraitFrame, 0, 0, portraitFrame.getWidth(), portraitFrame.getHeight(), 0, x + 6, baseY - 15, 0);
        }
        if (((BattleUnit)hero).kind == 2) {
            final Image portrait3 = GameState.loadImage("/ui/t03.png");
            CharacterPanel.canvas.drawRegion(portrait3, 0, 0, portrait3.getWidth(), portrait3.getHeight(), 0, x + 9, baseY - 12, 0);
            CharacterPanel.canvas.drawRegion(portraitFrame, 0, 0, portraitFrame.getWidth(), portraitFrame.getHeight(), 0, x + 6, baseY - 15, 0);
        }
        if (hero.hp > hero.maxHp) {
            hero.hp = hero.maxHp;
        }
        drawDigits(graphics, 2, -1, toDigits(new StringBuffer().append(hero.hp).append("/").append(hero.maxHp).toString()), x + slotWidth / 2, baseY + 20, 2);
        final int hpWidth = hero.hp * (slotWidth - 4) / hero.maxHp;
        CharacterPanel.canvas.drawRegion(barFrame, 0, 0, barFrame.getWidth(), barFrame.getHeight(), 0, x + 2, baseY + 26, 20);
        CharacterPanel.canvas.drawRegion(hpBar, 0, 0, hpWidth, hpBar.getHeight(), 0, x + 3, baseY + 27, 20);
        drawDigits(graphics, 2, -1, toDigits(new StringBuffer().append(hero.mp).append("/").append(hero.maxMp).toString()), x + slotWidth / 2, baseY + 32, 2);
        final int mpWidth = hero.mp * (slotWidth - 4) / hero.maxMp;
        graphics.setColor(255);
        CharacterPanel.canvas.drawRegion(barFrame, 0, 0, barFrame.getWidth(), barFrame.getHeight(), 0, x + 2, baseY + 38, 20);
        CharacterPanel.canvas.drawRegion(mpBar, 0, 0, mpWidth, mpBar.getHeight(), 0, x + 3, baseY + 39, 20);
    }

    public static void drawAchievementList(final Graphics graphics) {
        for (int i = 0; i < CharacterPanel.achievements.length; ++i) {
            drawHeroStatus(graphics, CharacterPanel.frameImage, CharacterPanel.achievements[i], i);
        }
    }

    public static LevelHeader selectEntry(final LevelHeader[] entries, final Hero hero, final int listType) {
        LevelHeader chosen = null;
        final Graphics graphics = GameState.screen;
        final int rows = 2;
        final int columnX = (Screen.width == 176) ? 70 : 120;
        final int lineHeight = 20;
        final int columnWidth = 80;
        final int rowHeight = 27;
        final int bottomY = Screen.height - 45;
        final int[][] palette = { { 2697245, 16118749, 9662270 }, { 14989862, 16118749, 9662270 }, { 13342273, 16767236, 7612435 }, { 13342273, 16711684, 7612435 } };
        int selected = 0;
        int top = 0;
        int textTick = 0;
        int spareTick = 0;
        int done = 0;
        while (done == 0) {
            Screen.pollKeys();
            if (CharacterPanel.canvas.isKeyPressed(1)) {
                if (selected > 0 && --selected < top) {
                    --top;
                }
            }
            else if (CharacterPanel.canvas.isKeyPressed(16)) {
                if (selected < entries.length - 1) {
                    ++selected;
                    if (selected - top > 1 && top < entries.length - 1) {
                        ++top;
                    }
                }
            }
            else if (CharacterPanel.canvas.isConfirmPressed()) {
                if (entries.length == 0) {
                    continue;
                }
                chosen = entries[selected];
                if (!hero.canAffordSkill(listType, chosen)) {
                    drawMessageBox(graphics, hero.refusalMessage, 10, 2);
                }
                else {
                    done = 1;
                }
            }
            else if (CharacterPanel.canvas.isBackPressed()) {
                chosen = null;
                done = 1;
            }
            Screen.releaseKeys();
            drawScene(graphics);
            drawBox(5, 25, 163, 150);
            drawBox(5, 120, 163, 55);
            for (int k = 0; k < 2; ++k) {
                if (selected != top + k) {
                    drawFrame(GameState.screen, Screen.offsetX() + 20, Screen.offsetY() + 49 + k * 27, 20, 20);
                    drawFrame(GameState.screen, Screen.offsetX() + 42, Screen.offsetY() + 49 + k * 27, 115, 20);
                    if (listType == 1) {
                        if (top + k < entries.length) {
                            CharacterPanel.canvas.drawText(graphics, entries[top + k].title, Screen.width / 2, Screen.offsetY() + 50 + k * 27 + 10, 3);
                        }
                    }
                    else if (entries.length < 2) {
                        CharacterPanel.canvas.drawText(graphics, entries[selected].title, Screen.width / 2, Screen.offsetY() + 50 + selected * 27 + 10, 3);
                    }
                    else if (top + k < entries.length) {
                        CharacterPanel.canvas.drawText(graphics, entries[top + k].title, Screen.width / 2, Screen.offsetY() + 50 + k * 27 + 10, 3);
                    }
                    if (listType == 1) {
                        graphics.setColor(16777215);
                        if (top + k < entries.length) {
                            CharacterPanel.canvas.drawText(graphics, entries[top + k].title, Screen.width / 2, Screen.offsetY() + 50 + k * 27 + 10, 3);
                            CharacterPanel.canvas.drawText(graphics, "X", Screen.width / 2 + 30, Screen.offsetY() + 50 + k * 27 + 10, 3);
                            CharacterPanel.canvas.drawText(graphics, new StringBuffer().append("").append(entries[top + k].extraTotal).toString(), Screen.width / 2 + 50, Screen.offsetY() + 50 + k * 27 + 10, 3);
                        }
                    }
                }
                else {
                    graphics.setColor(16777215);
                    graphics.drawRect(Screen.offsetX() + 19, Screen.offsetY() + 48 + k * 27, 138, 22);
                    drawFrame(GameState.screen, Screen.offsetX() + 20, Screen.offsetY() + 49 + k * 27, 20, 20);
                    drawFrame(GameState.screen, Screen.offsetX() + 42, Screen.offsetY() + 49 + k * 27, 115, 20);
                    graphics.setColor(16773120);
                    CharacterPanel.canvas.drawText(graphics, entries[selected].title, Screen.width / 2, Screen.offsetY() + 50 + k * 27 + 10, 3);
                    if (listType == 1) {
                        CharacterPanel.canvas.drawText(graphics, "X", Screen.width / 2 + 30, Screen.offsetY() + 50 + k * 27 + 10, 3);
                        CharacterPanel.canvas.drawText(graphics, new StringBuffer().append("").append(entries[selected].extraTotal).toString(), Screen.width / 2 + 50, Screen.offsetY() + 50 + k * 27 + 10, 3);
                    }
                }
                if (listType == 1) {
                    drawSkillIcon(1, Screen.width / 2 - 66, Screen.offsetY() + 51 + k * 27, entries[selected]);
                }
                if (listType == 2) {
                    final Image skillIcon = GameState.loadImage("/ui/iconjn.png");
                    CharacterPanel.canvas.drawRegion(skillIcon, 0, 0, skillIcon.getWidth(), skillIcon.getHeight(), 0, Screen.width / 2 - 66, Screen.offsetY() + 51 + k * 27, 0);
                }
            }
            final String[] lines = TextUtil.splitLines(entries[selected].author, '|', panelWidth - 55);
            for (int l = 0; l < lines.length; ++l) {
                drawScrollingText(graphics, textTick++ / 3, lines, Screen.offsetX() + 25, Screen.height - Screen.offsetY() - 65, 130, 20, 16777215, 0);
            }
            CharacterPanel.canvas.flush();
            GameState.waitFrame();
        }
        return chosen;
    }

    static {
        CharacterPanel.canvas = GameState.selectionBox;
    }
}
