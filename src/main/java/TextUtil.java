/*
 * Shared helpers: random numbers, small array utilities, fixed-point trigonometry, color fades,
 * decoding of tile layers, text measuring and wrapping, fixed interface texts, paid-feature
 * purchases, MIDI music, vibration, and forwarding of the script resume and restart calls to
 * GameState. All state is static; the music player and the track last asked for are kept between
 * calls.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class TextUtil {

    public static boolean debug;

    // paid features (SMS billing)
    public static boolean enabled;
    public static boolean unlockByMoney;
    /**
     * Indexed like GameState.selectItemIndex; index 3 is empty in both this table and messages.
     */
    public static String[] labelIds = { "激活正式版", "购买银两", "三倍怒气", "", "突破等级上限", "双倍经验", "双倍金钱",
            "商店半价", "妙手空空" };
    public static String[] messages = { "正式版已激活", "银两已到账", "三倍怒气已开启", "", "等级上限已解除", "双倍经验已开启",
            "双倍金钱已开启", "商店购买价格减半", "妙手空空已开启" };

    // music
    public static boolean musicOn;
    public static int musicTrack;
    public static boolean musicLoop;
    /**
     * At most one player at a time; playMusic closes the previous one first.
     */
    private static Player player;

    // script opcode 39
    public static boolean resumeAvailable;
    public static int resumeMap;
    public static int resumePoint;

    private static Random random = new Random();

    public static int random(int n) {
        // Result is in 0 to n - 1; n must be positive, or nextInt throws.
        return random.nextInt(n);
    }

    public static int random(int a, int b) {
        // Both ends included, in either order: random(5, 2) is 2 + nextInt(4), a value from 2 to
        // 5.
        return Math.min(a, b) + random.nextInt(Math.abs(b - a) + 1);
    }

    public static int clamp(int value, int min, int max) {
        // If min is greater than max, the result is max.
        return Math.min(Math.max(value, min), max);
    }

    public static void copyShorts(short[] src, int srcPos, short[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    public static short[] copyArray(short[] src) {
        if (src == null) {
            return null;
        }
        short[] copy = new short[src.length];
        System.arraycopy(src, 0, copy, 0, src.length);
        return copy;
    }

    public static int indexOf(int value, int[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static boolean contains(short value, short[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    // unique: each id once, in first-seen order; otherwise every id
    public static short[] distinctIds(short[] ids, boolean unique) {
        // Quadratic scan over the ids found so far: {3, 1, 3} gives {3, 1} when unique is set, and
        // a copy of all three otherwise.
        short[] found = new short[ids.length];
        int count = 0;
        for (int i = 0; i < ids.length; i++) {
            boolean seen = false;
            for (int j = 0; unique && j < count; j++) {
                if (found[j] == ids[i]) {
                    seen = true;
                }
            }
            if (!seen) {
                found[count++] = ids[i];
            }
        }
        short[] result = new short[count];
        copyShorts(found, 0, result, 0, count);
        return result;
    }

    public static void releaseUnits(BattleUnit[] units) {
        // Clears the entries in place; a null array does nothing.
        for (int i = 0; units != null && i < units.length; i++) {
            units[i] = null;
        }
    }

    // fixed point, x256; angle in degrees
    public static int sin(int degrees) {
        // Truncated toward zero: sin(30) gives 128 and sin(90) gives 256.
        return (int) (Math.sin(Math.toRadians(degrees)) * 256);
    }

    public static int cos(int degrees) {
        return (int) (Math.cos(Math.toRadians(degrees)) * 256);
    }

    public static int[] fadeColors(int steps, int from, int to) {
        int[] colors = new int[steps];
        for (int i = 0; i < steps; i++) {
            int color = 0;
            // Interpolates the three color bytes at shifts 0, 8 and 16 separately and drops alpha;
            // from 0x000000 to 0xFF0000 in 3 steps, the middle color is 0x7F0000. With one step
            // only from is returned.
            for (int shift = 0; shift <= 16; shift += 8) {
                int a = (from >> shift) & 0xFF;
                int b = (to >> shift) & 0xFF;
                color |= (a + (b - a) * i / Math.max(steps - 1, 1)) << shift;
            }
            colors[i] = color;
        }
        return colors;
    }

    /*
     * Tile layers (MapLayer.readFrom). Both forms store entries in groups of up to 8 bytes, each group followed by
     * one flag byte; bit j of the flag byte is bit 8 of the group's entry j, so every entry carries a 9-bit number.
     * Not compressed: one entry per cell, the 9-bit number is the tile index, 0x1FF = empty (-1).
     * Compressed: values[k] is a full tile code (index & 0xFFF, 0x4000 rotate, 0x2000 flip, -1 empty) and the
     * 9-bit number of entry k is the count of empty cells before it; cells after the last entry are empty.
     */
    private static int entryNumber(byte[] mask, int entry) {
        // Each group is 9 bytes, 8 entries then the flag byte: entry 10 is byte 11 with bit 2 of
        // byte 17. A short last group puts its flag byte at the end of the mask, which the
        // Math.min finds.
        int group = entry / 8;
        int flag = mask[Math.min(group * 9 + 8, mask.length - 1)];
        return (mask[group * 9 + entry % 8] & 0xFF) | (((flag >> (entry % 8)) & 1) << 8);
    }

    public static short[] expandMask(byte[] mask, int cells) {
        short[] data = new short[cells];
        for (int i = 0; i < cells; i++) {
            int tile = entryNumber(mask, i);
            // 0x1FF, the largest 9-bit number, marks an empty cell.
            data[i] = (short) (tile == 0x1FF ? -1 : tile);
        }
        return data;
    }

    public static short[] expandSparse(short[] values, byte[] mask, int cells) {
        short[] data = new short[cells];
        for (int i = 0; i < cells; i++) {
            data[i] = -1;
        }
        int cell = 0;
        for (int k = 0; k < values.length; k++) {
            // The count of empty cells is skipped before each value is placed: numbers 2 and 0 put
            // entry 0 at cell 2 and entry 1 at cell 3.
            cell += entryNumber(mask, k);
            data[cell++] = values[k];
        }
        return data;
    }

    public static int measureWidth(String text) {
        return Font.getDefaultFont().stringWidth(text);
    }

    // breaks at the mark and where a line would grow wider than width pixels
    public static String[] wrapText(String text, char mark, int width) {
        Font font = Font.getDefaultFont();
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        // The mark character itself is dropped; a character wider than width still gets a line to
        // itself because a break needs i > start.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == mark) {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int charWidth = font.charWidth(c);
            if (lineWidth + charWidth > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += charWidth;
        }
        // A trailing remainder is added, and an empty text still gives one empty line; text ending
        // with the mark gets no empty last line.
        if (start < text.length() || lines.size() == 0) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static String text(byte id) {
        switch (id) {
            case 0:
                return "方向键或2、4、6、8键：行走、选择|5键或确定键：对话、调查、确认|右软键：打开菜单、返回";
            case 1:
                return "角色扮演游戏|版本 1.0";
            case 2:
                return "，需通过短信购买，是否购买？";
            case 20:
                return "是否访问游戏社区？|游戏将退出";
            case 21:
                return "是否查看排行榜？|游戏将退出";
            case 22:
                return "是否访问客服专区？|游戏将退出";
            case 23:
                return "是否下载新游戏？|游戏将退出";
            case 28:
                return "：已到等级上限，需通过短信购买才能继续升级，是否购买？";
            case 29:
                return "是否访问更多精彩游戏？|游戏将退出";
            default:
                // Any id without a case gives an empty string.
                return "";
        }
    }

    public static boolean canSelect(int index) {
        return SmsPayment.purchase(index);
    }

    public static void playMusic(int track, boolean loop) {
        // Track and loop are remembered even with music off, so askMusic can start them later.
        musicTrack = track;
        musicLoop = loop;
        if (!musicOn) {
            return;
        }
        stopMusic();
        try {
            // Track n plays the resource /sound(n+1).mid; a loop count of -1 repeats forever, and
            // any error leaves the music silent.
            player = Manager.createPlayer(TextUtil.class.getResourceAsStream("/sound" + (track + 1) + ".mid"), "audio/midi");
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Exception e) {
        }
    }

    public static void stopMusic() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    public static void vibrate(int millis) {
        Display.getDisplay(GameMIDlet.instance).vibrate(millis);
    }

    public static void waitMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public static void resume(int map, int point) {
        // point holds x in its high 16 bits and y in its low 16 bits: 0x00300050 warps to x 48, y
        // 80 with action 0.
        GameState.warp(map, point >> 16, point & 0xFFFF, 0);
    }

    public static void restart() {
        GameState.startGame();
    }
}
