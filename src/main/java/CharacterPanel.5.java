import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterPanel {

	public static Sprite defaultFont = new Sprite("t2", 0, true);
	public static Screen canvas = GameState.screen;

	public static int borderColor = 0x29281D;
	public static int backgroundColor = 0x100100;

	public static int colorBorder = 0x31C684;
	public static int colorTeal = 0x8594;
	public static int colorWhite = 0xFFFFFF;
	public static int colorRed = 0xFF0000;
	public static int colorHighlight = 0xFFFFFF;
	public static int borderColor2 = 0x8AF5FF;
	public static int colorDeepBlue = 0x2A23;
	public static int colorBorder2 = 0x27403C;

	public static String[] titleLabels = { "察言观色", "第三只眼", "推心置腹", "心知肚明", "火眼金睛" };

	public static int mode = 0;

	public static void runScreen(Graphics g, GameMap ld) {
		copyItems();
		int cursor = 7;
		int panelMode = 0;
		int menuState = 0;
		running = false;
		while (menuState == 0) {
			canvas.updateInput();
			cursorY = cursorX = 0;
			drawAll(g);
			drawTabBar(g, null, panelMode);
			if (canvas.isBackPressed())
				menuState = 1;
			if (canvas.isConfirmPressed()) {
				// The last entry closes the menu after running
				if (panelMode == 6) {
					menuState = 1;
					selectTab(panelMode);
				} else {
					selectTab(panelMode);
				}
			} else if (canvas.isKeyHeld(64)) {
				panelMode = TextUtil.clamp(panelMode - 1, 0, 6);
			} else if (canvas.isKeyHeld(4)) {
				panelMode = TextUtil.clamp(panelMode + 1, 0, 6);
			}
			canvas.endInput();
			canvas.flush();
			GameState.nextFrame();
		}
		running = true;
		releaseItems();
	}

	public static void releaseItems() {
		TextUtil.releaseAll(itemSlots);
		itemSlots = null;
		GameState.releaseResources(2);
	}

	public static void selectTab(int tabIndex) {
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
			runItemMenu(GameState.graphics, tabIndex);
			break;
		case 4:
			showAchievements(GameState.graphics, tabIndex);
			break;
		case 5:
			runEquipMenu(GameState.graphics, tabIndex);
			break;
		case 6:
			runPauseMenu(GameState.graphics, GameState.currentMap);
			break;
		}
		busy = true;
		releaseItems();
	}

	public static boolean running = true;
	public static boolean busy = true;

	public static void drawAll(Graphics g) {
		drawWithDefault(g, GameState.currentMap);
	}

	public static void drawWithDefault(Graphics g, GameMap ld) {
		drawEntity(g, ld, true);
	}

	public static void drawEntity(Graphics g, GameMap ld, boolean someBool) {
		if ((ld == null) || (ld.tileMap == null) || (ld.chunks == null))
			return;
		if (someBool)
			ld.animateSprites();
		ld.drawFrame(g);
	}

	private static void drawMainMenu(Graphics g, int selectedOption) {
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
		final Image cb = GameState.loadImage("/ui/h106.png");
		final int cbW = cb.getWidth();
		final int cbH = cb.getHeight();
		// Top-left
		canvas.drawRegion(cb, 0, 0, cb.getWidth(), cb.getHeight(), Screen.transform(false, false), Screen.offsetX() + 12, Screen.offsetY() + 33, 0);
		// Top-right
		canvas.drawRegion(cb, 0, 0, cb.getWidth(), cb.getHeight(), Screen.transform(true, false), Screen.offsetX() + 12 + 4 + panelW - cbW, Screen.offsetY() + 33, 0);
		// Bottom-left
		canvas.drawRegion(cb, 0, 0, cb.getWidth(), cb.getHeight(), Screen.transform(false, true), Screen.offsetX() + 12, Screen.offsetY() + 33 + 3 + panelH - cbH, 0);
		// Bottom-right
		canvas.drawRegion(cb, 0, 0, cb.getWidth(), cb.getHeight(), Screen.transform(true, true), Screen.offsetX() + 12 + 4 + panelW - cbW, Screen.offsetY() + 33 + 3 + panelH - cbH, 0);

		// ---- Menu buttons ----
		Image imgh26 = GameState.loadImage("/ui/h26.png");
		Image img27 = GameState.loadImage("/ui/h27.png");
		for (int i = 0; i < menuItems.length; i++) {
			drawButtonBg(g, Screen.offsetX() + 38, Screen.offsetY() + 58 + i * (5 + 21), 101, 20);
			if (i == selectedOption) {
				canvas.drawRegion(imgh26, 0, imgh26.getHeight() / menuItems.length * i,
						imgh26.getWidth(), (imgh26.getHeight() / menuItems.length),
						0, Screen.width / 2 - imgh26.getWidth() / 2, Screen.offsetY() + 60 + i * (5 + 21),
						0);
			} else {
				canvas.drawRegion(img27, 0, img27.getHeight() / menuItems.length * i,
						img27.getWidth(), (img27.getHeight() / menuItems.length),
						0, Screen.width / 2 - img27.getWidth() / 2, Screen.offsetY() + 60 + i * (5 + 21),
						0);
			}
		}
	}

	private static void fillButton(int x, int y, int w, int h) {
		GameState.graphics.setColor(0x00, 0x85, 0x94);
		GameState.graphics.fillRect(x, y, w, h);
		GameState.graphics.setColor(0x27, 0x40, 0x3C);
		GameState.graphics.drawRect(x, y, w, h);
		GameState.graphics.setColor(0x3D, 0x6B, 0x64);
		GameState.graphics.drawRect(x + 1, y + 1, w - 1, h - 1);
	}

	private static void fillPanelBox(int x, int y, int w, int h) {
		GameState.graphics.setColor(0x26, 0xC7, 0xD4);
		GameState.graphics.fillRect(x, y, w, h);
		GameState.graphics.setColor(0x27, 0x40, 0x3C);
		GameState.graphics.drawRect(x, y, w, h);
	}

	private static void drawHeader(Graphics g, int tab) {
		drawTopBar(g, tab);
	}

	public static final byte[][] frameSizes = { { 7, 10 }, { 14, 14 }, { 6, 7 }, { 7, 10 }, { 13, 19 }, { 7, 10 } };

	private static final String[] menuItems = { "存储进度", "读取进度", "音乐开/关", "退出游戏" };

	private static Hero[] itemSlots = null;

	// Cursor positions {x, y} of the four equipment slots
	static int[][] slotPositions = { { 3, Screen.offsetY() + 137 }, { 3, Screen.offsetY() + 159 },
			{ 41, Screen.offsetY() + 137 }, { 41, Screen.offsetY() + 159 } };

	public static final int[] barColors = { 0xA16724, 0xA16724, 0x752A00, 0xA16724, 0xA16724 };

	private static int cursorX = 0;
	private static int cursorY = 0;

	private static void copyItems() {
		itemSlots = new Hero[GameState.party.memberCount];
		for (int j = 0; j < itemSlots.length; j++) {
			itemSlots[j] = GameState.party.members[j];
		}
	}

	// ============================================================
	// Equipment screen: pick a hero, then a slot, then an item
	// ============================================================
	private static void runSlotSelect(Graphics g, int tab) {
		copyItems();
		int itemScrollRow = 2;
		int maxRows = 15;
		int bool = 0;
		int heroIndex = 0;
		int slotIndex = 0;
		int itemCursor = 0;
		int itemScrollCol = 0;
		int equipMode = 0;
		int selectedItem = -1;
		int exitFlag = 0;

		while (exitFlag == 0) {
			GameState.actors[heroIndex].update();
			Hero currentHero = GameState.party.members[heroIndex];

			canvas.updateInput();

			if (canvas.isConfirmPressed()) {
				if (bool < 1) {
					bool++;
				} else if (bool == 1) {
					switch (showItemMenu(g, currentHero, slotIndex)) {
					case 1:
						equipMode = 1;
						bool++;
						break;
					case 2:
						equipMode = 2;
						bool++;
						break;
					case 3: {
						currentHero.equipItem(slotIndex, null);
						break;
					}
					default:
						break;
					}
				} else if (bool == 2) {
					LevelHeader[] items = GameState.party.getItems(
							new int[] { slotIndex }, heroIndex);

					if ((selectedItem != -1) & (slotIndex != -1)) {
						if (currentHero.getEquipAt(slotIndex) != null) {
							if (equipMode == 1) {
								if (currentHero.equipItem(items[selectedItem].itemC,
										items[selectedItem]) != null) {
									drawMessageBox(g, "装备了" + items[selectedItem].title,
											10, 2);
									bool -= 1;
								} else {
									drawMessageBox(g, "暂时不能使用", 10, 2);
									bool -= 1;
								}
							}
							if (equipMode == 2) {
								if (currentHero.equipItem(items[selectedItem].itemC,
										items[selectedItem]) != null) {
									drawMessageBox(g, "替换成" + items[selectedItem].title,
											10, 2);
									bool -= 1;
								} else {
									drawMessageBox(g, "暂时不能使用", 10, 2);
									bool -= 1;
								}
							}
						} else {
							if (equipMode == 1) {
								LevelHeader[] itemss = GameState.party.getItems(
										new int[] { slotIndex }, heroIndex);
								if (currentHero.equipItem(itemss[selectedItem].itemC,
										itemss[selectedItem]) != null) {
									drawMessageBox(g, "装备了" + itemss[selectedItem].title,
											10, 2);
									bool -= 1;
								} else {
									drawMessageBox(g, "暂时不能使用", 10, 2);
									bool -= 1;
								}
							}
							if (equipMode == 2) {
								bool -= 1;
							}
						}
					}
				}
			} else if (canvas.isBackPressed()) {
				if (bool != 0) {
					bool--;
				} else {
					exitFlag = 1;
				}
			}

			GameState.currentMap.drawScene(g);

			drawTopBar(g, tab);

			drawStatBox(g, 3, 25, 64, 102, heroIndex);

			drawStats(g, heroIndex);

			drawPortraitPanel(g, heroIndex, slotIndex);

			drawItemFrame(GameState.graphics, 61, 134, 111, 54, heroIndex);

			switch (bool) {
			case 0:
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
				drawInfoBox(currentHero.getEquipAt(slotIndex), slotPositions[slotIndex][1]);
				break;
			case 2:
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

				selectedItem = drawItemList(g, itemScrollCol, itemCursor, itemScrollRow,
						currentHero, equipMode, heroIndex, slotIndex);

				break;
			}

			drawBottomBar(g, Screen.offsetX(), Screen.height - Screen.offsetY(),
					Screen.width - Screen.offsetX() * 2, 0, true, true, false);

			canvas.endInput();
			canvas.flush();
			GameState.nextFrame();
		}

	}

	// Draws the item grid for the chosen slot; returns the index of the highlighted item, or -1
	public static int drawItemList(Graphics g, int column, int row,
			int scrollRow, Hero currentHero, int equipMode, int heroIndex, int slotIndex) {

		Image image = GameState.loadImage("/ui/h19.png");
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

		canvas.drawRegion(image, image.getWidth() / 4 * slotIndex, 0,
				image.getWidth() / 4, image.getHeight(), 0, 4 + boxX,
				boxY + 8, 0);

		Image i17 = GameState.loadImage("/ui/h17.png");
		canvas.drawImage(i17, boxX + 98, boxY + 22,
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
			cursorRow = row - (scrollRow - 2);
		}

		drawSlot(g, 24 + column * 25 + (boxX - Screen.offsetX()), 5 + cursorRow * 25 + boxY, true);

		LevelHeader[] items = GameState.party.getItems(
				new int[] { slotIndex }, heroIndex);

		for (int i = 0; i < items.length; i++) {
			if ((i / 3 - (scrollRow - 2) < 2)
					& (i / 3 - (scrollRow - 2) >= 0)) {
				drawItemIcon2(0, boxX + 24 + i % 3 * 25 + 1, boxY
						+ 6 + (i / 3 - (scrollRow - 2)) * 25,
						items[i]);
			}
			if ((i % 3 == column)
					& (i / 3 == cursorRow + (scrollRow - 2))) {
				drawInfoBox(items[i], Screen.topY() + 25 * cursorRow);
				selected = i;
			}
		}

		return selected;
	}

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

	// Six stat rows: level, title, attack, defense and two percentage stats
	public static void drawStats(Graphics g, int heroIndex) {
		Image labels = GameState.loadImage("/ui/h11.png");
		Image rowBg = GameState.loadImage("/ui/h2.png");
		for (int i = 0; i < 6; i++) {
			canvas.drawRegion(rowBg, 0, 0, rowBg.getWidth(), rowBg.getHeight(), Screen.transform(false, false),
					Screen.offsetX() + 68, Screen.offsetY() + 26 + i * (rowBg.getHeight() - 1), 0);
			canvas.drawRegion(labels, 0, i * labels.getHeight() / 9, labels.getWidth(), labels.getHeight() / 9,
					Screen.transform(false, false), Screen.offsetX() + 72,
					Screen.offsetY() + 28 + i * (labels.getHeight() / 9 + 6 - 1), 0);
		}
		drawNumber(g, 0, 0, toDigits(String.valueOf(GameState.party.members[heroIndex].level)),
				Screen.offsetX() + 68 + 38, Screen.offsetY() + 30 + 0 * (rowBg.getHeight() - 1), 0);
		if (GameState.titleLevel != 0) {
			TextUtil.drawOutlinedString(g, titleLabels[GameState.titleLevel - 1], Screen.offsetX() + 80 + 50,
					Screen.offsetY() + 30 + 1 * (rowBg.getHeight() - 1), 0x4F361C, 0xF2F2F2, 17);
		} else {
			TextUtil.drawOutlinedString(g, "一事无成", Screen.offsetX() + 80 + 50,
					Screen.offsetY() + 30 + 1 * (rowBg.getHeight() - 1), 0x4F361C, 0xF2F2F2, 17);
		}
		drawNumber(g, 0, 0,
				toDigits(String.valueOf(GameState.actors[heroIndex].attackBonus + GameState.party.members[heroIndex].attack)),
				Screen.offsetX() + 68 + 38, Screen.offsetY() + 30 + 2 * (rowBg.getHeight() - 1), 0);
		drawNumber(g, 0, 0, toDigits(String.valueOf(GameState.party.members[heroIndex].defense)),
				Screen.offsetX() + 68 + 38, Screen.offsetY() + 30 + 3 * (rowBg.getHeight() - 1), 0);
		drawNumber(g, 0, 0, toDigits(String.valueOf(GameState.party.members[heroIndex].accuracy / 100)),
				Screen.offsetX() + 68 + 38, Screen.offsetY() + 30 + 4 * (rowBg.getHeight() - 1), 0);
		drawNumber(g, 0, 0, toDigits(String.valueOf(GameState.party.members[heroIndex].evasion / 100)),
				Screen.offsetX() + 68 + 38, Screen.offsetY() + 30 + 5 * (rowBg.getHeight() - 1), 0);
	}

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
		drawFrame3(GameState.graphics, startX + 1, startY + 1, 62, 81);
		drawFrame3(GameState.graphics, startX + 1, startY + 80, 62, 21);
		final Image imageFont = GameState.loadImage("/ui/h5.png");
		canvas.drawRegion(imageFont, 0, 0, imageFont.getWidth(), imageFont
				.getHeight(), Screen.transform(true, false),
				startX + 1 + Screen.offsetX(), startY + 1 + Screen.offsetY(),
				0);
		canvas.drawRegion(imageFont, 0, 0, imageFont.getWidth(), imageFont
				.getHeight(), Screen.transform(false, false), startX + width - imageFont.getWidth() + Screen.offsetX(),
				startY + 1 + Screen.offsetY(), 0);
		canvas.drawRegion(imageFont, 0, 0, imageFont.getWidth(), imageFont
				.getHeight(), Screen.transform(true, true),
				startX + 1 + Screen.offsetX(), startY + height - imageFont.getHeight()
						+ Screen.offsetY(), 0);
		canvas.drawRegion(imageFont, 0, 0, imageFont.getWidth(), imageFont
				.getHeight(), Screen.transform(false, true),
				startX + width - imageFont.getWidth() + Screen.offsetX(), startY + height
						- imageFont.getHeight() + Screen.offsetY(), 0);
		final Image tab = GameState.loadImage("/ui/h60.png");
		canvas.drawRegion(tab, 0, tab.getHeight() / 3
				* heroIndex, tab.getWidth(), tab.getHeight() / 3, 0,
				Screen.offsetX() + 20, Screen.offsetY() + 110, 0);
		final Image arrow = GameState.loadImage("/ui/h6.png");
		final Image lr = GameState.loadImage("/ui/h7.png");
		canvas.drawImage(lr, 6 + Screen.offsetX(), 109 + Screen.offsetY(), Screen.transform(true, false), 0);
		canvas.drawImage(lr, 3 + Screen.offsetX() + 52 + 3, 109 + Screen.offsetY(), 0, 0);
		// Highlight the arrow at either end of the hero list
		if (heroIndex == 0)
			canvas.drawImage(arrow, 6 + Screen.offsetX(), 109 + Screen.offsetY(), 0,
					0);
		if (heroIndex == GameState.party.memberCount - 1)
			canvas.drawImage(arrow, Screen.offsetX() + 3 + 52 + 3, 109 + Screen.offsetY(),
					Screen.transform(true, false), 0);
		if (heroIndex == 2) {
			final Image ly = GameState.loadImage("/ui/ly.png");
			canvas.drawRegion(ly, 0, 0, ly.getWidth(), ly.getHeight(), 0,
					Screen.offsetX() + 7, 28 + Screen.offsetY(), 0);
		}
		if (heroIndex == 0) {
			final Image ly = GameState.loadImage("/ui/bc.png");
			canvas.drawRegion(ly, 0, 0, ly.getWidth(), ly.getHeight(), 0,
					Screen.offsetX() + 7, 28 + Screen.offsetY(), 0);
		}
		if (heroIndex == 1) {
			final Image ly = GameState.loadImage("/ui/xl.png");
			canvas.drawRegion(ly, 0, 0, ly.getWidth(), ly.getHeight(), 0,
					Screen.offsetX() + 7, 28 + Screen.offsetY(), 0);
		}

	}

}
