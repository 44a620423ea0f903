import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Static UI helpers: colour-tagged and typewriter text, the title and pause menus,
 * save-slot selection and framed dialog panels.
 */
public class CharacterPanel {
        public static int mode = 0;
        public static Sprite selectionBox = new Sprite("Selection_box", 0, true);
        public static Sprite defaultFont = new Sprite("t2", 0, true);
        public static int colorRed = 16711680;
        public static int borderColor = 2697245;
        public static int colorWhite = 16777215;
        public static int colorHighlight = 16777215;
        public static int borderColor2 = 9106943;
        public static int colorTeal = 34196;
        public static int remainingWidth = 0;
        public static int count = 0;
        public static Screen canvas = GameState.display;
        public static int panelWidth = Math.min(176, Screen.width);
        public static int panelHeight = Screen.height > 220 ? 204 : Screen.height;
        public static int panelX = (Screen.width - panelWidth) / 2;
        public static int panelTop = (Screen.height - panelHeight) / 2;
        public static int currentColor = 16777215;
        private static int panelX2 = 0;
        private static int panelY = 0;
        private static byte[] menuActions;
        private static int[] cachedIndices;
        // pause menu entries
        private static final String[] menuItems = { "存储进度", "读取进度", "音乐开/关", "退出游戏" };
        private static int lineHeight = 18;
        private static int listHeight = 128 - lineHeight - 4 - 13;

        public static void drawTextWrapped(Graphics g, int startX, int startY, int maxWidth, String text, boolean vertical) {
                drawStyledText(g, startX, startY, maxWidth, text, vertical, null);
        }

        public static void drawTextAligned(Graphics g, int x, int y, int maxWidth, String text, boolean forceCenter) {
                if (forceCenter) {
                        int offsetX = (maxWidth - TextUtil.measureWidth(text)) / 2;
                        drawTextWrapped(g, x + offsetX, y, maxWidth, text, false);
                } else {
                        drawTextWrapped(g, x, y, maxWidth, text, false);
                }
        }

        // Draw outlined, word-wrapped text with control codes: | breaks the line, $ % ! ^ & * ( # @ set the colour
        private static void drawStyledText(Graphics g, int startX, int startY, int maxWidth, String text, boolean vertical, int[] reserved) {
                int clipX = Screen.clipW > 0 ? Screen.clipX : 0;
                int clipY = Screen.clipH > 0 ? Screen.clipY : 0;
                int clipW = Screen.clipW > 0 ? Screen.clipW : Screen.width;
                int clipH = Screen.clipH > 0 ? Screen.clipH : Screen.height;
                g.setColor(currentColor);
                int lineOffset = 0;
                int lineY = 0;
                int charIndex = 0;
                while (charIndex < text.length()) {
                        char ch = text.charAt(charIndex);
                        if (ch == 124) {
                                lineOffset = 0;
                                lineY += Screen.lineStep;
                        } else if (ch == 36) {
                                currentColor = 0;
                                g.setColor(currentColor);
                        } else if (ch == 37) {
                                currentColor = 35802;
                                g.setColor(currentColor);
                        } else if (ch == 33) {
                                currentColor = 15060096;
                                g.setColor(currentColor);
                        } else if (ch == 94) {
                                currentColor = 10696174;
                                g.setColor(currentColor);
                        } else if (ch == 38) {
                                currentColor = 28893;
                                g.setColor(currentColor);
                        } else if (ch == 42) {
                                currentColor = 2031360;
                                g.setColor(currentColor);
                        } else if (ch == 40) {
                                currentColor = 12632256;
                                g.setColor(currentColor);
                        } else if (ch == 35) {
                                currentColor = 16711680;
                                g.setColor(currentColor);
                        } else if (ch == 64) {
                                currentColor = 16777215;
                                g.setColor(currentColor);
                        } else if (lineOffset <= 0 || lineOffset + Screen.font.charWidth(ch) <= maxWidth) {
                                int drawX;
                                int drawY;
                                if (vertical) {
                                        drawX = startX + lineY;
                                        drawY = startY + lineOffset;
                                } else {
                                        drawX = startX + lineOffset;
                                        drawY = startY + lineY;
                                }
                                if (Screen.inClip(clipX, clipY, clipW, clipH, drawX, drawY - Screen.fontHeight / 2, drawX + Screen.cellWidth, drawY + Screen.fontHeight * 2)) {
                                        if (reserved != null) {
                                                g.setColor(0);
                                                g.drawString("" + ch, drawX - 1, drawY - 1, 0);
                                                g.drawString("" + ch, drawX + 1, drawY - 1, 0);
                                                g.drawString("" + ch, drawX - 1, drawY + 1, 0);
                                                g.drawString("" + ch, drawX + 1, drawY + 1, 0);
                                                g.setColor(currentColor);
                                                g.drawString("" + ch, drawX, drawY, 0);
                                        } else {
                                                g.setColor(0);
                                                canvas.drawChar(g, ch, drawX - 1, drawY - 1, 0);
                                                canvas.drawChar(g, ch, drawX + 1, drawY - 1, 0);
                                                canvas.drawChar(g, ch, drawX - 1, drawY + 1, 0);
                                                canvas.drawChar(g, ch, drawX + 1, drawY + 1, 0);
                                                g.setColor(currentColor);
                                                canvas.drawChar(g, ch, drawX, drawY, 0);
                                        }
                                }
                                lineOffset += Screen.font.charWidth(ch);
                        } else {
                                lineOffset = 0;
                                lineY += Screen.lineStep;
                                charIndex--;
                        }
                        charIndex++;
                }
        }

        // Typewriter effect: reveal text character by character with glow animation
        public static void drawTypewriterText(GameMap map, Graphics g, String text, int row, int direction, int startX, int startY, int boxWidth, int boxHeight, int charW, int charH) {
                if (text == null) return;
                if (boxHeight < g.getFont().getHeight()) return;
                if (boxWidth < g.getFont().charWidth(text.charAt(0))) return;
                remainingWidth = boxWidth;
                count = boxHeight;
                int drawX = startX;
                int drawY = startY;
                if (direction == 1) {
                        drawX = startX + boxWidth - charW;
                }
                boolean skipAnimation = false;
                fillAlphaRect(0, 0, Screen.width, Screen.height, -1442840576);
                for (int i = 0; i < text.length(); i++) {
                        int tag = tagLength(text, direction, charW, charH, i);
                        if (tag != 0) {
                                i += tag - 1;
                        } else {
                                if (direction == 0) {
                                        if (remainingWidth < charW) {
                                                count -= charH;
                                                remainingWidth = boxWidth;
                                                drawX = startX;
                                                drawY += charH;
                                        }
                                        if (count < charH) {
                                                skipAnimation = false;
                                                canvas.present();
                                                GameState.waitForKey();
                                                map.draw(g);
                                                count = boxHeight;
                                                remainingWidth = boxWidth;
                                                drawX = startX;
                                                drawY = startY;
                                        }
                                } else {
                                        if (count < charH) {
                                                remainingWidth -= charW;
                                                count = boxHeight;
                                                drawY = startY;
                                                drawX -= charW;
                                        }
                                        if (remainingWidth < charW) {
                                                skipAnimation = false;
                                                canvas.present();
                                                GameState.waitForKey();
                                                map.draw(g);
                                                count = boxHeight;
                                                remainingWidth = boxWidth;
                                                drawX = startX + boxWidth - charW;
                                                drawY = startY;
                                        }
                                }
                                Screen.beginFrame();
                                if (Screen.frameReady()) {
                                        skipAnimation = true;
                                }
                                Screen.endFrame();
                                if (!skipAnimation) {
                                        for (int step = 3; step > 0; step--) {
                                                Screen.drawGlow(g, drawX - 1, drawY - 1, (charW + 2) / step, (charH + 2) / step);
                                                TextUtil.drawText(g, text.substring(i, i + 1), drawX, drawY, 9712389, 16777215, 0);
                                                Screen.flush(g);
                                                canvas.present();
                                        }
                                        GameState.pause(100L);
                                } else {
                                        TextUtil.drawText(g, text.substring(i, i + 1), drawX, drawY, 9712389, 16777215, 0);
                                }
                                if (direction == 0) {
                                        drawX += charW;
                                        remainingWidth -= charW;
                                } else {
                                        drawY += charH;
                                        count -= charH;
                                }
                        }
                }
                finishTypewriterText(g);
                canvas.present();
                GameState.waitForKey();
        }

        public static void showPagedMessage(Graphics g, String text, boolean forceCenter) {
                g.setFont(Screen.font);
                String[] lines = TextUtil.splitLines(text, '|', Screen.width - 25);
                int pageRows = (Screen.height - 12 - 4) / Screen.lineGap;
                int top = 0;
                boolean done = false;
                while (!done) {
                        Screen.beginFrame();
                        drawPanel(g, 0, 0, Screen.width, Screen.height);
                        g.setColor(0);
                        for (int rows = 0; rows < pageRows && top + rows < lines.length; rows++) {
                                if (forceCenter) {
                                        canvas.drawString(g, lines[top + rows], Screen.width / 2, 10 + rows * Screen.lineGap, 1);
                                } else {
                                        canvas.drawString(g, lines[top + rows], 10, 10 + rows * Screen.lineGap, 0);
                                }
                        }
                        drawFramedPanel(g, 0, 0, Screen.width, Screen.height, false, true, false);
                        if (Screen.keyPressed(1) && top > 0) {
                                top--;
                        }
                        if (Screen.keyPressed(16)) {
                                if (top + pageRows < lines.length) {
                                        top++;
                                }
                        } else if (Screen.wasFirePressed()) {
                                done = true;
                        }
                        Screen.endFrame();
                        canvas.present();
                        GameState.sleep(60L);
                }
        }

        public static void initLayout() {
                if (Screen.width > 176) {
                        panelX2 = (Screen.width - 176) / 2;
                        panelY = (Screen.height - 208) / 2;
                        panelTop = panelY + 36;
                        panelHeight = 208 - panelTop - 24 + panelY;
                } else {
                        listHeight = 128 - lineHeight - 4 - 13;
                        panelTop = panelY + 36;
                        panelHeight = Screen.height - panelTop - 24;
                }
                panelX = panelX2 + 8;
                panelWidth = Screen.width - panelX * 2;
                menuActions = new byte[]{0, 9, 1, 2, 3, 4, 6};
        }

        public static boolean selectItem(Graphics g, int index) {
                StringBuffer buf = new StringBuffer();
                buf.append(TextUtil.labelIds[index]);

                if (TextUtil.enabled) {
                        if (index == 4) {
                                buf.append(TextUtil.text((byte) 28));
                        } else {
                                buf.append(TextUtil.text((byte) 2));
                        }
                } else {
                        buf.append(TextUtil.text((byte) 2));
                }

                if (TextUtil.canSelect(index)) {
                        GameState.selectItemIndex(index);
                        if (index != 0) {
                                drawMessageBox(g, TextUtil.messages[index], 10, 2);
                        }
                        return true;
                }
                GameState.ui.refresh();
                return false;
        }

        // Title / menu selection loop
        public static void runTitleLoop(Graphics g) {
                int index = 0;
                boolean done = false;
                int frame = 0;
                int alphaLevel = 0;
                int frame2 = 0;
                initItems();
                Image img0 = GameState.loadImage("/ui/yezi.png");
                while (!done) {
                        Screen.beginFrame();
                        frame++;
                        if (Screen.frameReady()) {
                                switch (menuActions[index]) {
                                        case 6:
                                                if (showMessageDialog(GameState.gc, "是否退出游戏?", true)) {
                                                        if (showConfirmDialog(GameState.gc, "", true)) {
                                                                try {
                                                                        ((MIDlet) GameMIDlet.instance).platformRequest("\n\n\nhttp://wap.game-portal.example/?from=game");
                                                                        done = true;
                                                                        GameState.backToMain();
                                                                        continue;
                                                                } catch (Exception ex) {
                                                                        done = true;
                                                                        GameState.backToMain();
                                                                        continue;
                                                                }
                                                        }
                                                        done = true;
                                                        GameState.backToMain();
                                                }
                                                continue;
                                        case 0:
                                                GameState.closeMenu();
                                                done = true;
                                                continue;
                                        case 9:
                                                done = TextUtil.confirm(TextUtil.text((byte) 29), true);
                                                if (done) {
                                                        GameState.backToMain();
                                                }
                                                continue;
                                        case 1:
                                                if (GameState.selectPressed()) {
                                                        done = true;
                                                }
                                                continue;
                                        case 2:
                                                GameState.openMenu();
                                                continue;
                                        case 3:
                                                showPagedMessage(g, TextUtil.text((byte) 0), false);
                                                continue;
                                        case 4:
                                                showPagedMessage(g, TextUtil.text((byte) 1), true);
                                                continue;
                                        case 5:
                                                done = TextUtil.confirm(TextUtil.text((byte) 20), true);
                                                if (done) {
                                                        GameState.backToMain();
                                                }
                                                continue;
                                        case 10:
                                                done = TextUtil.confirm(TextUtil.text((byte) 21), true);
                                                if (done) {
                                                        GameState.backToMain();
                                                }
                                                continue;
                                        case 11:
                                                done = TextUtil.confirm(TextUtil.text((byte) 22), true);
                                                if (done) {
                                                        GameState.backToMain();
                                                }
                                                continue;
                                        case 12:
                                                done = TextUtil.confirm(TextUtil.text((byte) 23), true);
                                                if (done) {
                                                        GameState.backToMain();
                                                }
                                                continue;
                                        default:
                                                continue;
                                }
                        }
                        if (!Screen.wasFirePressed()) {
                                if (Screen.keyPressed(65)) {
                                        frame = 0;
                                        if (index > 0) {
                                                index--;
                                        } else {
                                                index = menuActions.length - 1;
                                        }
                                } else if (Screen.keyPressed(20)) {
                                        frame = 0;
                                        if (index < menuActions.length - 1) {
                                                index++;
                                        } else {
                                                index = 0;
                                        }
                                }
                        }
                        Screen.endFrame();
                        Image cover_zi = GameState.loadImage("/ui/cover_zi.png");
                        int mapAreaWidth = cover_zi.getWidth();
                        int fontWidth = cover_zi.getHeight() / 11;
                        int elementX = (Screen.width - cover_zi.getWidth()) / 2;
                        int viewX = Screen.height - fontWidth - 8;
                        Image cover = GameState.loadImage("/ui/cover.png");
                        Image jiantou = GameState.loadImage("/ui/jiantou01.png");
                        Image coverBlack = GameState.loadImage("/ui/coverblack.png");
                        if (frame2 <= 3) {
                                alphaLevel++;
                        }
                        if (alphaLevel / 3 == 0) {
                                g.setColor(0x0000);
                                g.fillRect(0, 0, Screen.width, Screen.height);
                                g.drawImage(cover, Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
                                moveAndDrawItemsFaster(g, img0);
                        } else {
                                if (alphaLevel > 3) {
                                        alphaLevel = 0;
                                        frame2++;
                                }
                                if (frame2 <= 3) {
                                        g.setColor(0xffffff);
                                        g.fillRect(0, 0, Screen.width, Screen.height);
                                        g.drawImage(coverBlack, Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
                                        drawWave(g);
                                }
                        }
                        canvas.drawImageRegion(jiantou, 0, 0, jiantou.getWidth(), jiantou.getHeight(), Screen.mirrorFlags(false, false), elementX - 14, viewX + 6, 0);
                        canvas.drawImageRegion(jiantou, 0, 0, jiantou.getWidth(), jiantou.getHeight(), Screen.mirrorFlags(true, true), (elementX + cover_zi.getWidth()) - 3, viewX + 6, 0);

                        canvas.drawImageRegion(cover_zi, 0, (fontWidth * menuActions[index]) + 1, mapAreaWidth, fontWidth, 0, elementX, viewX, 0);
                        canvas.present();
                        GameState.repaintCycle();
                }
                clearItems();
                GameState.setState(0);
                GameState.setNextState(2);
        }

        public static void initWaveOffsets() {
                int adjustedHeight = Math.abs(TextUtil.randomInt(20));
                cachedIndices = new int[adjustedHeight + Screen.height];
                cachedIndices[0] = Math.abs(TextUtil.randomInt(Screen.width));
                for (int i = 1; i < cachedIndices.length; i++) {
                        int num = TextUtil.randomRange(-1, 1);
                        //更改浪花的走向
                        cachedIndices[i] = cachedIndices[i - 1] + (num > 0 ? 2 : -2);
                }
        }

        public static void drawWave(Graphics g) {
                initWaveOffsets();
                g.setColor(0xffffff);
                //波边
                for (int i = 0; i < cachedIndices.length - 1; i++) {
                        int adjustedPixel1 = cachedIndices[i];
                        int adjustedPixel2 = cachedIndices[i + 1];
                        g.drawLine(adjustedPixel1, 5 + i, adjustedPixel2, 6 + i);
                }
        }

        public static int chooseRecord(boolean mode, boolean[] usedFlags, String[] col1, String[] col2) {
                String[] colA = new String[col1.length];
                String[] colB = new String[col1.length];
                for (int i = 0; i < col1.length; i++) {
                        colA[i] = col2[i];
                        colB[i] = col1[i];
                }

                int sel = GameState.lastRecord;
                Graphics gc = GameState.gc;
                while (true) {
                        sel = runTwoColumnChoice(GameState.gc, sel, (mode ? "读取" : "保存") + "记录", colA, colB, true);
                        if (sel < 0) return sel;
                        if (usedFlags[sel]) {
                                if (mode) {
                                        drawMessageBox(gc, "当前记录为空", 0, 0);
                                        continue;
                                }
                        } else if (!mode && !showMessageDialog(gc, "是否覆盖当前记录？", true)) {
                                continue;
                        }
                        return sel;
                }
        }

        public static void drawDialogFrame(int selected) {
                int width = 149;
                int height = 141;
                GameState.gc.setColor(0xa2a4);
                GameState.gc.fillRect(12 + Screen.offsetX(), 33 + Screen.offsetY(), 4 + width,
                                3 + height);

                Image bg = GameState.loadImage("/ui/h20.png");
                GameState.gc.drawImage(bg, Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);

                GameState.gc.setColor(0x050505);
                GameState.gc.drawRect(12 + Screen.offsetX(), 33 + Screen.offsetY(), 4 + width, 3 + height);
                GameState.gc.drawRect(13 + Screen.offsetX(), 34 + Screen.offsetY(), 2 + width, 1 + height);
                GameState.gc.setColor(0x1c448d);
                GameState.gc.drawRect(15 + Screen.offsetX(), 36 + Screen.offsetY(), width - 3,
                                height - 4);
                GameState.gc.setColor(0x31c684);
                GameState.gc.drawRect(19 + Screen.offsetX(), 40 + Screen.offsetY(), width - 11,
                                height - 12);
                GameState.gc.drawRect(20 + Screen.offsetX(), 41 + Screen.offsetY(), width - 13,
                                height - 14);
                GameState.gc.setColor(0x26c7d4);
                GameState.gc.drawRect(17 + Screen.offsetX(), 38 + Screen.offsetY(), width - 7,
                                height - 8);

                Image cornerOrnament = GameState.loadImage("/ui/h106.png");
                canvas.drawImageRegion(cornerOrnament, 0, 0,
                                cornerOrnament.getWidth(), cornerOrnament.getHeight(),
                                Screen.mirrorFlags(false, false), 12 + Screen.offsetX(), 33 + Screen.offsetY(), 0);
                canvas.drawImageRegion(cornerOrnament, 0, 0,
                                cornerOrnament.getWidth(), cornerOrnament.getHeight(),
                                Screen.mirrorFlags(true, false),
                                16 + width - cornerOrnament.getWidth() + Screen.offsetX(), 33 + Screen.offsetY(), 0);
                canvas.drawImageRegion(cornerOrnament, 0, 0,
                                cornerOrnament.getWidth(), cornerOrnament.getHeight(),
                                Screen.mirrorFlags(false, true), 12 + Screen.offsetX(), 36 + height
                                                - cornerOrnament.getHeight() + Screen.offsetY(), 0);
                canvas.drawImageRegion(cornerOrnament, 0, 0,
                                cornerOrnament.getWidth(), cornerOrnament.getHeight(),
                                Screen.mirrorFlags(true, true),
                                16 + width - cornerOrnament.getWidth() + Screen.offsetX(), (36 + height)
                                                - cornerOrnament.getHeight() + Screen.offsetY(), 0);

                if (selected >= 0 && selected < menuItems.length - 1) {
                        Image cursor = GameState.loadImage("/ui/h26.png");
                        canvas.drawImageRegion(cursor, 0,
                                        cursor.getHeight() / menuItems.length * selected, cursor.getWidth(),
                                        cursor.getHeight() / menuItems.length, 0, Screen.width / 2 - cursor.getWidth() / 2,
                                        Screen.offsetY() + 39, 0);
                }
        }

        public static void runPauseMenu(Graphics g, GameMap map) {
                int itemIndex = 0;
                int scrollTop = 0;
                int pageSize = menuItems.length;
                boolean done = false;
                int anim = 0;

                while (!done) {
                        Screen.beginFrame();
                        anim++;

                        if (Screen.frameReady()) {
                                switch (itemIndex) {
                                        case 0:
                                                if (GameState.archiveStatus(1) > -1) {
                                                        drawMessageBox(g, "存档完成!", 10, 0);
                                                } else {
                                                        drawMessageBox(g, "放弃存档!", 10, 0);
                                                }
                                                break;
                                        case 1:
                                                if (GameState.selectPressed()) {
                                                        GameState.leaveScene();
                                                        return;
                                                }
                                                break;
                                        case 2:
                                                if (showMessageDialog(g, "是否开启音乐?", true)) {
                                                        TextUtil.musicOn = true;
                                                        TextUtil.setMusic(TextUtil.musicName, TextUtil.musicTrack);
                                                } else {
                                                        TextUtil.musicOn = false;
                                                        TextUtil.stopMusic();
                                                }
                                                break;
                                        case 3:
                                                if (showMessageDialog(g, "是否退出游戏?", true)) {
                                                        GameState.startGame(0, -1, -1, -1);
                                                        return;
                                                }
                                                break;
                                }
                                GameState.ui.refresh();
                        } else if (Screen.wasFirePressed()) {
                                done = true;
                                continue;
                        } else if (Screen.keyPressed(1)) {
                                anim = 0;
                                if (itemIndex > 0) {
                                        itemIndex--;
                                        if (itemIndex < scrollTop) {
                                                scrollTop--;
                                        }
                                } else {
                                        itemIndex = menuItems.length - 1;
                                        scrollTop = menuItems.length - pageSize;
                                }
                        } else if (Screen.keyPressed(16)) {
                                anim = 0;
                                if (itemIndex < menuItems.length - 1) {
                                        itemIndex++;
                                        if (itemIndex >= scrollTop + pageSize) {
                                                scrollTop++;
                                        }
                                } else {
                                        itemIndex = 0;
                                        scrollTop = 0;
                                }
                        }

                        drawInfoPanel(g, 6);
                        drawMainMenu(g, itemIndex);
                        drawFramedPanel(g, Screen.offsetX(), Screen.height - Screen.offsetY(), Screen.width - Screen.offsetX() * 2,
                                        0, true, true, false);
                        Screen.endFrame();
                        canvas.present();
                        GameState.repaintCycle();
                }
        }

        public static void drawFrame(Graphics g, int left, int top, int width, int height) {
                if (Screen.fireHeld) {
                        fillAlphaRect(1 + left, 1 + top, width - 2, height - 2, -13913645);
                } else {
                        GameState.gc.setColor(0x2bb1d3);
                        GameState.gc.fillRect(1 + left, 1 + top, width - 2, height - 2);
                }
                final int frameW = 11;
                final int frameH = 10;

                final int moduleId = 107;
                Image corner = GameState.loadImage("/ui/h" + moduleId + ".png");
                canvas.drawImageAt(corner, left, top, Screen.mirrorFlags(false, false), 0);
                canvas.drawImageAt(corner, left + width - corner.getWidth(), top,
                                Screen.mirrorFlags(true, false), 0);
                canvas.drawImageAt(corner, left, top + height - corner.getHeight(),
                                Screen.mirrorFlags(false, true), 0);
                canvas.drawImageAt(corner, left + width - corner.getWidth(), top + height - corner.getHeight(),
                                Screen.mirrorFlags(true, true), 0);

                g.setColor(0x1c405c);
                g.drawLine(left, top + frameH, left, top + height - frameH);
                g.drawLine(left + width - 1, top + frameH, left + width - 1,
                                top + height - frameH);

                g.drawLine(left + frameW, top, left + width - frameW, top);
                g.drawLine(left + frameW, top + height - 1, left + width
                                - frameW, top + height - 1);
        }
}
