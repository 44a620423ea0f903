import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterPanel {
    public static int mode = 0;
    public static Sprite defaultFont = new Sprite("t2", 0, true);
    public static int borderColor = 2697245;
    public static int colorWhite = 16777215;

    public static int backgroundColor = 1048832;
    public static int colorHighlight = 16777215;

    public static int borderColor2 = 9106943;

	public static int colorTeal = 34196;
	public static Screen canvas = Game.screen;

	public static final byte[][] frameCorners = { { 6, 7 }, { 14, 14 }, { 6, 7 }, { 6, 7 },{ 6, 7 }, { 6, 7 } };
	public static int BOX_WIDTH = Math.min(176, Screen.width);
	public static final int barColors[] = {10577700, 10577700, 7678464, 10577700, 10577700};
	
	
	static boolean[][] flagGrid = new boolean[][] { 
		{false,false,false,false,false,false,false}, 
		{ false,false,false,false,false,false,false },
		{ false,false,false,false,false,false,false }, 
		{ false,false,false,false,false,false,false } 
	};
	private static Image background;

    private static final int[] BACKGROUND_OFFSETS = { 15, 0, -9, 0, 6, 0, -3 };
    private static boolean isFullBlack = false;
    private static int offsetIndex1 = 0;
    private static boolean isHorizontalOffset = false;
    private static boolean isOffset1 = false;
    private static int flashCount = 0;
    private static int flashColor = 0;
    static int borderAlpha;
    static boolean borderIncrease;
    static int borderFlash;
    static int cornerOffset;
	
	
	public static void showSelectMenu(Hero hero, LevelHeader[] lks) {
		int i10 = 0;
		int i = 40;
		int i2 = 132;
		int i3 = 113;
		int i4 = 24;
		int i5 = 8;
		int i6 = 30;
		int i7 = 7;
		int i8 = 2;
		int i9 = 2;
		Graphics graphics = Game.graphics;
		String[] strArr = new String[lks.length];
		String[] strArr2 = new String[lks.length];
		String[][] stringArr2 = new String[lks.length][];
		int i11 = 0;
		for (int i12 = 0; i12 < lks.length; i12++) {
			strArr[i12] = lks[i12].name;
			strArr2[i12] = String.valueOf(lks[i12].value);
			stringArr2[i12] = Util.wrap(lks[i12].description, '|', i2 - 28);
		}
		int i13 = 0;
		int i14 = 0;
		int i15 = 0;
		while (i11 == 0) {
			Screen.pollKeys();
			if (Screen.isFirePressed()) {
				showItemDetail(graphics, 5, lks[i13], 10, 0);
			} else if (Screen.isBackPressed()) {
				i11 = 1;
			} else if (Screen.isKeyDown(1)) {
				if (i13 > 0) {
					i10 = 0;
					i13--;
					if (i13 < i14) {
						i14--;
					}
				}
			} else if (Screen.isKeyDown(16) && i13 < strArr.length - 1) {
				i10 = 0;
				i13++;
				if (i13 - i14 > 1 && i14 < strArr.length - 1) {
					i14++;
				}
			}
			Screen.resetKeys();
			renderScene(graphics);
			drawStatusBar(Game.graphics);
			int i16 = 80;
			drawWindow(5, 25, 163, 150);
			drawWindow(5, 120, 163, 55);
			i15++;
			drawTitleBar(Game.graphics, 48, 97, 68 + 8, 19);
			i15 %= 6;
			if (i15 < 3) {
				drawBorderBox(graphics, (Screen.width / 2) - 70, ((Screen.width / 2) - i16 + 40) + i15 + 8,
						i2, (48 + i6) - (i15 * 2) - i8 - 5, 6, true);
			} else {
				drawBorderBox(graphics, (Screen.width / 2) - 70, ((Screen.width / 2) - i16 + 40)
						+ (6 - i15) + 8, i2, (48 + i6) - ((6 - i15) * 2) - i8
						- 5, 6, true);
			}
			for (int i17 = 0; i17 < 2; i17++) {
				if (strArr != null) {
					if (i13 != i14 + i17) {
						drawSlot(Game.graphics, Screen.originX() + 20, Screen.originY() + 49 + (i17 * 24), 20,
								20);
						drawSlot(Game.graphics, Screen.originX() + 42, Screen.originY() + 49 + (i17 * 24), 115,
								20);
					} else {
						graphics.setColor(16777215);
						graphics.drawRect(Screen.originX() + 19, Screen.originY() + 48 + (i17 * 24), 138, 22);
						drawSlot(Game.graphics, Screen.originX() + 20, Screen.originY() + 49 + (i17 * 24), 20,
								20);
						drawSlot(Game.graphics, Screen.originX() + 42, Screen.originY() + 49 + (i17 * 24), 115,
								20);
					}
					if (strArr.length > i14 + i17) {
						graphics.setColor(16777215);
						canvas.drawText(graphics, strArr[i14 + i17],
								(Screen.width / 2) - 28, Screen.originY() + 41 + (i17 * 24) + 12, 0);
						canvas.drawText(graphics, strArr2[i14 + i17],
								(Screen.width / 2) + 15, Screen.originY() + 41 + (i17 * 24) + 12, 0);
						drawItemIcon(1, (Screen.width / 2) - 50 - 16,
								Screen.originY() + 51 + (i17 * 24), lks[i17 + i14]);
					}
				}
			}
			i10++;
			drawScrollingText(graphics, i10, stringArr2[i13], Screen.originX() + 25,
					Screen.height - Screen.originY() - 65, 130, 20, 16777215, 0);
			canvas.commit();
			Game.flush();
		}
	}
	
	public static void redrawFrames(int i) {
		for (int i2 = 0; i2 < i; i2++) {
			renderScene(Game.graphics);
			canvas.commit();
			Game.flush();
		}
	}
    public static void renderScene(Graphics g) {
        prepareFrame(g);
        drawBackground(g);
        Effects.instance.update();
        drawForeground(g);
    }
    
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
		int i2 = 0;
		int i3 = 0;
		if (offsetIndex1++ < BACKGROUND_OFFSETS.length) {
			if (isOffset1) {
				i2 += BACKGROUND_OFFSETS[offsetIndex1
						% BACKGROUND_OFFSETS.length];
			}
			if (isHorizontalOffset) {
				i3 += BACKGROUND_OFFSETS[offsetIndex1
						% BACKGROUND_OFFSETS.length];
			}
		}
		g.setColor(0);
		g.fillRect(0, 0, Screen.width, Screen.height);
		g.drawImage(background, i2, 0, 0);
        if (Screen.alphaSupported) {
            fillAlphaRect(0, Screen.height - 48, Screen.width, 48, -870632400);
        } else {
            Game.graphics.setColor(1782832);
            Game.graphics.fillRect(0, Screen.height - 48, Screen.width, 48);
        }
		g.setColor(524288);
		g.drawRect(0, Screen.height - 48 + 1, Screen.width, 48 - 1);
		g.setColor(10024447);
		g.drawRect(0, Screen.height - 48 + 2, Screen.width, 48 - 2);
		g.setColor(8217);
		g.drawRect(0, Screen.height - 48 + 3, Screen.width, 48 - 3);
        Image darkSlot = Game.loadImage("/ui/h22.png");
		canvas.drawImage(darkSlot, 1, Screen.height - 48 + 4, Screen.transform(false, false), 0);
		canvas.drawImage(darkSlot, Screen.width - darkSlot.getWidth() - 3, Screen.height - 48 + 4,
				Screen.transform(true, false), 0);
        Image shoulderLeft = Game.loadImage("/ui/h61.png");
        Image shoulderRight = Game.loadImage("/ui/h62.png");
        canvas.drawImage(shoulderRight,
                Screen.width - darkSlot.getWidth() + 4, Screen.height - 48 + 18,
				0, 0);
        canvas.drawImage(shoulderLeft,
                Screen.width - darkSlot.getWidth() + 2, Screen.height - 48 + 0,
				0, 0);
        canvas.drawImage(shoulderLeft,
                Screen.width - darkSlot.getWidth() + 2, Screen.height - 48 + 32,
				Screen.transform(false, true), 0);
		for (int i5 = 0; i5 < Game.party.size; i5++) {
			if (Game.party.members[i5].active) {
				drawStatusBar(Game.graphics);
			}
		}
	}
	
	private static void drawFramedPanel(Graphics g, int i, int i2, int i3, int i4) {
		g.setColor(4876922);
		g.fillRect(i + 4, i2, 7, i4);
		g.fillRect((i + i3) - 17 + 6, i2, 8, i4);
		g.setColor(6129306);
		g.fillRect(i + 11, i2, (i3 - 24) + 2, (i4 - 2));
		g.setColor(328965);
		g.fillRect(i, i2, 2, i4);
		g.setColor(3355443);
		g.fillRect(i + 2, i2, 1, i4);
		g.setColor(12566463);
		g.fillRect(i + 3, i2, 1, i4);
		g.setColor(328965);
		g.fillRect((i + i3) - 1, i2, 2, i4);
		g.setColor(3355443);
		g.fillRect((i + i3) - 2, i2, 1, i4);
		g.setColor(12566463);
		g.fillRect((i + i3) - 3, i2, 1, i4);
		g.setColor(328965);
		g.fillRect(i, i2, i3, 2);
		g.setColor(3355443);
		g.fillRect(i, i2 + 2, i3, 1);
		g.setColor(12566463);
		g.fillRect(i, i2 + 3, i3, 1);
		g.setColor(328965);
		g.fillRect(i, (i2 + i4) - 9 + 7, i3, 2);
		g.setColor(3355443);
		g.fillRect(i, (i2 + i4) - 9 + 6, i3, 1);
		g.setColor(12566463);
		g.fillRect(i, (i2 + i4) - 9 + 5, i3, 1);
        Image gb = Game.loadImage("/ui/h59.png");
		canvas.drawRegion(gb, 0, 0, gb.getWidth(), gb.getHeight(),
				Screen.transform(false, false), i, i2, 0);
		canvas.drawRegion(gb, 0, 0, gb.getWidth(), gb.getHeight(),
				Screen.transform(true, false), (i + i3) - gb.getWidth() + 1, i2, 0);
		canvas.drawRegion(gb, 0, 0, gb.getWidth(), gb.getHeight(),
				Screen.transform(false, true), i,
                (i2 + i4) - gb.getHeight(), 0);
		canvas.drawRegion(gb, 0, 0, gb.getWidth(), gb.getHeight(),
				Screen.transform(true, true), (i + i3) - gb.getWidth() + 1,
                (i2 + i4) - gb.getHeight(), 0);
	}
	
	public static void drawInfoBox(Graphics graphics, int i, int i2, int i3, int i4) {
		graphics.setColor(2863571);
		graphics.fillRect(i + 1, i2 + 1, i3 - 2, i4 - 2);
		graphics.setColor(1452582);
		graphics.drawRect(i, i2, i3, i4);
		graphics.setColor(-1);
		graphics.drawRect(i + 1, i2 + 1, i3 - 2, i4 - 2);
	}

    public static void setBlackout(boolean isBlackout) {
        isFullBlack = isBlackout;
    }

    public static void startShake(boolean isHorizontal, boolean isOffsetEnabled) {
        Util.vibrate(500);
        offsetIndex1 = 0;
        isHorizontalOffset = isOffsetEnabled;
        isOffset1 = isHorizontal;
    }

    public static void startFlash(int count, int color) {
        flashColor = color;
        flashCount = count * 2;
    }

    private static void drawSkipHint(Graphics graphics) {
        Util.drawOutlinedString(graphics, "跳过", 10, Screen.height - 20, 16777215,
				2236962, 0);
    }

	public static void playChapterCard(int chapter, String text) {
		Graphics graphics = Game.graphics;
		Image image = null;
		int i = Screen.height == 320 ? 166 : 122;
		int i2 = (Screen.height - i) / 4;
		Image image3 = null;
		if (chapter == 1) {
			image3 = Game.loadImage("/ui/cg1.png");
            initLeaves();
            image = Game.loadImage("/ui/luoye.png");
		}
		if (chapter == 2) {
			image3 = Game.loadImage("/ui/cg2.png");
		}
		if (chapter == 3) {
			image3 = Game.loadImage("/ui/cg3.png");
		}
		if (chapter == 4) {
			image3 = Game.loadImage("/ui/cg4.png");
		}
		if (chapter == 5) {
			image3 = Game.loadImage("/ui/cg5.png");
		}
		if (chapter == 6) {
			image3 = Game.loadImage("/ui/cg6.png");
		}
		if (chapter == 7) {
			image3 = Game.loadImage("/ui/cg7.png");
		}
		String[] stringArr = Util.wrap(text, '|', Screen.width - 90);
		int i3 = -20;
		while (true) {
			graphics.setColor(0);
			Screen screen = canvas;
			Screen screen2 = canvas;
			graphics.fillRect(0, 0, Screen.width, Screen.height);
			graphics.drawImage(image3, Screen.width / 2, i2, 17);
			if (chapter == 1) {
				drawLeaves(graphics, image);
			}
            drawScrollingText(graphics, i3++, stringArr, 30, i2 + i,
					(Screen.width - 30) - 30, Screen.height - i, 16711680, 16777215);
			if (i3 > 5) {
                drawSkipHint(graphics);
				Screen screen3 = canvas;
				Screen.pollKeys();
				Screen screen4 = canvas;
				if (Screen.isFirePressed() || Screen.isBackPressed()) {
					break;
				}
				Screen screen5 = canvas;
				Screen.resetKeys();
			}
			canvas.commit();
			Game.flush();
		}
		if (chapter == 1) {
            releaseLeaves();
		}
		Game.endScene(2);
	}

	public static void playEnding(Graphics graphics) {
		LevelHeader[] a2 = Game.party.findItems(new int[] {0, 4, 5},
				true);
		short[] sArr = new short[a2.length];
		short[] sArr2 = new short[a2.length];
		for (int i = 0; i < a2.length; i++) {
			sArr[i] = a2[i].id;
			sArr2[i] = a2[i].quantity;
		}
		for (int i2 = 0; i2 < Game.heroes.length; i2++) {
			for (int i3 = 0; i3 < 6; i3++) {
				Game.party.addItem(Game.heroes[i2].equipment[i3], 1);
			}
		}
		short[][] sArr3 = new short[Game.heroes.length][];
		for (int i4 = 0; i4 < Game.heroes.length; i4++) {
			LevelHeader[] a3 = Game.heroes[i4]
					.findItems(new int[] { 2 });
			sArr3[i4] = new short[a3.length];
			for (int i5 = 0; i5 < a3.length; i5++) {
				sArr3[i4][i5] = a3[i5].id;
			}
		}
		Game.setMode(2);
		Util.playMusic(0, true);
		showFadingText(graphics, "蓝石工作室|荣誉出品|“ EMM ”", 16776960, true, false);
		showFadingText(graphics, "感谢您的支持", 16776960, true, true);
		Game.endGame();
	}

	private static void showFadingText(Graphics graphics, String string, int baseColor, boolean effectIn, boolean effectOut) {
		int i = 60;
		int i2 = 20;
		int i3 = 24;
		Screen screen = canvas;
		String[] stringArr = Util.wrap(string, '|', Screen.width);
		Screen screen2 = canvas;
		int i4 = 0;
		int i5 = 0;
		int i6 = (Screen.height - (stringArr.length * 24)) / 2;
		int[] iArr = Util.fadeColors(i2, 0, baseColor);
		for (int i7 = 0; i7 < i; i7++) {
			graphics.setColor(0);
			Screen screen3 = canvas;
			Screen screen4 = canvas;
			graphics.fillRect(0, 0, Screen.width, Screen.height);
			if (i7 < i2) {
				i4 = iArr[i7];
			} else if (effectOut || i7 < 40) {
				i4 = iArr[19];
			} else {
				i4 = iArr[(i - 1) - i7];
			}
			graphics.setColor(i4);
			for (int i8 = 0; i8 < stringArr.length; i8++) {
				if (effectIn) {
					Screen screen5 = canvas;
					String str = stringArr[i8];
					int i9 = (Screen.width / 2) - i5;
					Screen screen6 = canvas;
					Screen screen7 = canvas;
					screen5.drawText(graphics, str, i9, i6 + (24 * i8), 3);
				} else {
					Screen screen8 = canvas;
					String str2 = stringArr[i8];
					int i10 = (Screen.width - 100) / 2;
					Screen screen9 = canvas;
					Screen screen10 = canvas;
					screen8.drawText(graphics, str2, i10, i6 + (24 * i8), 6);
				}
			}
			canvas.commit();
			Game.flush();
		}
	}

	public static void drawSpotlight() {
        Image holeImage = Game.loadImage("/ui/effect_01.png");
		int a2 = focusX();
		int b2 = focusY();
		int i10 = 0;
		int i6 = 0;
		int i2 = 0;
		int i7 = 0;
		if (a2 < Screen.width / 2) {
			i10 = (Screen.width / 2) + a2;
			i2 = (Screen.width / 2) - a2;
		} else if (a2 > Screen.width / 2) {
			i10 = 0;
			i2 = a2 - (Screen.width / 2);
		}
        if (Screen.alphaSupported) {
            fillAlphaRect(i10, 0, i2, Screen.height, -872415232);
        } else {
            Game.graphics.setColor(0);
            Game.graphics.fillRect(i10, 0, i2, Screen.height);
        }
		if (b2 < Screen.height / 2) {
			i6 = (Screen.height / 2) + b2;
			i7 = (Screen.height / 2) - b2;
		} else if (b2 > Screen.height / 2) {
			i6 = 0;
			i7 = b2 - (Screen.height / 2);
		}
		if (i10 == 0) {
            if (Screen.alphaSupported) {
                fillAlphaRect(i2, i6, Screen.width - i2, i7, -872415232);
            } else {
                Game.graphics.setColor(0);
                Game.graphics.fillRect(i2, i6, Screen.width - i2, i7);
            }
		} else {
            if (Screen.alphaSupported) {
                fillAlphaRect(0, i6, i10, i7, -872415232);
            } else {
                Game.graphics.setColor(0);
                Game.graphics.fillRect(0, i6, i10, i7);
            }
		}
		canvas.drawImage(holeImage, a2, b2, Screen
				.transform(false, false), 40);
		canvas.drawImage(holeImage, a2, b2, Screen
				.transform(true, false), 36);
		canvas.drawImage(holeImage, a2, b2, Screen
				.transform(true, true), 20);
		canvas.drawImage(holeImage, a2, b2, Screen
				.transform(false, true), 24);
	}

	public static void drawLetterbox() {
        Image barImage = Game.loadImage("/ui/effect_02.png");
		if (borderIncrease) {
			if (borderAlpha < barImage.getHeight()) {
				borderAlpha++;
			}
		} else if (borderAlpha > 0) {
			borderAlpha--;
		}
        if (Screen.alphaSupported) {
            fillAlphaRect(0, 0, Screen.width, Screen.height, -1728053248);
        } else {
            Game.graphics.setColor(0);
            Game.graphics.fillRect(0, 0, Screen.width, Screen.height);
        }
		Game.graphics.setColor(0);
		Game.graphics.fillRect(0, 0, (Screen.width - 240) / 2, Screen.height);
		Game.graphics.fillRect(Screen.width - ((Screen.width - 240) / 2), 0, (Screen.width - 240) / 2,
                Screen.height);
		canvas.drawImage(barImage, Screen.width / 2, Screen.height / 2
				+ borderAlpha, Screen.transform(false, false), 40);
		canvas.drawImage(barImage, Screen.width / 2, Screen.height / 2
				+ borderAlpha, Screen.transform(true, false), 36);
		canvas.drawImage(barImage, Screen.width / 2, Screen.height / 2
				- borderAlpha, Screen.transform(true, true), 20);
		canvas.drawImage(barImage, Screen.width / 2, Screen.height / 2
				- borderAlpha, Screen.transform(false, true), 24);
		Game.graphics.setColor(0);
        if (Screen.alphaSupported) {
            fillAlphaRect(0, 0, Screen.width, (Screen.height / 2) - barImage.getHeight() + borderAlpha, -100663296);
            fillAlphaRect(0, (Screen.height / 2) + barImage.getHeight() - borderAlpha, Screen.width, (Screen.height / 2) - barImage.getHeight() + borderAlpha, -100663296);
        } else {
            Game.graphics.setColor(-100663296);
            Game.graphics.fillRect(0, 0, Screen.width, (Screen.height / 2) - barImage.getHeight() + borderAlpha);
            Game.graphics.fillRect(0, (Screen.height / 2) + barImage.getHeight() - borderAlpha, Screen.width, (Screen.height / 2) - barImage.getHeight() + borderAlpha);
        }
	}

	public static void drawCornerFlash() {
        Image cornerImage = Game.loadImage("/ui/effect_03.png");
		Game.flush();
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
			Game.cornerFlashActive = false;
		}
	}

    public static void fillAlphaRect(int i, int i2, int i3, int i4, int color) {
        int[] rgb = new int[i3 * i4];
        for (int j = 0; j < rgb.length; j++) {
            rgb[j] = color;
        }
        Game.graphics.drawRGB(rgb, 0, 0, i, i2, i3, i4, true);
    }

	public static int focusX() {
		int j2 = Screen.width / 2;
		if (Game.map.player.x < Screen.width / 2) {
			j2 = Game.map.player.x;
		} else if (Game.map.player.x > Game.map.width - (Screen.width / 2)) {
			j2 = Game.map.player.x - (Game.map.width - Screen.width);
		}
		return j2;
	}

	public static int focusY() {
		int k = Screen.height / 2;
		if (Game.map.player.y < Screen.height / 2) {
			k = Game.map.player.y;
		} else if (Game.map.player.y > Game.map.height - (Screen.height / 2)) {
			k = Game.map.player.y - (Game.map.height - Screen.height);
		}
		return k;
	}

	public static void drawEllipsis() {
		int a2 = focusX();
		int b2 = focusY();
		Game.graphics.setColor(0);
		Game.graphics.fillRect(a2 - 16, b2 - 58, 40, 20);
		Game.graphics.setColor(16777215);
		Game.graphics.drawString("...", a2 - 16, b2 - 58, 0);
	}

	public static void showItemInfo(LevelHeader lk, int i) {
		if (lk != null) {
			int i2 = 0;
			if (Screen.height < 300) {
				i2 = 40;
			}
			if (i > Screen.height / 2 - 50) {
                if (Screen.alphaSupported) {
                    fillAlphaRect(Screen.originX() + 18,
							Screen.originY() + 7, 140, 95, -1442840576);
                } else {
                    Game.graphics.setColor(0);
                    Game.graphics.fillRect(Screen.originX() + 18,
                            Screen.originY() + 7, 140, 95);
                }
			} else {
                if (Screen.alphaSupported) {
                    fillAlphaRect(Screen.originX() + 18,
                            Screen.originY()+ Screen.height / 3 + i2, 140, 95, -1442840576);
                } else {
                    Game.graphics.setColor(0);
                    Game.graphics.fillRect(Screen.originX() + 18,
                            Screen.originY() + Screen.height / 3 + i2, 140, 95);
                }
			}
			drawItemInfo(lk, i);
		}
	}

	public static void drawItemDescription(Graphics graphics, LevelHeader lk, int i) {
		if (lk != null) {
			int i2 = 0;
			int i3 = 0;
			int i4 = 0;
			if (Screen.height < 300) {
				if (i > (Screen.height / 2) - 50) {
					i4 = -5;
					i3 = -50;
				} else {
					i4 = 80;
					i3 = 40;
				}
			} else if (i > (Screen.height / 2) - 50) {
				i4 = -5;
				i3 = -80;
			} else {
				i4 = 100;
			}
			String[] stringArr = Util.wrap(lk.description, '|', BOX_WIDTH - 40);
			if (i > Screen.height / 2) {
                if (Screen.alphaSupported) {
                    fillAlphaRect(Screen.originX() + 18,
							Screen.originY() + 20 + i3, 140, 95, -1442840576);
                } else {
                    Game.graphics.setColor(0);
                    Game.graphics.fillRect(Screen.originX() + 18,
                            Screen.originY() + 20 + i3, 140, 95);
                }
			} else {
                if (Screen.alphaSupported) {
                    fillAlphaRect(Screen.originX() + 18,
                            Screen.originY() + i2 + Screen.height / 3 + i3, 140, 95, -1442840576);
                } else {
                    Game.graphics.setColor(0);
                    Game.graphics.fillRect(Screen.originX() + 18,
                            Screen.originY() + Screen.height / 3 + i2 + i3, 140, 95);
                }
			}
			Util.drawOutlinedString(Game.graphics, lk.name, Screen.originX() + 90,
					Screen.originY() + 22 + 20 + i4, 0, 16777215, 17);
			for (int i5 = 0; i5 < stringArr.length; i5++) {
				Util
						.drawOutlinedString(Game.graphics, stringArr[i5],
                                Screen.originX() + 27, Screen.originY() + 42
										+ 20
										+ (i5 * 15) + i4, 0, 16777215,
								20);
			}
		}
	}
}
