/*
 * Wraps a full-screen GameCanvas that holds the screen size, the font metrics and the key state,
 * and adds drawing helpers. When the screen is wider than 176 pixels, offsets center a 176x208
 * design area on it. Key events arrive on the event thread and are turned into bits: presses
 * collect in keysPending until beginFrame moves them to keysPressed for one frame, and keysHeld
 * follows the keys that are down now. Callers must pair beginFrame and endFrame around each
 * frame's input checks.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class Screen extends GameCanvas {

	public static Screen instance;
	public static int width;
	public static int height;
	private static int offsetX;
	private static int offsetY;

	public static Font font = Font.getDefaultFont();
	public static int fontHeight = font.getHeight();
	/**
	 * Width of one wide character of the default font, used as a text cell.
	 */
	public static int cellWidth = font.charWidth('\u4e2d');
	/**
	 * Two pixels of spacing between text lines.
	 */
	public static int lineHeight = fontHeight + 2;

	// vertical band Animation draws into, and the text clip (clipW == 0: none)
	public static int clipTop;
	/**
	 * Starts at the screen height, so the band covers the whole screen until it is changed.
	 */
	public static int clipBottom;
	public static int clipX, clipY, clipW, clipH;

	public static boolean alphaSupported;
	public static boolean exitRequested;
	public static int effectValue;

	// key bits: 1 up, 4 right, 16 down, 64 left (2, 8, 32, 128 the diagonals 3, 9, 7, 1),
	// 256 fire, 512 '*', 1024 '0', 2048 '#', 4096 left soft key, 8192 right soft key
	private static volatile int keysHeld;
	/**
	 * Written by the event thread and read by beginFrame, both under the Screen.class lock.
	 */
	private static int keysPending;
	private static int keysPressed;

	private Graphics graphics;

	public Screen() {
		super(false);
		setFullScreenMode(true);
		graphics = super.getGraphics();
		instance = this;
		width = getWidth();
		height = getHeight();
		// With a 240x320 screen the offsets are 32 and 56; on screens 176 or narrower both stay 0.
		if (width > 176) {
			offsetX = (width - 176) / 2;
			offsetY = Math.max(0, (height - 208) / 2);
		}
		clipBottom = height;
		// True only when the display offers more than two alpha levels.
		alphaSupported = Display.getDisplay(GameMIDlet.instance).numAlphaLevels() > 2;
	}

	public static int offsetX() {
		return offsetX;
	}

	public static int offsetY() {
		return offsetY;
	}

	// width of the 176x208 design area
	public static int getPanelWidth() {
		return Math.min(176, width);
	}

	public Graphics getGraphics() {
		return graphics;
	}

	public void flush() {
		flushGraphics();
	}

	// TRANS_NONE 0, TRANS_MIRROR_ROT180 1 (vertical flip), TRANS_MIRROR 2, TRANS_ROT180 3
	public static int transform(boolean mirror, boolean flip) {
		// Combines the two flags into the transform constants listed above; both flags give 3.
		return (mirror ? 2 : 0) | (flip ? 1 : 0);
	}

	public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		graphics.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
	}

	public void drawImage(Image img, int x, int y, int transform, int anchor) {
		// Transform 0 uses drawImage; any other goes through drawRegion over the whole image.
		if (transform == 0) {
			graphics.drawImage(img, x, y, anchor);
		} else {
			graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
		}
	}

	// also takes the anchors Graphics.drawString rejects: VCENTER, or no vertical part
	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		// Example: with a 16-pixel font, y 100 and VCENTER become y 92 with TOP.
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= g.getFont().getHeight() / 2;
			anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
		} else if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
			anchor |= Graphics.TOP;
		}
		if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
			anchor |= Graphics.LEFT;
		}
		g.drawString(s, x, y, anchor);
	}

	public void drawChar(Graphics g, char c, int x, int y, int anchor) {
		drawString(g, String.valueOf(c), x, y, anchor);
	}

	public static void drawGlow(Graphics g, int x, int y, int w, int h) {
		int[] rgb = new int[w * h];
		for (int i = 0; i < rgb.length; i++) {
			// White at alpha 0x50, blended over what is already drawn; a new buffer is allocated
			// on each call.
			rgb[i] = 0x50FFFFFF;
		}
		g.drawRGB(rgb, 0, w, x, y, w, h, true);
	}

	public static void beginClip(Graphics g, int x, int y, int w, int h) {
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
		g.setClip(x, y, w, h);
	}

	public static void resetClip(Graphics g) {
		clipX = clipY = clipW = clipH = 0;
		g.setClip(0, 0, width, height);
	}

	// corners (x1, y1, x2, y2) of both rectangles
	public static boolean intersects(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
		// Strict comparisons, so rectangles that only touch at an edge do not intersect.
		return ax1 < bx2 && bx1 < ax2 && ay1 < by2 && by1 < ay2;
	}

	// the clip as x, y, w, h; the other rectangle as corners
	public static boolean inClip(int x, int y, int w, int h, int x1, int y1, int x2, int y2) {
		return intersects(x, y, x + w, y + h, x1, y1, x2, y2);
	}

	protected void keyPressed(int keyCode) {
		int bit = keyBit(keyCode);
		synchronized (Screen.class) {
			// Pressed keys are also stored as pending, so a tap shorter than a frame is still seen
			// by the next beginFrame.
			keysPending |= bit;
			keysHeld |= bit;
		}
	}

	protected void keyReleased(int keyCode) {
		int bit = keyBit(keyCode);
		synchronized (Screen.class) {
			keysHeld &= ~bit;
		}
	}

	private int keyBit(int keyCode) {
		// Digit and soft-key codes are checked first, and only then the device's game actions; any
		// other key gives 0.
		switch (keyCode) {
		case -6: return 4096;
		case -7: return 8192;
		case '1': return 128;
		case '2': return 1;
		case '3': return 2;
		case '4': return 64;
		case '5': return 256;
		case '6': return 4;
		case '7': return 32;
		case '8': return 16;
		case '9': return 8;
		case '*': return 512;
		case '0': return 1024;
		case '#': return 2048;
		}
		switch (getGameAction(keyCode)) {
		case UP: return 1;
		case RIGHT: return 4;
		case DOWN: return 16;
		case LEFT: return 64;
		case FIRE: return 256;
		}
		return 0;
	}

	// start of a frame: the keys pressed since the last read
	public static synchronized void beginFrame() {
		// Pending presses become this frame's presses and the pending set starts empty.
		keysPressed = keysPending;
		keysPending = 0;
	}

	public static synchronized void endFrame() {
		// Ends the frame so each press counts in one frame only.
		keysPressed = 0;
	}

	public static boolean isKeyPressed(int mask) {
		return (keysPressed & mask) != 0;
	}

	public static boolean isKeyHeld(int mask) {
		// Includes this frame's presses, so a key already released before the frame began still
		// counts as held for that frame.
		return ((keysHeld | keysPressed) & mask) != 0;
	}

	public static boolean isConfirmPressed() {
		// Either fire or the left soft key confirms.
		return isKeyPressed(256 | 4096);
	}

	public static boolean isBackPressed() {
		return isKeyPressed(8192);
	}
}
