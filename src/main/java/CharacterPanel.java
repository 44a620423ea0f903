import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterPanel
{
    public static int mode = 0;
    public static Sprite selectionBox = new Sprite("Selection_box", 0, true);
    public static Sprite defaultFont = new Sprite("t2", 0, true);
    public static int colorDim = 15654848;
    public static int colorRed = 16711680;
    public static int borderColor = 2697245;
    public static int colorWhite = 16777215;
    public static int backgroundColor = 1048832;
    public static int colorHighlight = 16777215;
    public static int borderColor2 = 9106943;
    public static int colorBorder = 3262084;
    public static int colorDeepBlue = 10787;
    public static int colorTeal = 34196;
    public static int colorBorder2 = 2572348;
    public static int remainingWidth = 0;
    public static int count = 0;
    public static int maxTicks = 10000;
    public static Screen canvas = GameState.screen;
    public static final byte[][] slotSizes = {
        {7, 10},
        {14, 14},
        {6, 7},
        {7, 10},
        {13, 19},
        {7, 10}
    };
    public static final byte[][] frameSizes = {
        {6, 7},
        {14, 14},
        {6, 7},
        {6, 7},
        {6, 7},
        {6, 7}
    };
    private static final String[] digitSheetsA = {
        "/ui/shuzi.png",
        "/ui/zhandoushuzi.png",
        "/ui/XUI_shuzi3.png",
        "/ui/shopnum.png",
        "/ui/shuzi.png",
        "/ui/shuzi.png"
    };
    private static final String[] digitSheetsB = {
        "/ui/XUI_shuzi3.png",
        "/ui/zhandoushuzi.png",
        "/ui/XUI_shuzi3.png",
        "/ui/XUI_shuzi3.png",
        "/ui/XUI_shuzi3.png",
        "/ui/XUI_shuzi3.png"
    };
    public static int panelWidth;
    public static int panelHeight;
    public static int panelX;
    public static int panelTop;
    public static final int pageLimitX;
    public static final int pageRight;
    public static final int pageBottom;
    public static int currentColor = 16777215;
    private static int originX;
    private static int listOffset;
    private static byte[] menuActions;
    private static int[] cachedIndices;
    private static final String[] storageLabels = {"\u5b58\u50a8\u8fdb\u5ea6", "\u8bfb\u53d6\u8fdb\u5ea6", "\u97f3\u4e50\u5f00/\u5173", "\u9000\u51fa\u6e38\u620f"};
    private static final String[] statLabels = {"\u98de\u884c", "\u7ecf\u9a8c", "\u91d1"};
    private static Hero[] itemSlots;
    private static final String[] menuLabels = {"\u5c5e\u6027", "\u7269\u54c1", "\u6280\u80fd", "\u4efb\u52a1", "\u6210\u5c31", "\u953b\u9020", "\u7cfb\u7edf"};
    static int[][] slotPositions = {
        {3, Screen.getOffsetY() + 137},
        {3, Screen.getOffsetY() + 159},
        {41, Screen.getOffsetY() + 137},
        {41, Screen.getOffsetY() + 159}
    };
    static String[] suitTextsA = {
        "",
        "\u5c18\u5f71\u5957\u88c5 1/4",
        "\u5c18\u5f71\u5957\u88c5 2/4\uff1a\u5957\u88c5\u52a0\u6210\uff1a\u653b\u51fb\u529b+200",
        "\u5c18\u5f71\u5957\u88c5 3/4\uff1a\u5957\u88c5\u52a0\u6210\uff1a\u653b\u51fb\u529b+200\uff0c\u751f\u547d+300",
        "\u5c18\u5f71\u5957\u88c5\u5df2\u96c6\u9f50\uff1a\u5957\u88c5\u52a0\u6210\uff1a\u653b\u51fb\u529b+400\uff0c\u751f\u547d+400\uff0c\u95ea\u907f+400\uff0c\u66b4\u51fb+400",
        ""
    };
    static String[] suitTextsB = {
        "",
        "\u78a7\u5f71\u5957\u88c5 1/3",
        "\u78a7\u5f71\u5957\u88c5 2/3\uff1a\u5957\u88c5\u52a0\u6210\uff1a\u653b\u51fb\u529b+600",
        "\u78a7\u5f71\u5957\u88c5\u5df2\u96c6\u9f50\uff1a\u5957\u88c5\u52a0\u6210\uff1a\u653b\u51fb\u529b+600\uff0c\u66b4\u51fb+900",
        ""
    };
    static String[] suitTextsC = {
        "",
        "\u7ffb\u5929\u5957\u88c5 1/5",
        "\u7ffb\u5929\u5957\u88c5 2/5\uff1a\u5957\u88c5\u52a0\u6210\uff1a\u653b\u51fb\u529b+200",
        "\u7ffb\u5929\u5957\u88c5 3/5\uff1a\u5957\u88c5\u52a0\u6210\uff1a\u653b\u51fb\u529b+200\uff0c\u751f\u547d+600",
        "\u7ffb\u5929\u5957\u88c5 4/5\uff1a\u5957\u88c5\u52a0\u6210\uff1a\u653b\u51fb\u529b+400\uff0c\u751f\u547d+800\uff0c\u95ea\u907f+400\uff0c\u66b4\u51fb+400\uff0c\u7cbe\u6c14+400",
        "\u7ffb\u5929\u5957\u88c5\u5df2\u96c6\u9f50\uff1a\u5957\u88c5\u52a0\u6210\uff1a\u653b\u51fb\u529b+1250\uff0c\u751f\u547d+1500\uff0c\u95ea\u907f+1000\uff0c\u66b4\u51fb+1000\uff0c\u7cbe\u6c14+750\uff0c\u9632\u5fa1+50\uff0c\u547d\u4e2d+5",
        ""
    };
    static String[] suitTextsD = {
        "",
        "\u56db\u76f8\u5957\u88c5 1/3",
        "\u56db\u76f8\u5957\u88c5 2/3\uff1a\u5957\u88c5\u52a0\u6210\uff1a\u751f\u547d+800",
        "\u56db\u76f8\u5957\u88c5\u5df2\u96c6\u9f50\uff1a\u5957\u88c5\u52a0\u6210\uff1a\u751f\u547d+1200\uff0c\u9632\u5fa1+60",
        ""
    };
    static String[] suitTextsE = {
        "",
        "\u7693\u7075\u5957\u88c5 1/2",
        "\u7693\u7075\u5957\u88c5\u5df2\u96c6\u9f50\uff1a\u5957\u88c5\u52a0\u6210\uff1a\u7cbe\u6c14+400",
        ""
    };
    static String[] tabNames = {"\u5c5e\u6027", "\u7269\u54c1", "\u6280\u80fd", "\u4efb\u52a1", "\u6210\u5c31", "\u953b\u9020", "\u7cfb\u7edf"};
    private static int fontGap;
    private static int lineHeight;
    private static int rowGap;
    private static int listHeight;
    private static final int[] frameColorsA = {16118749, 6249803, 16118749};
    public static final int[] barColors = {10577700, 10577700, 7678464, 10577700, 10577700};
    private static final int[] frameColorsB = {16118749, 6249803, 16118749};
    private static int cursorX;
    private static int cursorY;
    private static final String[] equipActions = {"\u88c5\u5907\u4f7f\u7528", "\u6dd8\u6c70\u51fa\u552e", "\u88c5\u5907\u5408\u6210"};
    private static final String[] equipActionsCopy = {"\u88c5\u5907\u4f7f\u7528", "\u6dd8\u6c70\u51fa\u552e", "\u88c5\u5907\u5408\u6210"};
    private static final String[] pillLabels = {"\u836f\u54c1", "\u88c5\u5907", "\u4efb\u52a1"};
    private static final String[] taskTypeLabels = {"\u4e3b\u7ebf", "\u652f\u7ebf"};
    private static final String[] emptyLabels = {"", "", "", "", "", "", "", ""};
    static boolean[][] menuFlags = {
        {false, false, false, false, false, false, false},
        {false, false, false, false, false, false, false},
        {false, false, false, false, false, false, false},
        {false, false, false, false, false, false, false}
    };
    static int[] iconIds = {80, 81, 82, 83, 84};
    static String[] itemNames;
    static String[] questStatus;
    static String[] questDescs;
    static String[][] rewardLabels;
    static int[][] slotLevels;
    static int selectedIndex;
    private static final String[] useActions = {"\u4f7f\u7528\u7269\u54c1", "\u6dd8\u6c70\u51fa\u552e"};
    private static final String[] useActionsCopy = {"\u4f7f\u7528\u7269\u54c1", "\u6dd8\u6c70\u51fa\u552e"};
    public static String[] titleLabels = {"\u5bdf\u8a00\u89c2\u8272", "\u7b2c\u4e09\u53ea\u773c", "\u63a8\u5fc3\u7f6e\u8179", "\u5fc3\u77e5\u809a\u660e", "\u706b\u773c\u91d1\u775b"};
    public static String[] hintLabelsB = {"\u63a2\u56ca\u53d6\u7269", "\u5999\u624b\u7a7a\u7a7a", "\u8349\u4e0a\u98de", "\u9f13\u4e0a\u86a4", "\u5730\u8d3c\u661f"};
    public static String[] hintLabelsC = {"\u5bdf\u8a00\u89c2\u8272", "\u7b2c\u4e09\u53ea\u773c", "\u63a8\u5fc3\u7f6e\u8179", "\u5fc3\u77e5\u809a\u660e", "\u706b\u773c\u91d1\u775b", "\u63a2\u56ca\u53d6\u7269", "\u5999\u624b\u7a7a\u7a7a", "\u8349\u4e0a\u98de", "\u9f13\u4e0a\u86a4", "\u5730\u8d3c\u661f"};
    public static String[] chatLines = {
        "\u4e00\u5207\u4eba\u60c5\u5f80\u6765\u4e2d\u64cd\u7eb5\u81ea\u5982\u7684\u57fa\u672c\u6280\u672f\u3002",
        "\u770b\u6765\u6211\u591a\u4e86\u4e2a\u5fc3\u773c\u3002",
        "\u8fd9\u4e2a\u4eba\u771f\u5b9e\u7684\u610f\u56fe\u662f\u2026\u2026",
        "\u4e0d\u7528\u8bf4\u4e5f\u77e5\u9053\u4f60\u7684\u60f3\u6cd5\u4e86\u3002",
        "\u770b\u7a7f\u4e00\u5207\u3002",
        "\u5c31\u8fd9\u70b9\u5c0f\u4e8b\u3002",
        "\u5c0f\u5077\uff01",
        "\u6709\u4e24\u4e0b\u5b50\uff01",
        "\u8f7b\u5de7\uff01",
        "\u5929\u4e0b\u7b2c\u4e00\u795e\u5077\uff01"
    };
    private static Hero[] achievements = new Hero[0];
    private static Image background;
    private static Image barBackground;
    private static Image frameImage;
    public static int level = 0;
    private static int menuOffset = 0;
    public static int tickCounter = 0;
    public static boolean running = true;
    public static boolean busy = true;
    public static boolean vibrateOn = false;
    private static String message;
    private static final int[] shakeOffsets = {15, 0, -9, 0, 6, 0, -3};
    private static int pageSize = 3;
    private static boolean blackout = false;
    private static int shakeStep = 0;
    private static boolean shakeReverse = false;
    private static boolean shakeActive = false;
    private static int flashFrames = 0;
    private static int flashColor = 0;
    private static short startCount = 20;
    private static short maxCount = 10;
    private static short minX = 0;
    private static short stepOffset = 0;
    private static short leftBound;
    private static short rightBound;
    private static short[][] items;
    private static final byte[][] frameRects = {
        {0, 0, 5, 12},
        {7, 0, 8, 12},
        {16, 0, 12, 12},
        {28, 0, 10, 12},
        {38, 0, 11, 12},
        {49, 0, 13, 12}
    };
    public static final int[] colorTable = {
        -870247424,
        -870247424,
        -870247424,
        -1725885440,
        -1725885440,
        -1725885440,
        1998656512,
        1998656512,
        1998656512,
        1143018496,
        1143018496,
        1143018496,
        572593152,
        572593152,
        572593152,
        2167808,
        2167808,
        2167808
    };
    private static int[] pixelBuffer;
    private static int maxLevel;
    private static int lastRow;
    private static int stepCount;
    private static int timerValue;
    private static int gridSize;
    private static int lastKey;
    private static short[] spriteIds;
    private static Unit[] unitsA;
    private static Unit[] unitsB;
    private static int columnCount;
    private static final int centerX;
    private static final int centerY;
    private static int[] rowCache;
    private static int[][] cellCache;
    private static int[] colorCache;
    private static int rowSpacing;
    static int rowCounter;
    static boolean lettersOpen;
    static int lastSize;
    static int lastCount;

    public static int measureText(Graphics g, String text, int glyphGap) {
        if (text == null) return 0;
        int width = 0;
        int h = g.getFont().getHeight() + 2;
        int skip = 0;
        for (int i = 0; i < text.length(); i++) {
            int cw = g.getFont().charWidth(text.charAt(i));
            int step = handleBreakMark(text, 0, cw, h, i);
            if (step != 0) {
                i += step - 1;
            } else {
                width += cw + glyphGap;
            }
        }
        return width;
    }

    // A '|' in the text is a break mark: it records the break metric and is skipped when drawing.
    private static int handleBreakMark(String text, int lineIdx, int charW, int charH, int idx) {
        int skip = 0;
        if (text.charAt(idx) == '|') {
            if (lineIdx == 0) {
                remainingWidth = charW - 1;
            } else {
                count = charH - 1;
            }
            skip = 1;
        }
        return skip;
    }

    public static byte[] toGlyphCodes(String text) {
        byte[] codes = new byte[text.length()];
        for (int i = 0; i < codes.length; i++) {
            char c = text.charAt(i);
            switch (c) {
                case ' ':
                    codes[i] = 0;
                    break;
                case '+':
                    codes[i] = 12;
                    break;
                case '-':
                    codes[i] = 13;
                    break;
                case '/':
                    codes[i] = 11;
                    break;
                case ':':
                    codes[i] = 14;
                    break;
                case '\u66b4':
                    codes[i] = 15;
                    break;
                case '\u95ea':
                    codes[i] = 14;
                    break;
                default:
                    codes[i] = (byte)(c - 48 + 1);
                    break;
            }
        }
        return codes;
    }

    private static void drawBackdrop(Graphics g, boolean drawTop, boolean drawBottom) {
        int screenW = Screen.width;
        if (drawBottom && screenW > 176) {
            screenW = 176;
        }
        drawHeader(g);
        int panelH = Screen.height - Screen.getOffsetY();
        int cornerGap = Screen.width - Screen.getOffsetX() * 2;
        drawCornerPair(g, Screen.getOffsetX(), panelH, cornerGap, 0, true, true, false);
    }

    public static void drawStatFrame(Graphics g, int x, int y, int w, int panelH, int[] rowHeights, boolean drawRight, boolean drawLeft, int skipIdx, boolean drawBottom) {
        int fillW = w - rowHeights.length * 2 + 0;
        int fillH = panelH - rowHeights.length * 2 + 0;
        drawFrame4(g, x + rowHeights.length - 5 + 5, y + rowHeights.length - 5 + 2, fillW + 10 - 10, fillH + 10);
        if (!drawBottom) {
            return;
        }
    }

    public static void drawCornerPair(Graphics g, int x, int y, int w, int panelH, boolean drawLeft, boolean drawRight, boolean drawFrame) {
        Image cornerImg = GameState.getImage("/ui/h14.png");
        Image edgeImg = GameState.getImage("/ui/h40.png");
        int cornerW = 54;
        int cornerH = 17;
        int edgeOffsetX = 10;
        int edgeOffsetY = 2;
        canvas.drawRegion(cornerImg, 0, 0, cornerW, cornerH, Screen.getTransform(true, false), x + w - cornerW, y + panelH - cornerH, 0);
        canvas.drawRegion(edgeImg, 0, edgeImg.getHeight() / 2, edgeImg.getWidth(), edgeImg.getHeight() / 2, 0, x + w - cornerW + edgeOffsetX, y + panelH - cornerH + edgeOffsetY, 0);
        canvas.drawRegion(cornerImg, 0, 0, cornerW, cornerH, Screen.getTransform(false, false), x, y + panelH - cornerH, 0);
        canvas.drawRegion(edgeImg, 0, 0, edgeImg.getWidth(), edgeImg.getHeight() / 2, 0, x + edgeOffsetX, y + panelH - cornerH + edgeOffsetY, 0);
    }

    private static void drawArrows(Graphics g, int x, int y, int w, int panelH, int mask, boolean horizontal) {
        if (mask == 1) {
            return;
        }
        Image arrowImg = GameState.getImage("/ui/jiantou.png");
        if ((mask & 2) != 0) {
            if (panelH == 0) {
                canvas.drawRegion(arrowImg, 0, 0, arrowImg.getWidth() / 2, arrowImg.getHeight(), Screen.getTransform(false, false), x, y, 0);
            } else {
                canvas.drawRegion(arrowImg, 0, 0, arrowImg.getWidth() / 2, arrowImg.getHeight(), Screen.getTransform(false, false), x + (w - 9) / 2, y, 0);
            }
        }
        if ((mask & 4) != 0) {
            if (panelH == 0) {
                canvas.drawRegion(arrowImg, 0, 0, arrowImg.getWidth() / 2, arrowImg.getHeight(), Screen.getTransform(false, true), x + w, y + 1, 0);
            } else {
                canvas.drawRegion(arrowImg, 0, 0, arrowImg.getWidth() / 2, arrowImg.getHeight(), Screen.getTransform(false, true), x + (w - 9) / 2, y + panelH - 11, 0);
            }
        }
        if ((mask & 8) != 0) {
            canvas.drawRegion(arrowImg, arrowImg.getWidth() / 2, 0, arrowImg.getWidth() / 2, arrowImg.getHeight(), Screen.getTransform(true, false), x, y + (panelH - 11) / 2, 0);
        }
        if ((mask & 16) != 0) {
            canvas.drawRegion(arrowImg, arrowImg.getWidth() / 2, 0, arrowImg.getWidth() / 2, arrowImg.getHeight(), Screen.getTransform(false, false), x + w - 8 - 2, y + (panelH - 11) / 2, 0);
        }
    }

    public static void drawIconText(Graphics g, Image icon, String text, int x, int y, int w, int panelH, boolean center) {
        drawTopBar(g, y);
        int iconW = 0;
        int iconH = 0;
        if (icon != null) {
            iconW = icon.getWidth() + 2;
            iconH = icon.getHeight();
        }
        int textW = measureText(g, text, 1);
        int totalW = iconW + textW;
        int extra = 0;
        int textH = 20;
        int startX = x + (w - totalW) / 2;
        int iconY = y + (panelH - iconH) / 2;
        int textY = y + (panelH - textH) / 2;
        int drawX = startX;
        int skip = 0;
        if (icon != null) {
            g.drawImage(icon, startX, iconY, 0);
            drawX = startX + 2;
        }
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            int cw = g.getFont().charWidth(text.charAt(i));
            int step = handleBreakMark(text, 0, cw, textH, i);
            if (step != 0) {
                i += step - 1;
            } else {
                g.setColor(colorWhite);
                canvas.drawChar(g, text.charAt(i), drawX, textY, 0);
                drawX += cw + 1;
            }
        }
    }

    public static void drawTopBar(Graphics g, int y) {
        int barH = 24;
        int edgeW = 88;
        Image topImg = GameState.getImage("/ui/h57.png");
        int barW = Screen.width;
        canvas.drawImage(topImg, 0, y, 0, 0);
        canvas.drawImage(topImg, Screen.width, y, Screen.getTransform(true, false), 24);
        int textW = barW - 2 * edgeW;
        if (barW > 176) {
            g.setColor(3231815);
            g.drawLine(edgeW, y + 1, barW - edgeW, y + 1);
            g.drawLine(edgeW, y + 21, barW - edgeW, y + 21);
            g.setColor(8715239);
            g.drawLine(edgeW, y + 2, barW - edgeW, y + 2);
            g.drawLine(edgeW, y + 20, barW - edgeW, y + 20);
            g.setColor(3262084);
            g.fillRect(edgeW, y + 3, textW, 13);
            g.setColor(2204543);
            g.fillRect(edgeW, y + 13, textW, 7);
        }
    }

    public static void drawDigitString(Graphics g, int variant, int gap, byte[] numerals, int x, int y, int style) {
        if (numerals == null || numerals.length == 0) return;
        byte cellW = slotSizes[variant][0];
        byte cellH = slotSizes[variant][1];
        switch (style) {
            case 1:
                int total = (cellW + gap) * numerals.length - gap;
                x -= total;
                break;
            case 2:
                total = (cellW + gap) * numerals.length - gap;
                x -= total / 2;
                break;
        }
        for (int i = 0; i < numerals.length; i++) {
            if (numerals[i] == 17) {
                canvas.drawRegion(GameState.getImage(digitSheetsA[variant]), numerals[i] * cellW, 0, cellW + 5, cellH, 0, x + i * cellW + gap * i, y, 0);
                continue;
            }
            canvas.drawRegion(GameState.getImage(digitSheetsA[variant]), numerals[i] * cellW, 0, cellW, cellH, 0, x + i * cellW + gap * i, y, 0);
        }
    }

    static {
        panelWidth = Math.min(176, Screen.width);
        panelHeight = Screen.height > 220 ? 204 : Screen.height;
        panelX = (Screen.width - panelWidth) / 2;
        panelTop = (Screen.height - panelHeight) / 2;
        pageLimitX = (panelHeight > 204) ? (panelHeight - 204) : 0;
        pageRight = panelX + panelWidth;
        pageBottom = panelTop + panelHeight;
        itemSlots = null;
        fontGap = 2;
        lineHeight = 18;
        rowGap = 5;
        listHeight = 128 - lineHeight - 4 - 13;
        itemNames = new String[] {
            "\u5bfb\u627e\u91d1\u94b1",
            "\u5c71\u4e2d\u9001\u997c",
            "\u6551\u4eba\u653e\u706b",
            "\u6e05\u9664\u6d77\u602a",
            "\u62ef\u6551\u4e4c\u9e26"
        };
        questStatus = new String[] {
            "\u5df2\u5b8c\u6210",
            "\u5df2\u5b8c\u6210",
            "\u5df2\u5b8c\u6210",
            "\u5df2\u5b8c\u6210",
            "\u5df2\u5b8c\u6210"
        };
        questDescs = new String[] {
            "\u8912\u56fd|\u5bfb\u627e\u5c0f\u5973\u5b69\u57cb\u85cf\u7684400\u91d1", "\u6e05\u98ce\u8c37\u53e3|\u5e2e\u52a9\u8001\u5976\u5976\u7ed9\u4ed6\u7684\u5c0f\u5b59\u5b50\u9001\u997c", "\u72ac\u620e\u65cf|\u5728\u72ac\u620e\u65cf\u4eba\u7684\u5bb6\u4e2d\u653e\u706b\u6551\u4eba", "\u4e16\u754c\u5730\u56fe|\u5e2e\u52a9\u5546\u4eba\u6e05\u9664\u6d77\u602a", "\u5b89\u6eaa\u57ce\u5185|\u4e3a\u6551\u4e4c\u9e26\u5bfb\u627e\u5973\u513f\u7ea2"
        };
        rewardLabels = new String[][] {
            {"\u5956\u52b1\uff1a\u884c\u8840\u6563X1", "\u5956\u52b1\uff1a\u884c\u8840\u6563X1"},
            {"\u5956\u52b1\uff1a\u56de\u8840\u4e39X1", "\u5956\u52b1\uff1a\u5f52\u7075\u4e38X1"},
            {"\u5956\u52b1\uff1a\u5f52\u7075\u4e38X1", "\u5956\u52b1\uff1a\u91c7\u9999\u4e38X1"},
            {"\u5956\u52b1\uff1a\u91c7\u9999\u4e38X1"},
            {"\u5956\u52b1\uff1a\u53c2\u5fc3\u4e39X1"}
        };
        slotLevels = new int[][] {
            {0, 1},
            {1, 2},
            {2, 3},
            {3},
            {4}
        };
        selectedIndex = 0;
        leftBound = (short)Screen.width;
        rightBound = (short)Screen.height;
        pixelBuffer = null;
        maxLevel = 20;
        lastRow = 0;
        stepCount = 0;
        timerValue = 0;
        gridSize = 7;
        lastKey = 0;
        spriteIds = null;
        unitsA = new Unit[0];
        unitsB = new Unit[0];
        columnCount = 5;
        centerX = Screen.width / 3;
        centerY = Screen.height - 80 + 6;
        rowCache = null;
        cellCache = null;
        colorCache = null;
        rowSpacing = 15;
        lettersOpen = true;
    }
}
