/*
 * Draws and drives the game's menu screens, dialogs, battle HUD, title screen and full-screen
 * effects, all as static methods on shared static state. Most interactive methods are blocking
 * loops that repeat one frame protocol: Screen.beginFrame, read keys, Screen.endFrame, draw,
 * canvas.flush, GameState.waitFrame; they keep control until confirm or back ends them. Layout
 * values come from the static blocks and are recomputed by initLayout; runSelectMenu keeps its
 * cursor in static fields between calls; copyPartyHeroes fills a hero snapshot that
 * releasePartyHeroes clears. Text goes through TextUtil.wrapText with '|' as a break mark, and
 * numbers through toGlyphCodes and drawDigitString onto bitmap digit sheets. drawBackground reads
 * the blackout, shake and flash counters that setBlackout, startShake and startFlash set.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterPanel
{
    /**
     * Written only by runEquipMenu, which stores its tabIndex here and returns it.
     */
    public static int mode = 0;
    /**
     * Animated marker that drawSlot and showSelection paint over the selected cell; nextFrame is
     * called on each paint, so it only animates while something draws it.
     */
    public static Sprite selectionBox = new Sprite("Selection_box", 0, true);
    /**
     * Marker sprite that chooseOption paints above the fifth position while that position is
     * chosen.
     */
    public static Sprite choiceMarker = new Sprite("t2", 0, true);
    /**
     * Colours are 0xRRGGBB ints: 16711680 is 0xFF0000, 16777215 is 0xFFFFFF. backgroundColor,
     * colorBorder, borderColor2, colorDeepBlue, colorTeal and colorBorder2 are the palette read by
     * the frame and box helpers further down.
     */
    public static int colorDim = 15654848;
    public static int colorRed = 16711680;
    public static int dialogTextColor = 2697245;
    public static int colorWhite = 16777215;
    public static int backgroundColor = 1048832;
    public static int colorHighlight = 16777215;
    public static int borderColor2 = 9106943;
    public static int colorBorder = 3262084;
    public static int colorDeepBlue = 10787;
    public static int colorTeal = 34196;
    public static int colorBorder2 = 2572348;
    /**
     * Space left on the current line and page for drawTypewriterText. handleBreakMark also writes
     * these, so measureText leaves remainingWidth changed whenever its text contains '|'.
     */
    public static int remainingWidth = 0;
    public static int remainingHeight = 0;
    public static int maxTicks = 10000;
    /**
     * Copied from GameState.screen once, when this class is initialized. GameState.screen must
     * already be set by then, and if it is replaced later this field keeps the old object.
     */
    public static Screen canvas = GameState.screen;
    /**
     * Cell width and height of one glyph per digit-sheet variant, indexed by the variant argument
     * of drawDigitString. A glyph code c is cut from x = c * width. For variant 0, code 2 (the
     * digit '1') is the 7x10 cell at x 14.
     */
    public static final byte[][] digitSizes = {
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
    /**
     * Sheet image per variant, parallel to digitSizes; drawDigitString loads glyphs from this
     * table.
     */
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
    /**
     * Panel geometry. The static block computes it from the screen size, and initLayout overwrites
     * panelX, panelTop, panelWidth and panelHeight. Wrap widths such as panelWidth - 40 in the
     * forge and craft screens follow whichever ran last.
     */
    public static int panelWidth;
    public static int panelHeight;
    public static int panelX;
    public static int panelTop;
    public static final int pageLimitX;
    public static final int pageRight;
    public static final int pageBottom;
    /**
     * Colour used by drawStyledText. Colour codes inside text change it, and it stays changed for
     * later calls until another code arrives.
     */
    public static int currentColor = 16777215;
    private static int originX;
    private static int listOffset;
    /**
     * Set by initLayout. Maps each title-screen position to an action code for runTitleLoop, and
     * the same code picks the label row in the cover strip. runTitleLoop reads it without a null
     * check, so initLayout must run first.
     */
    private static byte[] menuActions;
    /**
     * Per-row x positions of the title wave line; initWaveOffsets rebuilds it on every drawWave
     * call.
     */
    private static int[] waveOffsets;
    private static final String[] storageLabels = {"\u5b58\u50a8\u8fdb\u5ea6", "\u8bfb\u53d6\u8fdb\u5ea6", "\u97f3\u4e50\u5f00/\u5173", "\u9000\u51fa\u6e38\u620f"};
    private static final String[] statLabels = {"\u98de\u884c", "\u7ecf\u9a8c", "\u91d1"};
    /**
     * Snapshot of party member references that copyPartyHeroes fills and releasePartyHeroes sets
     * back to null; chooseHero reads it.
     */
    private static Hero[] partyHeroes;
    private static final String[] menuLabels = {"\u5c5e\u6027", "\u7269\u54c1", "\u6280\u80fd", "\u4efb\u52a1", "\u6210\u5c31", "\u953b\u9020", "\u7cfb\u7edf"};
    /**
     * x (added to Screen.offsetX by drawSlot) and absolute y of four equipment cells in a 2x2
     * grid. Entries 0 and 1 form the left column, 2 and 3 the right. Screen.offsetY() is read once
     * at class initialization.
     */
    static int[][] slotPositions = {
        {3, Screen.offsetY() + 137},
        {3, Screen.offsetY() + 159},
        {41, Screen.offsetY() + 137},
        {41, Screen.offsetY() + 159}
    };
    /**
     * In each of these tables the first and last entries are empty strings; only the entries in
     * between carry text.
     */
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
    /**
     * Seven entries, one per character-menu tab. drawTabBar loops over this length, and the tab
     * title strips are cut into seven rows to match.
     */
    static String[] tabNames = {"\u5c5e\u6027", "\u7269\u54c1", "\u6280\u80fd", "\u4efb\u52a1", "\u6210\u5c31", "\u953b\u9020", "\u7cfb\u7edf"};
    /**
     * These four spacing values are set in the static block; listHeight becomes 128 - 18 - 4 - 13
     * = 93.
     */
    private static int fontGap;
    private static int lineHeight;
    private static int rowGap;
    private static int listHeight;
    private static final int[] frameColorsA = {16118749, 6249803, 16118749};
    /**
     * drawMessageBox and drawAchievementBox pass entry 4 to drawStatFrame as skipIdx.
     */
    public static final int[] barColors = {10577700, 10577700, 7678464, 10577700, 10577700};
    private static final int[] frameColorsB = {16118749, 6249803, 16118749};
    /**
     * Cursor row and first visible row of runSelectMenu. They are static so the position survives
     * between calls; runScreen resets both to 0 on every frame of the tab bar.
     */
    private static int listCursor;
    private static int listScroll;
    private static final String[] equipActions = {"\u88c5\u5907\u4f7f\u7528", "\u6dd8\u6c70\u51fa\u552e", "\u88c5\u5907\u5408\u6210"};
    private static final String[] equipActionsCopy = {"\u88c5\u5907\u4f7f\u7528", "\u6dd8\u6c70\u51fa\u552e", "\u88c5\u5907\u5408\u6210"};
    private static final String[] pillLabels = {"\u836f\u54c1", "\u88c5\u5907", "\u4efb\u52a1"};
    private static final String[] taskTypeLabels = {"\u4e3b\u7ebf", "\u652f\u7ebf"};
    private static final String[] emptyLabels = {"", "", "", "", "", "", "", ""};
    /**
     * Four rows of seven flags, the same shape as flagGrid and the forge equipMap.
     */
    static boolean[][] menuFlags = {
        {false, false, false, false, false, false, false},
        {false, false, false, false, false, false, false},
        {false, false, false, false, false, false, false},
        {false, false, false, false, false, false, false}
    };
    /**
     * Indices into GameState.vars holding each quest's state, in questNames order. runQuestMenu
     * draws value 0, value 1 and any other value with three different markers.
     */
    static int[] questVars = {80, 81, 82, 83, 84};
    static String[] itemNames;
    static String[] questStatus;
    static String[] questDescs;
    static String[][] rewardLabels;
    static int[][] slotLevels;
    static int selectedIndex;
    private static final String[] useActions = {"\u4f7f\u7528\u7269\u54c1", "\u6dd8\u6c70\u51fa\u552e"};
    private static final String[] useActionsCopy = {"\u4f7f\u7528\u7269\u54c1", "\u6dd8\u6c70\u51fa\u552e"};
    /**
     * Indexed by GameState.insightLevel - 1 in drawStats; insightLevel 0 draws a fixed text
     * instead.
     */
    public static String[] titleLabels = {"\u5bdf\u8a00\u89c2\u8272", "\u7b2c\u4e09\u53ea\u773c", "\u63a8\u5fc3\u7f6e\u8179", "\u5fc3\u77e5\u809a\u660e", "\u706b\u773c\u91d1\u775b"};
    public static String[] hintLabelsB = {"\u63a2\u56ca\u53d6\u7269", "\u5999\u624b\u7a7a\u7a7a", "\u8349\u4e0a\u98de", "\u9f13\u4e0a\u86a4", "\u5730\u8d3c\u661f"};
    /**
     * Holds the five titleLabels followed by the five hintLabelsB. achievementTexts is parallel to
     * it, and the chengjiu.png sheet is cut into ten columns in the same order.
     */
    public static String[] achievementNames = {"\u5bdf\u8a00\u89c2\u8272", "\u7b2c\u4e09\u53ea\u773c", "\u63a8\u5fc3\u7f6e\u8179", "\u5fc3\u77e5\u809a\u660e", "\u706b\u773c\u91d1\u775b", "\u63a2\u56ca\u53d6\u7269", "\u5999\u624b\u7a7a\u7a7a", "\u8349\u4e0a\u98de", "\u9f13\u4e0a\u86a4", "\u5730\u8d3c\u661f"};
    public static String[] achievementTexts = {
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
    /**
     * Members taking part in battle, filled by loadBattleScene and drawn by drawBattleHeroes. It
     * starts empty so drawing before any battle loops zero times; releaseImages sets it to null.
     */
    private static Hero[] battleHeroes = new Hero[0];
    /**
     * Battle backdrop loaded by loadBattleScene. drawMessageBox and drawAchievementBox in mode 3
     * redraw the battle scene only while this is non-null.
     */
    private static Image background;
    private static Image barBackground;
    private static Image frameImage;
    public static int barColorIndex = 0;
    private static int menuOffset = 0;
    public static int tickCounter = 0;
    /**
     * runScreen and openPanel set running to false while they own the screen; runTab sets busy to
     * false while a tab runs.
     */
    public static boolean running = true;
    public static boolean busy = true;
    public static boolean vibrateOn = false;
    public static boolean timerActive = false;
    public static int splashDelay;
    private static String message;
    /**
     * Same values as BACKGROUND_OFFSETS, which is the table drawBackground reads for its shake.
     */
    private static final int[] shakeOffsets = {15, 0, -9, 0, 6, 0, -3};
    private static int pageSize = 3;
    private static boolean blackout = false;
    private static int shakeStep = 0;
    private static boolean shakeReverse = false;
    private static boolean shakeActive = false;
    private static int flashFrames = 0;
    private static int flashColor = 0;
    /**
     * Number of falling leaves used by initTitleLeaves and by initChapterLeaves.
     */
    private static short titleLeafCount = 20;
    private static short chapterLeafCount = 10;
    /**
     * Leaves whose x + 20 drops below this value are respawned by the move-and-draw methods.
     */
    private static short minX = 0;
    private static short stepOffset = 0;
    /**
     * Set in the static block to the screen width and height. spawnLeaf places new leaves just
     * right of leftBound.
     */
    private static short leftBound;
    private static short rightBound;
    /**
     * Five shorts per leaf: x, y, index into leafFrames, horizontal drift (-1, 0 or 1 from
     * TextUtil.random(-1, 1)), and a bit field.
     */
    private static short[][] leaves;
    /**
     * Source x, y, width and height of six leaf pictures in the leaf sheet, all 12 pixels tall.
     */
    private static final byte[][] leafFrames = {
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
    private static BattleUnit[] unitsA;
    private static BattleUnit[] unitsB;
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

    /**
     * Returns the width in pixels of text in the current font, adding glyphGap after each glyph
     * and skipping every '|'. For example, two 10-pixel glyphs with glyphGap 1 give 22. A null
     * text gives 0.
     */
    public static int measureText(Graphics g, String text, int glyphGap) {
        if (text == null) return 0;
        int width = 0;
        int h = g.getFont().getHeight() + 2;
        int skip = 0;
        for (int i = 0; i < text.length(); i++) {
            int cw = g.getFont().charWidth(text.charAt(i));
            // handleBreakMark returns 1 for '|', so i += 0 and the loop's own increment steps past
            // it without adding width. Because direction is 0, each '|' also sets remainingWidth
            // to cw - 1 as a side effect.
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
    private static int handleBreakMark(String text, int direction, int charW, int charH, int idx) {
        int skip = 0;
        // Setting the remaining space to one less than a glyph makes the next glyph fail the fits
        // test in drawTypewriterText, so '|' forces a new line in direction 0 or a new column in
        // direction 1. The return value is how many characters the caller skips.
        if (text.charAt(idx) == '|') {
            if (direction == 0) {
                remainingWidth = charW - 1;
            } else {
                remainingHeight = charH - 1;
            }
            skip = 1;
        }
        return skip;
    }

    /**
     * Maps each character to a glyph index in the digit sheets: space is 0, '0' to '9' are 1 to 10
     * via c - 48 + 1, '/' is 11, '+' is 12, '-' is 13, ':' is 14, and two specific CJK characters
     * are 15 and 14. For example, "+12" becomes {12, 2, 3}. Any other character goes through the
     * same c - 47 formula unchecked.
     */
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

    /**
     * Paints the shared menu header, then the bottom corner ornaments across the inner screen
     * width at Screen.height - Screen.offsetY(). showMessageDialog uses it as its backdrop and
     * calls it again whenever the text scrolls.
     */
    private static void drawBackdrop(Graphics g, boolean drawTop, boolean drawBottom) {
        int screenW = Screen.width;
        if (drawBottom && screenW > 176) {
            screenW = 176;
        }
        drawHeader(g);
        int bottomY = Screen.height - Screen.offsetY();
        int innerW = Screen.width - Screen.offsetX() * 2;
        drawCornerPair(g, Screen.offsetX(), bottomY, innerW, 0, true, true, false);
    }

    /**
     * Draws only a drawFramedPanel derived from the arguments. With the usual three frame colours
     * the panel goes at (x + 3, y) with size (w - 6, h + 4); a 176x50 request becomes a 170x54
     * panel. The colour values and the remaining flags do not change the drawing.
     */
    public static void drawStatFrame(Graphics g, int x, int y, int w, int h, int[] frameColors, boolean drawRight, boolean drawLeft, int skipIdx, boolean drawBottom) {
        int fillW = w - frameColors.length * 2 + 0;
        int fillH = h - frameColors.length * 2 + 0;
        drawFramedPanel(g, x + frameColors.length - 5 + 5, y + frameColors.length - 5 + 2, fillW + 10 - 10, fillH + 10);
        if (!drawBottom) {
            return;
        }
    }

    /**
     * Places the 54x17 corner piece at both bottom ends of the rectangle, mirrored on the right,
     * with its top at y + h - 17. Half of the h40 strip is laid 10 pixels in from each piece: the
     * lower half on the right, the upper half on the left. Callers usually pass h 0 and y at the
     * bottom margin so the pieces sit just above y.
     */
    public static void drawCornerPair(Graphics g, int x, int y, int w, int h, boolean drawLeft, boolean drawRight, boolean drawFrame) {
        Image cornerImg = GameState.loadImage("/ui/h14.png");
        Image edgeImg = GameState.loadImage("/ui/h40.png");
        int cornerW = 54;
        int cornerH = 17;
        int edgeOffsetX = 10;
        int edgeOffsetY = 2;
        canvas.drawRegion(cornerImg, 0, 0, cornerW, cornerH, Screen.transform(true, false), x + w - cornerW, y + h - cornerH, 0);
        canvas.drawRegion(edgeImg, 0, edgeImg.getHeight() / 2, edgeImg.getWidth(), edgeImg.getHeight() / 2, 0, x + w - cornerW + edgeOffsetX, y + h - cornerH + edgeOffsetY, 0);
        canvas.drawRegion(cornerImg, 0, 0, cornerW, cornerH, Screen.transform(false, false), x, y + h - cornerH, 0);
        canvas.drawRegion(edgeImg, 0, 0, edgeImg.getWidth(), edgeImg.getHeight() / 2, 0, x + edgeOffsetX, y + h - cornerH + edgeOffsetY, 0);
    }

    /**
     * Draws scroll arrows selected by mask bits: 2 up, 4 down (the same half of jiantou.png
     * flipped), 8 left and 16 right (the other half). A mask of exactly 1 draws nothing, which
     * showPagedList relies on when no scrolling is possible. With h 0 the up and down arrows go at
     * x and x + w instead of being centred in the box.
     */
    private static void drawArrows(Graphics g, int x, int y, int w, int h, int mask, boolean horizontal) {
        if (mask == 1) {
            return;
        }
        Image arrowImg = GameState.loadImage("/ui/jiantou.png");
        if ((mask & 2) != 0) {
            if (h == 0) {
                canvas.drawRegion(arrowImg, 0, 0, arrowImg.getWidth() / 2, arrowImg.getHeight(), Screen.transform(false, false), x, y, 0);
            } else {
                canvas.drawRegion(arrowImg, 0, 0, arrowImg.getWidth() / 2, arrowImg.getHeight(), Screen.transform(false, false), x + (w - 9) / 2, y, 0);
            }
        }
        if ((mask & 4) != 0) {
            if (h == 0) {
                canvas.drawRegion(arrowImg, 0, 0, arrowImg.getWidth() / 2, arrowImg.getHeight(), Screen.transform(false, true), x + w, y + 1, 0);
            } else {
                canvas.drawRegion(arrowImg, 0, 0, arrowImg.getWidth() / 2, arrowImg.getHeight(), Screen.transform(false, true), x + (w - 9) / 2, y + h - 11, 0);
            }
        }
        if ((mask & 8) != 0) {
            canvas.drawRegion(arrowImg, arrowImg.getWidth() / 2, 0, arrowImg.getWidth() / 2, arrowImg.getHeight(), Screen.transform(true, false), x, y + (h - 11) / 2, 0);
        }
        if ((mask & 16) != 0) {
            canvas.drawRegion(arrowImg, arrowImg.getWidth() / 2, 0, arrowImg.getWidth() / 2, arrowImg.getHeight(), Screen.transform(false, false), x + w - 8 - 2, y + (h - 11) / 2, 0);
        }
    }

    /**
     * Draws the banner bar at y, then centres icon and text together: startX = x + (w - (iconW +
     * textW)) / 2. measureText is given gap 1 to match the drawing loop, which also advances by
     * width + 1 per glyph, so the pair stays centred.
     */
    public static void drawIconText(Graphics g, Image icon, String text, int x, int y, int w, int h, boolean center) {
        drawBannerBar(g, y);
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
        int iconY = y + (h - iconH) / 2;
        int textY = y + (h - textH) / 2;
        int drawX = startX;
        int skip = 0;
        if (icon != null) {
            g.drawImage(icon, startX, iconY, 0);
            drawX = startX + iconW;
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

    /**
     * Draws the two 88-pixel end caps of the banner, the right one mirrored and placed with anchor
     * value 24 at the screen width. The two caps fill a 176-pixel screen, so the filler lines and
     * bands between them are drawn only on wider screens, across width - 176 pixels.
     */
    public static void drawBannerBar(Graphics g, int y) {
        int barH = 24;
        int edgeW = 88;
        Image topImg = GameState.loadImage("/ui/h57.png");
        int barW = Screen.width;
        canvas.drawImage(topImg, 0, y, 0, 0);
        canvas.drawImage(topImg, Screen.width, y, Screen.transform(true, false), 24);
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

    /**
     * Draws glyph codes from a digit sheet, one cell per code. Style 0 treats x as the left edge,
     * style 1 as the right edge, and style 2 as the centre. Example: variant 0 (7x10 cells), gap
     * 0, codes for "123", style 2: total = 7 * 3 = 21, so x moves left by 10. A null or empty
     * array draws nothing.
     */
    public static void drawDigitString(Graphics g, int variant, int gap, byte[] numerals, int x, int y, int style) {
        if (numerals == null || numerals.length == 0) return;
        byte cellW = digitSizes[variant][0];
        byte cellH = digitSizes[variant][1];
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
            // Code 17 is cut 5 pixels wider than a normal cell.
            if (numerals[i] == 17) {
                canvas.drawRegion(GameState.loadImage(digitSheetsA[variant]), numerals[i] * cellW, 0, cellW + 5, cellH, 0, x + i * cellW + gap * i, y, 0);
                continue;
            }
            canvas.drawRegion(GameState.loadImage(digitSheetsA[variant]), numerals[i] * cellW, 0, cellW, cellH, 0, x + i * cellW + gap * i, y, 0);
        }
    }

    static {
        // Example on a 240x320 screen: panelWidth 176, panelHeight 204 (taller than 220), panelX
        // 32, panelTop 58, pageRight 208, pageBottom 262, centerX 80, centerY 246. Screen.width
        // and Screen.height must be known before this class is initialized.
        panelWidth = Math.min(176, Screen.width);
        panelHeight = Screen.height > 220 ? 204 : Screen.height;
        panelX = (Screen.width - panelWidth) / 2;
        panelTop = (Screen.height - panelHeight) / 2;
        pageLimitX = (panelHeight > 204) ? (panelHeight - 204) : 0;
        pageRight = panelX + panelWidth;
        pageBottom = panelTop + panelHeight;
        partyHeroes = null;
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
        unitsA = new BattleUnit[0];
        unitsB = new BattleUnit[0];
        columnCount = 5;
        centerX = Screen.width / 3;
        centerY = Screen.height - 80 + 6;
        rowCache = null;
        cellCache = null;
        colorCache = null;
        rowSpacing = 15;
        lettersOpen = true;
    }

    /**
     * Shows lines as a vertical ticker that scrolls upward inside a clipped box, restarting after
     * a full pass. scroll is a tick count that callers increment each frame. fillColor and
     * strokeColor go straight to drawShadowedText.
     */
    private static void drawScrollableList(Graphics graphics, int scroll, String[] lines, int x, int y, int w,
            int h, int fillColor, int strokeColor) {
        int rowHeight;
        int divisor;

        rowHeight = Screen.fontHeight + 5;
        divisor = 1;
        if (lines == null) {
            return;
        }
        int offset = scroll % ((lines.length * rowHeight + h) / divisor) * divisor - h;
        Screen.beginClip(graphics, x, y, w, h);
        for (int i = 0; i < lines.length; i++) {
            // Only rows whose top is within half a row of the box are drawn; the clip trims the
            // rest.
            if (i * rowHeight - offset > -rowHeight / 2 && i * rowHeight - offset < h + rowHeight / 2) {
                drawShadowedText(graphics, lines[i], x + w / 2, y - offset + i * rowHeight, fillColor, strokeColor, 3);
            }
        }
        Screen.resetClip(graphics);
    }

    public static void drawLoadingScreen(int progress) {
        Graphics gfx = GameState.graphics;
        gfx.setColor(0);
        gfx.fillRect(0, 0, Screen.width, Screen.height);
        Image loadImg = GameState.loadImage("/ui/load.png");
        if (Screen.width > 200) {
            canvas.drawRegion(loadImg, 0, 0, loadImg.getWidth(), loadImg.getHeight(), 0, Screen.width / 2,
                    Screen.height / 2, 3);
        } else {
            canvas.drawRegion(loadImg, 0, 0, loadImg.getWidth(), loadImg.getHeight(), 0,
                    Screen.width / 2 - loadImg.getWidth() / 2, Screen.height / 2 - loadImg.getHeight() / 2, 0);
        }
        gfx.setColor(0x3c3c3c);
        gfx.drawLine(0, Screen.height - 27, Screen.width, Screen.height - 27);
        gfx.setColor(0xFFFFFF);
        // The white part of the bar is progress percent of the width; on a 240-pixel screen, 50
        // reaches x 120.
        gfx.drawLine(0, Screen.height - 27, progress * Screen.width / 100, Screen.height - 27);
        canvas.drawString(gfx, new StringBuffer().append("资源加载中").append(String.valueOf(progress)).append("%").toString(),
                Screen.width >> 1, Screen.height - 37, 3);
        drawShadowedText(gfx, GameState.loadingTips[GameState.loadingTipIndex], Screen.width / 2, 20, 0x520000,
                0xFFEFA4, 3);
        canvas.flush();
        GameState.setState(2);
    }

    /**
     * Blocks until a key ends the wait: back returns false, and confirm returns true unless
     * Screen.exitRequested is set. Each pass waits one frame but draws nothing, so the caller must
     * flush its picture first.
     */
    private static boolean waitForKeyPress(boolean holdOnly) {
        boolean result = false;
        boolean done = false;
        Screen.beginFrame();
        while (!done) {

            Screen.beginFrame();
            if (Screen.isBackPressed()) {
                done = true;
                result = false;
            }
            if (Screen.isConfirmPressed() && !Screen.exitRequested) {
                done = true;
                result = true;
            }
            Screen.endFrame();
            GameState.waitFrame();
        }
        return result;
    }

    /**
     * Modal yes/no text box over the quit image. Confirm returns true and back returns false. Text
     * is wrapped at '|' and scrolls one line per key press when it has more lines than fit.
     */
    public static boolean showConfirmDialog(Graphics graphics, String text, boolean multiline) {

        Image quitImg = GameState.loadImage("/quitAsk.png");
        int boxW;
        int boxH;
        // Boxes are 176x208 on screens wider than 220; otherwise the whole screen is the box.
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

        // Offsets for the arrows and multiline text by screen width: wider than 250 sets rowA 70,
        // rowB 27, rowC 15; between 200 and 250 sets rowA 35, rowD 15; narrower than 200 sets rowD
        // 15. A width of exactly 200 or 250 leaves all four at zero.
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

        // With a 176-wide box, textW is 156 and lines wrap at 131 pixels.
        String[] lines = TextUtil.wrapText(text, '|', (textW - 25));
        // Half the box height divided by the line height; with boxH 208 and a line height of 16,
        // six lines fit.
        int visibleLines = (halfH + 0) / Screen.lineHeight;
        int scrollTop = 0;
        boolean done = false;
        boolean result = false;
        int heldId = 0;
        do {
            if (done) {
                break;
            }

            Screen.beginFrame();
            int yOff;
            if (Screen.width > 180) {
                yOff = -15;
            } else {
                yOff = 35;
            }
            graphics.setColor(dialogTextColor);
            // Short text is centred vertically: with six rows and two lines, it starts two rows (2
            // * lineHeight) below top + pad.
            if (lines.length < visibleLines) {
                int startY = top + pad + ((visibleLines + 0) - lines.length) / 2 * Screen.lineHeight;
                for (int i = 0; i < lines.length; i++) {
                    if (multiline) {
                        // In multiline mode, a line ending with "#0xff0000" switches the colour to
                        // red, and the colour stays red for the remaining lines of that frame.
                        if (lines[i].endsWith("#0xff0000")) {
                            graphics.setColor(0xff0000);
                        }
                        canvas.drawString(graphics, lines[i], Screen.width / 2, startY + i * Screen.lineHeight + 20 - yOff, 17);
                    } else {
                        canvas.drawString(graphics, lines[i], Screen.width / 2, startY + i * Screen.lineHeight + 30 - yOff, 17);
                    }

                }
            } else {
                int startY = top + pad;
                for (int i = 0; i < visibleLines; i++) {
                    if (multiline) {
                        if (lines[scrollTop + i].endsWith("#0xff0000")) {
                            graphics.setColor(0xff0000);
                        }
                        canvas.drawString(graphics, lines[scrollTop + i], Screen.width / 2, startY + i * Screen.lineHeight + 30 - yOff - rowB, 17);
                    } else {
                        canvas.drawString(graphics, lines[scrollTop + i], Screen.width / 2, startY + i * Screen.lineHeight + 30 - yOff, 17);
                    }

                }

                // The backdrop is painted only before the loop and when the window scrolls. Each
                // scroll repaints it so the text of the old position is covered before the new
                // lines are drawn.
                if (scrollTop > 0) {
                    drawArrows(graphics, 10 + rowA, top + 14 - yOff + rowD, textW, pad * 2 + halfH - 8, 2, false);
                    if (Screen.isKeyPressed(1)) {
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
                    drawArrows(graphics, 10 + rowA, top + 14 - yOff + 35 - rowB - rowC, textW, pad * 2 + halfH - 8, 4, false);
                    if (Screen.isKeyPressed(16)) {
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

            // Checked after drawing, so the final frame is still shown once before the method
            // returns.
            if (Screen.isConfirmPressed()) {
                result = true;
                done = true;
            } else if (Screen.isBackPressed()) {
                result = false;
                done = true;
            }

            Screen.endFrame();
            canvas.flush();
            GameState.waitFrame();
        } while (true);
        return result;
    }

    /**
     * Same flow and layout as showConfirmDialog, with three differences: drawBackdrop is the
     * backdrop, lines are drawn with drawShadowedText, and the text sits 20 pixels lower
     * (lineSpacing). Confirm returns true and back returns false.
     */
    public static boolean showMessageDialog(Graphics graphics, String text, boolean multiline) {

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

        drawBackdrop(graphics, true, false);
        String[] lines = TextUtil.wrapText(text, '|', (textW - 25));
        int visibleLines = (halfH + 0) / Screen.lineHeight;
        int scrollTop = 0;
        boolean done = false;
        boolean result = false;
        int heldId = 0;
        do {
            if (done) {
                break;
            }

            Screen.beginFrame();
            int yOff;
            if (Screen.width > 180) {
                yOff = -15;
            } else {
                yOff = 35;
            }
            graphics.setColor(dialogTextColor);
            if (lines.length < visibleLines) {
                int startY = top + pad + ((visibleLines + 0) - lines.length) / 2 * Screen.lineHeight;
                for (int i = 0; i < lines.length; i++) {
                    if (multiline) {
                        drawShadowedText(graphics, lines[i], Screen.width / 2, startY + i * Screen.lineHeight + 20 - yOff + lineSpacing, 0x4F361C, 0xF2F2F2, 17);
                    } else {
                        drawShadowedText(graphics, lines[i], Screen.width / 2, startY + i * Screen.lineHeight + 30 - yOff + lineSpacing, 0x4F361C, 0xF2F2F2, 17);
                    }

                }
            } else {
                int startY = top + pad;
                for (int i = 0; i < visibleLines; i++) {
                    if (multiline) {
                        drawShadowedText(graphics, lines[scrollTop + i], Screen.width / 2, startY + i * Screen.lineHeight + 30 - yOff - rowB + lineSpacing, 0x4F361C, 0xF2F2F2, 17);
                    } else {
                        drawShadowedText(graphics, lines[scrollTop + i], Screen.width / 2, startY + i * Screen.lineHeight + 30 - yOff + lineSpacing, 0x4F361C, 0xF2F2F2, 17);
                    }

                }

                if (scrollTop > 0) {
                    drawArrows(graphics, 10 + rowA, top + 14 - yOff + rowD, textW, pad * 2 + halfH - 8, 2, false);
                    if (Screen.isKeyPressed(1)) {
                        scrollTop--;
                        drawBackdrop(graphics, true, false);
                    }
                }
                if (scrollTop < lines.length - visibleLines) {
                    drawArrows(graphics, 10 + rowA, top + 14 - yOff + 35 - rowB - rowC, textW, pad * 2 + halfH - 8, 4, false);
                    if (Screen.isKeyPressed(16)) {
                        scrollTop++;
                        drawBackdrop(graphics, true, false);
                    }
                }
            }

            if (Screen.isConfirmPressed()) {
                result = true;
                done = true;
            } else if (Screen.isBackPressed()) {
                result = false;
                done = true;
            }

            Screen.endFrame();
            canvas.flush();
            GameState.waitFrame();
        } while (true);
        return result;
    }

    /**
     * Quantity dialog for trading one item with the party; it returns true when a trade went
     * through. Trade types 0 and 1 sell. Types 0, 2 and 4 treat the item as equipment (equipFlag
     * 0); the others treat it as a stackable item.
     */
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

        String actionText = new StringBuffer().append(isSell ? "卖出" : tradeType == 4 ? "收藏" : "").append(item.name).toString();

        // Selling pays sellPrice per unit. Buying costs buyPrice divided by
        // GameState.priceDivisor: buyPrice 300 with divisor 2 gives 150, so three units cost 450.
        int unitPrice = isSell ? item.sellPrice : item.buyPrice / GameState.priceDivisor;
        // party.countOf gives the upper limit for the quantity. When buying and the limit is 0 or
        // less, the dialog shows a message and returns false without opening.
        int available = party.countOf(item.id, equipFlag, isSell);
        if (!isSell && available <= 0) {
            drawMessageBox(graphics, "已经达到最大数量", 10, tradeType == 5 ? 3 : 2);
            return false;
        }
        int qty = 1;
        byte[] qtyDigits = toGlyphCodes(new StringBuffer().append("").append(qty).toString());
        byte[] totalDigits = toGlyphCodes(String.valueOf(unitPrice * qty));
        boolean result = false;
        boolean done = false;
        while (!done) {
            Screen.beginFrame();
            // Codes 1 and 64 lower the quantity and codes 16 and 4 raise it, always within
            // 1..available. Both glyph arrays are rebuilt so the total shown is always unitPrice *
            // qty.
            if (Screen.isKeyPressed(1)) {
                if (qty > 1) {
                    qty--;
                    qtyDigits = toGlyphCodes(new StringBuffer().append("").append(qty).toString());
                    totalDigits = toGlyphCodes(new StringBuffer().append("").append(unitPrice * qty).toString());
                }
            } else if (Screen.isKeyPressed(16)) {
                if (qty < available) {
                    qty++;
                    qtyDigits = toGlyphCodes(new StringBuffer().append("").append(qty).toString());
                    totalDigits = toGlyphCodes(new StringBuffer().append("").append(unitPrice * qty).toString());
                }
            } else if (Screen.isKeyPressed(64)) {
                if (qty > 1) {
                    qty--;
                    qtyDigits = toGlyphCodes(new StringBuffer().append("").append(qty).toString());
                    totalDigits = toGlyphCodes(new StringBuffer().append("").append(unitPrice * qty).toString());
                }
            } else if (Screen.isKeyPressed(4)) {
                if (qty < available) {
                    qty++;
                    qtyDigits = toGlyphCodes(new StringBuffer().append("").append(qty).toString());
                    totalDigits = toGlyphCodes(new StringBuffer().append("").append(unitPrice * qty).toString());
                }
            } else if (Screen.isConfirmPressed()) {
                // Selling credits the gold first, then removes qty units from equipment or items
                // depending on equipFlag.
                if (isSell) {
                    party.gold += unitPrice * qty;
                    if (equipFlag == 0) {
                        party.removeEquip(item.id, qty);
                    } else {
                        party.removeItem(item.id, qty);
                    }
                } else {
                    // When gold is short the trade is refused; if GameState.vars[0] is above 6,
                    // selectItem(…, 1) is offered before returning false.
                    if (party.gold < unitPrice * qty) {
                        drawMessageBox(graphics, "您的钱不够", 10, 2);
                        if (GameState.vars[0] > 6) {
                            selectItem(graphics, 1);
                        }
                        return false;
                    }
                    if (equipFlag == 0) {
                        party.addEquip(item.id, qty);
                    } else {
                        party.addItem(item.id, qty);
                    }
                    party.gold -= unitPrice * qty;
                    // After buying, available is recomputed and a success box is shown (box mode 3
                    // for trade type 5, otherwise 0).
                    available = party.countOf(item.id, equipFlag, isSell);
                    drawMessageBox(graphics, "交易成功!", 10, tradeType == 5 ? 3 : 0);
                }
                result = true;
                done = true;
            } else if (Screen.isBackPressed()) {
                result = false;
                done = true;
            }
            Screen.endFrame();
            // Type 4 uses a compact layout with the name and the quantity only. The other types
            // draw a framed panel with quantity arrows, the total price and a coin icon.
            if (tradeType == 4) {
                graphics.setColor(0x29281D);
                canvas.drawString(graphics, actionText, panelX +80, panelY + 13 +30, 3);

                int rowY = panelY;
                rowY += 10;
                if (qty < available) {
                    drawArrows(graphics, panelX +25, rowY + 36, 50, 0, 4, tradeType == 5);
                }
                graphics.setColor(0x752a00);
                graphics.fillRect(panelX +60, rowY +48, 40, 20);
                graphics.setColor(0xe2c270);
                graphics.fillRect(panelX +61, rowY +49, 38, 18);

                drawDigitString(graphics, 1, 0, qtyDigits, panelX +80, rowY +53, 2);

            } else {
                drawFramedPanel(graphics, Screen.offsetX() + 20, Screen.offsetY() + 40, 140, 110);

                int shiftX = 5;
                int shiftY = 90;
                drawCornerPair(graphics, Screen.width / 2 - 56 - shiftX, Screen.height / 2 + 9 - shiftY, 127, 121, true, true, false); // 长方形底框

                graphics.setColor(0x29281D);
                canvas.drawString(graphics, actionText, Screen.width / 2 + 4 - shiftX, Screen.height / 2 + 45 - shiftY, 3);

                canvas.drawRegion(amountImg, 0, 0, amountImg.getWidth(), amountImg.getHeight(), 0,
                        Screen.width / 2 - 60 + 58 - 32 - shiftX, Screen.height / 2 + 68 - shiftY, 0);
                drawDigitString(graphics, 3, 0, qtyDigits, Screen.width / 2 - 58 + 110 - 32 - shiftX, Screen.height / 2 + 70 - shiftY, 2);

                canvas.drawRegion(tipImg, 0, 0, tipImg.getWidth(), tipImg.getHeight(),
                        Screen.transform(false, false), Screen.width / 2 - 56 + 90 - 32 - shiftX, Screen.height / 2 + 69 - shiftY, 0);
                canvas.drawRegion(tipImg, 0, 0, tipImg.getWidth(), tipImg.getHeight(),
                        Screen.transform(true, false), Screen.width / 2 - 56 + 120 - 32 - shiftX, Screen.height / 2 + 69 - shiftY, 0);

                canvas.drawRegion(coinImg, 0, 0, coinImg.getWidth(), coinImg.getHeight(), 0,
                        Screen.width / 2 - 60 + 58 - 32 - shiftX, Screen.height / 2 + 88 - shiftY, 0);
                drawDigitString(graphics, 3, 0, totalDigits, Screen.width / 2 - 56 + 110 - 32 - shiftX, Screen.height / 2 + 90 - shiftY, 2);

            }
            canvas.flush();
            GameState.waitFrame();
        }
        return result;
    }

    /**
     * Draws the header backdrop, then the text wrapped at 135 pixels, 22 pixels per line from
     * panelY + 20. multi centres each line on the panel; otherwise lines start 10 pixels in with
     * anchor value 6.
     */
    private static void drawDialogText(Graphics graphics, String text, boolean multi, boolean noWrap) {
        int panelW = 160;
        int panelH = 146;
        int panelX = Screen.width - 160 >> 1;
        int panelY = Screen.height - 146 >> 1;
        int lineStep = 22;
        drawHeader(graphics);

        if (text != null) {
            graphics.setColor(0x000000);
            String[] lines = TextUtil.wrapText(text, '|', 135);
            for (int i = 0; i < lines.length; i++) {

                if (multi) {
                    canvas.drawString(graphics, lines[i], panelX + 80, panelY + 11 + 9 + i * lineStep, 3);
                } else {
                    canvas.drawString(graphics, lines[i], panelX + 10, panelY + 11 + 9 + i * lineStep, 6);
                }
            }
        }
    }

    /**
     * Draws the text and the bottom ornaments, flushes, then blocks in waitForKeyPress; the result
     * is true on confirm, false on back.
     */
    public static boolean showPromptAndWait(Graphics graphics, String text) {
        drawDialogText(graphics, text, true, false);
        drawCornerPair(graphics, Screen.offsetX(), Screen.height - Screen.offsetY(), Screen.width - Screen.offsetX() * 2, 0, true, true, false);

        canvas.flush();
        return waitForKeyPress(false);
    }

    /**
     * Read-only pager: shows up to four wrapped lines at a time, moves one line per key, and
     * returns on confirm or back. Text that wraps to no lines returns at once.
     */
    public static void showPagedList(Graphics graphics, String title, String itemText, boolean unused) {
        int panelW = 160;
        int rowH = 24;
        String[] lines = TextUtil.wrapText(itemText, '|', 160);
        if (lines.length <= 0) {
            return;
        }
        int shownRows = Math.min(4, lines.length);
        int panelHeight = shownRows * rowH + 40;
        int panelX = Screen.width - panelW >> 1;
        int panelY = Screen.height - panelHeight >> 1;
        int firstRow = 0;
        // The base mask is 1, and drawArrows draws nothing for exactly 1, so arrows appear only
        // when bit 2 or 4 is added.
        int flagsBase = 1;
        boolean done = false;
        do {
            if (done) {
                break;
            }
            drawFramedPanel(graphics, panelX, panelY, panelW, panelHeight);
            if (title != null && title.length() > 0) {
                drawShadowedText(graphics, title, panelX + panelW / 2, panelY + 6, 0xEEEEEE, 0x363126, 17);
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
            drawArrows(graphics, panelX, panelY + 6 + 14, panelW, panelHeight - 20, flags, true);
            canvas.flush();
            Screen.beginFrame();
            if (Screen.isKeyPressed(1)) {
                if (firstRow > 0) {
                    firstRow--;
                }
            } else if (Screen.isKeyPressed(16)) {
                if (firstRow + shownRows < lines.length) {
                    firstRow++;
                }
            } else if (Screen.isConfirmPressed() || Screen.isBackPressed()) {
                done = true;
            }
            Screen.endFrame();
            GameState.waitFrame();
        } while (true);
    }

    /**
     * Fills the screen below the top 23 pixels with backgroundColor, draws the two mirrored 82x27
     * halves of the top bar meeting at the centre, and centres the h20 picture.
     */
    public static void drawHeader(Graphics graphics) {
        int barWidth = 82;
        int barHeight = 27;

        graphics.setColor(backgroundColor);
        GameState.graphics.fillRect(0, barHeight - 4, Screen.width, Screen.height - (barHeight - 4));

        Image bar = GameState.loadImage("/ui/h1.png");
        canvas.drawRegion(bar, 0, 0, barWidth, barHeight, Screen.transform(true, false), (Screen.width / 2) - barWidth,
                Screen.offsetY(), 0);
        canvas.drawRegion(bar, 0, 0, barWidth, barHeight, Screen.transform(false, false), (Screen.width / 2),
                Screen.offsetY(), 0);

        Image centerImg = GameState.loadImage("/ui/h20.png");
        GameState.graphics.drawImage(centerImg, Screen.width >> 1, Screen.height >> 1, 3);

    }

    /**
     * Vertical option list with wrap-around. It returns the selected index on confirm, or -1 on
     * back when backEnabled and cancelable are set and backSelects is not. With backSelects set,
     * back returns the current index instead.
     */
    public static int showSelectMenu(Graphics graphics, String title, String[] options, boolean cancelable,
            boolean backSelects, boolean backEnabled) {
        int panelW = 150;
        int rowH = 20;
        int listTop = 20;
        // At most four rows show; scrollIndex keeps the selection inside that window.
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
            Screen.beginFrame();
            if (Screen.isKeyPressed(1)) {
                animTick = 0;
                if (selectedIndex > 0) {
                    selectedIndex--;
                    if (selectedIndex < scrollIndex) {
                        scrollIndex--;
                    }
                } else {
                    // Moving back from the first row wraps to the last row and scrolls so it is
                    // the bottom row: six options with four rows give scrollIndex 2.
                    selectedIndex = options.length - 1;
                    scrollIndex = options.length - shownRows;
                }
            } else if (Screen.isKeyPressed(16)) {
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
            } else if (Screen.isConfirmPressed()) {
                if ("任务提示".equals(title)) {
                    anim = true;
                } else {
                    done = true;
                }

            }
            if (backEnabled && cancelable) {
                if (Screen.isBackPressed()) {
                    if (backSelects) {
                        done = true;
                    } else {
                        return -1;
                    }
                }
            }

            // With one specific title, confirm sets anim instead of done; anim stops the drawing,
            // and the loop continues until back ends it.
            if (!anim) {
                if (title != null && title.length() > 0) {
                    drawShadowedText(graphics, title, (Screen.width - panelW >> 1) + panelW / 2, titleY, 0xF4C67C, 0x363126, 17);
                }

                if (options != null) {
                    for (int row = 0; row < shownRows; row++) {
                        int index = row + scrollIndex;
                        animTick++;
                        animTick %= 6;
                        if (selectedIndex == index) {
                            fillPanelBox(Screen.offsetX() + 20, titleY + 32 + row * 20, 136, 20);
                        } else {
                            fillButton(Screen.offsetX() + 20, titleY + 32 + row * 20, 136, 20);
                        }
                        graphics.setColor(0x5C3305);
                        canvas.drawString(graphics, options[index], (Screen.width - panelW >> 1) + panelW / 2, titleY + rowH * row + 40 + 2, 3);
                    }
                }
            }
            Screen.endFrame();
            canvas.flush();
            GameState.waitFrame();
        } while (true);
        return selectedIndex;
    }


    /**
     * List menu used by chooseEquipAction. Confirm returns the selected index. Back returns 2 when
     * the hero's slot holds equipment and 1 otherwise, which is the index of the cancel entry in
     * the three-entry and two-entry option lists that chooseEquipAction passes.
     */
    public static int runListMenuWithCallback(Graphics graphics, String title, String[] items, boolean backEnabled, Hero hero, int slotIndex) {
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
        // Text starts 40 pixels below menuY for one or two items and 50 pixels for three or more.
        int textOffsetY = items.length < 3 ? lineH * 2 : (lineH * 2) + (lineH / 2);
        boolean forceRedraw = false;
        int tickCount = 0;
        while (running) {
            Screen.beginFrame();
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
            } else if (Screen.isConfirmPressed()) {
                running = false;
            }
            if (backEnabled && Screen.isBackPressed()) {
                if (hero.getEquipAt(slotIndex) != null) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                drawPanelBox(Screen.offsetX() + 60, (Screen.height / 2) - 22, 56, 40);
                if (!forceRedraw) {
                    if (title != null && title.length() > 0) {
                        drawShadowedText(graphics, title, menuX + 75, menuY, 16041596, 3551526, 17);
                    }
                    if (items != null) {
                        for (int row = 0; row < visibleLines; row++) {
                            int idx = row + scrollOffset;
                            tickCount++;
                            tickCount %= 6;
                            if (selectedIndex == idx) {
                                fillPanelBox(Screen.offsetX() + 60, ((Screen.height / 2) - 22) + (selectedIndex * lineH), 56, lineH);
                            } else {
                                fillButton(Screen.offsetX() + 60, ((Screen.height / 2) - 22) + (idx * 20), 56, 20);
                            }
                            canvas.drawString(graphics, items[idx],
                                    menuX + 75, ((menuY + (lineH * row)) + textOffsetY) + 2, 3);
                        }
                    }
                }
                Screen.endFrame();
                canvas.flush();
                GameState.waitFrame();
            }
        }
        return selectedIndex;
    }

    /**
     * Same list as runListMenuWithCallback. Confirm returns the index at once. On back, cancelable
     * returns -1 immediately; otherwise the loop draws one more frame, then exits and also returns
     * -1.
     */
    public static int runListMenu(Graphics graphics, String title, String[] items, boolean backEnabled, boolean cancelable) {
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
            Screen.beginFrame();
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
            } else if (Screen.isConfirmPressed()) {
                return selectedIndex;
            }
            if (backEnabled && Screen.isBackPressed()) {
                if (cancelable) {
                    return -1;
                }
                running = false;
            }
            drawPanelBox(Screen.offsetX() + 60, (Screen.height / 2) - 22, 56, 40);
            if (!drawFrame) {
                if (title != null && title.length() > 0) {
                    drawShadowedText(graphics, title, menuX + 75, menuY, 16041596, 3551526, 17);
                }
                if (items != null) {
                    for (int row = 0; row < visibleLines; row++) {
                        int idx = row + scrollOffset;
                        tickCount++;
                        tickCount %= 6;
                        if (selectedIndex == idx) {
                            fillPanelBox(Screen.offsetX() + 60, ((Screen.height / 2) - 22) + (selectedIndex * lineH), 56, lineH);
                        } else {
                            fillButton(Screen.offsetX() + 60, ((Screen.height / 2) - 22) + (idx * 20), 56, 20);
                        }
                        canvas.drawString(graphics, items[idx],
                                menuX + 75, ((menuY + (lineH * row)) + textOffsetY) + 2, 3);
                    }
                }
            }
            Screen.endFrame();
            canvas.flush();
            GameState.waitFrame();
        }
        return -1;
    }

    /**
     * Draws an equipment item's stats: name, required level, and six values with icons from the
     * eight-row shuxing.png strip. Icon rows 0 to 4 and row 7 are used. Critical and evasion are
     * divided by 100 for display.
     */
    public static void drawItemStats(LevelHeader item, int rowY) {
        int yOffset = 0;
        if (Screen.height < 300) {
            // Both branches give the same offsets: rows in the lower half (below half height minus
            // 50) draw the block 10 pixels up, other rows 90 pixels down, clear of the cursor.
            yOffset = rowY > (Screen.height / 2) - 50 ? -10 : 90;
        } else {
            yOffset = rowY > (Screen.height / 2) - 50 ? -10 : 90;
        }
        int[] statValues = new int[]{item.extraX,
                item.extraY,
                item.damageMax,
                item.defense,
                item.critical / 100,
                item.evasion / 100};
        Image iconImage = GameState.loadImage("/ui/shuxing.png");
        for (int i = 0; i < 3; i++) {
            canvas.drawRegion(iconImage, 0, i * iconImage.getHeight() / 8, iconImage.getWidth(), iconImage.getHeight() / 8, 0, Screen.offsetX() + 25, (Screen.offsetY() + 65) + (i * 15) + yOffset, 0);
            byte[] digits = toGlyphCodes("+" + statValues[i]);
            drawDigitString(GameState.graphics, 0, 0, digits, Screen.offsetX() + 50, Screen.offsetY() + 67 + (i * 15) + yOffset, 0);
        }
        for (int slot = 3; slot < 5; slot++) {
            canvas.drawRegion(iconImage, 0, slot * iconImage.getHeight() / 8, iconImage.getWidth(), iconImage.getHeight() / 8, 0, Screen.offsetX() + 90, (Screen.offsetY() + 65) + ((slot - 3) * 15) + yOffset, 0);
            byte[] digits = toGlyphCodes("+" + statValues[slot]);
            drawDigitString(GameState.graphics, 0, 0, digits, Screen.offsetX() + 115, Screen.offsetY() + 67 + ((slot - 3) * 15) + yOffset, 0);
        }
        byte[] digits = toGlyphCodes("+" + statValues[5]);
        drawDigitString(GameState.graphics, 0, 0, digits, Screen.offsetX() + 115, Screen.offsetY() + 67 + 30 + yOffset, 0);
        canvas.drawRegion(iconImage, 0, 7 * iconImage.getHeight() / 8, iconImage.getWidth(), iconImage.getHeight() / 8, 0, Screen.offsetX() + 90, Screen.offsetY() + 67 + 30 + yOffset, 0);
        drawShadowedText(GameState.graphics, item.name, Screen.offsetX() + 90, Screen.offsetY() + 22 + yOffset, 0, 16777215, 17);
        drawShadowedText(GameState.graphics, "使用等级：" + item.requiredLevel, Screen.offsetX() + 90, Screen.offsetY() + 42 + yOffset, 0, 16777215, 17);
    }

    /**
     * Teal box with a darker outline, set with RGB component calls.
     */
    public static void drawPanelBox(int x, int y, int w, int h) {
        GameState.graphics.setColor(61, 107, 100);
        GameState.graphics.fillRect(x, y, w, h);
        GameState.graphics.setColor(39, 64, 60);
        GameState.graphics.drawRect(x, y, w, h);
    }

    /**
     * Two-row chooser over three options, used for save records; it returns the index on confirm
     * and -1 on back when backEnabled is set. Moving back from 0 wraps to 2, so options and
     * optionValues need at least three entries.
     */
    public static int runTwoColumnChoice(Graphics graphics, int unusedIndex, String title, String[] options, String[] optionValues, boolean backEnabled) {
        int selectedIndex = 0;
        int direction = 1;
        boolean running = true;
        while (running) {
            Screen.beginFrame();
            if (Screen.isKeyPressed(1)) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                } else {
                    selectedIndex = 2;
                }
                // direction records the last move (2 back, 4 forward, 1 initially) and decides
                // which pair of options the window shows.
                direction = 2;
            } else if (Screen.isKeyPressed(16)) {
                if (selectedIndex < options.length - 1) {
                    selectedIndex++;
                } else {
                    selectedIndex = 0;
                }
                direction = 4;
            } else if (Screen.isConfirmPressed()) {
                running = false;
            } else if (backEnabled && Screen.isBackPressed()) {
                return -1;
            }
            Screen.endFrame();
            if (title.equals("保存记录")) {
                drawDialogFrame(0);
            } else {
                drawDialogFrame(1);
            }
            drawFrame(graphics, Screen.offsetX() + 34, Screen.offsetY() + 60, 110, 40);
            drawFrame(graphics, Screen.offsetX() + 34, Screen.offsetY() + 115, 110, 40);
            graphics.drawImage(GameState.loadImage("/ui/h17.png"), Screen.width / 2, Screen.offsetY() + 161, 17);
            // Window trace: reaching option 1 by moving forward shows options 0 and 1 with 1
            // highlighted in the lower row. Reaching option 1 by moving back shows options 1 and 2
            // with 1 in the upper row. Highlighted text uses the bright colour pair; the other row
            // uses one flat colour.
            if (selectedIndex == 0) {
                if (direction == 2 || direction == 1) {
                    drawShadowedText(graphics, options[0], Screen.width / 2, Screen.offsetY() + 75, 7287808, 16704676, 3);
                    drawShadowedText(graphics, options[1], Screen.width / 2, Screen.offsetY() + 75 + 55, 6042373, 6042373, 3);
                    drawDigitString(graphics, 0, 0, toGlyphCodes(String.valueOf(optionValues[0])), (Screen.width / 2) - 35, Screen.offsetY() + 85, 3);
                    drawDigitString(graphics, 0, 0, toGlyphCodes(String.valueOf(optionValues[1])), (Screen.width / 2) - 35, (Screen.offsetY() + 85) + 55, 3);
                } else if (direction == 4) {
                    drawShadowedText(graphics, options[0], Screen.width / 2, Screen.offsetY() + 75, 7287808, 16704676, 3);
                    drawShadowedText(graphics, options[1], Screen.width / 2, Screen.offsetY() + 75 + 55, 6042373, 6042373, 3);
                    drawDigitString(graphics, 0, 0, toGlyphCodes(String.valueOf(optionValues[0])), (Screen.width / 2) - 35, Screen.offsetY() + 85, 3);
                    drawDigitString(graphics, 0, 0, toGlyphCodes(String.valueOf(optionValues[1])), (Screen.width / 2) - 35, (Screen.offsetY() + 85) + 55, 3);
                }
            } else if (selectedIndex == 1) {
                if (direction == 2) {
                    drawShadowedText(graphics, options[1], Screen.width / 2, Screen.offsetY() + 75, 7287808, 16704676, 3);
                    drawShadowedText(graphics, options[2], Screen.width / 2, Screen.offsetY() + 75 + 55, 6042373, 6042373, 3);
                    drawDigitString(graphics, 0, 0, toGlyphCodes(String.valueOf(optionValues[1])), (Screen.width / 2) - 35, Screen.offsetY() + 85, 3);
                    drawDigitString(graphics, 0, 0, toGlyphCodes(String.valueOf(optionValues[2])), (Screen.width / 2) - 35, (Screen.offsetY() + 85) + 55, 3);
                } else if (direction == 4) {
                    drawShadowedText(graphics, options[0], Screen.width / 2, Screen.offsetY() + 75, 6042373, 6042373, 3);
                    drawShadowedText(graphics, options[1], Screen.width / 2, Screen.offsetY() + 75 + 55, 7287808, 16704676, 3);
                    drawDigitString(graphics, 0, 0, toGlyphCodes(String.valueOf(optionValues[0])), (Screen.width / 2) - 35, Screen.offsetY() + 85, 3);
                    drawDigitString(graphics, 0, 0, toGlyphCodes(String.valueOf(optionValues[1])), (Screen.width / 2) - 35, (Screen.offsetY() + 85) + 55, 3);
                }
            } else if (selectedIndex == 2) {
                if (direction == 2) {
                    drawShadowedText(graphics, options[1], Screen.width / 2, Screen.offsetY() + 75, 6042373, 6042373, 3);
                    drawShadowedText(graphics, options[2], Screen.width / 2, Screen.offsetY() + 75 + 55, 7287808, 16704676, 3);
                    drawDigitString(graphics, 0, 0, toGlyphCodes(String.valueOf(optionValues[1])), (Screen.width / 2) - 35, Screen.offsetY() + 85, 3);
                    drawDigitString(graphics, 0, 0, toGlyphCodes(String.valueOf(optionValues[2])), (Screen.width / 2) - 35, (Screen.offsetY() + 85) + 55, 3);
                } else if (direction == 4) {
                    drawShadowedText(graphics, options[1], Screen.width / 2, Screen.offsetY() + 75, 6042373, 6042373, 3);
                    drawShadowedText(graphics, options[2], Screen.width / 2, Screen.offsetY() + 75 + 55, 7287808, 16704676, 3);
                    drawDigitString(graphics, 0, 0, toGlyphCodes(String.valueOf(optionValues[1])), (Screen.width / 2) - 35, Screen.offsetY() + 85, 3);
                    drawDigitString(graphics, 0, 0, toGlyphCodes(String.valueOf(optionValues[2])), (Screen.width / 2) - 35, (Screen.offsetY() + 85) + 55, 3);
                }
            }
            GameState.waitFrame();
            canvas.flush();
        }
        return selectedIndex;
    }

    /**
     * When the two colours differ, three copies in the first colour are drawn one pixel right,
     * down and diagonally, and the text in the second colour goes on top. When they are equal,
     * only the top copy is drawn.
     */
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

    /**
     * Pop-up message box. mode 1 first redraws the map, and mode 3 redraws the battle scene when a
     * battle background is loaded. The box grows in three frames, then waits for confirm. A null
     * or empty text returns at once.
     */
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
        String[] lines = TextUtil.wrapText(fullText, '|', 140);
        // Box height is lines * lineHeight + 10, and the box sits at two fifths of the free
        // height: one line with a line height of 16 gives boxH 26 and, on a 320-high screen, boxY
        // 117.
        boxH = (lines.length * Screen.lineHeight) + 10;
        boxY = (Screen.height - boxH) * 2 / 5;
        int elapsed = 0;
        if (mode == 1) {
            GameState.currentMap.drawFrame(graphics);
        } else if (mode == 3 && background != null) {
            redrawFrames(1);
        }
        // Grow the box in three steps before showing the text
        for (int i = 1; i < 4; i++) {
            // Growth frames use widths 44, 88 and 132 (i * 176 / 4), with heights of i quarters of
            // boxH, each centred the same way as the final box.
            drawStatFrame(graphics, (Screen.width - (i * boxW / 4)) / 2, (Screen.height - ((boxH / 4) * i)) * 2 / 5, i * boxW / 4, (boxH / 4) * i, statColors, true, true, barColors[4], true);
            canvas.flush();
            GameState.waitFrame();
        }
        while (true) {
            int nextElapsed = elapsed + 1;
            // With cycleCount 0 the test fails at once, so the box closes right after the grow
            // animation. Any other value loops until confirm.
            if (elapsed < cycleCount || cycleCount != 0) {
                drawStatFrame(graphics, boxX, boxY - 5, 176, boxH, statColors, true, false, barColors[4], true);
                for (int line = 0; line < lines.length; line++) {
                    drawShadowedText(graphics, lines[line], boxX + 88, (boxY + (lines.length == 1 ? boxH / 2 : (line * Screen.lineHeight) + 10)), 5191196, 15921906, 3);
                }
                Screen.beginFrame();
                // A positive cycleCount ignores confirm during the first five frames so a held key
                // does not dismiss the box; a zero or negative count accepts confirm at once.
                if (Screen.isConfirmPressed() && (cycleCount <= 0 || nextElapsed > 5)) {
                    return;
                }
                Screen.endFrame();
                GameState.waitFrame();
                canvas.flush();
                elapsed = nextElapsed;
            } else {
                return;
            }
        }
    }

    /**
     * Message box with an achievement icon; it grows the same way as drawMessageBox but is 20
     * pixels taller. It loops until confirm only when cycleCount is positive; a zero or negative
     * count closes the box after the grow animation.
     */
    public static void drawAchievementBox(Graphics graphics, String text, int cycleCount, int mode, int achievementIndex, int colorBox) {
        if (text == null || text.length() == 0) {
            return;
        }
        int boxW = 176;
        int boxH = 0;
        int boxX = (Screen.width - 176) / 2;
        int boxY = 0;
        int fontH = 4;
        int[] statColors = {10577700, 10577700, 10577700};
        String[] lines = TextUtil.wrapText(text, '|', 140);
        boxH = (lines.length * Screen.lineHeight) + 30;
        boxY = (Screen.height - boxH) * 2 / 5;
        int elapsed = 0;
        if (mode == 1) {
            GameState.currentMap.drawFrame(graphics);
        } else if (mode == 3 && background != null) {
            redrawFrames(1);
        }
        for (int i = 1; i < 4; i++) {
            drawStatFrame(graphics, (Screen.width - (i * boxW / 4)) / 2, (Screen.height - ((boxH / 4) * i)) * 2 / 5, i * boxW / 4, (boxH / 4) * i, statColors, true, true, barColors[4], true);
            canvas.flush();
            GameState.waitFrame();
        }
        Image icons = GameState.loadImage("/ui/chengjiu.png");
        while (true) {
            int nextElapsed = elapsed + 1;
            if (elapsed < cycleCount || cycleCount > 0) {
                drawStatFrame(graphics, boxX, boxY - 5, 176, boxH, statColors, true, false, barColors[4], true);
                for (int line = 0; line < lines.length; line++) {
                    if (colorBox == 1) {
                        // The icon is column achievementIndex of the ten-column chengjiu.png
                        // sheet, drawn 10 pixels above each line's position; the line text is
                        // drawn 10 pixels below it.
                        canvas.drawRegion(icons, achievementIndex * icons.getWidth() / 10, 0, icons.getWidth() / 10, icons.getHeight(), Screen.transform(false, false), boxX + 88, (boxY - 10) + (lines.length == 1 ? boxH / 2 : (line * Screen.lineHeight) + 10), 3);
                    }
                    if (colorBox == 0) {
                        canvas.drawRegion(icons, achievementIndex * icons.getWidth() / 10, 0, icons.getWidth() / 10, icons.getHeight(), Screen.transform(false, false), boxX + 88, (boxY - 10) + (lines.length == 1 ? boxH / 2 : (line * Screen.lineHeight) + 10), 3);
                    }
                    drawShadowedText(graphics, lines[line], boxX + 88, 10 + boxY + (lines.length == 1 ? boxH / 2 : (line * Screen.lineHeight) + 10), 5191196, 15921906, 3);
                }
                Screen.beginFrame();
                if (Screen.isConfirmPressed() && (cycleCount <= 0 || nextElapsed > 5)) {
                    return;
                }
                Screen.endFrame();
                GameState.waitFrame();
                canvas.flush();
                elapsed = nextElapsed;
            } else {
                return;
            }
        }
    }

    /**
     * Shows the finished frame and waits for the next tick; openDialog calls it after every frame
     * it draws.
     */
    public static void refreshScreen() {
        canvas.flush();
        GameState.waitFrame();
    }

    /**
     * Speech dialog at the bottom of the screen, two wrapped lines per page. Confirm scrolls to
     * the next two lines with a short slide, and confirm on the last page returns. Six fixed
     * speaker names each add their own face image (f01 to f06); speakerName must not be null
     * because equals is called on it.
     */
    public static void openDialog(String speakerName, String fullText, GameMap map, Sprite speakerSprite, int spriteAction, int yOffset) {
        if (fullText == null || fullText.length() == 0) {
            return;
        }
        int screenWidth = Screen.width;
        int panelY = Screen.height - 60;
        int windowMargin = 18;
        int textPadding = 18;
        // Lines wrap at the screen width minus 50.
        int contentWidth = screenWidth - 50;
        int textHeight = 15;
        int firstLineY = panelY + 15;
        int lineSpacing = 30;
        String[] lines = TextUtil.wrapText(fullText, '|', contentWidth);
        Screen.endFrame();
        int lineIndex = 0;
        while (lineIndex < lines.length) {
            if (GameState.currentMap != null) {
                drawCurrentMap(GameState.graphics);
                // When a sprite and action are given, the speaker sprite is moved to the right
                // edge at the panel height, set to the action and painted on the map.
                if (speakerSprite != null && spriteAction >= 0) {
                    speakerSprite.x = Screen.width - speakerSprite.bounds[2];
                    speakerSprite.y = panelY;
                    speakerSprite.setAction(spriteAction, false);
                    speakerSprite.paint(GameState.graphics, 0, 0);
                }
            }
            if (speakerName.equals("白 宸")) {
                Image face = GameState.loadImage("/ui/f01.png");
                canvas.drawRegion(face, 0, 0, face.getWidth(), face.getHeight(), Screen.transform(false, false), (Screen.width - face.getWidth()) + 48 - 20, (Screen.height - face.getHeight()) - 48, 0);
            }
            if (speakerName.equals("小 离")) {
                Image face = GameState.loadImage("/ui/f02.png");
                canvas.drawRegion(face, 0, 0, face.getWidth(), face.getHeight(), Screen.transform(false, false), (Screen.width - face.getWidth()) + 48 - 40, (Screen.height - face.getHeight()) - 48, 0);
            }
            if (speakerName.equals("柳 芸")) {
                Image face = GameState.loadImage("/ui/f03.png");
                canvas.drawRegion(face, 0, 0, face.getWidth(), face.getHeight(), Screen.transform(false, false), (Screen.width - face.getWidth()) + 48 - 20, (Screen.height - face.getHeight()) - 48, 0);
            }
            if (speakerName.equals("\u8662\u4fee\u5802")) {
                Image face = GameState.loadImage("/ui/f04.png");
                canvas.drawRegion(face, 0, 0, face.getWidth(), face.getHeight(), Screen.transform(false, false), (Screen.width - face.getWidth()) + 48 - 20, (Screen.height - face.getHeight()) - 48, 0);
            }
            if (speakerName.equals("\u8662\u77f3\u7236")) {
                Image face = GameState.loadImage("/ui/f05.png");
                canvas.drawRegion(face, 0, 0, face.getWidth(), face.getHeight(), Screen.transform(false, false), (Screen.width - face.getWidth()) + 48 - 20, (Screen.height - face.getHeight()) - 48, 0);
            }
            if (speakerName.equals("季政权")) {
                Image face = GameState.loadImage("/ui/f06.png");
                canvas.drawRegion(face, 0, 0, face.getWidth(), face.getHeight(), Screen.transform(false, false), (Screen.width - face.getWidth()) + 48 - 20, (Screen.height - face.getHeight()) - 48, 0);
            }
            drawBottomBar(GameState.graphics);
            GameState.graphics.setColor(colorWhite);
            drawShadowedText(GameState.graphics, speakerName, 25, Screen.height - 60, 5191196, 15921906, 3);
            // Two lines per page, 15 pixels apart ((i * 30) / 2), starting 7 pixels below
            // firstLineY.
            for (int i = 0; i < 2; i++) {
                if (lineIndex + i < lines.length) {
                    drawTextAligned(GameState.graphics, 18, (firstLineY + 7) + ((i * 30) / 2), screenWidth, lines[lineIndex + i], false);
                }
            }
            refreshScreen();
            Screen.beginFrame();
            if (Screen.isConfirmPressed()) {
                // On the last page (the next pair would pass the end), confirm leaves the loop.
                if (lineIndex + 2 >= lines.length) {
                    break;
                }
                GameState.graphics.setColor(colorWhite);
                // Scroll the text up to reveal the next two lines
                for (int transitionY = 0; transitionY < 30; transitionY += 7) {
                    if (map != null) {
                        drawCurrentMap(GameState.graphics);
                    }
                    if (speakerSprite != null && spriteAction >= 0) {
                        speakerSprite.x = Screen.width - speakerSprite.bounds[2];
                        speakerSprite.y = panelY;
                        speakerSprite.setAction(spriteAction, false);
                        speakerSprite.paint(GameState.graphics, 0, 0);
                    }
                    drawBottomBar(GameState.graphics);
                    GameState.graphics.setColor(colorWhite);
                    drawShadowedText(GameState.graphics, speakerName, 25, Screen.height - 60, 5191196, 15921906, 3);
                    // The clip is one page tall (30 pixels). Up to four lines are drawn shifted up
                    // by transitionY = 0, 7, 14, 21, 28, so the next page slides into view over
                    // five frames.
                    Screen.beginClip(GameState.graphics, 18, firstLineY + 7, contentWidth, lineSpacing);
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
            // After each pass the sprite is set inactive and returned to 0,0.
            if (speakerSprite != null && spriteAction >= 0) {
                speakerSprite.active = false;
                speakerSprite.x = 0;
                speakerSprite.y = 0;
            }
            Screen.endFrame();
        }
    }

    /**
     * Translucent dark panel for the bottom 48 rows. -870632400 is 0xCC1B3430: the same RGB
     * 0x1B3430 that the opaque fallback uses, at alpha 0xCC. Three framing lines, mirrored side
     * ornaments and small top decorations follow.
     */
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

        /**
         * Centring margins set by initLayout on screens wider than 176; otherwise they stay 0.
         */
        private static int marginX = 0;
        private static int marginY = 0;
        // pause menu entries
        private static final String[] menuItems = { "存储进度", "读取进度", "音乐开/关", "退出游戏" };

        /**
         * Uses the canvas glyph path, since reserved is null.
         */
        public static void drawTextWrapped(Graphics g, int startX, int startY, int maxWidth, String text, boolean vertical) {
                drawStyledText(g, startX, startY, maxWidth, text, vertical, null);
        }

        /**
         * forceCenter shifts the start by half of the unused width: maxWidth 176 and text 100
         * pixels wide start 38 pixels in.
         */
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
                // Glyphs outside the active Screen clip, or outside the whole screen when no clip
                // is set, are skipped without drawing.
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
                        // Codes compare ASCII values: 124 '|' starts a new line. The others set
                        // currentColor: 36 '$' black (0), 37 '%', 33 '!', 94 '^', 38 '&', 42 '*',
                        // 40 '(' further colours, 35 '#' red (0xFF0000) and 64 '@' white.
                        if (ch == 124) {
                                lineOffset = 0;
                                lineY += Screen.lineHeight;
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
                                        // Each glyph gets four black copies at the diagonal
                                        // one-pixel offsets as an outline, then the glyph in
                                        // currentColor. reserved picks plain Graphics.drawString
                                        // over canvas.drawChar.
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
                                lineY += Screen.lineHeight;
                                charIndex--;
                        }
                        charIndex++;
                }
        }

        // Typewriter effect: reveal text character by character with glow animation
        public static void drawTypewriterText(GameMap map, Graphics g, String text, int row, int direction, int startX, int startY, int boxWidth, int boxHeight, int charW, int charH) {
                // Returns without drawing for null text, a box shorter than the font, or a box
                // narrower than the first glyph; an empty string fails at charAt(0). Direction 0
                // writes rows left to right; direction 1 writes columns top to bottom, starting at
                // the right edge and moving left.
                if (text == null) return;
                if (boxHeight < g.getFont().getHeight()) return;
                if (boxWidth < g.getFont().charWidth(text.charAt(0))) return;
                remainingWidth = boxWidth;
                remainingHeight = boxHeight;
                int drawX = startX;
                int drawY = startY;
                if (direction == 1) {
                        drawX = startX + boxWidth - charW;
                }
                boolean skipAnimation = false;
                // Dims the whole screen with 0xAA000000 (-1442840576) before writing.
                fillAlphaRect(0, 0, Screen.width, Screen.height, -1442840576);
                for (int i = 0; i < text.length(); i++) {
                        int tag = handleBreakMark(text, direction, charW, charH, i);
                        if (tag != 0) {
                                i += tag - 1;
                        } else {
                                if (direction == 0) {
                                        // Horizontal flow: when the row has no room left, move to
                                        // the next row; when the page has no room, flush, wait for
                                        // a key, redraw the map and start over at the top-left.
                                        if (remainingWidth < charW) {
                                                remainingHeight -= charH;
                                                remainingWidth = boxWidth;
                                                drawX = startX;
                                                drawY += charH;
                                        }
                                        if (remainingHeight < charH) {
                                                skipAnimation = false;
                                                canvas.flush();
                                                GameState.waitForKey();
                                                map.drawFrame(g);
                                                remainingHeight = boxHeight;
                                                remainingWidth = boxWidth;
                                                drawX = startX;
                                                drawY = startY;
                                        }
                                } else {
                                        // Vertical flow is the mirror case: a full column moves
                                        // one glyph width left, and a full box pages.
                                        if (remainingHeight < charH) {
                                                remainingWidth -= charW;
                                                remainingHeight = boxHeight;
                                                drawY = startY;
                                                drawX -= charW;
                                        }
                                        if (remainingWidth < charW) {
                                                skipAnimation = false;
                                                canvas.flush();
                                                GameState.waitForKey();
                                                map.drawFrame(g);
                                                remainingHeight = boxHeight;
                                                remainingWidth = boxWidth;
                                                drawX = startX + boxWidth - charW;
                                                drawY = startY;
                                        }
                                }
                                // Confirm during the reveal turns the animation off for the rest
                                // of the page; a new page turns it back on.
                                Screen.beginFrame();
                                if (Screen.isConfirmPressed()) {
                                        skipAnimation = true;
                                }
                                Screen.endFrame();
                                if (!skipAnimation) {
                                        // Each glyph flashes in with a glow at three growing
                                        // sizes, each flushed, then sleeps 100 ms. That is about
                                        // 100 ms per glyph when not skipped.
                                        for (int step = 3; step > 0; step--) {
                                                Screen.drawGlow(g, drawX - 1, drawY - 1, (charW + 2) / step, (charH + 2) / step);
                                                drawShadowedText(g, text.substring(i, i + 1), drawX, drawY, 9712389, 16777215, 0);
                                                canvas.flush();
                                        }
                                        GameState.sleep(100L);
                                } else {
                                        drawShadowedText(g, text.substring(i, i + 1), drawX, drawY, 9712389, 16777215, 0);
                                }
                                if (direction == 0) {
                                        drawX += charW;
                                        remainingWidth -= charW;
                                } else {
                                        drawY += charH;
                                        remainingHeight -= charH;
                                }
                        }
                }
                canvas.flush();
                GameState.waitForKey();
        }

        /**
         * Full-screen text pager: it wraps to the screen width minus 25, shows as many lines as
         * fit below a 16-pixel margin, moves one line per key, and returns on back. Each pass
         * sleeps 60 ms.
         */
        public static void showPagedMessage(Graphics g, String text, boolean forceCenter) {
                g.setFont(Screen.font);
                String[] lines = TextUtil.wrapText(text, '|', Screen.width - 25);
                int pageRows = (Screen.height - 12 - 4) / Screen.lineHeight;
                int top = 0;
                boolean done = false;
                while (!done) {
                        Screen.beginFrame();
                        drawFramedPanel(g, 0, 0, Screen.width, Screen.height);
                        g.setColor(0);
                        for (int row = 0; row < pageRows && top + row < lines.length; row++) {
                                if (forceCenter) {
                                        canvas.drawString(g, lines[top + row], Screen.width / 2, 10 + row * Screen.lineHeight, 1);
                                } else {
                                        canvas.drawString(g, lines[top + row], 10, 10 + row * Screen.lineHeight, 0);
                                }
                        }
                        drawCornerPair(g, 0, 0, Screen.width, Screen.height, false, true, false);
                        if (Screen.isKeyPressed(1) && top > 0) {
                                top--;
                        }
                        if (Screen.isKeyPressed(16)) {
                                if (top + pageRows < lines.length) {
                                        top++;
                                }
                        } else if (Screen.isBackPressed()) {
                                done = true;
                        }
                        Screen.endFrame();
                        canvas.flush();
                        GameState.sleep(60L);
                }
        }

        /**
         * Example at 240x320: marginX 32, marginY 56, panelTop 92, panelHeight 208 - 92 - 24 + 56
         * = 148, panelX 40, panelWidth 160. At 176x208 the margins stay 0, giving panelTop 36,
         * panelHeight 148, panelX 8 and panelWidth 160. It must run before runTitleLoop, which
         * reads menuActions.
         */
        public static void initLayout() {
                if (Screen.width > 176) {
                        marginX = (Screen.width - 176) / 2;
                        marginY = (Screen.height - 208) / 2;
                        panelTop = marginY + 36;
                        panelHeight = 208 - panelTop - 24 + marginY;
                } else {
                        listHeight = 128 - lineHeight - 4 - 13;
                        panelTop = marginY + 36;
                        panelHeight = Screen.height - panelTop - 24;
                }
                panelX = marginX + 8;
                panelWidth = Screen.width - panelX * 2;
                menuActions = new byte[]{0, 9, 1, 2, 3, 4, 6};
        }

        /**
         * Builds a prompt from TextUtil.labelIds and a fixed text (text 28 for index 4 when
         * TextUtil.enabled, otherwise text 2). It returns true only when the player confirms and
         * TextUtil.canSelect allows the index; GameState.selectItemIndex then takes it, and every
         * index but 0 shows a follow-up message.
         */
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

                if (showMessageDialog(g, buf.toString(), true) && TextUtil.canSelect(index)) {
                        GameState.selectItemIndex(index);
                        if (index != 0) {
                                drawMessageBox(g, TextUtil.messages[index], 10, 2);
                        }
                        return true;
                }
                Screen.endFrame();
                return false;
        }

        // Title / menu selection loop
        public static void runTitleLoop(Graphics g) {
                // index is a position in menuActions; the action code stored there decides what
                // confirm does.
                int index = 0;
                boolean done = false;
                int frame = 0;
                int flashTick = 0;
                int flashes = 0;
                // The title leaves must exist before moveAndDrawLeavesFaster runs; clearLeaves
                // drops them after the loop.
                initTitleLeaves();
                Image leafImage = GameState.loadImage("/ui/yezi.png");
                while (!done) {
                        Screen.beginFrame();
                        frame++;
                        if (Screen.isConfirmPressed()) {
                                switch (menuActions[index]) {
                                        // Exit: accepting the first question always quits.
                                        // Accepting the second as well also makes a platform
                                        // request before quitting, and a failure of that request
                                        // still quits.
                                        case 6:
                                                if (showMessageDialog(GameState.graphics, "是否退出游戏?", true)) {
                                                        if (showConfirmDialog(GameState.graphics, "", true)) {
                                                                try {
                                                                        GameMIDlet.instance.platformRequest("\n\n\nhttp://wap.game-portal.example/?from=game");
                                                                        done = true;
                                                                        GameState.quitGame();
                                                                        continue;
                                                                } catch (Exception ex) {
                                                                        done = true;
                                                                        GameState.quitGame();
                                                                        continue;
                                                                }
                                                        }
                                                        done = true;
                                                        GameState.quitGame();
                                                }
                                                continue;
                                        // Code 0 starts a new game. Codes 9, 5, 10, 11 and 12 show
                                        // a text and quit when it is confirmed. Code 1 ends the
                                        // title loop only when a save loads. Code 2 asks about
                                        // music. Codes 3 and 4 show paged texts, left-aligned and
                                        // centred.
                                        case 0:
                                                GameState.startGame();
                                                done = true;
                                                continue;
                                        case 9:
                                                done = showMessageDialog(g, TextUtil.text((byte) 29), true);
                                                if (done) {
                                                        GameState.quitGame();
                                                }
                                                continue;
                                        case 1:
                                                if (GameState.loadGame()) {
                                                        done = true;
                                                }
                                                continue;
                                        case 2:
                                                GameState.askMusic();
                                                continue;
                                        case 3:
                                                showPagedMessage(g, TextUtil.text((byte) 0), false);
                                                continue;
                                        case 4:
                                                showPagedMessage(g, TextUtil.text((byte) 1), true);
                                                continue;
                                        case 5:
                                                done = showMessageDialog(g, TextUtil.text((byte) 20), true);
                                                if (done) {
                                                        GameState.quitGame();
                                                }
                                                continue;
                                        case 10:
                                                done = showMessageDialog(g, TextUtil.text((byte) 21), true);
                                                if (done) {
                                                        GameState.quitGame();
                                                }
                                                continue;
                                        case 11:
                                                done = showMessageDialog(g, TextUtil.text((byte) 22), true);
                                                if (done) {
                                                        GameState.quitGame();
                                                }
                                                continue;
                                        case 12:
                                                done = showMessageDialog(g, TextUtil.text((byte) 23), true);
                                                if (done) {
                                                        GameState.quitGame();
                                                }
                                                continue;
                                        default:
                                                continue;
                                }
                        }
                        if (!Screen.isBackPressed()) {
                                // Mask 65 combines the 64 and 1 bits that other loops use to move
                                // back, and 20 combines 16 and 4; the index wraps at both ends.
                                if (Screen.isKeyPressed(65)) {
                                        frame = 0;
                                        if (index > 0) {
                                                index--;
                                        } else {
                                                index = menuActions.length - 1;
                                        }
                                } else if (Screen.isKeyPressed(20)) {
                                        frame = 0;
                                        if (index < menuActions.length - 1) {
                                                index++;
                                        } else {
                                                index = 0;
                                        }
                                }
                        }
                        Screen.endFrame();
                        Image labelStrip = GameState.loadImage("/ui/cover_zi.png");
                        int labelW = labelStrip.getWidth();
                        // The label strip holds 11 equal rows, one per action code.
                        int labelH = labelStrip.getHeight() / 11;
                        int labelX = (Screen.width - labelStrip.getWidth()) / 2;
                        int labelY = Screen.height - labelH - 8;
                        Image cover = GameState.loadImage("/ui/cover.png");
                        Image arrowImg = GameState.loadImage("/ui/jiantou01.png");
                        Image coverBlack = GameState.loadImage("/ui/coverblack.png");
                        // Flash trace: flashTick 1 and 2 draw the cover. Tick 3 draws the white
                        // frame, and tick 4 also draws white while resetting to 0 and counting one
                        // flash. After the fourth flash, flashTick stays 0 and the cover is drawn
                        // on every frame.
                        if (flashes <= 3) {
                                flashTick++;
                        }
                        if (flashTick / 3 == 0) {
                                g.setColor(0x0000);
                                g.fillRect(0, 0, Screen.width, Screen.height);
                                g.drawImage(cover, Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
                                moveAndDrawLeavesFaster(g, leafImage);
                        } else {
                                if (flashTick > 3) {
                                        flashTick = 0;
                                        flashes++;
                                }
                                if (flashes <= 3) {
                                        g.setColor(0xffffff);
                                        g.fillRect(0, 0, Screen.width, Screen.height);
                                        g.drawImage(coverBlack, Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);
                                        drawWave(g);
                                }
                        }
                        canvas.drawRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight(), Screen.transform(false, false), labelX - 14, labelY + 6, 0);
                        canvas.drawRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight(), Screen.transform(true, true), (labelX + labelStrip.getWidth()) - 3, labelY + 6, 0);

                        // Row menuActions[index] of the strip, skipping its first pixel line,
                        // labels the current choice between the two arrows.
                        canvas.drawRegion(labelStrip, 0, (labelH * menuActions[index]) + 1, labelW, labelH, 0, labelX, labelY, 0);
                        canvas.flush();
                        GameState.waitFrame();
                }
                // Leaves the title state for GameState state 0 with state 2 queued next.
                clearLeaves();
                GameState.setState(0);
                GameState.setNextState(2);
        }

        /**
         * A random walk: one entry per screen row plus up to 20 extra. It starts at a random x
         * within the width, and each entry moves 2 pixels right when TextUtil.random(-1, 1) is
         * positive, otherwise 2 pixels left.
         */
        public static void initWaveOffsets() {
                int extra = Math.abs(TextUtil.random(20));
                waveOffsets = new int[extra + Screen.height];
                waveOffsets[0] = Math.abs(TextUtil.random(Screen.width));
                for (int i = 1; i < waveOffsets.length; i++) {
                        int num = TextUtil.random(-1, 1);
                        //更改浪花的走向
                        waveOffsets[i] = waveOffsets[i - 1] + (num > 0 ? 2 : -2);
                }
        }

        /**
         * The offsets are rebuilt on every call, so the line takes a new random shape each frame.
         * Segment i joins row 5 + i to row 6 + i.
         */
        public static void drawWave(Graphics g) {
                initWaveOffsets();
                g.setColor(0xffffff);
                //波边
                for (int i = 0; i < waveOffsets.length - 1; i++) {
                        int x1 = waveOffsets[i];
                        int x2 = waveOffsets[i + 1];
                        g.drawLine(x1, 5 + i, x2, 6 + i);
                }
        }

        /**
         * Picks a save slot through runTwoColumnChoice. Loading an empty slot shows a message and
         * asks again. Saving over a used slot asks for overwrite, and a refusal asks again. Saving
         * into an empty slot returns at once; back returns the negative result. empty, levels and
         * labels must have the same length, at least three.
         */
        public static int chooseRecord(boolean load, boolean[] empty, String[] levels, String[] labels) {
                String[] options = new String[levels.length];
                String[] optionValues = new String[levels.length];
                for (int i = 0; i < levels.length; i++) {
                        options[i] = labels[i];
                        optionValues[i] = levels[i];
                }

                int sel = GameState.lastRecord;
                while (true) {
                        sel = runTwoColumnChoice(GameState.graphics, sel, (load ? "读取" : "保存") + "记录", options, optionValues, true);
                        if (sel < 0) return sel;
                        if (empty[sel]) {
                                if (load) {
                                        drawMessageBox(GameState.graphics, "当前记录为空", 10, 0);
                                        continue;
                                }
                        } else if (!load && !showMessageDialog(GameState.graphics, "是否覆盖当前记录？", true)) {
                                continue;
                        }
                        return sel;
                }
        }

        /**
         * Draws a 153x144 panel with nested coloured outlines, corner ornaments and the shared h20
         * picture. It also draws row selected of the four-row h26 label strip at the top.
         */
        public static void drawDialogFrame(int selected) {
                int width = 149;
                int height = 141;
                GameState.graphics.setColor(0xa2a4);
                GameState.graphics.fillRect(12 + Screen.offsetX(), 33 + Screen.offsetY(), 4 + width,
                                3 + height);

                Image bg = GameState.loadImage("/ui/h20.png");
                GameState.graphics.drawImage(bg, Screen.width / 2, Screen.height / 2, Graphics.HCENTER | Graphics.VCENTER);

                GameState.graphics.setColor(0x050505);
                GameState.graphics.drawRect(12 + Screen.offsetX(), 33 + Screen.offsetY(), 4 + width, 3 + height);
                GameState.graphics.drawRect(13 + Screen.offsetX(), 34 + Screen.offsetY(), 2 + width, 1 + height);
                GameState.graphics.setColor(0x1c448d);
                GameState.graphics.drawRect(15 + Screen.offsetX(), 36 + Screen.offsetY(), width - 3,
                                height - 4);
                GameState.graphics.setColor(0x31c684);
                GameState.graphics.drawRect(19 + Screen.offsetX(), 40 + Screen.offsetY(), width - 11,
                                height - 12);
                GameState.graphics.drawRect(20 + Screen.offsetX(), 41 + Screen.offsetY(), width - 13,
                                height - 14);
                GameState.graphics.setColor(0x26c7d4);
                GameState.graphics.drawRect(17 + Screen.offsetX(), 38 + Screen.offsetY(), width - 7,
                                height - 8);

                Image cornerOrnament = GameState.loadImage("/ui/h106.png");
                canvas.drawRegion(cornerOrnament, 0, 0,
                                cornerOrnament.getWidth(), cornerOrnament.getHeight(),
                                Screen.transform(false, false), 12 + Screen.offsetX(), 33 + Screen.offsetY(), 0);
                canvas.drawRegion(cornerOrnament, 0, 0,
                                cornerOrnament.getWidth(), cornerOrnament.getHeight(),
                                Screen.transform(true, false),
                                16 + width - cornerOrnament.getWidth() + Screen.offsetX(), 33 + Screen.offsetY(), 0);
                canvas.drawRegion(cornerOrnament, 0, 0,
                                cornerOrnament.getWidth(), cornerOrnament.getHeight(),
                                Screen.transform(false, true), 12 + Screen.offsetX(), 36 + height
                                                - cornerOrnament.getHeight() + Screen.offsetY(), 0);
                canvas.drawRegion(cornerOrnament, 0, 0,
                                cornerOrnament.getWidth(), cornerOrnament.getHeight(),
                                Screen.transform(true, true),
                                16 + width - cornerOrnament.getWidth() + Screen.offsetX(), (36 + height)
                                                - cornerOrnament.getHeight() + Screen.offsetY(), 0);

                // Only 0 to 2 (less than menuItems.length - 1) draw a label; the title chooser
                // passes 0 or 1.
                if (selected >= 0 && selected < menuItems.length - 1) {
                        Image cursor = GameState.loadImage("/ui/h26.png");
                        canvas.drawRegion(cursor, 0,
                                        cursor.getHeight() / menuItems.length * selected, cursor.getWidth(),
                                        cursor.getHeight() / menuItems.length, 0, Screen.width / 2 - cursor.getWidth() / 2,
                                        Screen.offsetY() + 39, 0);
                }
        }

        /**
         * Pause menu with four fixed entries. Confirm on 0 saves, on 1 loads and leaves the scene,
         * on 2 sets music from a yes/no question, and on 3 quits to the start through
         * GameState.warp. Back returns to the caller.
         */
        public static void runPauseMenu(Graphics g, GameMap map) {
                int itemIndex = 0;
                int scrollTop = 0;
                // The page holds every entry, so scrollTop only changes through wrap-around and
                // stays 0.
                int pageSize = menuItems.length;
                boolean done = false;
                int anim = 0;

                while (!done) {
                        Screen.beginFrame();
                        anim++;

                        if (Screen.isConfirmPressed()) {
                                switch (itemIndex) {
                                        case 0:
                                                // saveOrLoad(1) returns -1 or less when saving was
                                                // abandoned.
                                                if (GameState.saveOrLoad(1) > -1) {
                                                        drawMessageBox(g, "存档完成!", 10, 0);
                                                } else {
                                                        drawMessageBox(g, "放弃存档!", 10, 0);
                                                }
                                                break;
                                        case 1:
                                                if (GameState.loadGame()) {
                                                        GameState.leaveScene();
                                                        return;
                                                }
                                                break;
                                        case 2:
                                                if (showMessageDialog(g, "是否开启音乐?", true)) {
                                                        TextUtil.musicOn = true;
                                                        TextUtil.playMusic(TextUtil.musicTrack, TextUtil.musicLoop);
                                                } else {
                                                        TextUtil.musicOn = false;
                                                        TextUtil.stopMusic();
                                                }
                                                break;
                                        case 3:
                                                if (showMessageDialog(g, "是否退出游戏?", true)) {
                                                        GameState.warp(0, -1, -1, -1);
                                                        return;
                                                }
                                                break;
                                }
                                Screen.endFrame();
                        } else if (Screen.isBackPressed()) {
                                done = true;
                                continue;
                        } else if (Screen.isKeyPressed(1)) {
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
                        } else if (Screen.isKeyPressed(16)) {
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

                        drawTopBar(g, 6);
                        drawPauseMenu(g, itemIndex);
                        drawCornerPair(g, Screen.offsetX(), Screen.height - Screen.offsetY(), Screen.width - Screen.offsetX() * 2,
                                        0, true, true, false);
                        Screen.endFrame();
                        canvas.flush();
                        GameState.waitFrame();
                }
        }

        /**
         * Fills the inside, one pixel in from the edge, with opaque 0xFF2BB1D3 (-13913645) through
         * the alpha path or with plain 0x2BB1D3 otherwise. Then h107 is placed mirrored at the
         * four corners, and edge lines join them, leaving 11 pixels at the horizontal ends and 10
         * at the vertical ends for the corner art.
         */
        public static void drawFrame(Graphics g, int left, int top, int width, int height) {
                if (Screen.alphaSupported) {
                        fillAlphaRect(1 + left, 1 + top, width - 2, height - 2, -13913645);
                } else {
                        GameState.graphics.setColor(0x2bb1d3);
                        GameState.graphics.fillRect(1 + left, 1 + top, width - 2, height - 2);
                }
                final int frameW = 11;
                final int frameH = 10;

                final int moduleId = 107;
                Image corner = GameState.loadImage("/ui/h" + moduleId + ".png");
                canvas.drawImage(corner, left, top, Screen.transform(false, false), 0);
                canvas.drawImage(corner, left + width - corner.getWidth(), top,
                                Screen.transform(true, false), 0);
                canvas.drawImage(corner, left, top + height - corner.getHeight(),
                                Screen.transform(false, true), 0);
                canvas.drawImage(corner, left + width - corner.getWidth(), top + height - corner.getHeight(),
                                Screen.transform(true, true), 0);

                g.setColor(0x1c405c);
                g.drawLine(left, top + frameH, left, top + height - frameH);
                g.drawLine(left + width - 1, top + frameH, left + width - 1,
                                top + height - frameH);

                g.drawLine(left + frameW, top, left + width - frameW, top);
                g.drawLine(left + frameW, top + height - 1, left + width
                                - frameW, top + height - 1);
        }

	/**
	 * Tab bar over the map: codes 64 and 4 move between seven tabs without wrap, confirm runs the
	 * tab, and back closes. The seventh tab (pause) closes the bar after it runs. running is false
	 * for the duration, and the hero snapshot is taken first and released on exit.
	 */
	public static void runScreen(Graphics g, GameMap map) {
		copyPartyHeroes();
		int cursor = 7;
		int selectedTab = 0;
		int menuState = 0;
		running = false;
		while (menuState == 0) {
			canvas.beginFrame();
			// Reset on every frame, so each tab opens runSelectMenu lists at the first row.
			listScroll = listCursor = 0;
			drawCurrentMap(g);
			drawTabBar(g, null, selectedTab);
			if (canvas.isBackPressed())
				menuState = 1;
			if (canvas.isConfirmPressed()) {
				// The last entry closes the menu after running
				if (selectedTab == 6) {
					menuState = 1;
					runTab(selectedTab);
				} else {
					runTab(selectedTab);
				}
			} else if (canvas.isKeyPressed(64)) {
				selectedTab = TextUtil.clamp(selectedTab - 1, 0, 6);
			} else if (canvas.isKeyPressed(4)) {
				selectedTab = TextUtil.clamp(selectedTab + 1, 0, 6);
			}
			canvas.endFrame();
			canvas.flush();
			GameState.waitFrame();
		}
		running = true;
		releasePartyHeroes();
	}

	public static void releasePartyHeroes() {
		TextUtil.releaseUnits(partyHeroes);
		partyHeroes = null;
		GameState.releaseResources(2);
	}

	/**
	 * Runs one tab's loop with busy false, then releases the party snapshot and resources. Tabs
	 * that need heroes call copyPartyHeroes themselves.
	 */
	public static void runTab(int tabIndex) {
		busy = false;
		switch (tabIndex) {
		case 0:
			runSlotSelect(GameState.graphics, tabIndex);
			break;
		case 1:
			runInventory(GameState.graphics, tabIndex);
			break;
		case 2:
			runSkillMenu(GameState.graphics, tabIndex);
			break;
		case 3:
			runQuestMenu(GameState.graphics, tabIndex);
			break;
		case 4:
			showAchievements(GameState.graphics, tabIndex);
			break;
		case 5:
			runForgeMenu(GameState.graphics, tabIndex);
			break;
		case 6:
			runPauseMenu(GameState.graphics, GameState.currentMap);
			break;
		}
		busy = true;
		releasePartyHeroes();
	}

	/**
	 * Opens one tab directly without the tab bar; the snapshot is taken here and runTab releases
	 * it.
	 */
	public static void openPanel(Graphics g, int tabIndex) {
		copyPartyHeroes();
		running = false;
		runTab(tabIndex);
		running = true;
	}

	public static void drawCurrentMap(Graphics g) {
		drawMapAnimated(g, GameState.currentMap);
	}

	public static void drawMapAnimated(Graphics g, GameMap map) {
		drawMap(g, map, true);
	}

	/**
	 * Draws nothing until the map, its tile map and its animations all exist; animate also
	 * advances sprite animations before the frame is drawn.
	 */
	public static void drawMap(Graphics g, GameMap map, boolean animate) {
		if ((map == null) || (map.tileMap == null) || (map.animations == null))
			return;
		if (animate)
			map.animateSprites();
		map.drawFrame(g);
	}

	/**
	 * Draws the pause panel and the four menuItems buttons, 26 pixels apart. The chosen entry uses
	 * the h26 label strip and the others h27; both strips are cut into four rows, one per entry.
	 */
	private static void drawPauseMenu(Graphics g, int selectedOption) {
		final int panelW = 149;
		final int panelH = 141;

		g.drawImage(GameState.loadImage("/ui/h20.png"), Screen.width / 2, Screen.height / 2,
				Graphics.VCENTER | Graphics.HCENTER);

		// ---- Nested borders ----
		g.setColor(0x050505);
		g.drawRect(Screen.offsetX() + 12, Screen.offsetY() + 33, panelW + 4, panelH + 3);
		g.drawRect(Screen.offsetX() + 13, Screen.offsetY() + 34, panelW + 2, panelH + 1);
		g.setColor(0x1C448D);
		g.drawRect(Screen.offsetX() + 15, Screen.offsetY() + 36, panelW - 3, panelH - 4);
		g.setColor(0x31C684);
		g.drawRect(Screen.offsetX() + 19, Screen.offsetY() + 40, panelW - 11, panelH - 12);
		g.drawRect(Screen.offsetX() + 20, Screen.offsetY() + 41, panelW - 13, panelH - 14);
		g.setColor(0x26C7D4);
		g.drawRect(Screen.offsetX() + 17, Screen.offsetY() + 38, panelW - 7, panelH - 8);

		// Corner decorations at border intersections
		final Image cornerOrnament = GameState.loadImage("/ui/h106.png");
		final int cornerW = cornerOrnament.getWidth();
		final int cornerH = cornerOrnament.getHeight();
		// Top-left
		canvas.drawRegion(cornerOrnament, 0, 0, cornerOrnament.getWidth(), cornerOrnament.getHeight(), Screen.transform(false, false), Screen.offsetX() + 12, Screen.offsetY() + 33, 0);
		// Top-right
		canvas.drawRegion(cornerOrnament, 0, 0, cornerOrnament.getWidth(), cornerOrnament.getHeight(), Screen.transform(true, false), Screen.offsetX() + 12 + 4 + panelW - cornerW, Screen.offsetY() + 33, 0);
		// Bottom-left
		canvas.drawRegion(cornerOrnament, 0, 0, cornerOrnament.getWidth(), cornerOrnament.getHeight(), Screen.transform(false, true), Screen.offsetX() + 12, Screen.offsetY() + 33 + 3 + panelH - cornerH, 0);
		// Bottom-right
		canvas.drawRegion(cornerOrnament, 0, 0, cornerOrnament.getWidth(), cornerOrnament.getHeight(), Screen.transform(true, true), Screen.offsetX() + 12 + 4 + panelW - cornerW, Screen.offsetY() + 33 + 3 + panelH - cornerH, 0);

		// ---- Menu buttons ----
		Image selectedLabels = GameState.loadImage("/ui/h26.png");
		Image labels = GameState.loadImage("/ui/h27.png");
		for (int i = 0; i < menuItems.length; i++) {
			drawInfoBox(g, Screen.offsetX() + 38, Screen.offsetY() + 58 + i * (5 + 21), 101, 20);
			if (i == selectedOption) {
				canvas.drawRegion(selectedLabels, 0, selectedLabels.getHeight() / menuItems.length * i,
						selectedLabels.getWidth(), (selectedLabels.getHeight() / menuItems.length),
						0, Screen.width / 2 - selectedLabels.getWidth() / 2, Screen.offsetY() + 60 + i * (5 + 21),
						0);
			} else {
				canvas.drawRegion(labels, 0, labels.getHeight() / menuItems.length * i,
						labels.getWidth(), (labels.getHeight() / menuItems.length),
						0, Screen.width / 2 - labels.getWidth() / 2, Screen.offsetY() + 60 + i * (5 + 21),
						0);
			}
		}
	}

	/**
	 * Unselected button: teal fill with a dark outline and a lighter inner outline.
	 */
	private static void fillButton(int x, int y, int w, int h) {
		GameState.graphics.setColor(0x00, 0x85, 0x94);
		GameState.graphics.fillRect(x, y, w, h);
		GameState.graphics.setColor(0x27, 0x40, 0x3C);
		GameState.graphics.drawRect(x, y, w, h);
		GameState.graphics.setColor(0x3D, 0x6B, 0x64);
		GameState.graphics.drawRect(x + 1, y + 1, w - 1, h - 1);
	}

	/**
	 * Selected row: bright cyan fill with the dark outline.
	 */
	private static void fillPanelBox(int x, int y, int w, int h) {
		GameState.graphics.setColor(0x26, 0xC7, 0xD4);
		GameState.graphics.fillRect(x, y, w, h);
		GameState.graphics.setColor(0x27, 0x40, 0x3C);
		GameState.graphics.drawRect(x, y, w, h);
	}

	private static void drawHeader(Graphics g, int tab) {
		drawTopBar(g, tab);
	}

	/**
	 * Copies the first memberCount member references, not the heroes themselves.
	 */
	private static void copyPartyHeroes() {
		partyHeroes = new Hero[GameState.party.memberCount];
		for (int j = 0; j < partyHeroes.length; j++) {
			partyHeroes[j] = GameState.party.members[j];
		}
	}

	// ============================================================
	// Equipment screen: pick a hero, then a slot, then an item
	// ============================================================
	private static void runSlotSelect(Graphics g, int tab) {
		// step 0 picks a hero, step 1 a slot, and step 2 an item from the filtered bag. Confirm
		// moves forward and back moves back; back at step 0 leaves.
		copyPartyHeroes();
		int itemScrollRow = 2;
		int maxRows = 15;
		int step = 0;
		int heroIndex = 0;
		int slotIndex = 0;
		int itemCursor = 0;
		int itemScrollCol = 0;
		int equipMode = 0;
		int selectedItem = -1;
		int exitFlag = 0;

		while (exitFlag == 0) {
			// Stats are refreshed every frame so changes from equipping show at once.
			GameState.party.members[heroIndex].refreshStats();
			Hero currentHero = GameState.party.members[heroIndex];

			canvas.beginFrame();

			if (canvas.isConfirmPressed()) {
				if (step < 1) {
					step++;
				} else if (step == 1) {
					// chooseEquipAction returns 1 for equip into an empty slot, 2 for replace, 3
					// for unequip (done here at once) and 0 for cancel.
					switch (chooseEquipAction(g, currentHero, slotIndex)) {
					case 1:
						equipMode = 1;
						step++;
						break;
					case 2:
						equipMode = 2;
						step++;
						break;
					case 3: {
						currentHero.equipItem(slotIndex, null);
						break;
					}
					default:
						break;
					}
				} else if (step == 2) {
					// selectedItem was set by drawItemList on the previous frame and indexes the
					// same filtered list rebuilt here. Each outcome shows a message and returns to
					// slot choice.
					LevelHeader[] items = GameState.party.getEquipsFiltered(
							new int[] { slotIndex }, heroIndex);

					if ((selectedItem != -1) & (slotIndex != -1)) {
						if (currentHero.getEquipAt(slotIndex) != null) {
							if (equipMode == 1) {
								if (currentHero.equipItem(items[selectedItem].slot,
										items[selectedItem]) != null) {
									drawMessageBox(g, "装备了" + items[selectedItem].name,
											10, 2);
									step -= 1;
								} else {
									drawMessageBox(g, "暂时不能使用", 10, 2);
									step -= 1;
								}
							}
							if (equipMode == 2) {
								if (currentHero.equipItem(items[selectedItem].slot,
										items[selectedItem]) != null) {
									drawMessageBox(g, "替换成" + items[selectedItem].name,
											10, 2);
									step -= 1;
								} else {
									drawMessageBox(g, "暂时不能使用", 10, 2);
									step -= 1;
								}
							}
						} else {
							if (equipMode == 1) {
								LevelHeader[] equips = GameState.party.getEquipsFiltered(
										new int[] { slotIndex }, heroIndex);
								if (currentHero.equipItem(equips[selectedItem].slot,
										equips[selectedItem]) != null) {
									drawMessageBox(g, "装备了" + equips[selectedItem].name,
											10, 2);
									step -= 1;
								} else {
									drawMessageBox(g, "暂时不能使用", 10, 2);
									step -= 1;
								}
							}
							if (equipMode == 2) {
								step -= 1;
							}
						}
					}
				}
			} else if (canvas.isBackPressed()) {
				// Back steps one level up; at hero choice it ends the loop.
				if (step != 0) {
					step--;
				} else {
					exitFlag = 1;
				}
			}

			// The panels are redrawn over the map each frame, and the step-specific cursor is
			// drawn on top.
			GameState.currentMap.drawFrame(g);

			drawTopBar(g, tab);

			drawStatBox(g, 3, 25, 64, 102, heroIndex);

			drawStats(g, heroIndex);

			drawPortraitPanel(g, heroIndex, slotIndex);

			drawHeroVitals(GameState.graphics, 61, 134, 111, 54, heroIndex);

			switch (step) {
			case 0:
				// Codes 64 and 4 change hero, clamped to the party without wrap.
				if (canvas.isKeyPressed(64)) {
					heroIndex = TextUtil.clamp(heroIndex - 1, 0,
							GameState.party.memberCount - 1);
				} else if (canvas.isKeyPressed(4)) {
					heroIndex = TextUtil.clamp(heroIndex + 1, 0,
							GameState.party.memberCount - 1);
				}
				break;
			case 1:
				// Slots form a 2x2 grid
				if (canvas.isKeyPressed(64)) {
					// Codes 64 and 4 move between columns (index ± 2), and codes 1 and 16 move
					// within a column (index ± 1). From slot 0 a 16 goes to 1, and a 4 goes to 2.
					if (slotIndex > 1) {
						slotIndex -= 2;
					}
				} else if (canvas.isKeyPressed(4)) {
					if (slotIndex < 2) {
						slotIndex += 2;
					}
				} else if (canvas.isKeyPressed(1)) {
					if ((slotIndex == 1) | (slotIndex == 3))
						slotIndex--;
				} else if (canvas.isKeyPressed(16)) {
					if ((slotIndex == 2) | (slotIndex == 0))
						slotIndex++;
				}
				drawSlot(GameState.graphics, slotPositions[slotIndex][0], slotPositions[slotIndex][1], true);
				// Shows the equipped item's stat box beside the highlighted slot; an empty slot
				// shows nothing.
				showItemInfo(currentHero.getEquipAt(slotIndex), slotPositions[slotIndex][1]);
				break;
			case 2:
				// itemScrollCol is the column 0..2 and itemCursor the row 0..14. itemScrollRow
				// starts at 2 and grows once the cursor passes row 1, so the two-row window
				// follows the cursor.
				if (canvas.isKeyPressed(64)) {
					if (itemScrollCol > 0) {
						itemScrollCol--;
					}
				} else if (canvas.isKeyPressed(4)) {
					if (itemScrollCol < 2) {
						itemScrollCol++;
					}
				} else if (canvas.isKeyPressed(1)) {
					if (itemCursor > 0) {
						itemCursor--;
					}
					if (itemCursor >= 1) {
						itemScrollRow--;
					}
				} else if (canvas.isKeyPressed(16)) {
					if (itemCursor < maxRows - 1) {
						itemCursor++;
					}
					if ((itemCursor > 1) & (itemScrollRow < maxRows)) {
						itemScrollRow++;
					}
				}

				// The grid both draws and reports the item under the cursor, or -1 when that cell
				// is empty.
				selectedItem = drawItemList(g, itemScrollCol, itemCursor, itemScrollRow,
						currentHero, equipMode, heroIndex, slotIndex);

				break;
			}

			drawCornerPair(g, Screen.offsetX(), Screen.height - Screen.offsetY(),
					Screen.width - Screen.offsetX() * 2, 0, true, true, false);

			canvas.endFrame();
			canvas.flush();
			GameState.waitFrame();
		}

	}

	// Draws the item grid for the chosen slot; returns the index of the highlighted item, or -1
	public static int drawItemList(Graphics g, int column, int row,
			int scrollRow, Hero currentHero, int equipMode, int heroIndex, int slotIndex) {

		// Draws the item window for one slot type: the slot icon at the left, a 3x2 grid of cells,
		// and the icons of matching bag items.
		Image slotIcons = GameState.loadImage("/ui/h19.png");
		int boxX = Screen.offsetX() + 61;
		int boxY = Screen.offsetY() + 136;
		int boxW = 112;
		int boxH = 54;
		int selected = -1;

		g.setColor(0x222900);
		g.drawRect(boxX, boxY, boxW, boxH);
		g.setColor(0x00A1A3);
		g.fillRect(boxX + 1, boxY + 1, boxW - 2, boxH - 3);
		g.setColor(0x26C6D3);
		g.drawRect(boxX + 2, boxY + 2, boxW - 4, boxH - 5);
		g.setColor(0x0F0100);
		g.drawLine(boxX + 2, boxY + 55, boxX + 111, boxY + 55);
		g.setColor(0x0F0100);
		g.fillRect(boxX + 3, boxY + 5, 17, 45);

		canvas.drawRegion(slotIcons, slotIcons.getWidth() / 4 * slotIndex, 0,
				slotIcons.getWidth() / 4, slotIcons.getHeight(), 0, 4 + boxX,
				boxY + 8, 0);

		Image arrowImg = GameState.loadImage("/ui/h17.png");
		canvas.drawImage(arrowImg, boxX + 98, boxY + 22,
				Screen.transform(true, false), 0);

		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) {
				drawSlot(g, 24 + j * 25 + (boxX - Screen.offsetX()), 5 + i * 25 + boxY,
						false);
			}
		}

		// Visible row of the cursor inside the two-row window
		int cursorRow = 0;
		if (row < 2) {
			cursorRow = row;
		} else {
			// Example: cursor row 3 with itemScrollRow 4 gives visible row 3 - (4 - 2) = 1.
			cursorRow = row - (scrollRow - 2);
		}

		drawSlot(g, 24 + column * 25 + (boxX - Screen.offsetX()), 5 + cursorRow * 25 + boxY, true);

		LevelHeader[] items = GameState.party.getEquipsFiltered(
				new int[] { slotIndex }, heroIndex);

		// Item i is in grid row i / 3 and is drawn only when that row minus (scrollRow - 2) falls
		// in the two visible rows.
		for (int i = 0; i < items.length; i++) {
			if ((i / 3 - (scrollRow - 2) < 2)
					& (i / 3 - (scrollRow - 2) >= 0)) {
				drawItemIcon2(0, boxX + 24 + i % 3 * 25 + 1, boxY
						+ 6 + (i / 3 - (scrollRow - 2)) * 25,
						items[i]);
			}
			// The item under the cursor also gets its stat box, and its index is returned.
			if ((i % 3 == column)
					& (i / 3 == cursorRow + (scrollRow - 2))) {
				showItemInfo(items[i], Screen.offsetY() + 25 * cursorRow);
				selected = i;
			}
		}

		return selected;
	}

	/**
	 * Panel with double-line edges in backgroundColor and borderColor2, a dark fill, a lighter
	 * inner fill and the h3/h39 corner pieces. All coordinates are relative to the screen offsets.
	 */
	private static void drawPanelFrame(Graphics g, int x, int y, int w, int h) {
		g.setColor(backgroundColor);
		g.drawLine(Screen.offsetX() + x + 4, Screen.offsetY() + y, Screen.offsetX() + x + 4 + w - 9, Screen.offsetY() + y);
		g.drawLine(Screen.offsetX() + x + 4, Screen.offsetY() + y + h, Screen.offsetX() + x + 4 + w - 9, Screen.offsetY() + y + h);
		g.drawLine(Screen.offsetX() + x, Screen.offsetY() + y + 3, Screen.offsetX() + x, Screen.offsetY() + y + 2 + h - 5);
		g.drawLine(Screen.offsetX() + x + w, Screen.offsetY() + y + 3, Screen.offsetX() + x + w, Screen.offsetY() + y + 2 + h - 5);
		g.setColor(borderColor2);
		g.drawLine(Screen.offsetX() + x + 4, Screen.offsetY() + y + 1, Screen.offsetX() + x + 4 + w - 8, Screen.offsetY() + y + 1);
		g.drawLine(Screen.offsetX() + x + 4, Screen.offsetY() + y + h - 1, Screen.offsetX() + x + 4 + w - 8, Screen.offsetY() + y + h - 1);
		g.drawLine(Screen.offsetX() + x + 1, Screen.offsetY() + y + 3, Screen.offsetX() + x + 1, Screen.offsetY() + y + 2 + h - 5);
		g.drawLine(Screen.offsetX() + x + w - 1, Screen.offsetY() + y + 3, Screen.offsetX() + x + w - 1, Screen.offsetY() + y + 2 + h - 5);
		g.setColor(colorDeepBlue);
		g.fillRect(Screen.offsetX() + x + 2, Screen.offsetY() + y + 2, w - 3, h - 3);
		g.setColor(colorBorder2);
		g.fillRect(Screen.offsetX() + x + 4, Screen.offsetY() + y + 5, w - 5, h - 6);
		Image bottomCorner = GameState.loadImage("/ui/h39.png");
		Image topCorner = GameState.loadImage("/ui/h3.png");
		canvas.drawRegion(topCorner, 0, 0, topCorner.getWidth(), topCorner.getHeight(), Screen.transform(false, false),
				Screen.offsetX() + x, Screen.offsetY() + y, 0);
		canvas.drawRegion(topCorner, 0, 0, topCorner.getWidth(), topCorner.getHeight(), Screen.transform(true, false),
				Screen.offsetX() + x + w - topCorner.getWidth(), Screen.offsetY() + y, 0);
		canvas.drawRegion(bottomCorner, 0, 0, topCorner.getWidth(), topCorner.getHeight(), Screen.transform(false, true),
				Screen.offsetX() + x, Screen.offsetY() + y + h - topCorner.getHeight() + 1, 0);
		canvas.drawRegion(bottomCorner, 0, 0, topCorner.getWidth(), topCorner.getHeight(), Screen.transform(true, true),
				Screen.offsetX() + x + w - topCorner.getWidth(), Screen.offsetY() + y + h - topCorner.getHeight() + 1, 0);
	}

	// Six stat rows: level, title, min attack, max attack and two percentage stats
	public static void drawStats(Graphics g, int heroIndex) {
		// h11.png holds nine label rows: rows 0 to 5 label this block and rows 6 to 8 label
		// drawHeroVitals.
		Image labels = GameState.loadImage("/ui/h11.png");
		Image rowBg = GameState.loadImage("/ui/h2.png");
		for (int i = 0; i < 6; i++) {
			canvas.drawRegion(rowBg, 0, 0, rowBg.getWidth(), rowBg.getHeight(), Screen.transform(false, false),
					Screen.offsetX() + 68, Screen.offsetY() + 26 + i * (rowBg.getHeight() - 1), 0);
			canvas.drawRegion(labels, 0, i * labels.getHeight() / 9, labels.getWidth(), labels.getHeight() / 9,
					Screen.transform(false, false), Screen.offsetX() + 72,
					Screen.offsetY() + 28 + i * (labels.getHeight() / 9 + 6 - 1), 0);
		}
		drawDigitString(g, 0, 0, toGlyphCodes(String.valueOf(GameState.party.members[heroIndex].level)),
				Screen.offsetX() + 68 + 38, Screen.offsetY() + 30 + 0 * (rowBg.getHeight() - 1), 0);
		// insightLevel 0 shows a fixed text; any other level n shows titleLabels[n - 1].
		if (GameState.insightLevel != 0) {
			drawShadowedText(g, titleLabels[GameState.insightLevel - 1], Screen.offsetX() + 80 + 50,
					Screen.offsetY() + 30 + 1 * (rowBg.getHeight() - 1), 0x4F361C, 0xF2F2F2, 17);
		} else {
			drawShadowedText(g, "一事无成", Screen.offsetX() + 80 + 50,
					Screen.offsetY() + 30 + 1 * (rowBg.getHeight() - 1), 0x4F361C, 0xF2F2F2, 17);
		}
		// The shown minimum attack is base plus bonus.
		drawDigitString(g, 0, 0,
				toGlyphCodes(String.valueOf(GameState.party.members[heroIndex].minAttackBonus + GameState.party.members[heroIndex].minAttack)),
				Screen.offsetX() + 68 + 38, Screen.offsetY() + 30 + 2 * (rowBg.getHeight() - 1), 0);
		drawDigitString(g, 0, 0, toGlyphCodes(String.valueOf(GameState.party.members[heroIndex].maxAttack)),
				Screen.offsetX() + 68 + 38, Screen.offsetY() + 30 + 3 * (rowBg.getHeight() - 1), 0);
		// Luck and agility are stored times 100 and shown divided by 100.
		drawDigitString(g, 0, 0, toGlyphCodes(String.valueOf(GameState.party.members[heroIndex].luck / 100)),
				Screen.offsetX() + 68 + 38, Screen.offsetY() + 30 + 4 * (rowBg.getHeight() - 1), 0);
		drawDigitString(g, 0, 0, toGlyphCodes(String.valueOf(GameState.party.members[heroIndex].agility / 100)),
				Screen.offsetX() + 68 + 38, Screen.offsetY() + 30 + 5 * (rowBg.getHeight() - 1), 0);
	}

	/**
	 * Hero card: framed box, portrait for hero index 0, 1 or 2, a name tag cut from the three-row
	 * h60 strip, and left and right arrows. The arrow at an end of the party is overdrawn to mark
	 * that end.
	 */
	private static void drawStatBox(Graphics graphics, int startX, int startY,
			int width, int height, int heroIndex) {
		graphics.setColor(colorBorder);
		graphics.fillRect(startX + 2 + Screen.offsetX(), startY + 2 + Screen.offsetY(), width - 2, height - 3);
		graphics.setColor(backgroundColor);
		graphics.drawLine(startX + 4 + Screen.offsetX(), startY + 1 + Screen.offsetY(), startX + 4 + Screen.offsetX()
				+ width - 8, startY + 1 + Screen.offsetY());
		graphics.drawLine(startX + 4 + Screen.offsetX(), startY + height - 1
				+ Screen.offsetY(), startX + 4 + width - 8 + Screen.offsetX(), startY + height - 1
				+ Screen.offsetY());
		graphics.drawLine(startX + 1 + Screen.offsetX(), startY + 3 + Screen.offsetY(), startX + 1 + Screen.offsetX(),
				startY + 2 + (height - 5) + Screen.offsetY());
		graphics.drawLine(startX + width - 1 + Screen.offsetX(), startY + 3
				+ Screen.offsetY(), startX + width - 1 + Screen.offsetX(), startY + 2 + (height - 5)
				+ Screen.offsetY());
		drawPanelFrame(GameState.graphics, startX + 1, startY + 1, 62, 81);
		drawPanelFrame(GameState.graphics, startX + 1, startY + 80, 62, 21);
		final Image corner = GameState.loadImage("/ui/h5.png");
		canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner
				.getHeight(), Screen.transform(true, false),
				startX + 1 + Screen.offsetX(), startY + 1 + Screen.offsetY(),
				0);
		canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner
				.getHeight(), Screen.transform(false, false), startX + width - corner.getWidth() + Screen.offsetX(),
				startY + 1 + Screen.offsetY(), 0);
		canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner
				.getHeight(), Screen.transform(true, true),
				startX + 1 + Screen.offsetX(), startY + height - corner.getHeight()
						+ Screen.offsetY(), 0);
		canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner
				.getHeight(), Screen.transform(false, true),
				startX + width - corner.getWidth() + Screen.offsetX(), startY + height
						- corner.getHeight() + Screen.offsetY(), 0);
		final Image nameTag = GameState.loadImage("/ui/h60.png");
		canvas.drawRegion(nameTag, 0, nameTag.getHeight() / 3
				* heroIndex, nameTag.getWidth(), nameTag.getHeight() / 3, 0,
				Screen.offsetX() + 20, Screen.offsetY() + 110, 0);
		final Image endArrow = GameState.loadImage("/ui/h6.png");
		final Image sideArrow = GameState.loadImage("/ui/h7.png");
		canvas.drawImage(sideArrow, 6 + Screen.offsetX(), 109 + Screen.offsetY(), Screen.transform(true, false), 0);
		canvas.drawImage(sideArrow, 3 + Screen.offsetX() + 52 + 3, 109 + Screen.offsetY(), 0, 0);
		// Highlight the arrow at either end of the hero list
		if (heroIndex == 0)
			canvas.drawImage(endArrow, 6 + Screen.offsetX(), 109 + Screen.offsetY(), 0,
					0);
		if (heroIndex == GameState.party.memberCount - 1)
			canvas.drawImage(endArrow, Screen.offsetX() + 3 + 52 + 3, 109 + Screen.offsetY(),
					Screen.transform(true, false), 0);
		if (heroIndex == 2) {
			final Image portrait = GameState.loadImage("/ui/ly.png");
			canvas.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), 0,
					Screen.offsetX() + 7, 28 + Screen.offsetY(), 0);
		}
		if (heroIndex == 0) {
			final Image portrait = GameState.loadImage("/ui/bc.png");
			canvas.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), 0,
					Screen.offsetX() + 7, 28 + Screen.offsetY(), 0);
		}
		if (heroIndex == 1) {
			final Image portrait = GameState.loadImage("/ui/xl.png");
			canvas.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), 0,
					Screen.offsetX() + 7, 28 + Screen.offsetY(), 0);
		}

	}

     public static Sprite markerSprite;
     public static final byte[][] sizePairs;
     private static int listOffsetX;
     private static int listOffsetY;
     /**
      * Same cell coordinates as slotPositions; drawPortraitPanel places equipped icons from this
      * table.
      */
     static int[][] equipSlotPositions;

    /**
     * Teal box with backgroundColor edges and the h8 corner piece mirrored to all four corners.
     */
    private static void drawFilledFrame(final Graphics g, final int x, final int y, final int width, final int height) {
        g.setColor(CharacterPanel.colorTeal);
        g.fillRect(Screen.offsetX() + x + 3, Screen.offsetY() + y + 2, width - 5, height - 4);
        g.setColor(CharacterPanel.backgroundColor);
        g.drawLine(Screen.offsetX() + x + 4, Screen.offsetY() + y + 2, Screen.offsetX() + x + 4 + (width - 8), Screen.offsetY() + y + 2);
        g.drawLine(Screen.offsetX() + x + 4, Screen.offsetY() + y + height - 2, Screen.offsetX() + x + 4 + (width - 8), Screen.offsetY() + y + height - 2);
        g.drawLine(Screen.offsetX() + x + 2, Screen.offsetY() + y + 4, Screen.offsetX() + x + 2, Screen.offsetY() + y + 2 + (height - 5));
        g.drawLine(Screen.offsetX() + x + width - 2, Screen.offsetY() + y + 4, Screen.offsetX() + x + width - 2, Screen.offsetY() + y + 2 + (height - 5));
        Image corner = GameState.loadImage("/ui/h8.png");
        CharacterPanel.canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(false, false), Screen.offsetX() + x + 2, Screen.offsetY() + y + 2, 0);
        CharacterPanel.canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(true, false), Screen.offsetX() + x + width - corner.getWidth() - 1, Screen.offsetY() + y + 2, 0);
        CharacterPanel.canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(false, true), Screen.offsetX() + x + 2, Screen.offsetY() + y + height - corner.getHeight() - 1, 0);
        CharacterPanel.canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(true, true), Screen.offsetX() + x + width - corner.getWidth() - 1, Screen.offsetY() + y + height - corner.getHeight() - 1, 0);
    }

    /**
     * y is used as given while x gets Screen.offsetX(), so callers add Screen.offsetY() to y
     * themselves. A selected cell is the animated selectionBox; an empty cell is an 18x18 square
     * with a 2-pixel shadow.
     */
    private static void drawSlot(final Graphics g, final int x, final int y, final boolean selected) {
        if (selected) {
            CharacterPanel.selectionBox.x = Screen.offsetX() + x + 8;
            CharacterPanel.selectionBox.y = y + 18;
            CharacterPanel.selectionBox.paint(GameState.graphics, 0, 0);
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

    /**
     * Box with three nested edge lines and a fill in the given colour, with h8 corners, relative
     * to the screen offsets.
     */
    public static void drawFilledBox(final Graphics g, final int x, final int y, final int width, final int height, final int fillColor) {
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
        final Image corner = GameState.loadImage("/ui/h8.png");
        CharacterPanel.canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(false, false), Screen.offsetX() + x + 1, Screen.offsetY() + y + 1, 0);
        CharacterPanel.canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(true, false), Screen.offsetX() + x + width - corner.getWidth(), Screen.offsetY() + y + 1, 0);
        CharacterPanel.canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(false, true), Screen.offsetX() + x + 1, Screen.offsetY() + y + height - corner.getHeight(), 0);
        CharacterPanel.canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(true, true), Screen.offsetX() + x + width - corner.getWidth(), Screen.offsetY() + y + height - corner.getHeight(), 0);
    }

    /**
     * Portrait panel of the chosen hero with its four equipment cells and the icon of each
     * equipped item.
     */
    private static void drawPortraitPanel(final Graphics g, final int heroIndex, final int selection) {
        drawFilledBox(g, 8, 129, 45, 56, CharacterPanel.colorBorder);
        drawFilledBox(g, 10, 131, 41, 52, 4025188);
        if (heroIndex == 0) {
            final Image portrait = GameState.loadImage("/ui/bailieXTX.png");
            CharacterPanel.canvas.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), Screen.transform(true, false), Screen.offsetX() + 22, Screen.offsetY() + 135, 0);
        }
        if (heroIndex == 1) {
            final Image portrait = GameState.loadImage("/ui/xiaoliXTX.png");
            CharacterPanel.canvas.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), Screen.transform(true, false), Screen.offsetX() + 20, Screen.offsetY() + 135, 0);
        }
        if (heroIndex == 2) {
            final Image portrait = GameState.loadImage("/ui/liuyunXTX.png");
            CharacterPanel.canvas.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), Screen.transform(true, false), Screen.offsetX() + 22, Screen.offsetY() + 135, 0);
        }
        for (int i = 0; i < CharacterPanel.equipSlotPositions.length; ++i) {
            drawSlot(GameState.graphics, CharacterPanel.equipSlotPositions[i][0], CharacterPanel.equipSlotPositions[i][1], false);
        }
        // Slots 0 to 15 are probed; each item found is drawn in the cell for its own slot field,
        // so item.slot must index equipSlotPositions (0 to 3).
        final String[] array = new String[16];
        for (int j = 0; j < array.length; ++j) {
            final LevelHeader item = GameState.party.members[heroIndex].getEquipAt(j);
            if (item != null) {
                drawItemIcon(0, Screen.offsetX() + CharacterPanel.equipSlotPositions[item.slot][0] + 1, CharacterPanel.equipSlotPositions[item.slot][1] + 1, item);
            }
        }
    }

    /**
     * Same backdrop as drawHeader, plus the tab title cut from row tabIndex of the seven-row h10
     * strip.
     */
    private static void drawTopBar(final Graphics g, final int tabIndex) {
        final int barWidth = 82;
        final int barHeight = 27;
        final Image tabTitles = GameState.loadImage("/ui/h10.png");
        g.setColor(CharacterPanel.backgroundColor);
        GameState.graphics.fillRect(0, barHeight - 4, Screen.width, Screen.height - (barHeight - 4));
        final Image bar = GameState.loadImage("/ui/h1.png");
        CharacterPanel.canvas.drawRegion(bar, 0, 0, barWidth, barHeight, Screen.transform(true, false), Screen.width / 2 - barWidth, Screen.offsetY(), 0);
        CharacterPanel.canvas.drawRegion(bar, 0, 0, barWidth, barHeight, Screen.transform(false, false), Screen.width / 2, Screen.offsetY(), 0);
        CharacterPanel.canvas.drawRegion(tabTitles, 0, tabIndex * tabTitles.getHeight() / 7, tabTitles.getWidth(), tabTitles.getHeight() / 7, Screen.transform(false, false), (Screen.width - tabTitles.getWidth()) / 2, Screen.offsetY() + 4, 0);
    }

    /**
     * HP, MP and level of one hero in a three-band box, labelled by rows 6 to 8 of h11.png; HP and
     * MP are drawn as "value/max" digits.
     */
    private static void drawHeroVitals(final Graphics g, final int x, final int y, final int width, final int height, final int heroIndex) {
        final Image labels = GameState.loadImage("/ui/h11.png");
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
            CharacterPanel.canvas.drawRegion(labels, 0, i * labels.getHeight() / 9, labels.getWidth(), labels.getHeight() / 9, Screen.transform(false, false), Screen.offsetX() + 65, Screen.offsetY() + 139 + (i - 6) * (labels.getHeight() / 9 + 3), 0);
        }
        final Image corner = GameState.loadImage("/ui/h4.png");
        CharacterPanel.canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(true, false), Screen.offsetX() + x, Screen.offsetY() + y, 0);
        CharacterPanel.canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(false, false), Screen.offsetX() + x + width - corner.getWidth(), Screen.offsetY() + y, 0);
        CharacterPanel.canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(true, true), Screen.offsetX() + x, Screen.offsetY() + y + height - corner.getHeight(), 0);
        CharacterPanel.canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(false, true), Screen.offsetX() + x + width - corner.getWidth(), Screen.offsetY() + y + height - corner.getHeight(), 0);
        drawDigitString(g, 0, 0, toGlyphCodes(String.valueOf(GameState.party.members[heroIndex].hp) + "/" + GameState.party.members[heroIndex].maxHp), Screen.offsetX() + 98, Screen.offsetY() + 140, 0);
        drawDigitString(g, 0, 0, toGlyphCodes(String.valueOf(GameState.party.members[heroIndex].mp) + "/" + GameState.party.members[heroIndex].maxMp), Screen.offsetX() + 98, Screen.offsetY() + 156, 0);
        drawDigitString(g, 0, 0, toGlyphCodes(String.valueOf(GameState.party.members[heroIndex].level)), Screen.offsetX() + 98, Screen.offsetY() + 173, 0);
    }

    /**
     * drawFrame at screen-offset coordinates, with an extra outline in colour -1 (white, since
     * only the low 24 bits count) when highlighted.
     */
    public static void drawBox(final int x, final int y, final int width, final int height, final boolean highlighted) {
        drawFrame(GameState.graphics, Screen.offsetX() + x, Screen.offsetY() + y, width, height);
        if (highlighted) {
            GameState.graphics.setColor(-1);
            GameState.graphics.drawRect(Screen.offsetX() + x, Screen.offsetY() + y, width, height);
        }
    }

    /**
     * Unlike drawSlot, this adds Screen.offsetY() to y.
     */
    public static void showSelection(final int x, final int y, final boolean visible) {
        if (visible) {
            CharacterPanel.selectionBox.x = Screen.offsetX() + x + 8;
            CharacterPanel.selectionBox.y = Screen.offsetY() + y + 18;
            CharacterPanel.selectionBox.paint(GameState.graphics, 0, 0);
            CharacterPanel.selectionBox.nextFrame();
        }
    }

    /**
     * Asks what to do with a slot: an occupied slot offers replace, unequip or cancel, and an
     * empty slot offers equip or cancel. Back inside the list returns the cancel index, so both
     * cases end with 0.
     */
    private static int chooseEquipAction(final Graphics g, final Hero hero, final int slot) {
        int i = 0;
        while (i == 0) {
            final String[] equippedOptions = { "\u66ff\u6362", "\u5378\u4e0b", "\u53d6\u6d88" };
            final String[] emptyOptions = { "\u88c5\u5907", "\u53d6\u6d88" };
            if (hero.getEquipAt(slot) != null) {
                switch (runListMenuWithCallback(g, null, equippedOptions, true, hero, slot)) {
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
            else if (runListMenuWithCallback(g, null, emptyOptions, true, hero, slot) == 0) {
                return 1;
            }
            ++i;
        }
        return 0;
    }

    /**
     * Draws a hero's skills of kinds 0 and 1 as rows 27 pixels apart, and pads the list up to five
     * rows with locked placeholders. It returns the skill array in display order.
     */
    private static LevelHeader[] drawSkillList(final Graphics graphics, final Hero hero) {
        final LevelHeader[] items = hero.getSkills(new int[] { 0, 1 });
        final String[] names = new String[items.length];
        final String[] descriptions = new String[items.length];
        final byte[] values = new byte[items.length];
        for (int i = 0; i < names.length; ++i) {
            final LevelHeader item = items[i];
            if (item != null) {
                values[i] = getIconIndex(2, item);
                names[i] = item.name;
                descriptions[i] = item.description;
                drawItemIcon(2, Screen.offsetX() + 20, Screen.offsetY() + 41 + (i | 0x0) * 27, item);
                graphics.setColor(0);
                graphics.drawString(names[i], Screen.offsetX() + 70, Screen.offsetY() + 40 + (i | 0x0) * 27, 0);
            }
        }
        // Fill the remaining rows up to five with empty placeholders
        for (int j = names.length; j < 5; ++j) {
            final Image lockedBar = GameState.loadImage("/ui/h21.png");
            for (int k = 1; k < 6; ++k) {
                graphics.drawImage(lockedBar, Screen.offsetX() + 65 + (k | 0x0) * (lockedBar.getWidth() + 1), Screen.offsetY() + 44 + (j | 0x0) * 27, 0);
            }
            if (Screen.alphaSupported) {
                fillAlphaRect(Screen.offsetX() + 20, Screen.offsetY() + 41 + (j | 0x0) * 27, 17, 17, -870301608);
            }
            else {
                GameState.graphics.setColor(2113624);
                GameState.graphics.fillRect(Screen.offsetX() + 20, Screen.offsetY() + 41 + (j | 0x0) * 27, 17, 17);
            }
            graphics.drawImage(lockedBar, Screen.offsetX() + 24, Screen.offsetY() + 44 + (j | 0x0) * 27, 0);
        }
        return items;
    }

    /**
     * Draws the bottom tab banner and side arrows, and only the selected tab's label from the
     * seven-row h10 strip.
     */
    private static void drawTabBar(final Graphics g, final String title, final int selectedTab) {
        final Image tabs = GameState.loadImage("/ui/h10.png");
        final Image arrow = GameState.loadImage("/ui/h7.png");
        final Image banner = GameState.loadImage("/ui/h1.png");
        CharacterPanel.canvas.drawImage(banner, Screen.width / 2, Screen.height + 2, Screen.transform(true, false), 40);
        CharacterPanel.canvas.drawImage(banner, Screen.width / 2, Screen.height + 2, Screen.transform(false, false), 36);
        CharacterPanel.canvas.drawImage(arrow, Screen.width / 2 - 29, Screen.height - arrow.getWidth(), Screen.transform(true, false), 36);
        CharacterPanel.canvas.drawImage(arrow, Screen.width / 2 + 29, Screen.height - arrow.getWidth(), Screen.transform(false, false), 40);
        for (int i = 0; i < CharacterPanel.tabNames.length; ++i) {
            if (i == selectedTab) {
                CharacterPanel.canvas.drawRegion(tabs, 0, 0 + tabs.getHeight() / 7 * i, tabs.getWidth(), tabs.getHeight() / 7, 0, Screen.width / 2 - tabs.getWidth() / 2, Screen.height - tabs.getHeight() / 7 - 7, 0);
            }
        }
    }

    /**
     * Draws up to three rows of a runSelectMenu list; the row at selectedIndex - scrollOffset gets
     * the highlighted box. Names and details are centred in their columns; empty rows keep their
     * box.
     */
    private static void drawList(final Graphics g, final int selectedIndex, final int scrollOffset, final byte[] values, final String[] names, final String[] details) {
        drawFrame(6, 34, 161, 150);
        drawFramedPanel(g, Screen.width / 2 - 72, Screen.height / 2 + 35, 145, 30);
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

    /**
     * Icon index for an item: category 0 uses iconColumn; category 1 uses potionIcon, gemIcon or
     * missionIcon for kinds 0, 1 and 2; anything else gives -1.
     */
    private static byte getIconIndex(final int category, final LevelHeader item) {
        byte b = -1;
        if (category == 0) {
            b = item.iconColumn;
        }
        else if (category == 1) {
            if (item.kind == 0) {
                b = item.potionIcon;
            }
            if (item.kind == 1) {
                b = item.gemIcon;
            }
            if (item.kind == 2) {
                b = item.missionIcon;
            }
        }
        return b;
    }

    private static void drawItemIcon(final int category, final int x, final int y, final LevelHeader item) {
        int srcX = 0;
        int srcY = 0;
        // The 28 ids listed are exactly the entries of equipMap in runForgeMenu. Their icons come
        // from iconpictureArt2.png, whose 16-pixel rows 0 to 3 match the four equipMap rows.
        final boolean useArtIcon = (category == 0) & (item.id == 3 | item.id == 10 | item.id == 15 | item.id == 8 | item.id == 9 | item.id == 16 | item.id == 14 | item.id == 39 | item.id == 41 | item.id == 40 | item.id == 33 | item.id == 37 | item.id == 42 | item.id == 38 | item.id == 65 | item.id == 66 | item.id == 64 | item.id == 59 | item.id == 63 | item.id == 68 | item.id == 67 | item.id == 92 | item.id == 95 | item.id == 93 | item.id == 85 | item.id == 90 | item.id == 91 | item.id == 94);
        if (useArtIcon) {
            final Image image = GameState.loadImage("/ui/iconpictureArt2.png");
            int tileSize = 16;
            if (item.id == 3) {
                srcX = 96;
                srcY = 0;
            }
            if (item.id == 10) {
                srcX = 64;
                srcY = 0;
            }
            if (item.id == 15) {
                srcX = 80;
                srcY = 0;
            }
            if (item.id == 8) {
                srcX = 0;
                srcY = 0;
            }
            if (item.id == 9) {
                srcX = 32;
                srcY = 0;
            }
            if (item.id == 16) {
                srcX = 16;
                srcY = 0;
            }
            if (item.id == 14) {
                srcX = 48;
                srcY = 0;
            }
            if (item.id == 39) {
                srcX = 96;
                srcY = 16;
            }
            if (item.id == 41) {
                srcX = 80;
                srcY = 16;
            }
            if (item.id == 40) {
                srcX = 64;
                srcY = 16;
            }
            if (item.id == 33) {
                srcX = 0;
                srcY = 16;
            }
            if (item.id == 37) {
                srcX = 16;
                srcY = 16;
            }
            if (item.id == 42) {
                srcX = 32;
                srcY = 16;
            }
            if (item.id == 38) {
                srcX = 48;
                srcY = 16;
            }
            if (item.id == 65) {
                srcX = 96;
                srcY = 32;
            }
            if (item.id == 66) {
                srcX = 80;
                srcY = 32;
            }
            if (item.id == 64) {
                srcX = 64;
                srcY = 32;
            }
            if (item.id == 59) {
                srcX = 0;
                srcY = 32;
            }
            if (item.id == 63) {
                srcX = 16;
                srcY = 32;
            }
            if (item.id == 68) {
                srcX = 48;
                srcY = 32;
            }
            if (item.id == 67) {
                srcX = 32;
                srcY = 32;
            }
            if (item.id == 92) {
                srcX = 96;
                srcY = 48;
            }
            if (item.id == 95) {
                srcX = 64;
                srcY = 48;
            }
            if (item.id == 93) {
                srcX = 80;
                srcY = 48;
            }
            if (item.id == 85) {
                srcX = 0;
                srcY = 48;
            }
            if (item.id == 90) {
                srcX = 16;
                srcY = 48;
            }
            if (item.id == 91) {
                srcX = 32;
                srcY = 48;
            }
            if (item.id == 94) {
                srcX = 48;
                srcY = 48;
            }
            GameState.graphics.drawRegion(image, srcX, srcY, 16, 16, 0, x, y, 0);
        }
        else if (category == 0) {
            final int[] slotOrder = { 2, 1, 0, 3 };
            final Image armsImg = GameState.loadImage("/ui/arms.png");
            int tileSize = 16;
            final int armsX = item.iconColumn * 16;
            final int armsY = item.iconRow * 16;
            GameState.graphics.drawRegion(armsImg, armsX, armsY, 16, 16, 0, x, y, 0);
        }
        else if (category == 1) {
            final Image potionImg = GameState.loadImage("/ui/xianyao.png");
            int tileSize = 16;
            srcX = item.potionIcon * 16;
            srcY = 0;
            GameState.graphics.drawRegion(potionImg, srcX, srcY, 16, 16, 0, x, y, 0);
        }
        else if (category == 2) {
            final Image gemImg = GameState.loadImage("/ui/gemt.png");
            int tileSize = 16;
            srcX = item.gemIcon * 16;
            srcY = 0;
            GameState.graphics.drawRegion(gemImg, srcX, srcY, 16, 16, 0, x, y, 0);
        }
    }

    static {
        CharacterPanel.markerSprite = new Sprite("t2", 0, true);
        sizePairs = new byte[][] { { 7, 10 }, { 14, 14 }, { 6, 7 }, { 7, 10 }, { 13, 19 }, { 7, 10 } };
        CharacterPanel.listOffsetX = 0;
        CharacterPanel.listOffsetY = 0;
        CharacterPanel.equipSlotPositions = new int[][] { { 3, Screen.offsetY() + 137 }, { 3, Screen.offsetY() + 159 }, { 41, Screen.offsetY() + 137 }, { 41, Screen.offsetY() + 159 } };
    }

   public static int state = 0;
   public static Sprite fonts = new Sprite("t2", 0, true);
   public static int colorDark = 2697245;
   public static int colorFill = 1048832;
   public static int colorDarkTeal = 2572348;
   public static int menuWidth;
   private static Hero[] heroes = null;
   static int[][] selectPositions;
   private static final String[] itemCategory;
   private static Image backgroundImg;

   /**
    * Same icon choice as drawItemIcon, plus kind 3 for the mission sheet. Every kind but the
    * art-sheet ids also prints the item count right-aligned at x + 15 with the small 6x7 digits.
    */
   private static void drawItemIcon2(int kind, int x, int y, LevelHeader item) {
      int srcX = 0;
      int srcY = 0;
      // These item ids have their own icon in the second art sheet
      if(kind == 0 & (item.id == 3 | item.id == 10 | item.id == 15 | item.id == 8 | item.id == 9 | item.id == 16 | item.id == 14 | item.id == 39 | item.id == 41 | item.id == 40 | item.id == 33 | item.id == 37 | item.id == 42 | item.id == 38 | item.id == 65 | item.id == 66 | item.id == 64 | item.id == 59 | item.id == 63 | item.id == 68 | item.id == 67 | item.id == 92 | item.id == 95 | item.id == 93 | item.id == 85 | item.id == 90 | item.id == 91 | item.id == 94)) {
         Image image = GameState.loadImage("/ui/iconpictureArt2.png");
         byte size = 16;
         if(item.id == 3) {
            srcX = 96;
            srcY = 0;
         }

         if(item.id == 10) {
            srcX = 64;
            srcY = 0;
         }

         if(item.id == 15) {
            srcX = 80;
            srcY = 0;
         }

         if(item.id == 8) {
            srcX = 0;
            srcY = 0;
         }

         if(item.id == 9) {
            srcX = 32;
            srcY = 0;
         }

         if(item.id == 16) {
            srcX = 16;
            srcY = 0;
         }

         if(item.id == 14) {
            srcX = 48;
            srcY = 0;
         }

         if(item.id == 39) {
            srcX = 96;
            srcY = 16;
         }

         if(item.id == 41) {
            srcX = 80;
            srcY = 16;
         }

         if(item.id == 40) {
            srcX = 64;
            srcY = 16;
         }

         if(item.id == 33) {
            srcX = 0;
            srcY = 16;
         }

         if(item.id == 37) {
            srcX = 16;
            srcY = 16;
         }

         if(item.id == 42) {
            srcX = 32;
            srcY = 16;
         }

         if(item.id == 38) {
            srcX = 48;
            srcY = 16;
         }

         if(item.id == 65) {
            srcX = 96;
            srcY = 32;
         }

         if(item.id == 66) {
            srcX = 80;
            srcY = 32;
         }

         if(item.id == 64) {
            srcX = 64;
            srcY = 32;
         }

         if(item.id == 59) {
            srcX = 0;
            srcY = 32;
         }

         if(item.id == 63) {
            srcX = 16;
            srcY = 32;
         }

         if(item.id == 68) {
            srcX = 48;
            srcY = 32;
         }

         if(item.id == 67) {
            srcX = 32;
            srcY = 32;
         }

         if(item.id == 92) {
            srcX = 96;
            srcY = 48;
         }

         if(item.id == 95) {
            srcX = 64;
            srcY = 48;
         }

         if(item.id == 93) {
            srcX = 80;
            srcY = 48;
         }

         if(item.id == 85) {
            srcX = 0;
            srcY = 48;
         }

         if(item.id == 90) {
            srcX = 16;
            srcY = 48;
         }

         if(item.id == 91) {
            srcX = 32;
            srcY = 48;
         }

         if(item.id == 94) {
            srcX = 48;
            srcY = 48;
         }

         GameState.graphics.drawRegion(image, srcX, srcY, size, size, 0, x, y, 0);
      } else if(kind == 0) {
         int[] slotOrder = new int[]{2, 1, 0, 3};
         Image armsImg = GameState.loadImage("/ui/arms.png");
         byte size = 16;
         srcX = item.iconColumn * 16;
         srcY = item.iconRow * 16;
         GameState.graphics.drawRegion(armsImg, srcX, srcY, size, size, 0, x, y, 0);
         drawDigitString(GameState.graphics, 2, 0, toGlyphCodes(String.valueOf(item.count)), x + 15, y + 10, 1);
      } else if(kind == 1) {
         Image potionImg = GameState.loadImage("/ui/xianyao.png");
         byte size = 16;
         srcX = item.potionIcon * 16;
         GameState.graphics.drawRegion(potionImg, srcX, 0, size, size, 0, x, y, 0);
         drawDigitString(GameState.graphics, 2, 0, toGlyphCodes(String.valueOf(item.count)), x + 15, y + 10, 1);
      } else if(kind == 2) {
         Image gemImg = GameState.loadImage("/ui/gemt.png");
         byte size = 16;
         srcX = item.gemIcon * 16;
         GameState.graphics.drawRegion(gemImg, srcX, 0, size, size, 0, x, y, 0);
         drawDigitString(GameState.graphics, 2, 0, toGlyphCodes(String.valueOf(item.count)), x + 15, y + 10, 1);
      } else if(kind == 3) {
         Image missionImg = GameState.loadImage("/ui/missionitem.png");
         byte size = 16;
         srcX = item.missionIcon * 16;
         GameState.graphics.drawRegion(missionImg, srcX, 0, size, size, 0, x, y, 0);
         drawDigitString(GameState.graphics, 2, 0, toGlyphCodes(String.valueOf(item.count)), x + 15, y + 10, 1);
      }

   }

   /**
    * Draws cell (column, row) of the 16-pixel grid in iconpictureArt2.png.
    */
   private static void drawArtIcon(int column, int row, int x, int y) {
      byte unusedX = 0;
      byte unusedY = 0;
      Image image = GameState.loadImage("/ui/iconpictureArt2.png");
      byte size = 16;
      GameState.graphics.drawRegion(image, column * 16, row * 16, size, size, 0, x, y, 0);
   }

   /**
    * Same as drawArtIcon on iconpictureArt.png.
    */
   private static void drawAltArtIcon(int column, int row, int x, int y) {
      byte unusedX = 0;
      byte unusedY = 0;
      Image image = GameState.loadImage("/ui/iconpictureArt.png");
      byte size = 16;
      GameState.graphics.drawRegion(image, column * 16, row * 16, size, size, 0, x, y, 0);
   }

   /**
    * List chooser with three visible rows and a scrolling detail ticker. It returns the chosen
    * index on confirm, or -1 on back or on confirm with an empty list. For listType other than 0
    * and 6, codes 64 and 4 also close it with -1. Its cursor lives in listCursor and listScroll,
    * so it reopens where it was left.
    */
   private static int runSelectMenu(Graphics g, byte[] actionBytes, String[] labels, String[] columns, int listType, String[] details) {
      if(listCursor >= labels.length) {
         listCursor = 0;
         listScroll = 0;
      }

      // Moving back from the first row wraps to the last and scrolls it into view: five labels
      // give cursor 4 and scroll 2.
      int visibleRows = Math.min(labels.length, 3);
      int selected = -1;
      int scrollTick = 0;
      String[] detailLines = null;
      if(details.length > 0) {
         // The detail text is re-wrapped on each cursor move, not on each frame.
         detailLines = TextUtil.wrapText(details[listCursor], '|', menuWidth - 55);
      }

      boolean done = false;

      while(!done) {
         Screen.beginFrame();
         if(Screen.isConfirmPressed()) {
            if(labels.length > 0) {
               done = true;
               selected = listCursor;
            }
            break;
         }

         if(Screen.isBackPressed()) {
            done = true;
         } else {
            if(Screen.isKeyPressed(1)) {
               scrollTick = 0;
               if(listCursor > 0) {
                  --listCursor;
                  if(listCursor < listScroll) {
                     --listScroll;
                  }

                  if(details.length > 0) {
                     detailLines = TextUtil.wrapText(details[listCursor], '|', menuWidth - 55);
                  }
               } else {
                  listCursor = labels.length - 1;
                  listScroll = labels.length - visibleRows;
                  if(details.length > 0) {
                     detailLines = TextUtil.wrapText(details[listCursor], '|', menuWidth - 55);
                  }
               }
            } else if(Screen.isKeyPressed(16)) {
               scrollTick = 0;
               if(listCursor < labels.length - 1) {
                  ++listCursor;
                  if(listCursor >= listScroll + visibleRows) {
                     ++listScroll;
                  }

                  if(details.length > 0) {
                     detailLines = TextUtil.wrapText(details[listCursor], '|', menuWidth - 55);
                  }
               } else {
                  listCursor = 0;
                  listScroll = 0;
                  if(details.length > 0) {
                     detailLines = TextUtil.wrapText(details[listCursor], '|', menuWidth - 55);
                  }
               }
            } else {
               if(Screen.isKeyPressed(64) || Screen.isKeyPressed(4)) {
                  if(listType != 0 && listType != 6) {
                     done = true;
                  }
               }
            }
         }

         Screen.endFrame();
         if(details != null && details.length != 0) {
            byte margin = 26;
            int textY = panelTop + panelHeight - margin;
            if(Screen.width < 176) {
               textY += 10;
            }

            drawList(g, listCursor, listScroll, actionBytes, labels, columns);
            drawScrollableList(g, scrollTick++, detailLines, Screen.offsetX() + 25, Screen.height - Screen.offsetY() - 60, 130, 20, colorWhite, 0);
         }

         canvas.flush();
         GameState.waitFrame();
      }

      return selected;
   }

   /**
    * Runs the equip, sell, cancel menu; it returns 0, 1 or 2, or -1 on back.
    */
   private static int showEquipActions(Graphics g) {
      boolean unused = false;
      String[] options;
      options = new String[]{"装备", "出售", "取消"};
      return runListMenu(g, null, options, true, false);
   }

   /**
    * Runs the use, sell, cancel menu with the same results.
    */
   private static int showUseActions(Graphics g) {
      boolean unused = false;
      String[] options = new String[]{"使用", "出售", "取消"};
      return runListMenu(g, null, options, true, false);
   }

   /**
    * Bag screen: focus 0 picks one of three category tabs, focus 1 moves a cursor in a five-column
    * grid. Confirm on a cell opens the use or equip menu for potions and equipment. Back leaves
    * the grid, then the screen. The snapshot is taken first so chooseHero has heroes to list.
    */
   private static void runInventory(Graphics g, int topBarMode) {
      copyPartyHeroes();
      byte gridWidth = 64;
      byte rowCount = 20;
      int finished = 0;
      int focus = 0;
      int tab = 0;
      int column = 0;
      int row = 0;
      int selected = -1;
      int scrollRow = 3;
      int panelShift = -20;
      GameState.party.getItems(new int[]{1}, true);

      while(finished == 0) {
         GameState.currentMap.drawFrame(g);
         drawTopBar(g, topBarMode);
         drawCategoryTabs(g, tab);
         drawItemGrid(g, column, row, scrollRow, rowCount, gridWidth, tab);
         drawCornerPair(g, Screen.offsetX(), Screen.height - Screen.offsetY(), Screen.width - Screen.offsetX() * 2, 0, true, true, false);
         Screen.beginFrame();
         if(Screen.isConfirmPressed()) {
            // Confirm on the tabs enters the grid. Confirm in the grid acts on the cell index
            // found on the previous frame.
            switch(focus) {
            case 0:
               ++focus;
               break;
            case 1:
               if(tab == 0) {
                  LevelHeader[] potions = GameState.party.getItems(new int[]{0}, true);
                  switch(showUseActions(g)) {
                  case 0:
                     drawTopBar(g, topBarMode);
                     drawCategoryTabs(g, tab);
                     drawItemGrid(g, column, row, scrollRow, rowCount, gridWidth, tab);
                     drawCornerPair(g, Screen.offsetX(), Screen.height - Screen.offsetY(), Screen.width - Screen.offsetX() * 2, 0, true, true, false);
                     // The grid is redrawn before chooseHero so the hero list shows over it;
                     // canUse decides, then one unit is applied and removed.
                     Hero hero = chooseHero(g);
                     if(hero != null && selected != -1) {
                        if(hero.canUse(1, potions[selected])) {
                           hero.applyItem(GameState.party, potions[selected]);
                           GameState.party.removeItem(potions[selected].id, 1);
                           drawMessageBox(g, "使用成功", 10, 2);
                        } else {
                           drawMessageBox(g, "未使用", 10, 2);
                        }
                     }
                     break;
                  case 1:
                     if(selected != -1) {
                        // Selling potions uses trade type 1 and selling equipment type 0; both run
                        // showTradeDialog.
                        showTradeDialog(g, 1, potions[selected], 10, 0);
                     }
                     break;
                  default:
                     break;
                  }
               } else if(tab == 1) {
                  LevelHeader[] equipment = GameState.party.getEquips(new int[]{0, 1, 2, 3});
                  switch(showEquipActions(g)) {
                  case 0:
                     drawTopBar(g, topBarMode);
                     drawCategoryTabs(g, tab);
                     drawItemGrid(g, column, row, scrollRow, rowCount, gridWidth, tab);
                     drawCornerPair(g, Screen.offsetX(), Screen.height - Screen.offsetY(), Screen.width - Screen.offsetX() * 2, 0, true, true, false);
                     Hero hero = chooseHero(g);
                     if(hero != null && selected != -1) {
                        if(hero.canUse(0, equipment[selected])) {
                           hero.equipItem(equipment[selected].slot, equipment[selected]);
                           drawMessageBox(g, new StringBuffer().append("装备了").append(equipment[selected].name).toString(), 10, 2);
                           --focus;
                        } else {
                           drawMessageBox(g, new StringBuffer().append(equipment[selected].name).append("装不上").toString(), 10, 2);
                        }
                     }
                     break;
                  case 1:
                     if(selected != -1) {
                        showTradeDialog(g, 0, equipment[selected], 10, 0);
                     }
                  }
               }

               if(tab == 2) {
                  GameState.party.getItems(new int[]{2}, true);
               }
               break;
            }
         } else {
            if(Screen.isBackPressed()) {
               if(focus == 1) {
                  --focus;
               } else {
                  finished = 1;
               }
            }
         }

         switch(focus) {
         case 0:
            if(Screen.isKeyPressed(64)) {
               tab = TextUtil.clamp(tab - 1, 0, itemCategory.length - 1);
            } else {
               if(Screen.isKeyPressed(4)) {
                  tab = TextUtil.clamp(tab + 1, 0, itemCategory.length - 1);
               }
            }
            break;
         case 1:
            if(Screen.isKeyPressed(64)) {
               if(column > 0) {
                  --column;
               }
            } else if(Screen.isKeyPressed(4)) {
               if(column < 4) {
                  ++column;
               }
            } else if(Screen.isKeyPressed(1)) {
               if(row > 0) {
                  --row;
               }

               // Rows 0..2 are on screen without scrolling; once the cursor passes row 2,
               // scrollRow follows it. Moving down from row 2 to 3 sets scrollRow 4, and the
               // cursor then sits in visible row 3 - (4 - 3) = 2.
               if(row >= 2) {
                  --scrollRow;
               }
            } else if(Screen.isKeyPressed(16)) {
               if(row < rowCount - 1) {
                  ++row;
               }

               if((row > 2 & scrollRow < rowCount)) {
                  ++scrollRow;
               }
            }

            // The cell lookup also draws the cursor.
            selected = findCellIndex(g, column, row, scrollRow, rowCount, gridWidth, tab);
         }

         // Potions and mission items show their description box, and equipment shows its stat box,
         // placed by the cursor row.
         if(selected != -1 & focus == 1) {
            if(tab == 0) {
               LevelHeader[] potions = GameState.party.getItems(new int[]{0}, true);
               drawItemDescription(g, potions[selected], Screen.offsetY() + 28 * row);
            }

            if(tab == 1) {
               LevelHeader[] equipment = GameState.party.getEquips(new int[]{0, 1, 2, 3});
               showItemInfo(equipment[selected], Screen.offsetY() + 28 * row);
            }

            if(tab == 2) {
               LevelHeader[] missionItems = GameState.party.getItems(new int[]{2}, true);
               drawItemDescription(g, missionItems[selected], Screen.offsetY() + 28 * row);
            }
         }

         Screen.endFrame();
         canvas.flush();
         GameState.waitFrame();
      }

   }

   /**
    * Teal box with an inner outline, relative to the screen offsets.
    */
   private static void drawBox(Graphics g, int rx, int ry, int w, int h) {
      g.setColor(41636);
      g.fillRect(Screen.offsetX() + rx, Screen.offsetY() + ry, w, h);
      g.setColor(2541524);
      g.drawRect(Screen.offsetX() + rx + 1, Screen.offsetY() + ry + 1, w - 3, h - 3);
   }

   /**
    * Dark box with the coin badge and the party's gold in digits.
    */
   private static void drawGoldBadge(Graphics g, int rx, int ry, int w, int h) {
      Image badgeImg = GameState.loadImage("/ui/h16.png");
      g.setColor(1048832);
      g.fillRect(Screen.offsetX() + rx, Screen.offsetY() + ry, w, h);
      g.setColor(2541524);
      g.drawRect(Screen.offsetX() + rx, Screen.offsetY() + ry, w, h);
      canvas.drawRegion(badgeImg, 0, 0, badgeImg.getWidth(), badgeImg.getHeight(), Screen.transform(true, false), Screen.offsetX() + rx + 3, Screen.offsetY() + ry + 3, 0);
      drawDigitString(g, 0, 0, toGlyphCodes(String.valueOf(GameState.party.gold)), Screen.offsetX() + rx + 3 + badgeImg.getWidth() + 3, Screen.offsetY() + ry + 3 + 2, 0);
   }

   /**
    * Draws the 5x3 grid and the icons of the chosen category. Item i is in row i / 5 and column i
    * % 5 and is drawn only when its row minus (scrollRow - 3) falls in 0..2.
    */
   private static void drawItemGrid(Graphics g, int column, int row, int scrollRow, int rowCount, int gridWidth, int tab) {
      drawBox(g, 3, 53, 170, 108);

      for(int slotRow = 0; slotRow < 3; ++slotRow) {
         for(int slotCol = 0; slotCol < 5; ++slotCol) {
            drawSlot(g, 18 + 31 * slotCol, Screen.offsetY() + 64 + 28 * slotRow, false);
         }
      }

      Image arrowImg = GameState.loadImage("/ui/h17.png");
      canvas.drawRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight(), Screen.transform(false, false), Screen.offsetX() + 83, Screen.offsetY() + 148, 0);
      drawGoldBadge(g, 48, 167, 76, 19);
      int index;
      int[] values;
      if(tab == 0) {
         LevelHeader[] potions = GameState.party.getItems(new int[]{0}, true);
         values = new int[potions.length];

         for(index = 0; index < potions.length; ++index) {
            values[index] = getIconIndex(1, potions[index]);
            if(index / 5 - (scrollRow - 3) < 3 & index / 5 - (scrollRow - 3) >= 0) {
               drawItemIcon2(1, Screen.offsetX() + 19 + index % 5 * 31, Screen.offsetY() + 64 + (index / 5 - (scrollRow - 3)) * 28 + 1, potions[index]);
            }
         }
      }

      if(tab == 1) {
         LevelHeader[] equipment = null;
         equipment = GameState.party.getEquips(new int[]{0, 1, 2, 3});
         values = new int[equipment.length];

         for(index = 0; index < equipment.length; ++index) {
            values[index] = getIconIndex(0, equipment[index]);
            if(index / 5 - (scrollRow - 3) < 3 & index / 5 - (scrollRow - 3) >= 0) {
               drawItemIcon2(0, Screen.offsetX() + 19 + index % 5 * 31, Screen.offsetY() + 64 + (index / 5 - (scrollRow - 3)) * 28 + 1, equipment[index]);
            }
         }
      }

      if(tab == 2) {
         LevelHeader[] missionItems = GameState.party.getItems(new int[]{2}, true);
         values = new int[missionItems.length];

         for(index = 0; index < missionItems.length; ++index) {
            values[index] = getIconIndex(1, missionItems[index]);
            if(index / 5 - (scrollRow - 3) < 3 & index / 5 - (scrollRow - 3) >= 0) {
               drawItemIcon2(3, Screen.offsetX() + 19 + index % 5 * 31, Screen.offsetY() + 64 + (index / 5 - (scrollRow - 3)) * 28 + 1, missionItems[index]);
            }
         }
      }

   }

   /**
    * Draws the cursor cell and returns the index of the item under it, or -1 when the cell is
    * empty. Example: column 2 at row 4 with scrollRow 5 is visible row 2, matching item 4 * 5 + 2
    * = 22. Tab 3 uses a six-column layout with an offset of 4.
    */
   private static int findCellIndex(Graphics g, int column, int row, int scrollRow, int rowCount, int gridWidth, int tab) {
      int unused = 0;
      int visibleRow = row < 3?row:row - (scrollRow - 3);
      drawSlot(g, 18 + 31 * column, Screen.offsetY() + 64 + 28 * visibleRow, true);
      int index;
      int[] values;
      if(tab == 0) {
         LevelHeader[] potions = GameState.party.getItems(new int[]{0}, true);
         values = new int[potions.length];

         for(index = 0; index < potions.length; ++index) {
            values[index] = getIconIndex(1, potions[index]);
            if(index % 5 == column & index / 5 == visibleRow + (scrollRow - 3)) {
               return index;
            }
         }
      }

      if(tab == 1) {
         values = null;
         LevelHeader[] equipment = GameState.party.getEquips(new int[]{0, 1, 2, 3});
         values = new int[equipment.length];

         for(index = 0; index < equipment.length; ++index) {
            values[index] = getIconIndex(0, equipment[index]);
            if(index % 5 == column & index / 5 == visibleRow + (scrollRow - 3)) {
               return index;
            }
         }
      }

      if(tab == 2) {
         values = null;
         LevelHeader[] missionItems = GameState.party.getItems(new int[]{2}, true);
         values = new int[missionItems.length];

         for(index = 0; index < missionItems.length; ++index) {
            values[index] = getIconIndex(1, missionItems[index]);
            if(index % 5 == column & index / 5 == visibleRow + (scrollRow - 3)) {
               return index;
            }
         }
      }

      if(tab == 3) {
         values = null;
         LevelHeader[] missionItems = GameState.party.getItems(new int[]{2}, true);
         values = new int[missionItems.length];

         for(index = 0; index < missionItems.length; ++index) {
            values[index] = getIconIndex(1, missionItems[index]);
            if(index % 6 == column & index / 6 == visibleRow + (scrollRow - 4)) {
               return index;
            }
         }
      }

      return -1;
   }

   /**
    * Three category tabs 54 pixels apart; the selected tab uses the active tab and label images,
    * the others the plain ones. Label strips are cut into three rows.
    */
   private static void drawCategoryTabs(Graphics g, int selectedTab) {
      Image activeLabels = GameState.loadImage("/ui/h12.png");
      Image labels = GameState.loadImage("/ui/h13.png");
      Image tabImg = GameState.loadImage("/ui/h14.png");
      Image activeTabImg = GameState.loadImage("/ui/h15.png");

      for(int i = 0; i < itemCategory.length; ++i) {
         if(i == selectedTab) {
            canvas.drawRegion(activeTabImg, 0, 0, activeTabImg.getWidth(), activeTabImg.getHeight(), 0, Screen.offsetX() + 3 + activeTabImg.getWidth() * selectedTab, Screen.offsetY() + 34, 0);
            canvas.drawRegion(activeLabels, 0, activeLabels.getHeight() / 3 * i, activeLabels.getWidth(), activeLabels.getHeight() / 3, 0, Screen.offsetX() + 3 + 12 + 54 * selectedTab, Screen.offsetY() + 34 + 3, 0);
         } else {
            canvas.drawRegion(tabImg, 0, 0, tabImg.getWidth(), tabImg.getHeight(), 0, Screen.offsetX() + 3 + tabImg.getWidth() * i, Screen.offsetY() + 34, 0);
            canvas.drawRegion(labels, 0, labels.getHeight() / 3 * i, labels.getWidth(), labels.getHeight() / 3, 0, Screen.offsetX() + 3 + 12 + 54 * i, Screen.offsetY() + 34 + 3, 0);
         }
      }

   }

   static {
      menuWidth = Math.min(176, Screen.width);
      selectPositions = new int[][]{{3, Screen.offsetY() + 137}, {3, Screen.offsetY() + 159}, {41, Screen.offsetY() + 137}, {41, Screen.offsetY() + 159}};
      itemCategory = new String[]{"药品", "装备", "任务"};
   }

	public static int CU = 16711680;

	public static int CW = 2697245;

	public static int CD = 16777215;

	public static int CT = 1048832;

	public static int CP = 34196;

	/**
	 * Forge cells already seen, per category and slot. drawEquipLayout sets entries when the party
	 * owns a matching id and never clears them, so a cell stays marked for the session.
	 */
	static boolean[][] flagGrid = { { false, false, false, false, false, false, false },
			{ false, false, false, false, false, false, false }, { false, false, false, false, false, false, false },
			{ false, false, false, false, false, false, false } };

	private static Image cachedImage;

	private static Image overlayImage;

	// Highlights the selected category tab and draws the four category icons
	private static void drawEquipTabs(int category) {
		Image equipImage = GameState.loadImage("/ui/zhuangbei.png");
		GameState.graphics.setColor(9365759);
		// The highlight spans the selected icon; icons are 40 pixels apart.
		GameState.graphics.fillRect(Screen.offsetX() + 21 + category * 40, Screen.offsetY() + 28, 17, 35);
		GameState.graphics.setColor(0);
		GameState.graphics.drawRect(Screen.offsetX() + 21 + category * 40, Screen.offsetY() + 28, 17, 35);
		for (int frame = 0; frame < 4; frame++) {
			canvas.drawRegion(equipImage, frame * equipImage.getWidth() / 4, 0, equipImage.getWidth() / 4,
					equipImage.getHeight(), 0, Screen.offsetX() + 23 + frame * 40, Screen.offsetY() + 30, 0);
		}
	}
	/**
	 * Draws the seven forge cells as a tree (one at the top, two in the middle, four at the
	 * bottom) with connecting lines. Each cell shows a picture from iconpictureArt, replaced by
	 * the iconpictureArt2 picture once flagGrid marks it.
	 */
	private static void drawEquipLayout(int category, int[][] equipMap) {
		int offsetY = 25;
		drawSlot(GameState.graphics, 79, Screen.offsetY() + 44 + offsetY, false);
		drawSlot(GameState.graphics, 44, Screen.offsetY() + 94 + offsetY, false);
		drawSlot(GameState.graphics, 114, Screen.offsetY() + 94 + offsetY, false);
		drawSlot(GameState.graphics, 139, Screen.offsetY() + 144 + offsetY, false);
		drawSlot(GameState.graphics, 89, Screen.offsetY() + 144 + offsetY, false);
		drawSlot(GameState.graphics, 19, Screen.offsetY() + 144 + offsetY, false);
		drawSlot(GameState.graphics, 69, Screen.offsetY() + 144 + offsetY, false);
		GameState.graphics.setColor(0xFFFFFF);
		GameState.graphics.drawLine(Screen.offsetX() + Screen.getPanelWidth() / 2, Screen.offsetY() + 62 + offsetY,
				Screen.offsetX() + Screen.getPanelWidth() / 2, Screen.offsetY() + 78 + offsetY);
		GameState.graphics.drawLine(Screen.offsetX() + Screen.getPanelWidth() / 2, Screen.offsetY() + 78 + offsetY,
				Screen.offsetX() + Screen.getPanelWidth() / 2 - 35, Screen.offsetY() + 78 + offsetY);
		GameState.graphics.drawLine(Screen.offsetX() + Screen.getPanelWidth() / 2, Screen.offsetY() + 78 + offsetY,
				Screen.offsetX() + Screen.getPanelWidth() / 2 + 35, Screen.offsetY() + 78 + offsetY);
		GameState.graphics.drawLine(Screen.offsetX() + Screen.getPanelWidth() / 2 - 35, Screen.offsetY() + 78 + offsetY,
				Screen.offsetX() + Screen.getPanelWidth() / 2 - 35, Screen.offsetY() + 94 + offsetY);
		GameState.graphics.drawLine(Screen.offsetX() + Screen.getPanelWidth() / 2 + 35, Screen.offsetY() + 78 + offsetY,
				Screen.offsetX() + Screen.getPanelWidth() / 2 + 35, Screen.offsetY() + 94 + offsetY);
		GameState.graphics.drawLine(Screen.offsetX() + Screen.getPanelWidth() / 2 - 35,
				Screen.offsetY() + 112 + offsetY, Screen.offsetX() + Screen.getPanelWidth() / 2 - 35,
				Screen.offsetY() + 128 + offsetY);
		GameState.graphics.drawLine(Screen.offsetX() + Screen.getPanelWidth() / 2 + 35,
				Screen.offsetY() + 112 + offsetY, Screen.offsetX() + Screen.getPanelWidth() / 2 + 35,
				Screen.offsetY() + 128 + offsetY);
		GameState.graphics.drawLine(Screen.offsetX() + Screen.getPanelWidth() / 2 - 60,
				Screen.offsetY() + 128 + offsetY, Screen.offsetX() + Screen.getPanelWidth() / 2 - 10,
				Screen.offsetY() + 128 + offsetY);
		GameState.graphics.drawLine(Screen.offsetX() + Screen.getPanelWidth() / 2 + 60,
				Screen.offsetY() + 128 + offsetY, Screen.offsetX() + Screen.getPanelWidth() / 2 + 10,
				Screen.offsetY() + 128 + offsetY);
		GameState.graphics.drawLine(Screen.offsetX() + Screen.getPanelWidth() / 2 - 60,
				Screen.offsetY() + 128 + offsetY, Screen.offsetX() + Screen.getPanelWidth() / 2 - 60,
				Screen.offsetY() + 144 + offsetY);
		GameState.graphics.drawLine(Screen.offsetX() + Screen.getPanelWidth() / 2 + 60,
				Screen.offsetY() + 128 + offsetY, Screen.offsetX() + Screen.getPanelWidth() / 2 + 60,
				Screen.offsetY() + 144 + offsetY);
		GameState.graphics.drawLine(Screen.offsetX() + Screen.getPanelWidth() / 2 - 10,
				Screen.offsetY() + 128 + offsetY, Screen.offsetX() + Screen.getPanelWidth() / 2 - 10,
				Screen.offsetY() + 144 + offsetY);
		GameState.graphics.drawLine(Screen.offsetX() + Screen.getPanelWidth() / 2 + 10,
				Screen.offsetY() + 128 + offsetY, Screen.offsetX() + Screen.getPanelWidth() / 2 + 10,
				Screen.offsetY() + 144 + offsetY);

		LevelHeader[] equipped = null;
		equipped = GameState.party.getEquips(new int[] { 2, 1, 0, 3 });
		String[] itemNames = new String[equipped.length];
		String[] itemCounts = new String[equipped.length];
		String[] itemDescriptions = new String[equipped.length];
		byte[] itemValues = new byte[equipped.length];
		for (int i = 0; i < equipped.length; i++) {
			itemValues[i] = CharacterPanel.getIconIndex(0, equipped[i]);
			itemNames[i] = equipped[i].name;
			itemCounts[i] = String.valueOf(equipped[i].count);
			itemDescriptions[i] = equipped[i].description;
		}

		// Cell order: 0 to 3 bottom row from left, 4 and 5 middle left and right, 6 top.
		// runForgeMenu uses the same order for its cursor.
		int[] slotX = new int[] { Screen.offsetX() + 80 - 60, Screen.offsetX() + 80 - 10,
				Screen.offsetX() + 80 + 10, Screen.offsetX() + 80 + 60, Screen.offsetX() + 80 - 35,
				Screen.offsetX() + 80 + 35, Screen.offsetX() + 80 };
		int[] slotY = new int[] { Screen.offsetY() + 145 + offsetY, Screen.offsetY() + 145 + offsetY,
				Screen.offsetY() + 145 + offsetY, Screen.offsetY() + 145 + offsetY,
				Screen.offsetY() + 95 + offsetY, Screen.offsetY() + 95 + offsetY,
				Screen.offsetY() + 45 + offsetY };
		for (int k = 0; k < slotX.length; k++) {
			drawAltArtIcon(k, category, slotX[k], slotY[k]);
		}
		// Slots whose item has been owned once stay marked
		for (int col = 0; col < 7; col++) {
			for (int row = 0; row < equipped.length; row++) {
				// A cell is marked when any owned equipment id equals the equipMap entry for that
				// category and slot.
				if (equipMap[category][col] == equipped[row].id) {
					flagGrid[category][col] = true;
				}
			}
			if (flagGrid[category][col])
				drawArtIcon(col, category, slotX[col], slotY[col]);
		}
	}
	/**
	 * Forge browser: first choose one of four categories, then move through the seven-cell tree to
	 * read each recipe description. Confirm in the tree opens runCraftMenu. Back returns to
	 * category choice, then leaves.
	 */
	public static void runForgeMenu(Graphics graphics, int tabIndex) {
		// Equipment ids per category (rows) and cell (columns); the same ids pick art icons in
		// drawItemIcon.
		int[][] equipMap = new int[][] { { 8, 16, 9, 14, 10, 15, 3 }, { 33, 37, 42, 38, 41, 40, 39 },
				{ 59, 63, 67, 68, 66, 64, 65 }, { 85, 90, 91, 94, 95, 93, 92 } };
		// Descriptions begin with the colour codes that drawStyledText reads ('*', '&', '!', '^',
		// '#', '(') and use '|' for line breaks.
		String[][] equipDescs = {
				{ "*\u6b3a\u971c\u5251|(\u6750\u6599\uff1a\u767d\u94c1\u5251\u548c\u4ed9\u6676\u77f3", "*\u78a7\u4e91\u5f13|(\u6750\u6599\uff1a\u79cb\u53f6\u5200\u548c\u4ed9\u6676\u77f3",
						"*\u7d2b\u7535\u6e05\u971c|(\u6750\u6599\uff1a\u767d\u8679\u5251\u548c\u4ed9\u6676\u77f3", "*\u6c34\u955c\u5f13|(\u6750\u6599\uff1a\u84dd\u7389\u5251\u548c\u4ed9\u6676\u77f3",
						"*\u9f99\u6e0a|(\u6750\u6599\uff1a\u78a7\u4e91\u5f13\u548c\u4ed9\u6676\u77f3",
						"&\u7693\u7075|#\u5957\u88c5 1/ 2|(\u6750\u6599\uff1a\u7d2b\u7535\u6e05\u971c\u548c\u4ed9\u6676\u77f3",
						"!\u5c18\u5f71|#\u5957\u88c5 1/ 4|(\u6750\u6599\uff1a\u9f99\u6e0a/\u7693\u7075\u548c\u4ed9\u6676\u77f3" },
				{ "*\u6d74\u706b\u5929\u8863|(\u6750\u6599:\u72fc\u7259\u8863\u548c\u4ed9\u6676\u77f3", "*\u4e5d\u9704\u88d8|(\u6750\u6599:\u5929\u67a2\u8863\u548c\u4ed9\u6676\u77f3",
						"*\u7389\u9aa8|(\u6750\u6599:\u5bd2\u971c\u8863\u548c\u4ed9\u6676\u77f3", "*\u7075|(\u6750\u6599:\u5e03\u8863\u548c\u4ed9\u6676\u77f3",
						"^\u78a7\u5f71\u6e05\u7fd4|#\u5957\u88c5 1/ 3|(\u6750\u6599:\u65e0\u9b45\u7fbd\u94e0\u548c\u4ed9\u6676\u77f3",
						"&\u7693\u7075\u9706\u7080|#\u5957\u88c5 1/ 2|(\u6750\u6599:\u6d6e\u4e91\u7532\u548c\u4ed9\u6676\u77f3",
						"!\u5c18\u5f71\u957f\u751f|#\u5957\u88c5 1/ 4|(\u6750\u6599\uff1a\u7693\u7075\u9706\u7080/\u78a7\u5f71\u6e05\u7fd4\u548c\u4ed9\u6676\u77f3" },
				{ "*\u6c90\u6c34\u5929\u51a0|(\u6750\u6599:\u5e03\u5e3d\u548c\u4ed9\u6676\u77f3", "*\u9e3e\u66ae\u76d4|(\u6750\u6599:\u5bd2\u971c\u5e3d\u548c\u4ed9\u6676\u77f3",
						"*\u6f47\u7080|(\u6750\u6599:\u9713\u4e91\u7fbd\u51a0\u548c\u4ed9\u6676\u77f3", "*\u6eaa\u659c|(\u6750\u6599:\u9e9f\u66ae\u8d64\u51a0\u548c\u4ed9\u6676\u77f3",
						"*\u7edd|(\u6750\u6599\uff1a\u5730\u7384\u5e3d\u548c\u4ed9\u6676\u77f3", "^\u78a7\u5f71\u8352\u9876|#\u5957\u88c5 1/ 3|(\u6750\u6599\uff1a\u4e03\u661f\u51a0\u548c\u4ed9\u6676\u77f3",
						"!\u5c18\u5f71\u79bb\u522b|#\u5957\u88c5 1/ 4|(\u6750\u6599\uff1a\u78a7\u5f71\u8352\u9876/\u7edd\u548c\u4ed9\u6676\u77f3" },
				{ "*\u788e\u9b44\u9774|(\u6750\u6599\uff1a\u68c9\u5e03\u978b\u548c\u4ed9\u6676\u77f3", "*\u5e7b\u9e9f\u5723\u9774|(\u6750\u6599\uff1a\u5929\u67a2\u978b\u548c\u4ed9\u6676\u77f3",
						"*\u5f71|(\u6750\u6599\uff1a\u5929\u7391\u978b\u548c\u4ed9\u6676\u77f3", "*\u4e91\u7080|(\u6750\u6599\uff1a\u5e7d\u51a5\u9b54\u9774\u548c\u4ed9\u6676\u77f3",
						"*\u7d22\u5f71|(\u6750\u6599\uff1a\u5730\u7687\u978b\u548c\u4ed9\u6676\u77f3", "^\u78a7\u5f71\u9759\u5f71|#\u5957\u88c5 1/ 3|(\u6750\u6599\uff1a\u8d64\u9e22\u5c65\u548c\u4ed9\u6676\u77f3",
						"!\u5c18\u5f71\u591a\u60c5|#\u5957\u88c5 1/ 4|(\u6750\u6599\uff1a\u7d22\u5f71/\u78a7\u5f71\u9759\u5f71\u548c\u4ed9\u6676\u77f3" },
		};
		// true while choosing the category, false while choosing a slot within it
		boolean choosingCategory = true;
		int offsetY = 25;
		int category = 0;
		// The cursor starts at the top cell, 6.
		int slot = 6;
		int quit = 0;
		int[][] slotPositions = new int[][] {
				{ Screen.offsetX() + 79 - 60, Screen.offsetY() + 144 + offsetY },
				{ Screen.offsetX() + 79 - 10, Screen.offsetY() + 144 + offsetY },
				{ Screen.offsetX() + 79 + 10, Screen.offsetY() + 144 + offsetY },
				{ Screen.offsetX() + 79 + 60, Screen.offsetY() + 144 + offsetY },
				{ Screen.offsetX() + 79 - 35, Screen.offsetY() + 94 + offsetY },
				{ Screen.offsetX() + 79 + 35, Screen.offsetY() + 94 + offsetY },
				{ Screen.offsetX() + 79, Screen.offsetY() + 44 + offsetY } };

		LevelHeader[] equipList = null;
		equipList = GameState.party.getEquips(new int[] { 2, 1, 0, 3 });
		String[] itemNames = new String[equipList.length];
		String[] itemCounts = new String[equipList.length];
		String[] itemDescriptions = new String[equipList.length];
		byte[] itemValues = new byte[equipList.length];
		for (int i = 0; i < equipList.length; i++) {
			itemValues[i] = CharacterPanel.getIconIndex(0, equipList[i]);
			itemNames[i] = equipList[i].name;
			itemCounts[i] = String.valueOf(equipList[i].count);
			itemDescriptions[i] = equipList[i].description;
		}

		LevelHeader[] matList = null;
		matList = GameState.party.getItemsOfKind(new int[] { 0 }, true, 0);
		String[] matNames = new String[matList.length];
		String[] matCounts = new String[matList.length];
		String[] matDescs = new String[matList.length];
		byte[] matValues = new byte[matList.length];
		boolean[] itemEnabled = new boolean[matList.length];
		for (int i = 0; i < matList.length; i++) {
			matNames[i] = matList[i].name;
			matCounts[i] = String.valueOf(matList[i].count);
			matDescs[i] = matList[i].description;
			if (matList[i].kind == 3) {
				matDescs[i] += "," + matList[i].requiredLevel + "\u7ea7\u53ef\u7528";
			}
			matValues[i] = getIconIndex(1, matList[i]);
			if (matList[i].kind == 0 || matList[i].kind == 4) {
				itemEnabled[i] = !matList[i].notUsable;
			}
		}
		while (quit == 0) {
			Screen.beginFrame();
			if (canvas.isConfirmPressed()) {
				if (choosingCategory == true) {
					choosingCategory = false;
				}
				else {
					runCraftMenu(GameState.graphics, tabIndex, category, equipMap);
				}
			}
			else if (canvas.isBackPressed()) {
				if (choosingCategory == false) {
					choosingCategory = true;
				}
				else {
					quit = 1;
				}
			}
			if (choosingCategory == true) {
				if (Screen.isKeyPressed(64)) {
					if (category > 0) {
						category--;
					}
				}
				else if (Screen.isKeyPressed(4)) {
					if (category < 3) {
						category++;
					}
				}
			}
			String[] description = TextUtil.wrapText(equipDescs[category][slot], '|', panelWidth - 40);
			if (choosingCategory == false) {
				// Tree moves: code 1 goes from 0 or 1 to 4, from 2 or 3 to 5, and from 4 or 5 to
				// 6. Code 16 goes from 6 to 4, 4 to 0 and 5 to 2. Codes 64 and 4 step sideways
				// within a level.
				if (Screen.isKeyPressed(1)) {
					if (slot == 0 | slot == 1)
						slot = 4;
					else if (slot == 2 | slot == 3)
						slot = 5;
					else if (slot == 5 | slot == 4)
						slot = 6;
				}
				else if (Screen.isKeyPressed(16)) {
					if (slot == 6) {
						slot = 4;
					}
					else if (slot == 4) {
						slot = 0;
					}
					else if (slot == 5) {
						slot = 2;
					}
				}
				else if (Screen.isKeyPressed(64)) {
					if (slot == 1) {
						slot = 0;
					}
					else if (slot == 2) {
						slot = 1;
					}
					else if (slot == 3) {
						slot = 2;
					}
					else if (slot == 5) {
						slot = 4;
					}
				}
				else if (Screen.isKeyPressed(4)) {
					if (slot == 0) {
						slot = 1;
					}
					else if (slot == 1) {
						slot = 2;
					}
					else if (slot == 2) {
						slot = 3;
					}
					else if (slot == 4) {
						slot = 5;
					}
				}
			}
			GameState.currentMap.drawFrame(graphics);
			drawTopBar(graphics, tabIndex);
			Image heroImage = GameState.loadImage("/ui/DZBJ.png");
			canvas.drawRegion(heroImage, 0, 0, heroImage.getWidth(), heroImage.getHeight(), 0,
					Screen.offsetX() + 2, 25 + Screen.offsetY(), 0);
			drawEquipLayout(category, equipMap);
			drawEquipTabs(category);

			drawSlot(GameState.graphics, slotPositions[slot][0] - Screen.offsetX(),
					slotPositions[slot][1], true);
			drawCornerPair(graphics, Screen.offsetX(), Screen.height - Screen.offsetY(),
					Screen.width - (Screen.offsetX() * 2), 0, true, true, false);

			// On screens 176 wide or less, the description text moves 32 right and the lower box
			// 35 down.
			int shiftX = 0;
			int shiftY = 0;
			if (Screen.width > 176) {
				shiftX = 0;
				shiftY = 0;
			}
			else {
				shiftX = 32;
				shiftY = 35;
			}

			// The description box goes above or below the selected slot
			if (choosingCategory == false) {
				// The description box goes above when the cursor cell is in the lower half of the
				// screen and below it otherwise, so it never covers the cursor.
				if (slotPositions[slot][1] > Screen.height / 2) {
					if (Screen.alphaSupported) {
						fillAlphaRect(Screen.offsetX() + 18, Screen.offsetY() + 20, 140, 95, 0xAA000000);
					}
					else {
						GameState.graphics.setColor(0);
						GameState.graphics.fillRect(Screen.offsetX() + 18, Screen.offsetY() + 20, 140, 95);
					}
					for (int line = 0; line < description.length; line++) {
						drawTextAligned(GameState.graphics, Screen.width / 2 - 115 + shiftX, 30 + Screen.offsetY() + 20 * line,
								Screen.width, description[line], true);
					}
				}
				else {
					if (Screen.alphaSupported) {
						fillAlphaRect(Screen.offsetX() + 18, Screen.offsetY() + Screen.height / 3 + shiftY, 140, 95, 0xAA000000);
					}
					else {
						GameState.graphics.setColor(0);
						GameState.graphics.fillRect(Screen.offsetX() + 18, Screen.offsetY() + Screen.height / 3 + shiftY, 140, 95);
					}
					for (int line = 0; line < description.length; line++) {
						drawTextAligned(GameState.graphics, Screen.width / 2 - 115 + shiftX,
								Screen.offsetY() + 120 + 20 * line, Screen.width, description[line], true);
					}
				}

			}

			Screen.endFrame();
			canvas.flush();
			GameState.waitFrame();
		}
	}

	/**
	 * Skill screen: state 0 picks a hero, state 1 a skill from a two-row list, and state 2 uses
	 * it. Using any skill shows a message and leaves the whole screen.
	 */
	private static void runSkillMenu(Graphics graphics, int tabIndex) {
		boolean quit = false;
		int state = 0;
		int memberIndex = 0;
		int selectedSkill = 0;
		int maxOptions = 2;
		int selectedLevel = 2;
		int selectedOpt = 0;
		int itemWidth = selectedLevel;
		int adjust0 = 20;
		int adjust = 27;
		int descriptionLine = 0;
		int visibleCount = 0;
		int scrollOffset = 0;
		LevelHeader[] skills = null;

		while (!quit) {
			Screen.beginFrame();
			GameState.currentMap.drawFrame(graphics);
			drawTopBar(graphics, tabIndex);
			drawCornerPair(graphics, Screen.offsetX(), Screen.height - Screen.offsetY(),
					Screen.width - (Screen.offsetX() * 2), 0, true, true, false);
			if (canvas.isConfirmPressed()) {
				if (state < 2) {
					state++;
				}
			}
			else if (canvas.isBackPressed()) {
				if (state != 0) {
					state--;
				}
				else
					quit = true;
			}
			switch (state) {
				case 0:
					// 1 << 6 and 1 << 2 are the same codes 64 and 4 used elsewhere; here the hero
					// choice wraps around.
					if (Screen.isKeyPressed(1 << 6)) {
						if (memberIndex == 0) {
							memberIndex = GameState.party.memberCount - 1;
						}
						else {
							memberIndex--;
						}
					}
					else if (Screen.isKeyPressed(1 << 2)) {
						if (memberIndex == GameState.party.memberCount - 1) {
							memberIndex = 0;
						}
						else {
							memberIndex++;
						}
					}
					selectedSkill = scrollOffset = 0;

					drawHeroTabs(graphics, memberIndex);
					break;
				case 1:
					visibleCount = 0;
					skills = drawSkillList(graphics, GameState.party.members[memberIndex]);

					drawFrame(5, 25, 163, 150);
					drawFrame(5, 120, 163, 55);

					// Two list rows are visible at a time
					for (; visibleCount < 2; visibleCount++) {
						// Rows other than the selected one get plain frames; the selected row gets
						// a white outline and yellow text.
						if (selectedSkill != (scrollOffset + visibleCount)) {
							drawFrame(GameState.graphics, Screen.offsetX() + 20, Screen.offsetY() + 49
									+ visibleCount * 27, 20, 20);
							drawFrame(GameState.graphics, Screen.offsetX() + 42, Screen.offsetY() + 49
									+ visibleCount * 27, 115, 20);
							if ((scrollOffset + visibleCount) < skills.length)
								canvas.drawString(graphics, skills[(scrollOffset + visibleCount)].name, (Screen.width / 2),
										Screen.offsetY() + 50 + visibleCount * 27 + 10, 3);
						}
						else {
							graphics.setColor(0xFFFFFF);
							graphics.drawRect(Screen.offsetX() + 19, Screen.offsetY() + 48 + (27 * visibleCount),
									138, 22);
							drawFrame(GameState.graphics, Screen.offsetX() + 20, Screen.offsetY() + 49
									+ visibleCount * 27, 20, 20);
							drawFrame(GameState.graphics, Screen.offsetX() + 42, Screen.offsetY() + 49
									+ visibleCount * 27, 115, 20);
							graphics.setColor(0xFFF000);
							canvas.drawString(graphics, skills[(scrollOffset + visibleCount)].name, (Screen.width / 2),
									Screen.offsetY() + 50 + visibleCount * 27 + 10, 3);
						}
						Image iconImage = GameState.loadImage("/ui/iconjn.png");
						canvas.drawRegion(iconImage, 0, 0, iconImage.getWidth(), iconImage.getHeight(), 0,
								(Screen.width / 2) - 66, Screen.offsetY() + 51 + visibleCount * 27, 0);

					}
					String[] itemDescription = TextUtil.wrapText(skills[selectedSkill].description, '|', panelWidth - 55);
					for (int line = 0; line < itemDescription.length; line++) {
						drawScrollableList(graphics, descriptionLine++ / 3, itemDescription, Screen.offsetX() + 25,
								Screen.height - Screen.offsetY() - 65, 130, 20, 0xFFFFFF, 0);
					}

					// scrollOffset follows the selection so it stays in the two visible rows.
					if (Screen.isKeyPressed(1 << 0)) {
						if (selectedSkill > 0) {
							selectedSkill--;
							if ((selectedSkill - scrollOffset) < 0) {
								scrollOffset--;
							}
						}
					}
					else if (Screen.isKeyPressed(1 << 4)) {
						if (selectedSkill < skills.length - 1) {
							selectedSkill++;
							if (((selectedSkill - scrollOffset) > 1) && (scrollOffset < skills.length - 1)) {
								scrollOffset++;
							}
						}
					}

					break;
				case 2:
					if (skills != null) {
						// Kind 0 and kind 2 skills cannot be used here and only show a message.
						// Kind 1 applies its buff when the hero's MP is strictly greater than the
						// cost, then subtracts the cost.
						if (skills[selectedSkill].kind == 0) {
							drawMessageBox(GameState.graphics, "攻击技能无法使用", 10, 1);
							return;
						}
						if  (skills[selectedSkill].kind == 1) {
							int aa = 0;
							if (aa < GameState.party.members.length) {
								if (GameState.party.members[memberIndex].mp > skills[selectedSkill].mpCost) {
									GameState.party.members[memberIndex].applyBuffSkill(skills[selectedSkill]);
									GameState.party.members[memberIndex].mp -= skills[selectedSkill].mpCost;
									drawMessageBox(GameState.graphics, "使用完成", 10, 0);
									return;
								}
								else {
									drawMessageBox(GameState.graphics, "魔法不足", 10, 0);
									return;
								}
							}
						}
						if  (skills[selectedSkill].kind == 2) {
							drawMessageBox(GameState.graphics, "被动技能无法使用", 10, 1);
							return;
						}
					}
					break;
			}
			Screen.endFrame();
			canvas.flush();
			GameState.waitFrame();
		}
	}

    static int[][] slotOffsets;
    public static final int[] HP_BAR_COLORS;
    static String[] questNames;
    static int[][] questRewardIcons;
    static int rewardTick;
    private static int[] selectionCoords;

    /**
     * Three hero tabs 48 pixels apart, each drawn as a top half and a flipped bottom half. The
     * name strip is cut into thirds, one per member; tall screens centre the names, others place
     * them from a fixed left start.
     */
    public static void drawHeroTabs(Graphics g, int selectedIndex) {
        Image activeTab = GameState.loadImage("/ui/h28.png");
        Image nameStrip = GameState.loadImage("/ui/name.png");
        for (int i = 0; i < 3; ++i) {
            if (selectedIndex == i) {
                canvas.drawImage(activeTab, Screen.width / 2 - 67 + i * 48, Screen.height / 2 - activeTab.getHeight(), 0, 0);
                canvas.drawImage(activeTab, Screen.width / 2 - 67 + i * 48, Screen.height / 2, Screen.transform(false, true), 0);
            } else {
                Image inactiveTab = GameState.loadImage("/ui/h29.png");
                canvas.drawImage(inactiveTab, Screen.width / 2 - 67 + i * 48, Screen.height / 2 - activeTab.getHeight(), 0, 0);
                canvas.drawImage(inactiveTab, Screen.width / 2 - 67 + i * 48, Screen.height / 2, Screen.transform(false, true), 0);
            }
        }
        // The name strip holds three names side by side; each member shows its own third
        if (Screen.height > 300) {
            for (int i = 0; i < GameState.party.memberCount; ++i) {
                canvas.drawRegion(nameStrip, i * nameStrip.getWidth() / 3, 0, nameStrip.getWidth() / 3, nameStrip.getHeight(),
                        Screen.transform(false, false), Screen.width / 2 - 45 + i * 47, Screen.height / 2, 3);
            }
        } else {
            for (int i = 0; i < GameState.party.memberCount; ++i) {
                canvas.drawRegion(nameStrip, i * nameStrip.getWidth() / 3, 0, nameStrip.getWidth() / 3, nameStrip.getHeight(),
                        Screen.transform(false, false), Screen.offsetX() + 30 + i * 47,
                        Screen.height / 2 - nameStrip.getHeight() / 2, 0);
            }
        }
    }

    /**
     * Returns the cursor's row within the window: the cursor itself below 5, otherwise cursor -
     * (maxVisible - 5). With more than five entries it also shows the up arrow at the last entry
     * and the down arrow elsewhere.
     */
    public static int drawScrollList(Graphics g, int selectedIndex, int maxVisible, int totalItems) {
        GameState.graphics.drawImage(GameState.loadImage("/ui/h20.png"), Screen.width / 2, Screen.height / 2, 3);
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
                g.drawImage(scrollUp, Screen.offsetX() + 78, Screen.offsetY() + 180, 0);
            } else {
                g.drawImage(scrollDown, Screen.offsetX() + 78, Screen.offsetY() + 180, 0);
            }
        }
        return visibleIndex;
    }

    /**
     * Quest log for the five fixed quests: move the cursor, read the wrapped description, and
     * watch the reward ticker. Back leaves the screen.
     */
    public static void runQuestMenu(Graphics g, int tabIndex) {
        boolean done = false;
        int subMode = 0;
        int cursorPos = 0;
        int totalItems = 5;
        int maxVisible = 4;

        while (!done) {
            Screen.beginFrame();
            GameState.currentMap.drawFrame(g);
            drawTopBar(g, tabIndex);
            int visibleIndex = drawScrollList(g, cursorPos, maxVisible, totalItems);
            Image bannerImage = GameState.loadImage("/ui/t36.png");
            Image rewardIcons = GameState.loadImage("/ui/xianyao.png");

            for (int slot = 0; slot < 5; ++slot) {
                drawFrame(g, Screen.offsetX() + 18, Screen.offsetY() + 39 + slot * 27, 137, 20);
                if (slot == visibleIndex) {
                    g.setColor(16777215);
                    g.drawRect(Screen.offsetX() + 17, Screen.offsetY() + 38 + slot * 27, 138, 22);
                }

                for (int i = 0; i < 5; ++i) {
                    // With five quests and five rows the window never scrolls, so visibleIndex
                    // equals cursorPos and row equals i.
                    int row = i - (cursorPos - visibleIndex);
                    if (row < 5 & row >= 0) {
                        // Quest state 0 shows only the name, 1 adds the t41 mark, and any other
                        // value adds the t36 banner.
                        if (GameState.vars[questVars[i]] == 0) {
                            drawShadowedText(g, questNames[i], Screen.width / 2, Screen.offsetY() + 50 + row * 27, 0, 16777215, 3);
                        } else if (GameState.vars[questVars[i]] == 1) {
                            drawShadowedText(g, questNames[i], Screen.width / 2, Screen.offsetY() + 50 + row * 27, 0, 16777215, 3);
                            Image doneImage = GameState.loadImage("/ui/t41.png");
                            canvas.drawRegion(doneImage, 0, 0, doneImage.getWidth(), doneImage.getHeight(),
                                    Screen.transform(false, false), Screen.width / 2 - 45,
                                    Screen.offsetY() + 49 + row * 27, 3);
                        } else if (row >= 0) {
                            drawShadowedText(g, questNames[i], Screen.width / 2, Screen.offsetY() + 50 + row * 27, 0, 16777215, 3);
                            canvas.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(),
                                    Screen.transform(false, false), Screen.width / 2 - 45,
                                    Screen.offsetY() + 49 + row * 27, 3);
                        }
                    }
                }
            }

            drawCornerPair(g, Screen.offsetX(), Screen.height - Screen.offsetY(), Screen.width - Screen.offsetX() * 2, 0, true, true, false);
            if (!canvas.isConfirmPressed()) {
                if (canvas.isBackPressed()) {
                    if (subMode != 0) {
                        --subMode;
                    } else {
                        done = true;
                    }
                }
            }

            switch (subMode) {
                case 0:
                    if (Screen.isKeyPressed(1)) {
                        if (cursorPos > 0) {
                            --cursorPos;
                        }

                        if (cursorPos >= 4) {
                            --maxVisible;
                        }
                    } else if (Screen.isKeyPressed(16)) {
                        if (cursorPos < totalItems - 1) {
                            ++cursorPos;
                        }

                        if (cursorPos > 4 & maxVisible < totalItems) {
                            ++maxVisible;
                        }
                    }
                    break;
                default:
                    break;
            }

            // The box moves to the top when the cursor row's y passes 150 on screens taller than
            // 240, or 90 otherwise.
            String[] lines = TextUtil.wrapText(questDescs[cursorPos], '|', Screen.width - 100);
            int threshold;
            if (Screen.height > 240) {
                threshold = 150;
            } else {
                threshold = 90;
            }

            // The description box moves to the top when the cursor row would be covered
            if (Screen.offsetY() + 49 + cursorPos * 27 > threshold) {
                if (Screen.alphaSupported) {
                    fillAlphaRect(Screen.offsetX() + 18, Screen.offsetY() + 5, 140, 75, -1442840576);
                } else {
                    GameState.graphics.setColor(0);
                    GameState.graphics.fillRect(Screen.offsetX() + 18, Screen.offsetY() + 5, 140, 75);
                }
                for (int i = 0; i < lines.length; ++i) {
                    drawShadowedText(g, lines[i], Screen.width / 2, Screen.offsetY() + 20 + i * 15, 0, 16777215, 3);
                }
                drawRewardRow(g, rewardTick++, rewardIcons, questRewardIcons, rewardLabels, cursorPos, Screen.offsetX() + 18, Screen.offsetY() + 50, 16, 16, 1086242, 16777215);
            } else {
                if (Screen.alphaSupported) {
                    fillAlphaRect(Screen.offsetX() + 18, Screen.offsetY() + 90, 140, 75, -1442840576);
                } else {
                    GameState.graphics.setColor(0);
                    GameState.graphics.fillRect(Screen.offsetX() + 30, Screen.offsetY() + 90, 140, 75);
                }
                for (int i = 0; i < lines.length; ++i) {
                    drawShadowedText(g, lines[i], Screen.width / 2, Screen.offsetY() + 110 + i * 15, 0, 16777215, 3);
                }
                drawRewardRow(g, rewardTick++, rewardIcons, questRewardIcons, rewardLabels, cursorPos, Screen.offsetX() + 115, Screen.offsetY() + 145, 16, 16, 1086242, 16777215);
            }

            Screen.endFrame();
            canvas.flush();
            GameState.waitFrame();
        }
    }

    /**
     * Marquee of reward labels with icons, scrolling left inside a clip and restarting after
     * labels[row].length * 135 ticks (two labels give a 270-tick cycle). slotClasses and labels
     * must have the same length for the row.
     */
    public static void drawRewardRow(Graphics graphics, int tick, Image slotImage, int[][] slotClasses, String[][] labels, int row, int x, int y, int slotW, int slotH, int textColor, int outlineColor) {
        if (labels != null) {
            short slotSpacing = 135;
            int divisor = 1;
            byte clipLeft = 50;
            short clipRight = 167;
            // Scroll offset wraps around once the whole row has passed
            int scroll = tick % (labels[row].length * slotSpacing / divisor) * divisor;

            for (int i = 0; i < slotClasses[row].length; ++i) {
                graphics.setClip(clipLeft, y, 137, slotH);
                drawShadowedText(graphics, labels[row][i], x + slotW * 2 - scroll + i * slotSpacing, y + 1, textColor, outlineColor, 0);
                // Each icon is drawn by shifting the whole sheet left by class * 16 under a 16x16
                // clip, so only that cell shows: class 2 shifts by 32. Icons near the window edges
                // are skipped.
                if (x - scroll + i * slotSpacing > clipLeft - 5 & x - scroll + i * slotSpacing < clipRight) {
                    graphics.setClip(x - scroll + i * slotSpacing, y, slotW, slotH);
                    graphics.drawImage(slotImage, x - slotClasses[row][i] * 16 - scroll + i * slotSpacing, y, 0);
                }
            }

            Screen.resetClip(graphics);
        }
    }

    /**
     * Crafting screen: position 0 picks the base equipment, 1 picks a material, 2 forges, and 3
     * shows the result description. Back returns to runForgeMenu. Both lists are rebuilt every
     * frame, so counts update right after forging.
     */
    private static void runCraftMenu(Graphics g, int tabIndex, int category, int[][] equipMap) {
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
            String[] equipDescs = new String[equipList.length];
            byte[] equipValues = new byte[equipList.length];

            for (int j = 0; j < equipList.length; ++j) {
                equipValues[j] = getIconIndex(0, equipList[j]);
                equipNames[j] = equipList[j].name;
                equipCounts[j] = String.valueOf(equipList[j].count);
                equipDescs[j] = equipList[j].description;
            }

            LevelHeader[] matList = GameState.party.getItemsOfKind(new int[]{0}, true, 0);
            String[] matNames = new String[matList.length];
            String[] matCounts = new String[matList.length];
            String[] matDescs = new String[matList.length];
            byte[] matValues = new byte[matList.length];
            boolean[] states = new boolean[matList.length];

            for (int k = 0; k < matList.length; ++k) {
                matNames[k] = matList[k].name;
                matCounts[k] = String.valueOf(matList[k].count);
                matDescs[k] = matList[k].description;
                if (matList[k].kind == 3) {
                    matDescs[k] = matDescs[k] + "," + matList[k].requiredLevel + "级可用";
                }

                matValues[k] = getIconIndex(1, matList[k]);
            }

            Screen.beginFrame();
            if (canvas.isConfirmPressed()) {
                // Positions 0 and 1 open runSelectMenu over the equipment or material list, or
                // show a message when that list is empty. The chosen index is kept until forging
                // resets it.
                if (selectedCategory == 0) {
                    if (equipList.length < 1) {
                        drawMessageBox(g, "背包内没有武器", 10, 2);
                    } else {
                        selectedEquip = runSelectMenu(g, equipValues, equipNames, equipCounts, 1, equipDescs);
                    }
                }

                if (selectedCategory == 1) {
                    if (matList.length < 1) {
                        drawMessageBox(g, "背包内没有宝石", 10, 2);
                    } else {
                        selectedMat = runSelectMenu(g, matValues, matNames, matCounts, 2, matDescs);
                    }
                }

                if (selectedCategory == 2) {
                    int matched = 0;

                    // recipes[r] holds {equipment id, material id, required level}, and
                    // recipeIds[r] is the id produced. A match needs hero 0's level to reach the
                    // requirement. It consumes one of each input, adds one result, and clears both
                    // choices. A match that fails on level shows the level needed; no match at all
                    // shows a third message.
                    for (int recipe = 0; recipe < GameState.recipes.length; ++recipe) {
                        if (selectedMat != -1 & selectedEquip != -1 && matList[selectedMat].id == GameState.recipes[recipe][1] & equipList[selectedEquip].id == GameState.recipes[recipe][0]) {
                            if (GameState.heroes[0].level >= GameState.recipes[recipe][2]) {
                                matched = 1;
                                GameState.party.removeEquip(GameState.recipes[recipe][0], 1);
                                GameState.party.removeItem(GameState.recipes[recipe][1], 1);
                                GameState.party.addEquip(GameState.recipeIds[recipe], 1);
                                selectedMat = -1;
                                selectedEquip = -1;
                                drawMessageBox(g, CharacterData.loadRecord(0, GameState.recipeIds[recipe]).name + "锻造成功", 10, 2);
                            } else {
                                matched = 1;
                                drawMessageBox(g, "该装备需要" + GameState.recipes[recipe][2] + "级才能锻造", 10, 2);
                            }
                        }
                    }

                    if (matched == 0) {
                        drawMessageBox(g, "物品不匹配", 10, 2);
                    }
                }
            } else if (canvas.isBackPressed()) {
                done = true;
            }

            // Navigation: 0 above 1 in the left column, 2 in the middle and 3 to its right. Codes
            // 64 and 4 move sideways, and codes 1 and 16 switch between 0 and 1.
            switch (subMode) {
                case 0:
                    if (Screen.isKeyPressed(64)) {
                        if (selectedCategory == 2) {
                            selectedCategory = 0;
                        } else if (selectedCategory == 3) {
                            selectedCategory = 2;
                        }
                    } else if (Screen.isKeyPressed(4)) {
                        if (selectedCategory < 2) {
                            selectedCategory = 2;
                        } else if (selectedCategory == 2) {
                            selectedCategory = 3;
                        }
                    } else if (Screen.isKeyPressed(1)) {
                        if (selectedCategory == 1) {
                            --selectedCategory;
                        }
                    } else if (Screen.isKeyPressed(16) && selectedCategory == 0) {
                        ++selectedCategory;
                    }
                    break;
                default:
                    break;
            }

            GameState.currentMap.drawFrame(g);
            drawTopBar(g, tabIndex);
            drawFrame(12, 30, 151, 85);
            drawFrame(12, 130, 151, 55);
            drawEquipFigure(g, tabIndex, selectedCategory);
            String[] lines;
            // With both inputs chosen and matching a recipe, the result icon is shown, and
            // position 3 scrolls its description.
            if (selectedMat != -1 & selectedEquip != -1) {
                for (int k = 0; k < GameState.recipes.length; ++k) {
                    if (matList[selectedMat].id == GameState.recipes[k][1] & equipList[selectedEquip].id == GameState.recipes[k][0]) {
                        drawSlotHighlights(0, GameState.recipeIds[k], category, equipMap);
                        if (selectedCategory == 3) {
                            lines = TextUtil.wrapText(CharacterData.loadRecord(0, GameState.recipeIds[k]).description, '|', panelWidth - 40);
                            drawScrollableList(g, counter++, lines, Screen.offsetX() + 25, Screen.height - Screen.offsetY() - 60, 130, 20, 16777215, 0);
                        }
                    }
                }
            }

            if (selectedEquip != -1) {
                drawPrimaryItem(equipList[selectedEquip].id);
                if (selectedCategory == 0) {
                    lines = TextUtil.wrapText(equipList[selectedEquip].description, '|', panelWidth - 40);
                    drawScrollableList(g, counter++, lines, Screen.offsetX() + 25, Screen.height - Screen.offsetY() - 60, 130, 20, 16777215, 0);
                }
            }

            if (selectedMat != -1) {
                drawSecondaryItem(matList[selectedMat].id);
                if (selectedCategory == 1) {
                    lines = TextUtil.wrapText(matList[selectedMat].description, '|', panelWidth - 40);
                    drawScrollableList(g, counter++, lines, Screen.offsetX() + 25, Screen.height - Screen.offsetY() - 60, 130, 20, 16777215, 0);
                }

                if (selectedCategory == 2) {
                    drawShadowedText(g, "按5键锻造", Screen.width / 2, Screen.height - Screen.offsetY() - 60, 16777215, 0, 17);
                }
            }

            drawCornerPair(g, Screen.offsetX(), Screen.height - Screen.offsetY(), Screen.width - Screen.offsetX() * 2, 0, true, true, false);
            Screen.endFrame();
            canvas.flush();
            GameState.waitFrame();
        }
    }

    /**
     * Loads the material record by id and draws its potion-sheet icon in the material cell.
     */
    private static void drawSecondaryItem(int materialId) {
        LevelHeader secondaryItem = CharacterData.loadRecord(1, materialId);
        int category = 1;
        int x = Screen.offsetX() + 51;
        int y = Screen.offsetY() + 86;
        drawItemIcon(category, x, y, secondaryItem);
    }

    /**
     * Loads the equipment record by id and draws its icon in the base cell.
     */
    private static void drawPrimaryItem(int equipId) {
        LevelHeader item = CharacterData.loadRecord(0, equipId);
        int category = 0;
        int x = Screen.offsetX() + 51;
        int y = Screen.offsetY() + 43;
        drawItemIcon(category, x, y, item);
    }

    /**
     * Finds which equipMap row lists the item and draws its art icon at the result cell; ids
     * outside the four sets keep the category passed in.
     */
    private static void drawSlotHighlights(int set, int itemId, int category, int[][] equipMap) {
        LevelHeader item = CharacterData.loadRecord(set, itemId);

        for (int i = 0; i < 7; ++i) {
            if (item.id == 8 | item.id == 16 | item.id == 9 | item.id == 14 | item.id == 10 | item.id == 15 | item.id == 3) {
                category = 0;
            }

            if (item.id == 33 | item.id == 37 | item.id == 42 | item.id == 38 | item.id == 41 | item.id == 40 | item.id == 39) {
                category = 1;
            }

            if (item.id == 59 | item.id == 63 | item.id == 67 | item.id == 68 | item.id == 66 | item.id == 64 | item.id == 65) {
                category = 2;
            }

            if (item.id == 85 | item.id == 90 | item.id == 91 | item.id == 94 | item.id == 95 | item.id == 93 | item.id == 92) {
                category = 3;
            }

            if (equipMap[category][i] == item.id) {
                drawArtIcon(i, category, Screen.offsetX() + 110, Screen.offsetY() + 64);
            }
        }
    }

    /**
     * Draws the four crafting cells and the centre picture, with the selection marker on the cell
     * for activeSlot (0 to 3).
     */
    private static void drawEquipFigure(Graphics g, int tabIndex, int activeSlot) {
        Image centerImg = GameState.loadImage("/ui/icon_0003.png");
        int[][] coords = new int[][]{{50, 42}, {50, 85}, {80, 63}, {109, 63}};
        drawSlot(g, 50, Screen.offsetY() + 42, false);
        drawSlot(g, 80, Screen.offsetY() + 63, false);
        drawSlot(g, 50, Screen.offsetY() + 85, false);
        drawSlot(g, 109, Screen.offsetY() + 63, false);
        int slotX = coords[activeSlot][0];
        int slotY = coords[activeSlot][1];
        canvas.drawRegion(centerImg, 0, 0, centerImg.getWidth(), centerImg.getHeight(), 0, Screen.offsetX() + 81, Screen.offsetY() + 64, 0);
        showSelection(slotX, slotY, true);
    }

    /**
     * A single-member party returns GameState.heroes[0] without asking. Otherwise it lists
     * partyHeroes by name, so copyPartyHeroes must have run, and back gives null.
     */
    private static Hero chooseHero(Graphics g) {
        if (GameState.party.memberCount == 1) {
            return GameState.heroes[0];
        } else {
            String[] names = new String[GameState.party.memberCount];

            for (int i = 0; i < names.length; ++i) {
                names[i] = partyHeroes[i].name;
            }

            int chosen = runListMenu(g, null, names, true, true);
            return chosen < 0 ? null : partyHeroes[chosen];
        }
    }

    /**
     * Hero tabs and a four-entry slot list inside the tab frame. Confirm moves from hero choice to
     * slot choice, and back moves back or leaves. It returns mode, which it sets to tabIndex on
     * entry.
     */
    public static int runEquipMenu(Graphics g, int tabIndex, GameMap map, int clipY) {
        mode = tabIndex;
        boolean result = false;
        int subMode = 0;
        int cursorPos = 0;
        int totalItems = 4;
        int maxVisible = 4;
        int selectedMember = 0;
        int bannerWidth = 82;
        int bannerHeight = 27;
        String[] slotNames = {"帽        子", "武        器", "衣        服", "鞋        子"};

        while (!result) {
            Screen.beginFrame();
            GameState.currentMap.drawFrame(g);
            GameState.graphics.setColor(backgroundColor);
            GameState.graphics.fillRect(0, bannerHeight - 4, Screen.width, Screen.height - (bannerHeight - 4));
            Image banner = GameState.loadImage("/ui/h1.png");
            canvas.drawRegion(banner, 0, 0, bannerWidth, bannerHeight, Screen.transform(true, false), Screen.width / 2 - bannerWidth, Screen.offsetY(), 0);
            canvas.drawRegion(banner, 0, 0, bannerWidth, bannerHeight, Screen.transform(false, false), Screen.width / 2, Screen.offsetY(), 0);
            drawCornerPair(g, Screen.offsetX(), Screen.height - Screen.offsetY(), Screen.width - Screen.offsetX() * 2, 0, true, true, false);
            if (canvas.isConfirmPressed()) {
                if (subMode < 1) {
                    ++subMode;
                }
            } else if (canvas.isBackPressed()) {
                if (subMode != 0) {
                    --subMode;
                } else {
                    result = true;
                }
            }

            switch (subMode) {
                case 0:
                    if (Screen.isKeyPressed(64)) {
                        if (selectedMember == 0) {
                            selectedMember = GameState.party.memberCount - 1;
                        } else {
                            --selectedMember;
                        }
                    } else if (Screen.isKeyPressed(4)) {
                        if (selectedMember == GameState.party.memberCount - 1) {
                            selectedMember = 0;
                        } else {
                            ++selectedMember;
                        }
                    }

                    drawHeroTabs(g, selectedMember);
                    break;
                case 1:
                    if (Screen.isKeyPressed(1)) {
                        if (cursorPos > 0) {
                            --cursorPos;
                        }

                        if (cursorPos >= 3) {
                            --maxVisible;
                        }
                    } else if (Screen.isKeyPressed(16)) {
                        if (cursorPos < totalItems - 1) {
                            ++cursorPos;
                        }

                        if (cursorPos > 3 & maxVisible < totalItems) {
                            ++maxVisible;
                        }
                    }

                    g.setColor(backgroundColor);
                    int visibleIndex = drawScrollList(g, cursorPos, maxVisible, totalItems);
                    for (int i = 0; i < 4; ++i) {
                        drawFrame(g, Screen.offsetX() + 18, Screen.offsetY() + 55 + i * 27, 137, 20);
                        g.setColor(16777215);
                        g.drawString(slotNames[i], Screen.offsetX() + 59, Screen.offsetY() + 57 + i * 27, 0);
                        if (i == visibleIndex) {
                            g.drawRect(Screen.offsetX() + 17, Screen.offsetY() + 54 + i * 27, 138, 22);
                        }
                    }
                    break;
                default:
                    break;
            }

            Screen.endFrame();
            canvas.flush();
            GameState.waitFrame();
        }

        return mode;
    }

    static {
        slotOffsets = new int[][]{{3, Screen.offsetY() + 137}, {3, Screen.offsetY() + 159}, {41, Screen.offsetY() + 137}, {41, Screen.offsetY() + 159}};
        HP_BAR_COLORS = new int[]{10577700, 10577700, 7678464, 10577700, 10577700};
        questNames = new String[]{"寻找金钱", "山中送饼", "救人放火", "清除海怪", "拯救乌鸦"};
        questRewardIcons = new int[][]{{0, 1}, {1, 2}, {2, 3}, {3}, {4}};
        rewardTick = 0;
    }

    private static int barColor = 0;

    /**
     * Achievement list with ten entries in a two-row window. Unlocked entries show their name and
     * icon, plus a scrolling text for the selected entry, when GameState.primaryFlag or
     * secondaryFlag is nonzero. Locked entries show placeholder bars. Back leaves the screen.
     */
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
            Screen.beginFrame();
            GameState.currentMap.drawFrame(graphics);
            drawTopBar(graphics, menuIndex);
            final int entry = drawPageTabs(graphics, selected, visibleRows, pageCount);
            final Image lockedBar = GameState.loadImage("/ui/h21.png");
            drawFrame(5, 25, 163, 150);
            drawFrame(5, 120, 163, 55);
            for (int k = 0; k < 2; ++k) {
                if (selected == top + k) {
                    graphics.setColor(16777215);
                    graphics.drawRect(Screen.offsetX() + 19, Screen.offsetY() + 48 + k * 27, 138, 22);
                    drawFrame(GameState.graphics, Screen.offsetX() + 20, Screen.offsetY() + 49 + k * 27, 20, 20);
                    drawFrame(GameState.graphics, Screen.offsetX() + 42, Screen.offsetY() + 49 + k * 27, 115, 20);
                }
                else {
                    drawFrame(GameState.graphics, Screen.offsetX() + 20, Screen.offsetY() + 49 + k * 27, 20, 20);
                    drawFrame(GameState.graphics, Screen.offsetX() + 42, Screen.offsetY() + 49 + k * 27, 115, 20);
                }
                // The name and icon come from column k + top of the ten-column chengjiu.png sheet.
                if (GameState.primaryFlag != 0 & GameState.achievements[k + top]) {
                    CharacterPanel.canvas.drawString(graphics, CharacterPanel.achievementNames[k + top], Screen.width / 2 + 10, Screen.offsetY() + 50 + k * 27 + 10, 3);
                    int srcX = (k + top) * icons.getWidth() / 10;
                    int srcWidth = icons.getWidth() / 10;
                    final int height = icons.getHeight();
                    CharacterPanel.canvas.drawRegion(icons, srcX, 0, srcWidth, height, Screen.transform(false, false), Screen.offsetX() + 22, Screen.offsetY() + 51 + k * 27, 0);
                    if (GameState.achievements[entry]) {
                        final String[] lines = TextUtil.wrapText(CharacterPanel.achievementTexts[entry], '|', CharacterPanel.panelWidth - 55);
                        final int scroll = textTick++ / 3;
                        final int textX = Screen.offsetX() + 25;
                        final int textY = Screen.height - Screen.offsetY() - 65;
                        final int textWidth = 130;
                        drawScrollableList(graphics, scroll, lines, textX, textY, textWidth, 20, 16777215, 0);
                    }
                }
                else if (GameState.secondaryFlag != 0 & GameState.achievements[k + top]) {
                    CharacterPanel.canvas.drawString(graphics, CharacterPanel.achievementNames[k + top], Screen.width / 2 + 10, Screen.offsetY() + 50 + k * 27 + 10, 3);
                    int srcX = (k + top) * icons.getWidth() / 10;
                    int srcWidth = icons.getWidth() / 10;
                    final int height = icons.getHeight();
                    CharacterPanel.canvas.drawRegion(icons, srcX, 0, srcWidth, height, Screen.transform(false, false), Screen.offsetX() + 22, Screen.offsetY() + 51 + k * 27, 0);
                    if (GameState.achievements[entry]) {
                        final String[] lines = TextUtil.wrapText(CharacterPanel.achievementTexts[entry], '|', CharacterPanel.panelWidth - 55);
                        final int scroll = textTick++ / 3;
                        final int textX = Screen.offsetX() + 25;
                        final int textY = Screen.height - Screen.offsetY() - 65;
                        final int textWidth = 130;
                        drawScrollableList(graphics, scroll, lines, textX, textY, textWidth, 20, 16777215, 0);
                    }
                }
                else {
                    graphics.drawImage(lockedBar, Screen.offsetX() + 25, Screen.offsetY() + 53 + k * 27, 0);
                    for (int l = 0; l < 7; ++l) {
                        graphics.drawImage(lockedBar, Screen.offsetX() + 70 + l * lockedBar.getWidth(), Screen.offsetY() + 53 + k * 27, 0);
                    }
                }
            }
            drawCornerPair(graphics, Screen.offsetX(), Screen.height - Screen.offsetY(), Screen.width - Screen.offsetX() * 2, 0, true, true, false);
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
                    // The top row moves with the selection, so it stays in the two visible rows.
                    if (CharacterPanel.canvas.isKeyPressed(1)) {
                        if (selected > 0 && --selected < top) {
                            --top;
                        }
                        break;
                    }
                    if (CharacterPanel.canvas.isKeyPressed(16)) {
                        if (selected < CharacterPanel.achievementNames.length - 1) {
                            ++selected;
                            if (selected - top > 1 && top < CharacterPanel.achievementNames.length - 1) {
                                ++top;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
            Screen.endFrame();
            CharacterPanel.canvas.flush();
            GameState.waitFrame();
        }
    }

    /**
     * Draws the shared h20 picture and a down or end arrow. It returns the selected entry's index;
     * with visibleRows 2 the formula gives selected itself.
     */
    public static int drawPageTabs(final Graphics graphics, final int selected, final int visibleRows, final int pageCount) {
        final Image tabs = GameState.loadImage("/ui/h20.png");
        GameState.graphics.drawImage(tabs, Screen.width / 2, Screen.height / 2, 3);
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

    /**
     * Collects party members flagged inBattle into battleHeroes in party order, loads the battle
     * background, and takes barColor from a four-entry table at barColorIndex.
     */
    public static void loadBattleScene() {
        final BattleParty party = GameState.party;
        int count = 0;
        for (int j = 0; j < party.memberCount; ++j) {
            if (GameState.party.members[j].inBattle && count <= 4) {
                ++count;
            }
        }
        battleHeroes = new Hero[count];
        int next = 0;
        for (int k = 0; k < party.memberCount; ++k) {
            if (GameState.party.members[k].inBattle && count <= 4) {
                CharacterPanel.battleHeroes[next++] = GameState.party.members[k];
            }
        }
        int colorIndex = barColorIndex;
        if (colorIndex < 1 && colorIndex > 3) {
            colorIndex = 1;
        }
        CharacterPanel.background = GameState.loadImage("/b_bat1.png");
        barColor = new int[] { 0, 15325300, 13150817, 15390369 }[colorIndex];
    }

    /**
     * Drops the battle images and hero list, then releases resource group 2.
     */
    public static void releaseImages() {
        background = null;
        barBackground = null;
        frameImage = null;
        battleHeroes = null;
        GameState.releaseResources(2);
    }

    public static void reset() {
    }

    /**
     * Stores the banner message and draws it at once; null clears it.
     */
    public static void setMessage(final String message) {
        CharacterPanel.message = message;
        drawMessage(GameState.graphics);
    }

    /**
     * Top banner with the current message centred at y 12; it draws nothing when the message is
     * null or the same object as "".
     */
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
            CharacterPanel.canvas.drawString(graphics, CharacterPanel.message, Screen.width / 2, 12, 3);
        }
    }

    /**
     * Target picker: codes 1 and 16 move the cursor with wrap-around, and confirm returns the
     * marked units. Back, when cancelable, clears all marks and returns null. An empty unit list
     * or a maxTargets of 0 returns an empty array. Every isTargeted flag is cleared before
     * returning.
     */
    public static BattleUnit[] selectUnits(final BattleUnit[] units, final int maxTargets, final boolean cancelable) {
        if (units.length == 0) {
            return new BattleUnit[0];
        }
        if (maxTargets == 0) {
            return new BattleUnit[0];
        }
        CharacterPanel.canvas.endFrame();
        // The run of marked units is min(maxTargets, units) long.
        final int min = Math.min(maxTargets, units.length);
        final Vector<BattleUnit> targets = new Vector<BattleUnit>();
        int next = 0;
        setMessage(null);
        int done = 0;
        setMessage(units[next].name);
        while (done == 0) {
            Screen.beginFrame();
            if (CharacterPanel.canvas.isKeyPressed(1)) {
                if (--next < 0) {
                    next += units.length;
                }
                setMessage(units[next].name);
            }
            else if (CharacterPanel.canvas.isKeyPressed(16)) {
                // Pre-increment then modulo: with five units the cursor goes 4 to 0.
                next = ++next % units.length;
                setMessage(units[next].name);
            }
            else if (CharacterPanel.canvas.isConfirmPressed()) {
                for (int i = 0; i < units.length; ++i) {
                    if (units[i].isTargeted) {
                        targets.addElement(units[i]);
                    }
                }
                done = 1;
            }
            else if (cancelable && CharacterPanel.canvas.isBackPressed()) {
                for (int j = 0; j < units.length; ++j) {
                    units[j].isTargeted = false;
                }
                Screen.endFrame();
                return null;
            }
            Screen.endFrame();
            // mark the run of targets starting at the cursor, wrapping around the end
            for (int k = 0; k < units.length; ++k) {
                // Example with five units and two targets: cursor 1 marks units 1 and 2; cursor 4
                // marks units 4 and 0, wrapping. Confirm collects the marks made on the previous
                // pass.
                if (k >= min - (units.length - next) && (k < next || k >= next + min)) {
                    units[k].isTargeted = false;
                }
                else {
                    units[k].isTargeted = true;
                }
            }
            redrawFrames(1);
        }
        for (int l = 0; l < units.length; ++l) {
            units[l].isTargeted = false;
        }
        final BattleUnit[] selected = new BattleUnit[targets.size()];
        for (int n = 0; n < targets.size(); ++n) {
            selected[n] = targets.elementAt(n);
        }
        return selected;
    }

    /**
     * Cross-shaped chooser of five positions over the battle scene: 0 centre, 1 right, 2 left, 3
     * below, 4 above. Pressing toward a side goes there, and pressing from a side back toward the
     * centre returns to 0. Confirm returns the position, back returns -1.
     */
    public static int chooseOption(final Hero hero) {
        final Image icons = GameState.loadImage("/ui/h51.png");
        final Image selectedIcons = GameState.loadImage("/ui/h52.png");
        final Image cursor = GameState.loadImage("/ui/h53.png");
        final Image shadow = GameState.loadImage("/ui/Sha.png");
        int done = 0;
        int choice = 0;
        int unusedState = 0;
        final Graphics graphics = GameState.graphics;
        final int left = Screen.width / 2 - 59;
        final int top = Screen.height / 2 - 60;
        final int[] xs = { left + 45, left + 92, left + 1, left + 45, left + 33 };
        final int[] ys = { top + 45, top + 45, top + 45, top + 90, top - 10 };
        // Position j uses row iconRows[j] of the four-row icon sheets.
        final int[] iconRows = { 2, 0, 1, 3 };
        while (done == 0) {
            Screen.beginFrame();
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
            Screen.endFrame();
            renderScene(graphics);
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
                CharacterPanel.choiceMarker.x = xs[4] + 25;
                CharacterPanel.choiceMarker.y = ys[4] + 40;
                CharacterPanel.choiceMarker.paint(GameState.graphics, 0, 0);
                CharacterPanel.choiceMarker.nextFrame();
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

    /**
     * Draws a hero's growth values with stat icons and waits for a key; the result is true on
     * confirm. The last two entries of values are divided by 100 in place, so the caller's array
     * changes.
     */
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
        drawFramedPanel(graphics, 10, 25, Screen.width - 20, Screen.height - 100);
        final int offset = 20;
        final int[] growth = { hero.growthHp, hero.growthMp, hero.growthMaxAttack, hero.growthDefense, hero.growthLuck, hero.growthAgility };
        final Image statIcons = GameState.loadImage("/ui/shuxing.png");
        for (int j = 0; j < 3; ++j) {
            CharacterPanel.canvas.drawRegion(statIcons, 0, j * statIcons.getHeight() / 8, statIcons.getWidth(), statIcons.getHeight() / 8, 0, Screen.offsetX() + 25, Screen.offsetY() + 50 + 15 * j + offset, 0);
            drawDigitString(GameState.graphics, 0, 0, toGlyphCodes(new StringBuffer().append("+").append(growth[j]).toString()), Screen.offsetX() + 50, Screen.offsetY() + 52 + 15 * j + offset, 0);
        }
        for (int k = 3; k < 5; ++k) {
            CharacterPanel.canvas.drawRegion(statIcons, 0, k * statIcons.getHeight() / 8, statIcons.getWidth(), statIcons.getHeight() / 8, 0, Screen.offsetX() + 100, Screen.offsetY() + 50 + 15 * (k - 3) + offset, 0);
            drawDigitString(GameState.graphics, 0, 0, toGlyphCodes(new StringBuffer().append("+").append(growth[k]).toString()), Screen.offsetX() + 125, Screen.offsetY() + 52 + 15 * (k - 3) + offset, 0);
        }
        drawDigitString(GameState.graphics, 0, 0, toGlyphCodes(new StringBuffer().append("+").append(growth[5]).toString()), Screen.offsetX() + 125, Screen.offsetY() + 52 + 30 + offset, 0);
        CharacterPanel.canvas.drawRegion(statIcons, 0, 7 * statIcons.getHeight() / 8, statIcons.getWidth(), statIcons.getHeight() / 8, 0, Screen.offsetX() + 100, Screen.offsetY() + 52 + 30 + offset, 0);
        drawShadowedText(GameState.graphics, hero.name, Screen.offsetX() + 90, Screen.offsetY() + 22 + offset, 0, 16777215, 17);
        CharacterPanel.canvas.flush();
        return waitForKeyPress(false);
    }

    /**
     * Draws one hero's battle card: a portrait chosen by BattleUnit kind 0, 1 or 2, HP and MP
     * digits, and bars. On a 176-wide screen gap is 11, so cards start at x 11, 66 and 121. maxHp
     * and maxMp must be nonzero since they divide.
     */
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
            final Image portrait = GameState.loadImage("/ui/t02.png");
            CharacterPanel.canvas.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), 0, x + 9, baseY - 12, 0);
            CharacterPanel.canvas.drawRegion(portraitFrame, 0, 0, portraitFrame.getWidth(), portraitFrame.getHeight(), 0, x + 6, baseY - 15, 0);
        }
        if (((BattleUnit)hero).kind == 2) {
            final Image portrait = GameState.loadImage("/ui/t03.png");
            CharacterPanel.canvas.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), 0, x + 9, baseY - 12, 0);
            CharacterPanel.canvas.drawRegion(portraitFrame, 0, 0, portraitFrame.getWidth(), portraitFrame.getHeight(), 0, x + 6, baseY - 15, 0);
        }
        // HP above its maximum is clamped on the hero itself, not just in the display.
        if (hero.hp > hero.maxHp) {
            hero.hp = hero.maxHp;
        }
        drawDigitString(graphics, 2, -1, toGlyphCodes(new StringBuffer().append(hero.hp).append("/").append(hero.maxHp).toString()), x + slotWidth / 2, baseY + 20, 2);
        // Bars are 40 pixels at full: 150 of 200 HP gives 30.
        final int hpWidth = hero.hp * (slotWidth - 4) / hero.maxHp;
        CharacterPanel.canvas.drawRegion(barFrame, 0, 0, barFrame.getWidth(), barFrame.getHeight(), 0, x + 2, baseY + 26, 20);
        CharacterPanel.canvas.drawRegion(hpBar, 0, 0, hpWidth, hpBar.getHeight(), 0, x + 3, baseY + 27, 20);
        drawDigitString(graphics, 2, -1, toGlyphCodes(new StringBuffer().append(hero.mp).append("/").append(hero.maxMp).toString()), x + slotWidth / 2, baseY + 32, 2);
        final int mpWidth = hero.mp * (slotWidth - 4) / hero.maxMp;
        graphics.setColor(255);
        CharacterPanel.canvas.drawRegion(barFrame, 0, 0, barFrame.getWidth(), barFrame.getHeight(), 0, x + 2, baseY + 38, 20);
        CharacterPanel.canvas.drawRegion(mpBar, 0, 0, mpWidth, mpBar.getHeight(), 0, x + 3, baseY + 39, 20);
    }

    public static void drawBattleHeroes(final Graphics graphics) {
        for (int i = 0; i < CharacterPanel.battleHeroes.length; ++i) {
            drawHeroStatus(graphics, CharacterPanel.frameImage, CharacterPanel.battleHeroes[i], i);
        }
    }

    /**
     * Chooser for items (listType 1, with counts and icons) or skills (listType 2) in a two-row
     * window. Confirm returns the entry when hero.canUse allows it; otherwise it shows
     * hero.lastMessage and stays. Back returns null.
     */
    public static LevelHeader selectEntry(final LevelHeader[] entries, final Hero hero, final int listType) {
        LevelHeader chosen = null;
        final Graphics graphics = GameState.graphics;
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
            Screen.beginFrame();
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
                if (!hero.canUse(listType, chosen)) {
                    drawMessageBox(graphics, hero.lastMessage, 10, 2);
                }
                else {
                    done = 1;
                }
            }
            else if (CharacterPanel.canvas.isBackPressed()) {
                chosen = null;
                done = 1;
            }
            Screen.endFrame();
            renderScene(graphics);
            drawFrame(5, 25, 163, 150);
            drawFrame(5, 120, 163, 55);
            for (int k = 0; k < 2; ++k) {
                if (selected != top + k) {
                    drawFrame(GameState.graphics, Screen.offsetX() + 20, Screen.offsetY() + 49 + k * 27, 20, 20);
                    drawFrame(GameState.graphics, Screen.offsetX() + 42, Screen.offsetY() + 49 + k * 27, 115, 20);
                    if (listType == 1) {
                        if (top + k < entries.length) {
                            CharacterPanel.canvas.drawString(graphics, entries[top + k].name, Screen.width / 2, Screen.offsetY() + 50 + k * 27 + 10, 3);
                        }
                    }
                    else if (entries.length == 1) {
                        CharacterPanel.canvas.drawString(graphics, entries[selected].name, Screen.width / 2, Screen.offsetY() + 50 + selected * 27 + 10, 3);
                    }
                    else if (top + k < entries.length) {
                        CharacterPanel.canvas.drawString(graphics, entries[top + k].name, Screen.width / 2, Screen.offsetY() + 50 + k * 27 + 10, 3);
                    }
                    if (listType == 1) {
                        graphics.setColor(16777215);
                        if (top + k < entries.length) {
                            CharacterPanel.canvas.drawString(graphics, entries[top + k].name, Screen.width / 2, Screen.offsetY() + 50 + k * 27 + 10, 3);
                            CharacterPanel.canvas.drawString(graphics, "X", Screen.width / 2 + 30, Screen.offsetY() + 50 + k * 27 + 10, 3);
                            CharacterPanel.canvas.drawString(graphics, new StringBuffer().append("").append(entries[top + k].count).toString(), Screen.width / 2 + 50, Screen.offsetY() + 50 + k * 27 + 10, 3);
                        }
                    }
                }
                else if (selected < entries.length) {
                    graphics.setColor(16777215);
                    graphics.drawRect(Screen.offsetX() + 19, Screen.offsetY() + 48 + k * 27, 138, 22);
                    drawFrame(GameState.graphics, Screen.offsetX() + 20, Screen.offsetY() + 49 + k * 27, 20, 20);
                    drawFrame(GameState.graphics, Screen.offsetX() + 42, Screen.offsetY() + 49 + k * 27, 115, 20);
                    graphics.setColor(16773120);
                    CharacterPanel.canvas.drawString(graphics, entries[selected].name, Screen.width / 2, Screen.offsetY() + 50 + k * 27 + 10, 3);
                    if (listType == 1) {
                        CharacterPanel.canvas.drawString(graphics, "X", Screen.width / 2 + 30, Screen.offsetY() + 50 + k * 27 + 10, 3);
                        CharacterPanel.canvas.drawString(graphics, new StringBuffer().append("").append(entries[selected].count).toString(), Screen.width / 2 + 50, Screen.offsetY() + 50 + k * 27 + 10, 3);
                    }
                }
                if (listType == 1 && top + k < entries.length) {
                    drawItemIcon(1, Screen.width / 2 - 66, Screen.offsetY() + 51 + k * 27, entries[top + k]);
                }
                if (listType == 2) {
                    final Image skillIcon = GameState.loadImage("/ui/iconjn.png");
                    CharacterPanel.canvas.drawRegion(skillIcon, 0, 0, skillIcon.getWidth(), skillIcon.getHeight(), 0, Screen.width / 2 - 66, Screen.offsetY() + 51 + k * 27, 0);
                }
            }
            final String[] lines = entries.length == 0 ? new String[0] : TextUtil.wrapText(entries[selected].description, '|', panelWidth - 55);
            for (int l = 0; l < lines.length; ++l) {
                drawScrollableList(graphics, textTick++ / 3, lines, Screen.offsetX() + 25, Screen.height - Screen.offsetY() - 65, 130, 20, 16777215, 0);
            }
            CharacterPanel.canvas.flush();
            GameState.waitFrame();
        }
        return chosen;
    }

	public static final byte[][] frameCorners = { { 6, 7 }, { 14, 14 }, { 6, 7 }, { 6, 7 },{ 6, 7 }, { 6, 7 } };
	/**
	 * Box width capped at 176; drawItemDescription wraps text at this width minus 40.
	 */
	public static int BOX_WIDTH = Math.min(176, Screen.width);

    private static final int[] BACKGROUND_OFFSETS = { 15, 0, -9, 0, 6, 0, -3 };
    private static boolean isFullBlack = false;
    private static int shakeIndex = 0;
    private static boolean shakeVertical = false;
    private static boolean shakeHorizontal = false;
    private static int flashCount = 0;
    static int letterboxOffset;
    static boolean letterboxOpening;
    static int borderFlash;
    static int cornerOffset;
	
	
	/**
	 * Shop list: two rows with names, buy prices and icons, a description ticker, and bouncing
	 * arrows. Confirm opens a buy dialog (trade type 5) for the highlighted entry; back leaves.
	 */
	public static void showBuyMenu(Hero hero, LevelHeader[] entries) {
		int textTick = 0;
		int i = 40;
		int width = 132;
		int i3 = 113;
		int i4 = 24;
		int i5 = 8;
		int i6 = 30;
		int i7 = 7;
		int i8 = 2;
		int i9 = 2;
		Graphics graphics = GameState.graphics;
		String[] names = new String[entries.length];
		String[] prices = new String[entries.length];
		String[][] descriptions = new String[entries.length][];
		int done = 0;
		for (int j = 0; j < entries.length; j++) {
			names[j] = entries[j].name;
			prices[j] = String.valueOf(entries[j].buyPrice);
			descriptions[j] = TextUtil.wrapText(entries[j].description, '|', width - 28);
		}
		int selected = 0;
		int top = 0;
		int bounce = 0;
		while (done == 0) {
			Screen.beginFrame();
			if (Screen.isConfirmPressed()) {
				showTradeDialog(graphics, 5, entries[selected], 10, 0);
			} else if (Screen.isBackPressed()) {
				done = 1;
			} else if (Screen.isKeyPressed(1)) {
				if (selected > 0) {
					textTick = 0;
					selected--;
					if (selected < top) {
						top--;
					}
				}
			} else if (Screen.isKeyPressed(16) && selected < names.length - 1) {
				textTick = 0;
				selected++;
				if (selected - top > 1 && top < names.length - 1) {
					top++;
				}
			}
			Screen.endFrame();
			renderScene(graphics);
			drawBattleHeroes(GameState.graphics);
			int i16 = 80;
			drawFrame(5, 25, 163, 150);
			drawFrame(5, 120, 163, 55);
			// bounce counts 0..5 and the arrows move by 0, 1, 2, 3, 2, 1 pixels, so they pulse.
			bounce++;
			drawInfoBox(GameState.graphics, 48, 97, 68 + 8, 19);
			bounce %= 6;
			if (bounce < 3) {
				drawArrows(graphics, (Screen.width / 2) - 70, ((Screen.width / 2) - i16 + 40) + bounce + 8,
						width, (48 + i6) - (bounce * 2) - i8 - 5, 6, true);
			} else {
				drawArrows(graphics, (Screen.width / 2) - 70, ((Screen.width / 2) - i16 + 40)
						+ (6 - bounce) + 8, width, (48 + i6) - ((6 - bounce) * 2) - i8
						- 5, 6, true);
			}
			for (int k = 0; k < 2; k++) {
				if (names != null) {
					if (selected != top + k) {
						drawFrame(GameState.graphics, Screen.offsetX() + 20, Screen.offsetY() + 49 + (k * 24), 20,
								20);
						drawFrame(GameState.graphics, Screen.offsetX() + 42, Screen.offsetY() + 49 + (k * 24), 115,
								20);
					} else {
						graphics.setColor(16777215);
						graphics.drawRect(Screen.offsetX() + 19, Screen.offsetY() + 48 + (k * 24), 138, 22);
						drawFrame(GameState.graphics, Screen.offsetX() + 20, Screen.offsetY() + 49 + (k * 24), 20,
								20);
						drawFrame(GameState.graphics, Screen.offsetX() + 42, Screen.offsetY() + 49 + (k * 24), 115,
								20);
					}
					if (names.length > top + k) {
						graphics.setColor(16777215);
						canvas.drawString(graphics, names[top + k],
								(Screen.width / 2) - 28, Screen.offsetY() + 41 + (k * 24) + 12, 0);
						canvas.drawString(graphics, prices[top + k],
								(Screen.width / 2) + 15, Screen.offsetY() + 41 + (k * 24) + 12, 0);
						drawItemIcon(1, (Screen.width / 2) - 50 - 16,
								Screen.offsetY() + 51 + (k * 24), entries[k + top]);
					}
				}
			}
			textTick++;
			drawScrollableList(graphics, textTick, descriptions[selected], Screen.offsetX() + 25,
					Screen.height - Screen.offsetY() - 65, 130, 20, 16777215, 0);
			canvas.flush();
			GameState.waitFrame();
		}
	}
	
	/**
	 * Renders, flushes and waits the given number of frames.
	 */
	public static void redrawFrames(int frames) {
		for (int i = 0; i < frames; i++) {
			renderScene(GameState.graphics);
			canvas.flush();
			GameState.waitFrame();
		}
	}
    /**
     * Battle frame: background and HUD, units sorted and drawn by Battle.instance, then the
     * message banner on top.
     */
    public static void renderScene(Graphics g) {
        drawBackground(g);
        Battle.instance.sortAndDraw();
        drawMessage(g);
    }
    
    /**
     * Draws the battle backdrop with the effects set by setBlackout, startFlash and startShake,
     * plus the translucent bottom HUD and the hero cards.
     */
    public static void drawBackground(Graphics g) {
		if (isFullBlack) {
			g.setColor(0);
			g.fillRect(0, 0, Screen.width, Screen.height);
			return;
		}
		// flash frames alternate with normal frames
		if (flashCount-- > 0 && flashCount % 2 == 0) {
			g.setColor(flashColor);
			g.fillRect(0, 0, Screen.width, Screen.height);
			return;
		}
		int shakeX = 0;
		int shakeY = 0;
		// shakeIndex is incremented before it is used, so after startShake the seven frames take
		// offsets 0, -9, 0, 6, 0, -3, 15, then stop. Either axis or both can be enabled.
		if (shakeIndex++ < BACKGROUND_OFFSETS.length) {
			if (shakeHorizontal) {
				shakeX += BACKGROUND_OFFSETS[shakeIndex
						% BACKGROUND_OFFSETS.length];
			}
			if (shakeVertical) {
				shakeY += BACKGROUND_OFFSETS[shakeIndex
						% BACKGROUND_OFFSETS.length];
			}
		}
		g.setColor(0);
		g.fillRect(0, 0, Screen.width, Screen.height);
		g.drawImage(background, shakeX, shakeY, 0);
        if (Screen.alphaSupported) {
            // Same translucent 0xCC1B3430 bar as drawBottomBar.
            fillAlphaRect(0, Screen.height - 48, Screen.width, 48, -870632400);
        } else {
            GameState.graphics.setColor(1782832);
            GameState.graphics.fillRect(0, Screen.height - 48, Screen.width, 48);
        }
		g.setColor(524288);
		g.drawRect(0, Screen.height - 48 + 1, Screen.width, 48 - 1);
		g.setColor(10024447);
		g.drawRect(0, Screen.height - 48 + 2, Screen.width, 48 - 2);
		g.setColor(8217);
		g.drawRect(0, Screen.height - 48 + 3, Screen.width, 48 - 3);
        Image darkSlot = GameState.loadImage("/ui/h22.png");
		canvas.drawImage(darkSlot, 1, Screen.height - 48 + 4, Screen.transform(false, false), 0);
		canvas.drawImage(darkSlot, Screen.width - darkSlot.getWidth() - 3, Screen.height - 48 + 4,
				Screen.transform(true, false), 0);
        Image shoulderLeft = GameState.loadImage("/ui/h61.png");
        Image shoulderRight = GameState.loadImage("/ui/h62.png");
        canvas.drawImage(shoulderRight,
                Screen.width - darkSlot.getWidth() + 4, Screen.height - 48 + 18,
				0, 0);
        canvas.drawImage(shoulderLeft,
                Screen.width - darkSlot.getWidth() + 2, Screen.height - 48 + 0,
				0, 0);
        canvas.drawImage(shoulderLeft,
                Screen.width - darkSlot.getWidth() + 2, Screen.height - 48 + 32,
				Screen.transform(false, true), 0);
		for (int i = 0; i < GameState.party.memberCount; i++) {
			if (GameState.party.members[i].inBattle) {
				drawBattleHeroes(GameState.graphics);
			}
		}
	}
	
	/**
	 * Framed panel built from filled strips: side bands, a body fill, three-tone edges on all four
	 * sides, and the h59 corner mirrored four times.
	 */
	private static void drawFramedPanel(Graphics g, int x, int y, int w, int h) {
		g.setColor(4876922);
		g.fillRect(x + 4, y, 7, h);
		g.fillRect((x + w) - 17 + 6, y, 8, h);
		g.setColor(6129306);
		g.fillRect(x + 11, y, (w - 24) + 2, (h - 2));
		g.setColor(328965);
		g.fillRect(x, y, 2, h);
		g.setColor(3355443);
		g.fillRect(x + 2, y, 1, h);
		g.setColor(12566463);
		g.fillRect(x + 3, y, 1, h);
		g.setColor(328965);
		g.fillRect((x + w) - 1, y, 2, h);
		g.setColor(3355443);
		g.fillRect((x + w) - 2, y, 1, h);
		g.setColor(12566463);
		g.fillRect((x + w) - 3, y, 1, h);
		g.setColor(328965);
		g.fillRect(x, y, w, 2);
		g.setColor(3355443);
		g.fillRect(x, y + 2, w, 1);
		g.setColor(12566463);
		g.fillRect(x, y + 3, w, 1);
		g.setColor(328965);
		g.fillRect(x, (y + h) - 9 + 7, w, 2);
		g.setColor(3355443);
		g.fillRect(x, (y + h) - 9 + 6, w, 1);
		g.setColor(12566463);
		g.fillRect(x, (y + h) - 9 + 5, w, 1);
        Image corner = GameState.loadImage("/ui/h59.png");
		canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(),
				Screen.transform(false, false), x, y, 0);
		canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(),
				Screen.transform(true, false), (x + w) - corner.getWidth() + 1, y, 0);
		canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(),
				Screen.transform(false, true), x,
                (y + h) - corner.getHeight(), 0);
		canvas.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(),
				Screen.transform(true, true), (x + w) - corner.getWidth() + 1,
                (y + h) - corner.getHeight(), 0);
	}
	
	/**
	 * Teal box with a dark outline and an inner outline in colour -1, which draws white because
	 * only the low 24 bits count.
	 */
	public static void drawInfoBox(Graphics graphics, int x, int y, int w, int h) {
		graphics.setColor(2863571);
		graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
		graphics.setColor(1452582);
		graphics.drawRect(x, y, w, h);
		graphics.setColor(-1);
		graphics.drawRect(x + 1, y + 1, w - 2, h - 2);
	}

    public static void setBlackout(boolean isBlackout) {
        isFullBlack = isBlackout;
    }

    /**
     * Vibrates via TextUtil, restarts the offset sequence, and enables horizontal and/or vertical
     * shake.
     */
    public static void startShake(boolean isHorizontal, boolean isOffsetEnabled) {
        TextUtil.vibrate(500);
        shakeIndex = 0;
        shakeVertical = isOffsetEnabled;
        shakeHorizontal = isHorizontal;
    }

    /**
     * Each flash needs two frames, one flash and one normal, hence the doubling.
     */
    public static void startFlash(int count, int color) {
        flashColor = color;
        flashCount = count * 2;
    }

    private static void drawSkipHint(Graphics graphics) {
        drawShadowedText(graphics, "跳过", 10, Screen.height - 20, 16777215,
				2236962, 0);
    }

	/**
	 * Chapter card: picture 1 to 7 above a scrolling red-and-white text, with falling leaves for
	 * chapter 1. Input is read only after the text has scrolled 25 frames; then confirm or back
	 * ends the card.
	 */
	public static void playChapterCard(int chapter, String text) {
		Graphics graphics = GameState.graphics;
		Image leafImage = null;
		// On 320-high screens the picture area is 166 pixels with its top at (320 - 166) / 4 = 38;
		// other screens use 122.
		int pictureH = Screen.height == 320 ? 166 : 122;
		int pictureY = (Screen.height - pictureH) / 4;
		Image picture = null;
		if (chapter == 1) {
			picture = GameState.loadImage("/ui/cg1.png");
            initChapterLeaves();
            leafImage = GameState.loadImage("/ui/luoye.png");
		}
		if (chapter == 2) {
			picture = GameState.loadImage("/ui/cg2.png");
		}
		if (chapter == 3) {
			picture = GameState.loadImage("/ui/cg3.png");
		}
		if (chapter == 4) {
			picture = GameState.loadImage("/ui/cg4.png");
		}
		if (chapter == 5) {
			picture = GameState.loadImage("/ui/cg5.png");
		}
		if (chapter == 6) {
			picture = GameState.loadImage("/ui/cg6.png");
		}
		if (chapter == 7) {
			picture = GameState.loadImage("/ui/cg7.png");
		}
		String[] lines = TextUtil.wrapText(text, '|', Screen.width - 90);
		int scroll = -20;
		while (true) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, Screen.width, Screen.height);
			graphics.drawImage(picture, Screen.width / 2, pictureY, 17);
			if (chapter == 1) {
				moveAndDrawLeaves(graphics, leafImage);
			}
            drawScrollableList(graphics, scroll++, lines, 30, pictureY + pictureH,
					(Screen.width - 30) - 30, Screen.height - pictureH, 16711680, 16777215);
			if (scroll > 5) {
                drawSkipHint(graphics);
				Screen.beginFrame();
				if (Screen.isConfirmPressed() || Screen.isBackPressed()) {
					break;
				}
				Screen.endFrame();
			}
			canvas.flush();
			GameState.waitFrame();
		}
		if (chapter == 1) {
            clearLeaves();
		}
		GameState.releaseResources(2);
	}

	/**
	 * Ending: gathers bag item ids and counts, adds each hero's six equipment ids to the bag, and
	 * gathers each hero's kind-2 skill ids. It then switches GameState mode, starts music track 0,
	 * shows two fading credit texts, and leaves the scene.
	 */
	public static void playEnding(Graphics graphics) {
		LevelHeader[] itemList = GameState.party.getItems(new int[] {0, 4, 5},
				true);
		short[] itemIds = new short[itemList.length];
		short[] itemCounts = new short[itemList.length];
		for (int i = 0; i < itemList.length; i++) {
			itemIds[i] = itemList[i].id;
			itemCounts[i] = itemList[i].count;
		}
		for (int i = 0; i < GameState.heroes.length; i++) {
			for (int j = 0; j < 6; j++) {
				GameState.party.addItem(GameState.heroes[i].equipIds[j], 1);
			}
		}
		short[][] heroEquipIds = new short[GameState.heroes.length][];
		for (int i = 0; i < GameState.heroes.length; i++) {
			LevelHeader[] equips = GameState.heroes[i]
					.getSkills(new int[] { 2 });
			heroEquipIds[i] = new short[equips.length];
			for (int j = 0; j < equips.length; j++) {
				heroEquipIds[i][j] = equips[j].id;
			}
		}
		GameState.setMode(2);
		TextUtil.playMusic(0, true);
		showFadingText(graphics, "蓝石工作室|荣誉出品|“ EMM ”", 16776960, true, false);
		showFadingText(graphics, "感谢您的支持", 16776960, true, true);
		GameState.leaveScene();
	}

	/**
	 * Sixty-frame text fade. Frames 0 to 19 fade in through colors[i], the middle frames hold
	 * colors[19], and without effectOut frames 40 to 59 fade out through colors[59 - i] (frame 40
	 * uses 19, frame 59 uses 0). effectIn centres each line; otherwise lines start left of centre.
	 */
	private static void showFadingText(Graphics graphics, String string, int baseColor, boolean effectIn, boolean effectOut) {
		int frames = 60;
		int fadeSteps = 20;
		int i3 = 24;
		String[] lines = TextUtil.wrapText(string, '|', Screen.width);
		int color = 0;
		int shiftX = 0;
		int top = (Screen.height - (lines.length * 24)) / 2;
		int[] colors = TextUtil.fadeColors(fadeSteps, 0, baseColor);
		for (int i = 0; i < frames; i++) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, Screen.width, Screen.height);
			if (i < fadeSteps) {
				color = colors[i];
			} else if (effectOut || i < 40) {
				color = colors[19];
			} else {
				color = colors[(frames - 1) - i];
			}
			graphics.setColor(color);
			for (int j = 0; j < lines.length; j++) {
				if (effectIn) {
					String line = lines[j];
					int x = (Screen.width / 2) - shiftX;
					canvas.drawString(graphics, line, x, top + (24 * j), 3);
				} else {
					String line = lines[j];
					int x = (Screen.width - 100) / 2;
					canvas.drawString(graphics, line, x, top + (24 * j), 6);
				}
			}
			canvas.flush();
			GameState.waitFrame();
		}
	}

	/**
	 * Darkens the screen around the player's on-screen position with two translucent bands, then
	 * draws the effect_01 image mirrored into four quadrants meeting at that point. On a 240-wide
	 * screen with the focus at x 80, the vertical band is at x 200, 40 wide.
	 */
	public static void drawSpotlight() {
        Image holeImage = GameState.loadImage("/ui/effect_01.png");
		int spotX = focusX();
		int spotY = focusY();
		int bandX = 0;
		int bandY = 0;
		int bandW = 0;
		int bandH = 0;
		if (spotX < Screen.width / 2) {
			bandX = (Screen.width / 2) + spotX;
			bandW = (Screen.width / 2) - spotX;
		} else if (spotX > Screen.width / 2) {
			bandX = 0;
			bandW = spotX - (Screen.width / 2);
		}
        if (Screen.alphaSupported) {
            fillAlphaRect(bandX, 0, bandW, Screen.height, -872415232);
        } else {
            GameState.graphics.setColor(0);
            GameState.graphics.fillRect(bandX, 0, bandW, Screen.height);
        }
		if (spotY < Screen.height / 2) {
			bandY = (Screen.height / 2) + spotY;
			bandH = (Screen.height / 2) - spotY;
		} else if (spotY > Screen.height / 2) {
			bandY = 0;
			bandH = spotY - (Screen.height / 2);
		}
		if (bandX == 0) {
            if (Screen.alphaSupported) {
                fillAlphaRect(bandW, bandY, Screen.width - bandW, bandH, -872415232);
            } else {
                GameState.graphics.setColor(0);
                GameState.graphics.fillRect(bandW, bandY, Screen.width - bandW, bandH);
            }
		} else {
            if (Screen.alphaSupported) {
                fillAlphaRect(0, bandY, bandX, bandH, -872415232);
            } else {
                GameState.graphics.setColor(0);
                GameState.graphics.fillRect(0, bandY, bandX, bandH);
            }
		}
		canvas.drawImage(holeImage, spotX, spotY, Screen
				.transform(false, false), 40);
		canvas.drawImage(holeImage, spotX, spotY, Screen
				.transform(true, false), 36);
		canvas.drawImage(holeImage, spotX, spotY, Screen
				.transform(true, true), 20);
		canvas.drawImage(holeImage, spotX, spotY, Screen
				.transform(false, true), 24);
	}

	/**
	 * Cinematic bars: letterboxOffset moves one pixel per call toward the bar image height while
	 * opening, or toward 0 while closing. The screen is dimmed, areas outside a centred 240-pixel
	 * column are blacked out, and the bars and everything past them are drawn from the centre
	 * line.
	 */
	public static void drawLetterbox() {
        Image barImage = GameState.loadImage("/ui/effect_02.png");
		if (letterboxOpening) {
			if (letterboxOffset < barImage.getHeight()) {
				letterboxOffset++;
			}
		} else if (letterboxOffset > 0) {
			letterboxOffset--;
		}
        if (Screen.alphaSupported) {
            fillAlphaRect(0, 0, Screen.width, Screen.height, -1728053248);
        } else {
            GameState.graphics.setColor(0);
            GameState.graphics.fillRect(0, 0, Screen.width, Screen.height);
        }
		GameState.graphics.setColor(0);
		GameState.graphics.fillRect(0, 0, (Screen.width - 240) / 2, Screen.height);
		GameState.graphics.fillRect(Screen.width - ((Screen.width - 240) / 2), 0, (Screen.width - 240) / 2,
                Screen.height);
		canvas.drawImage(barImage, Screen.width / 2, Screen.height / 2
				+ letterboxOffset, Screen.transform(false, false), 40);
		canvas.drawImage(barImage, Screen.width / 2, Screen.height / 2
				+ letterboxOffset, Screen.transform(true, false), 36);
		canvas.drawImage(barImage, Screen.width / 2, Screen.height / 2
				- letterboxOffset, Screen.transform(true, true), 20);
		canvas.drawImage(barImage, Screen.width / 2, Screen.height / 2
				- letterboxOffset, Screen.transform(false, true), 24);
		GameState.graphics.setColor(0);
        if (Screen.alphaSupported) {
            fillAlphaRect(0, 0, Screen.width, (Screen.height / 2) - barImage.getHeight() + letterboxOffset, -100663296);
            fillAlphaRect(0, (Screen.height / 2) + barImage.getHeight() - letterboxOffset, Screen.width, (Screen.height / 2) - barImage.getHeight() + letterboxOffset, -100663296);
        } else {
            // setColor keeps only the low 24 bits, so this fallback paints solid black.
            GameState.graphics.setColor(-100663296);
            GameState.graphics.fillRect(0, 0, Screen.width, (Screen.height / 2) - barImage.getHeight() + letterboxOffset);
            GameState.graphics.fillRect(0, (Screen.height / 2) + barImage.getHeight() - letterboxOffset, Screen.width, (Screen.height / 2) - barImage.getHeight() + letterboxOffset);
        }
	}

	/**
	 * Draws effect_03 in all four corners while borderFlash counts down. cornerOffset changes sign
	 * each call, so the corners jitter in and out. When the count reaches 0,
	 * GameState.cornerFlashActive is cleared. The method waits a frame itself.
	 */
	public static void drawCornerFlash() {
        Image cornerImage = GameState.loadImage("/ui/effect_03.png");
		GameState.waitFrame();
		if (borderFlash > 0) {
			borderFlash--;
			canvas.drawImage(cornerImage,
					-3 - cornerOffset,
					-3 - cornerOffset, Screen
							.transform(true, false),
					20);
			canvas.drawImage(cornerImage,
					3 + Screen.width + cornerOffset,
					-3 - cornerOffset,
					Screen.transform(false, false),
					24);
			canvas.drawImage(cornerImage,
					-3 - cornerOffset,
					3 + Screen.height + cornerOffset,
					Screen.transform(true, true),
					36);
			canvas.drawImage(cornerImage,
					3 + Screen.width - cornerOffset,
					3 + Screen.height + cornerOffset,
					Screen.transform(false, true),
					40);
			cornerOffset = -cornerOffset;
		} else {
			GameState.cornerFlashActive = false;
		}
	}

	public static void updateOverlays() {
	}

    /**
     * Builds a w*h array of one ARGB colour and draws it with drawRGB and alpha processing. A
     * 140x95 box needs 13300 ints on every call.
     */
    public static void fillAlphaRect(int x, int y, int w, int h, int color) {
        int[] rgb = new int[w * h];
        for (int j = 0; j < rgb.length; j++) {
            rgb[j] = color;
        }
        GameState.graphics.drawRGB(rgb, 0, 0, x, y, w, h, true);
    }

	/**
	 * Player x on screen: unchanged near the left edge of the map, shifted by pixelWidth -
	 * Screen.width near the right edge, and screen centre otherwise. Example: width 240, map 800,
	 * player at 700 gives 700 - 560 = 140.
	 */
	public static int focusX() {
		int x = Screen.width / 2;
		if (GameState.currentMap.playerSprite.x < Screen.width / 2) {
			x = GameState.currentMap.playerSprite.x;
		} else if (GameState.currentMap.playerSprite.x > GameState.currentMap.pixelWidth - (Screen.width / 2)) {
			x = GameState.currentMap.playerSprite.x - (GameState.currentMap.pixelWidth - Screen.width);
		}
		return x;
	}

	/**
	 * Same mapping for y against the map's pixel height.
	 */
	public static int focusY() {
		int y = Screen.height / 2;
		if (GameState.currentMap.playerSprite.y < Screen.height / 2) {
			y = GameState.currentMap.playerSprite.y;
		} else if (GameState.currentMap.playerSprite.y > GameState.currentMap.pixelHeight - (Screen.height / 2)) {
			y = GameState.currentMap.playerSprite.y - (GameState.currentMap.pixelHeight - Screen.height);
		}
		return y;
	}

	/**
	 * Black box with "..." above the player's screen position.
	 */
	public static void drawEllipsis() {
		int x = focusX();
		int y = focusY();
		GameState.graphics.setColor(0);
		GameState.graphics.fillRect(x - 16, y - 58, 40, 20);
		GameState.graphics.setColor(16777215);
		GameState.graphics.drawString("...", x - 16, y - 58, 0);
	}

	/**
	 * Dark translucent box above the cursor row when the row is low on screen, or at a third of
	 * the height (40 lower on screens under 300 high), then the stats. A null item draws nothing.
	 */
	public static void showItemInfo(LevelHeader item, int rowY) {
		if (item != null) {
			int shiftY = 0;
			if (Screen.height < 300) {
				shiftY = 40;
			}
			if (rowY > Screen.height / 2 - 50) {
                if (Screen.alphaSupported) {
                    fillAlphaRect(Screen.offsetX() + 18,
							Screen.offsetY() + 7, 140, 95, -1442840576);
                } else {
                    GameState.graphics.setColor(0);
                    GameState.graphics.fillRect(Screen.offsetX() + 18,
                            Screen.offsetY() + 7, 140, 95);
                }
			} else {
                if (Screen.alphaSupported) {
                    fillAlphaRect(Screen.offsetX() + 18,
                            Screen.offsetY()+ Screen.height / 3 + shiftY, 140, 95, -1442840576);
                } else {
                    GameState.graphics.setColor(0);
                    GameState.graphics.fillRect(Screen.offsetX() + 18,
                            Screen.offsetY() + Screen.height / 3 + shiftY, 140, 95);
                }
			}
			drawItemStats(item, rowY);
		}
	}

	/**
	 * Description box for an item. The name and wrapped text move down 80 or 100 pixels for rows
	 * high on the screen, or up 5 for low rows; the box moves with them. A null item draws
	 * nothing.
	 */
	public static void drawItemDescription(Graphics graphics, LevelHeader item, int rowY) {
		if (item != null) {
			int shiftY = 0;
			int boxOffsetY = 0;
			int textOffsetY = 0;
			if (Screen.height < 300) {
				if (rowY > (Screen.height / 2) - 50) {
					textOffsetY = -5;
					boxOffsetY = -50;
				} else {
					textOffsetY = 80;
					boxOffsetY = 40;
				}
			} else if (rowY > (Screen.height / 2) - 50) {
				textOffsetY = -5;
				boxOffsetY = -80;
			} else {
				textOffsetY = 100;
			}
			String[] lines = TextUtil.wrapText(item.description, '|', BOX_WIDTH - 40);
			if (rowY > Screen.height / 2) {
                if (Screen.alphaSupported) {
                    fillAlphaRect(Screen.offsetX() + 18,
							Screen.offsetY() + 20 + boxOffsetY, 140, 95, -1442840576);
                } else {
                    GameState.graphics.setColor(0);
                    GameState.graphics.fillRect(Screen.offsetX() + 18,
                            Screen.offsetY() + 20 + boxOffsetY, 140, 95);
                }
			} else {
                if (Screen.alphaSupported) {
                    fillAlphaRect(Screen.offsetX() + 18,
                            Screen.offsetY() + shiftY + Screen.height / 3 + boxOffsetY, 140, 95, -1442840576);
                } else {
                    GameState.graphics.setColor(0);
                    GameState.graphics.fillRect(Screen.offsetX() + 18,
                            Screen.offsetY() + Screen.height / 3 + shiftY + boxOffsetY, 140, 95);
                }
			}
			drawShadowedText(GameState.graphics, item.name, Screen.offsetX() + 90,
					Screen.offsetY() + 22 + 20 + textOffsetY, 0, 16777215, 17);
			for (int i = 0; i < lines.length; i++) {
				CharacterPanel
						.drawShadowedText(GameState.graphics, lines[i],
                                Screen.offsetX() + 27, Screen.offsetY() + 42
										+ 20
										+ (i * 15) + textOffsetY, 0, 16777215,
								20);
			}
		}
	}

	private static short bottomBound = (short)Screen.height;

	/**
	 * Static-panel frame at screen-offset coordinates: a teal body 4 wider and 3 taller than
	 * asked, four nested outlines, and the h106 ornament mirrored to each corner.
	 */
	public static void drawFrame(int x, int y, int width, int height)
	{
		GameState.graphics.setColor(41636);
		GameState.graphics.fillRect(Screen.offsetX() + x, Screen.offsetY() + y, width + 4, height + 3);
		GameState.graphics.setColor(328965);
		GameState.graphics.drawRect(Screen.offsetX() + x, Screen.offsetY() + y, width + 3, height + 2);
		GameState.graphics.drawRect(Screen.offsetX() + x + 1, Screen.offsetY() + y + 1, width + 1, height);
		GameState.graphics.setColor(1852557);
		GameState.graphics.drawRect(Screen.offsetX() + x + 3, Screen.offsetY() + y + 3, width - 3, height - 4);
		GameState.graphics.setColor(3262084);
		GameState.graphics.drawRect(Screen.offsetX() + x + 7, Screen.offsetY() + y + 7, width - 11, height - 12);
		GameState.graphics.drawRect(Screen.offsetX() + x + 8, Screen.offsetY() + y + 8, width - 13, height - 14);
		GameState.graphics.setColor(2541524);
		GameState.graphics.drawRect(Screen.offsetX() + x + 5, Screen.offsetY() + y + 5, width - 7, height - 8);
		Image image = GameState.loadImage("/ui/h106.png");
		// corner pieces, mirrored for each corner
		canvas.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 
				Screen.transform(false, false), Screen.offsetX() + x, Screen.offsetY() + y, 0);
		
		canvas.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 
				Screen.transform(true, false), Screen.offsetX() + x + 4 + width - image.getWidth(), Screen.offsetY() + y, 0);
		
		canvas.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 
				Screen.transform(false, true), Screen.offsetX() + x, Screen.offsetY() + y + 3 + height - image.getHeight(), 0);
		
		canvas.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 
				Screen.transform(true, true), Screen.offsetX() + x + 4 + width - image.getWidth(), 
				Screen.offsetY() + y + 3 + height - image.getHeight(), 0);
		
	}



	private static void initTitleLeaves()
	{
		// Allocates the leaf table for the title screen and spawns every leaf.
		leaves = new short[titleLeafCount][5];
		for (int i = 0; i < leaves.length; ++i)
		{
			spawnLeaf(i);
		}
	}

	private static void initChapterLeaves()
	{
		// Same as initTitleLeaves with the chapter-card leaf count.
		leaves = new short[chapterLeafCount][5];
		for (int i = 0; i < leaves.length; ++i)
		{
			spawnLeaf(i);
		}
	}

	private static void spawnLeaf(int index)
	{
		// New leaves start just right of leftBound (the screen width) at a random height from 20
		// above the top to bottomBound. The frame index comes from random(5) on 320-high screens,
		// otherwise random(4). Drift is -1, 0 or 1.
		leaves[index][0] = (short)TextUtil.random(leftBound, leftBound + 20);
		leaves[index][1] = (short)TextUtil.random(-20, bottomBound);
		leaves[index][2] = (short)TextUtil.random(Screen.height == 320 ? 5 : 4);
		leaves[index][3] = (short)TextUtil.random(-1, 1);
	}

	private static void clearLeaves()
	{
		// Frees the table; the move-and-draw methods must not run until a new table is allocated.
		leaves = null;
	}

	private static void moveAndDrawLeaves(Graphics g, Image image)
	{
		for (int i = 0; i < leaves.length; ++i)
		{
			// Drift reverses when random(30 - frame) is 0, so leaves with larger frame indices
			// turn more often; otherwise bits 2 and 4 of the flag field may flip.
			if (TextUtil.random(30 - leaves[i][2]) == 0)
			{
				if ((leaves[i][4] & 8) != 0)
				{
					leaves[i][4] &= 8;
					leaves[i][4] |= 16;
				}
				else
				{
					leaves[i][4] &= 16;
					leaves[i][4] |= 8;
				}
				leaves[i][3] *= -1;
			}
			else if (TextUtil.random(50) == 0)
			{
				if ((leaves[i][4] & 2) != 0)
				{
					leaves[i][4] &= 2;
					leaves[i][4] |= 4;
				}
				else
				{
					leaves[i][4] &= 4;
					leaves[i][4] |= 2;
				}
			}
			// Each frame a leaf moves sideways by drift times 1..10, down by TextUtil.random(2,
			// 2), and left by a further 6 pixels in total.
			leaves[i][0] += leaves[i][3] * TextUtil.random(1, 10);
			leaves[i][1] += TextUtil.random(2, 2);
			leaves[i][0] -= 3;
			leaves[i][0] -= 3;
			// A leaf stays while x + 20 is at least minX and y + 20 is at most bottomBound;
			// otherwise it respawns at the right edge.
			if ((leaves[i][0] + 20 >= minX) && (leaves[i][1] + 20 <= bottomBound))
			{
				canvas.drawRegion(image, leafFrames[leaves[i][2]][0], leafFrames[leaves[i][2]][1], leafFrames[leaves[i][2]][2],leafFrames[leaves[i][2]][3], Screen.transform(false, false), leaves[i][0], leaves[i][1],0);
			}
			else
			{
				spawnLeaf(i);
			}
		}
	}

	/**
	 * Same as moveAndDrawLeaves but with a 14-pixel leftward step per frame, used on the title
	 * screen.
	 */
	private static void moveAndDrawLeavesFaster(Graphics g, Image image)
	{
		for (int i = 0; i < leaves.length; ++i)
		{
			if (TextUtil.random(30 - leaves[i][2]) == 0)
			{
				if ((leaves[i][4] & 8) != 0)
				{
					leaves[i][4] &= 8;
					leaves[i][4] |= 16;
				}
				else
				{
					leaves[i][4] &= 16;
					leaves[i][4] |= 8;
				}
				leaves[i][3] *= -1;
			}
			else if (TextUtil.random(50) == 0)
			{
				if ((leaves[i][4] & 2) != 0)
				{
					leaves[i][4] &= 2;
					leaves[i][4] |= 4;
				}
				else
				{
					leaves[i][4] &= 4;
					leaves[i][4] |= 2;
				}
			}
			int n = TextUtil.random(1, 10);
			leaves[i][0] += leaves[i][3] * n;
			
			leaves[i][1] += TextUtil.random(2, 2); 
			leaves[i][0] -= 7;
			leaves[i][0] -= 7;

			if ((leaves[i][0] + 20 >= minX) && (leaves[i][1] + 20 <= bottomBound))
			{
				canvas.drawRegion(image, leafFrames[leaves[i][2]][0], leafFrames[leaves[i][2]][1], leafFrames[leaves[i][2]][2],leafFrames[leaves[i][2]][3], Screen.transform(false, false), leaves[i][0], leaves[i][1],0);
			}
			else
			{
				spawnLeaf(i);
			}
		}
	}
}
