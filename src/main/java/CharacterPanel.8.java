import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterPanel {
	public static int mode = 0;
	public static Sprite selectionBox = new Sprite("Selection_box", 0, true);
	public static Sprite defaultFont = new Sprite("t2", 0, true);
	public static int CU = 16711680;

	public static int CW = 2697245;

	public static int CD = 16777215;

	public static int CT = 1048832;

	public static int CP = 34196;
	public static Screen canvas = GameState.screen;

	public static final byte[][] slotSizes = new byte[][] { { 7, 10 }, { 14, 14 }, { 6, 7 }, { 7, 10 }, { 13, 19 }, { 7, 10 } };

	public static int panelWidth = Math.min(176, Screen.width);

	private static int[] cachedIndices;

	public static final int[] barColors = new int[] { 10577700, 10577700, 7678464, 10577700, 10577700 };

	static boolean[][] flagGrid = { { false, false, false, false, false, false, false },
			{ false, false, false, false, false, false, false }, { false, false, false, false, false, false, false },
			{ false, false, false, false, false, false, false } };

	private static Image cachedImage;

	private static Image overlayImage;

	// Highlights the selected category tab and draws the four category icons
	private static void drawEquipTabs(int slot) {
		Image equipImage = GameState.loadImage("/ui/zhuangbei.png");
		GameState.graphics.setColor(9365759);
		GameState.graphics.fillRect(Screen.getCameraX() + 21 + slot * 40, Screen.getCameraY() + 28, 17, 35);
		GameState.graphics.setColor(0);
		GameState.graphics.drawRect(Screen.getCameraX() + 21 + slot * 40, Screen.getCameraY() + 28, 17, 35);
		for (int frame = 0; frame < 4; frame++) {
			canvas.drawRegion(equipImage, frame * equipImage.getWidth() / 4, 0, equipImage.getWidth() / 4,
					equipImage.getHeight(), 0, Screen.getCameraX() + 23 + frame * 40, Screen.getCameraY() + 30, 0);
		}
	}
	private static void drawEquipLayout(int heroIndex, int[][] equipMap) {
		int offsetY = 25;
		drawSlot(GameState.graphics, 79, Screen.getCameraY() + 44 + offsetY, false);
		drawSlot(GameState.graphics, 44, Screen.getCameraY() + 94 + offsetY, false);
		drawSlot(GameState.graphics, 114, Screen.getCameraY() + 94 + offsetY, false);
		drawSlot(GameState.graphics, 139, Screen.getCameraY() + 144 + offsetY, false);
		drawSlot(GameState.graphics, 89, Screen.getCameraY() + 144 + offsetY, false);
		drawSlot(GameState.graphics, 19, Screen.getCameraY() + 144 + offsetY, false);
		drawSlot(GameState.graphics, 69, Screen.getCameraY() + 144 + offsetY, false);
		GameState.graphics.setColor(0xFFFFFF);
		GameState.graphics.drawLine(Screen.getCameraX() + Screen.getPanelWidth() / 2, Screen.getCameraY() + 62 + offsetY,
				Screen.getCameraX() + Screen.getPanelWidth() / 2, Screen.getCameraY() + 78 + offsetY);
		GameState.graphics.drawLine(Screen.getCameraX() + Screen.getPanelWidth() / 2, Screen.getCameraY() + 78 + offsetY,
				Screen.getCameraX() + Screen.getPanelWidth() / 2 - 35, Screen.getCameraY() + 78 + offsetY);
		GameState.graphics.drawLine(Screen.getCameraX() + Screen.getPanelWidth() / 2, Screen.getCameraY() + 78 + offsetY,
				Screen.getCameraX() + Screen.getPanelWidth() / 2 + 35, Screen.getCameraY() + 78 + offsetY);
		GameState.graphics.drawLine(Screen.getCameraX() + Screen.getPanelWidth() / 2 - 35, Screen.getCameraY() + 78 + offsetY,
				Screen.getCameraX() + Screen.getPanelWidth() / 2 - 35, Screen.getCameraY() + 94 + offsetY);
		GameState.graphics.drawLine(Screen.getCameraX() + Screen.getPanelWidth() / 2 + 35, Screen.getCameraY() + 78 + offsetY,
				Screen.getCameraX() + Screen.getPanelWidth() / 2 + 35, Screen.getCameraY() + 94 + offsetY);
		GameState.graphics.drawLine(Screen.getCameraX() + Screen.getPanelWidth() / 2 - 35,
				Screen.getCameraY() + 112 + offsetY, Screen.getCameraX() + Screen.getPanelWidth() / 2 - 35,
				Screen.getCameraY() + 128 + offsetY);
		GameState.graphics.drawLine(Screen.getCameraX() + Screen.getPanelWidth() / 2 + 35,
				Screen.getCameraY() + 112 + offsetY, Screen.getCameraX() + Screen.getPanelWidth() / 2 + 35,
				Screen.getCameraY() + 128 + offsetY);
		GameState.graphics.drawLine(Screen.getCameraX() + Screen.getPanelWidth() / 2 - 60,
				Screen.getCameraY() + 128 + offsetY, Screen.getCameraX() + Screen.getPanelWidth() / 2 - 10,
				Screen.getCameraY() + 128 + offsetY);
		GameState.graphics.drawLine(Screen.getCameraX() + Screen.getPanelWidth() / 2 + 60,
				Screen.getCameraY() + 128 + offsetY, Screen.getCameraX() + Screen.getPanelWidth() / 2 + 10,
				Screen.getCameraY() + 128 + offsetY);
		GameState.graphics.drawLine(Screen.getCameraX() + Screen.getPanelWidth() / 2 - 60,
				Screen.getCameraY() + 128 + offsetY, Screen.getCameraX() + Screen.getPanelWidth() / 2 - 60,
				Screen.getCameraY() + 144 + offsetY);
		GameState.graphics.drawLine(Screen.getCameraX() + Screen.getPanelWidth() / 2 + 60,
				Screen.getCameraY() + 128 + offsetY, Screen.getCameraX() + Screen.getPanelWidth() / 2 + 60,
				Screen.getCameraY() + 144 + offsetY);
		GameState.graphics.drawLine(Screen.getCameraX() + Screen.getPanelWidth() / 2 - 10,
				Screen.getCameraY() + 128 + offsetY, Screen.getCameraX() + Screen.getPanelWidth() / 2 - 10,
				Screen.getCameraY() + 144 + offsetY);
		GameState.graphics.drawLine(Screen.getCameraX() + Screen.getPanelWidth() / 2 + 10,
				Screen.getCameraY() + 128 + offsetY, Screen.getCameraX() + Screen.getPanelWidth() / 2 + 10,
				Screen.getCameraY() + 144 + offsetY);

		LevelHeader[] equipped = null;
		equipped = GameState.party.getEquips(new int[] { 2, 1, 0, 3 });
		String[] itemNames = new String[equipped.length];
		String[] itemCounts = new String[equipped.length];
		String[] itemDescriptions = new String[equipped.length];
		byte[] itemValues = new byte[equipped.length];
		for (int i = 0; i < equipped.length; i++) {
			itemValues[i] = CharacterPanel.getItemValue(0, equipped[i]);
			itemNames[i] = equipped[i].title;
			itemCounts[i] = String.valueOf(equipped[i].extraTotal);
			itemDescriptions[i] = equipped[i].author;
		}

		int[] slotX = new int[] { Screen.getCameraX() + 80 - 60, Screen.getCameraX() + 80 - 10,
				Screen.getCameraX() + 80 + 10, Screen.getCameraX() + 80 + 60, Screen.getCameraX() + 80 - 35,
				Screen.getCameraX() + 80 + 35, Screen.getCameraX() + 80 };
		int[] slotY = new int[] { Screen.getCameraY() + 145 + offsetY, Screen.getCameraY() + 145 + offsetY,
				Screen.getCameraY() + 145 + offsetY, Screen.getCameraY() + 145 + offsetY,
				Screen.getCameraY() + 95 + offsetY, Screen.getCameraY() + 95 + offsetY,
				Screen.getCameraY() + 45 + offsetY };
		for (int k = 0; k < slotX.length; k++) {
			drawAltArtIcon(k, heroIndex, slotX[k], slotY[k]);
		}
		// Slots whose item has been owned once stay marked
		for (int col = 0; col < 7; col++) {
			for (int row = 0; row < equipped.length; row++) {
				if (equipMap[heroIndex][col] == equipped[row].width) {
					flagGrid[heroIndex][col] = true;
				}
			}
			if (flagGrid[heroIndex][col])
				drawArtIcon(col, heroIndex, slotX[col], slotY[col]);
		}
	}
	public static void runEquipMenu(Graphics graphics, int heroIndex) {
		int[][] equipMap = new int[][] { { 8, 16, 9, 14, 10, 15, 3 }, { 33, 37, 42, 38, 41, 40, 39 },
				{ 59, 63, 67, 68, 66, 64, 65 }, { 85, 90, 91, 94, 95, 93, 92 } };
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
		boolean deselect = true;
		int offsetY = 25;
		int selectionY = 0;
		int selectionZ = 6;
		int quit = 0;
		int[][] slotPositions = new int[][] {
				{ Screen.getCameraX() + 79 - 60, Screen.getCameraY() + 144 + offsetY },
				{ Screen.getCameraX() + 79 - 10, Screen.getCameraY() + 144 + offsetY },
				{ Screen.getCameraX() + 79 + 10, Screen.getCameraY() + 144 + offsetY },
				{ Screen.getCameraX() + 79 + 60, Screen.getCameraY() + 144 + offsetY },
				{ Screen.getCameraX() + 79 - 35, Screen.getCameraY() + 94 + offsetY },
				{ Screen.getCameraX() + 79 + 35, Screen.getCameraY() + 94 + offsetY },
				{ Screen.getCameraX() + 79, Screen.getCameraY() + 44 + offsetY } };

		LevelHeader[] selectedEquipments = null;
		selectedEquipments = GameState.party.getEquips(new int[] { 2, 1, 0, 3 });
		String[] itemNames = new String[selectedEquipments.length];
		String[] itemCounts = new String[selectedEquipments.length];
		String[] itemDescriptions = new String[selectedEquipments.length];
		byte[] itemValues = new byte[selectedEquipments.length];
		for (int i = 0; i < selectedEquipments.length; i++) {
			itemValues[i] = CharacterPanel.getItemValue(0, selectedEquipments[i]);
			itemNames[i] = selectedEquipments[i].title;
			itemCounts[i] = String.valueOf(selectedEquipments[i].extraTotal);
			itemDescriptions[i] = selectedEquipments[i].author;
		}

		LevelHeader[] selectedItems = null;
		selectedItems = GameState.party.getItemsOfKind(new int[] { 0 }, true, 0);
		String[] itemNames0 = new String[selectedItems.length];
		String[] itemCounts0 = new String[selectedItems.length];
		String[] itemDescriptions0 = new String[selectedItems.length];
		byte[] itemValues0 = new byte[selectedItems.length];
		boolean[] itemEnabled = new boolean[selectedItems.length];
		for (int i = 0; i < selectedItems.length; i++) {
			itemNames0[i] = selectedItems[i].title;
			itemCounts0[i] = String.valueOf(selectedItems[i].extraTotal);
			itemDescriptions0[i] = selectedItems[i].author;
			if (selectedItems[i].version == 3) {
				itemDescriptions0[i] += "," + selectedItems[i].jumpPower + "\u7ea7\u53ef\u7528";
			}
			itemValues0[i] = getItemValue(1, selectedItems[i]);
			if (selectedItems[i].version == 0 || selectedItems[i].version == 4) {
				itemEnabled[i] = !selectedItems[i].musicEnabled;
			}
		}
		while (quit == 0) {
			Screen.beginFrame();
			if (canvas.isConfirmPressed()) {
				if (deselect == true) {
					deselect = false;
				}
				else {
					upgradeEquipment(GameState.graphics, heroIndex, selectionY, equipMap);
				}
			}
			else if (canvas.isCancelPressed()) {
				if (deselect == false) {
					deselect = true;
				}
				else {
					quit = 1;
				}
			}
			if (deselect == true) {
				if (Screen.isKeyHeld(64)) {
					if (selectionY > 0) {
						selectionY--;
					}
				}
				else if (Screen.isKeyHeld(4)) {
					if (selectionY < 3) {
						selectionY++;
					}
				}
			}
			String[] description = TextUtil.wrapText(equipDescs[selectionY][selectionZ], '|', panelWidth - 40);
			if (deselect == false) {
				if (Screen.isKeyHeld(1)) {
					if (selectionZ == 0 | selectionZ == 1)
						selectionZ = 4;
					if (selectionZ == 2 | selectionZ == 3)
						selectionZ = 5;
					if (selectionZ == 5 | selectionZ == 4)
						selectionZ = 6;
				}
				else if (Screen.isKeyHeld(16)) {
					if (selectionZ == 6) {
						selectionZ = 4;
					}
					else if (selectionZ == 4) {
						selectionZ = 0;
					}
					else if (selectionZ == 5) {
						selectionZ = 2;
					}
				}
				else if (Screen.isKeyHeld(64)) {
					if (selectionZ == 1) {
						selectionZ = 0;
					}
					else if (selectionZ == 2) {
						selectionZ = 1;
					}
					else if (selectionZ == 3) {
						selectionZ = 2;
					}
					else if (selectionZ == 5) {
						selectionZ = 4;
					}
				}
				else if (Screen.isKeyHeld(4)) {
					if (selectionZ == 0) {
						selectionZ = 1;
					}
					else if (selectionZ == 1) {
						selectionZ = 2;
					}
					else if (selectionZ == 2) {
						selectionZ = 3;
					}
					else if (selectionZ == 4) {
						selectionZ = 5;
					}
				}
			}
			GameState.sceneLayer.draw(graphics);
			drawTopBar(graphics, heroIndex);
			Image hero = GameState.loadImage("/ui/DZBJ.png");
			canvas.drawRegion(hero, 0, 0, hero.getWidth(), hero.getHeight(), 0,
					Screen.getCameraX() + 2, 25 + Screen.getCameraY(), 0);
			drawEquipLayout(selectionY, equipMap);
			drawEquipTabs(selectionY);

			drawSlot(GameState.graphics, slotPositions[selectionZ][0] - Screen.getCameraX(),
					slotPositions[selectionZ][1], true);
			drawBackdrop(graphics, Screen.getCameraX(), Screen.height - Screen.getCameraY(),
					Screen.width - (Screen.getCameraX() * 2), 0, true, true, false);

			int adjust = 0;
			int adjust0 = 0;
			if (Screen.width > 176) {
				adjust = 0;
				adjust0 = 0;
			}
			else {
				adjust = 32;
				adjust0 = 35;
			}

			// The description box goes above or below the selected slot
			if (deselect == false) {
				if (slotPositions[selectionZ][1] > Screen.height / 2) {
					if (Screen.alphaSupported) {
						fillAlphaRect(Screen.getCameraX() + 18, Screen.getCameraY() + 20, 140, 95, 0xAA000000);
					}
					else {
						GameState.graphics.setColor(0);
						GameState.graphics.fillRect(Screen.getCameraX() + 18, Screen.getCameraY() + 20, 140, 95);
					}
					for (int i100 = 0; i100 < description.length; i100++) {
						drawTextAligned(GameState.graphics, Screen.width / 2 - 115 + adjust, 30 + Screen.getCameraY() + 20 * i100,
								Screen.width, description[i100], true);
					}
				}
				else {
					if (Screen.alphaSupported) {
						fillAlphaRect(Screen.getCameraX() + 18, Screen.getCameraY() + Screen.height / 3 + adjust0, 140, 95, 0xAA000000);
					}
					else {
						GameState.graphics.setColor(0);
						GameState.graphics.fillRect(Screen.getCameraX() + 18, Screen.getCameraY() + Screen.height / 3 + adjust0, 140, 95);
					}
					for (int i100 = 0; i100 < description.length; i100++) {
						drawTextAligned(GameState.graphics, Screen.width / 2 - 115 + adjust,
								Screen.getCameraY() + 120 + 20 * i100, Screen.width, description[i100], true);
					}
				}

			}

			Screen.endFrame();
			canvas.present();
			GameState.flushDisplay();
		}
	}

	private static void runSkillMenu(Graphics graphics, int heroIndex) {
		boolean quit = false;
		int state = 0;
		int optionIndex = 0;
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
			GameState.sceneLayer.draw(graphics);
			drawTopBar(graphics, heroIndex);
			drawBackdrop(graphics, Screen.getCameraX(), Screen.height - Screen.getCameraY(),
					Screen.width - (Screen.getCameraX() * 2), 0, true, true, false);
			if (canvas.isConfirmPressed()) {
				if (state < 2) {
					state++;
				}
			}
			else if (canvas.isCancelPressed()) {
				if (state != 0) {
					state--;
				}
				else
					quit = true;
			}
			switch (state) {
				case 0:
					if (Screen.isKeyHeld(1 << 6)) {
						if (optionIndex == 0) {
							optionIndex = GameState.party.memberCount - 1;
						}
						else {
							optionIndex--;
						}
					}
					else if (Screen.isKeyHeld(1 << 2)) {
						if (optionIndex == GameState.party.memberCount - 1) {
							optionIndex = 0;
						}
						else {
							optionIndex++;
						}
					}

					drawMemberInfo(graphics, optionIndex);
					break;
				case 1:
					visibleCount = 0;
					skills = drawItemList(graphics, GameState.party.members[optionIndex]);

					drawPanel(5, 25, 163, 150);
					drawPanel(5, 120, 163, 55);

					// Two list rows are visible at a time
					for (; visibleCount < 2; visibleCount++) {
						if (selectedSkill != (scrollOffset + visibleCount)) {
							drawFrame(GameState.graphics, Screen.getCameraX() + 20, Screen.getCameraY() + 49
									+ visibleCount * 27, 20, 20);
							drawFrame(GameState.graphics, Screen.getCameraX() + 42, Screen.getCameraY() + 49
									+ visibleCount * 27, 115, 20);
							if ((scrollOffset + visibleCount) < skills.length)
								canvas.drawText(graphics, skills[(scrollOffset + visibleCount)].title, (Screen.width / 2),
										Screen.getCameraY() + 50 + visibleCount * 27 + 10, 3);
						}
						else {
							graphics.setColor(0xFFFFFF);
							graphics.drawRect(Screen.getCameraX() + 19, Screen.getCameraY() + 48 + (27 * visibleCount),
									138, 22);
							drawFrame(GameState.graphics, Screen.getCameraX() + 20, Screen.getCameraY() + 49
									+ visibleCount * 27, 20, 20);
							drawFrame(GameState.graphics, Screen.getCameraX() + 42, Screen.getCameraY() + 49
									+ visibleCount * 27, 115, 20);
							graphics.setColor(0xFFF000);
							canvas.drawText(graphics, skills[(scrollOffset + visibleCount)].title, (Screen.width / 2),
									Screen.getCameraY() + 50 + visibleCount * 27 + 10, 3);
						}
						Image iconImage = GameState.loadImage("/ui/iconjn.png");
						canvas.drawRegion(iconImage, 0, 0, iconImage.getWidth(), iconImage.getHeight(), 0,
								(Screen.width / 2) - 66, Screen.getCameraY() + 51 + visibleCount * 27, 0);

					}
					String[] itemDescription = TextUtil.wrapText(skills[selectedSkill].author, '|', panelWidth - 55);
					for (int i7 = 0; i7 < itemDescription.length; i7++) {
						drawScrollableList(graphics, descriptionLine++ / 3, itemDescription, Screen.getCameraX() + 25,
								Screen.height - Screen.getCameraY() - 65, 130, 20, 0xFFFFFF, 0);
					}

					if (Screen.isKeyHeld(1 << 0)) {
						if (selectedSkill > 0) {
							selectedSkill--;
							if ((selectedSkill - scrollOffset) < 0) {
								scrollOffset--;
							}
						}
					}
					else if (Screen.isKeyHeld(1 << 4)) {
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
						if (skills[selectedSkill].version == 0) {
							drawMessageBox(GameState.graphics, "攻击技能无法使用", 10, 1);
							return;
						}
						if  (skills[selectedSkill].version == 1) {
							int aa = 0;
							if (aa < GameState.battleUnits.length) {
								if (GameState.battleUnits[aa].mp > skills[selectedSkill].enemyY) {
									GameState.battleUnits[aa].applyBuffSkill(skills[selectedSkill]);
									GameState.battleUnits[aa].mp -= skills[selectedSkill].enemyY;
									drawMessageBox(GameState.graphics, "使用完成", 10, 0);
									return;
								}
								else {
									drawMessageBox(GameState.graphics, "魔法不足", 10, 0);
									return;
								}
							}
						}
						if  (skills[selectedSkill].version == 2) {
							drawMessageBox(GameState.graphics, "被动技能无法使用", 10, 1);
							return;
						}
					}
					break;
			}
			Screen.endFrame();
			canvas.present();
			GameState.flushDisplay();
		}
	}
}
