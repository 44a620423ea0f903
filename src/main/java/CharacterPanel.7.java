import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterPanel {
   public static int state = 0;
   public static Sprite fonts = new Sprite("t2", 0, true);
   public static int backgroundColor = 15654848;
   public static int colorRed = 16711680;
   public static int colorDark = 2697245;
   public static int colorWhite = 16777215;
   public static int colorFill = 1048832;
   public static int colorTeal = 34196;
   public static int colorDarkTeal = 2572348;
   public static Screen canvas;
   public static int startX;
   public static int panelHeight;
   public static int panelTop;
   private static byte[] menuActions;
   private static Hero[] heroes = null;
   static int[][] selectPositions;
   private static int cursorX;
   private static int cursorY;
   private static final String[] itemCategory;
   private static Image backgroundImg;

   private static void drawItemIcon2(int kind, int x, int y, LevelHeader item) {
      int srcX = 0;
      int srcY = 0;
      // These item ids have their own icon in the second art sheet
      if(kind == 0 & (item.width == 3 | item.width == 10 | item.width == 15 | item.width == 8 | item.width == 9 | item.width == 16 | item.width == 14 | item.width == 39 | item.width == 41 | item.width == 40 | item.width == 33 | item.width == 37 | item.width == 42 | item.width == 38 | item.width == 65 | item.width == 66 | item.width == 64 | item.width == 59 | item.width == 63 | item.width == 68 | item.width == 67 | item.width == 92 | item.width == 95 | item.width == 93 | item.width == 85 | item.width == 90 | item.width == 91 | item.width == 94)) {
         Image image = GameState.loadImage("/ui/iconpictureArt2.png");
         byte size = 16;
         if(item.width == 3) {
            srcX = 96;
            srcY = 0;
         }

         if(item.width == 10) {
            srcX = 64;
            srcY = 0;
         }

         if(item.width == 15) {
            srcX = 80;
            srcY = 0;
         }

         if(item.width == 8) {
            srcX = 0;
            srcY = 0;
         }

         if(item.width == 9) {
            srcX = 32;
            srcY = 0;
         }

         if(item.width == 16) {
            srcX = 16;
            srcY = 0;
         }

         if(item.width == 14) {
            srcX = 48;
            srcY = 0;
         }

         if(item.width == 39) {
            srcX = 96;
            srcY = 16;
         }

         if(item.width == 41) {
            srcX = 80;
            srcY = 16;
         }

         if(item.width == 40) {
            srcX = 64;
            srcY = 16;
         }

         if(item.width == 33) {
            srcX = 0;
            srcY = 16;
         }

         if(item.width == 37) {
            srcX = 16;
            srcY = 16;
         }

         if(item.width == 42) {
            srcX = 32;
            srcY = 16;
         }

         if(item.width == 38) {
            srcX = 48;
            srcY = 16;
         }

         if(item.width == 65) {
            srcX = 96;
            srcY = 32;
         }

         if(item.width == 66) {
            srcX = 80;
            srcY = 32;
         }

         if(item.width == 64) {
            srcX = 64;
            srcY = 32;
         }

         if(item.width == 59) {
            srcX = 0;
            srcY = 32;
         }

         if(item.width == 63) {
            srcX = 16;
            srcY = 32;
         }

         if(item.width == 68) {
            srcX = 48;
            srcY = 32;
         }

         if(item.width == 67) {
            srcX = 32;
            srcY = 32;
         }

         if(item.width == 92) {
            srcX = 96;
            srcY = 48;
         }

         if(item.width == 95) {
            srcX = 64;
            srcY = 48;
         }

         if(item.width == 93) {
            srcX = 80;
            srcY = 48;
         }

         if(item.width == 85) {
            srcX = 0;
            srcY = 48;
         }

         if(item.width == 90) {
            srcX = 16;
            srcY = 48;
         }

         if(item.width == 91) {
            srcX = 32;
            srcY = 48;
         }

         if(item.width == 94) {
            srcX = 48;
            srcY = 48;
         }

         GameState.graphics.drawRegion(image, srcX, srcY, size, size, 0, x, y, 0);
      } else if(kind == 0) {
         int[] slotOrder = new int[]{2, 1, 0, 3};
         Image armsImg = GameState.loadImage("/ui/arms.png");
         byte size = 16;
         srcX = item.itemA * 16;
         srcY = item.itemB * 16;
         GameState.graphics.drawRegion(armsImg, srcX, srcY, size, size, 0, x, y, 0);
         drawNumber(GameState.graphics, 2, 0, toDigits(String.valueOf(item.extraTotal)), x + 15, y + 10, 1);
      } else if(kind == 1) {
         Image potionImg = GameState.loadImage("/ui/xianyao.png");
         byte size = 16;
         srcX = item.friction * 16;
         GameState.graphics.drawRegion(potionImg, srcX, 0, size, size, 0, x, y, 0);
         drawNumber(GameState.graphics, 2, 0, toDigits(String.valueOf(item.extraTotal)), x + 15, y + 10, 1);
      } else if(kind == 2) {
         Image gemImg = GameState.loadImage("/ui/gemt.png");
         byte size = 16;
         srcX = item.score * 16;
         GameState.graphics.drawRegion(gemImg, srcX, 0, size, size, 0, x, y, 0);
         drawNumber(GameState.graphics, 2, 0, toDigits(String.valueOf(item.extraTotal)), x + 15, y + 10, 1);
      } else if(kind == 3) {
         Image missionImg = GameState.loadImage("/ui/missionitem.png");
         byte size = 16;
         srcX = item.bossType * 16;
         GameState.graphics.drawRegion(missionImg, srcX, 0, size, size, 0, x, y, 0);
         drawNumber(GameState.graphics, 2, 0, toDigits(String.valueOf(item.extraTotal)), x + 15, y + 10, 1);
      }

   }

   private static void drawArtIcon(int column, int row, int x, int y) {
      byte unusedX = 0;
      byte unusedY = 0;
      Image image = GameState.loadImage("/ui/iconpictureArt2.png");
      byte size = 16;
      GameState.graphics.drawRegion(image, column * 16, row * 16, size, size, 0, x, y, 0);
   }

   private static void drawAltArtIcon(int column, int row, int x, int y) {
      byte unusedX = 0;
      byte unusedY = 0;
      Image image = GameState.loadImage("/ui/iconpictureArt.png");
      byte size = 16;
      GameState.graphics.drawRegion(image, column * 16, row * 16, size, size, 0, x, y, 0);
   }

   private static int runSelectMenu(Graphics g, byte[] actionBytes, String[] labels, String[] columns, int flag2, String[] details) {
      if(cursorX >= labels.length) {
         cursorX = 0;
         cursorY = 0;
      }

      int visibleRows = Math.min(labels.length, 3);
      int selected = -1;
      int scrollTick = 0;
      String[] detailLines = null;
      if(details.length > 0) {
         detailLines = TextUtil.wrapText(details[cursorX], '|', startX - 55);
      }

      boolean done = false;

      while(!done) {
         Screen.pollKeys();
         Screen inputScreen = canvas;
         if(Screen.isConfirmPressed()) {
            if(labels.length > 0) {
               done = true;
               selected = cursorX;
            }
            break;
         }

         Screen backScreen = canvas;
         if(Screen.isBackPressed()) {
            done = true;
         } else {
            if(Screen.isKeyPressed(1)) {
               scrollTick = 0;
               if(cursorX > 0) {
                  --cursorX;
                  if(cursorX < cursorY) {
                     --cursorY;
                  }

                  if(details.length > 0) {
                     detailLines = TextUtil.wrapText(details[cursorX], '|', startX - 55);
                  }
               } else {
                  cursorX = labels.length - 1;
                  cursorY = labels.length - visibleRows;
                  if(details.length > 0) {
                     detailLines = TextUtil.wrapText(details[cursorX], '|', startX - 55);
                  }
               }
            } else if(Screen.isKeyPressed(16)) {
               scrollTick = 0;
               if(cursorX < labels.length - 1) {
                  ++cursorX;
                  if(cursorX >= cursorY + visibleRows) {
                     ++cursorY;
                  }

                  if(details.length > 0) {
                     detailLines = TextUtil.wrapText(details[cursorX], '|', startX - 55);
                  }
               } else {
                  cursorX = 0;
                  cursorY = 0;
                  if(details.length > 0) {
                     detailLines = TextUtil.wrapText(details[cursorX], '|', startX - 55);
                  }
               }
            } else {
               Screen leftScreen = canvas;
               Screen rightScreen = canvas;
               if(Screen.isKeyDown(64) || Screen.isKeyDown(4)) {
                  if(flag2 != 0 && flag2 != 6) {
                     done = true;
                  }
               }
            }
         }

         Screen endScreen = canvas;
         Screen.clearKeys();
         if(details != null && details.length != 0) {
            byte margin = 26;
            int textY = panelTop + panelHeight - margin;
            if(Screen.width < 176) {
               textY += 10;
            }

            drawMenuList(g, cursorX, cursorY, actionBytes, labels, columns);
            drawScrollableList(g, scrollTick++, detailLines, Screen.offsetX() + 25, Screen.height - Screen.offsetY() - 60, 130, 20, colorWhite, 0);
         }

         canvas.present();
         GameState.endFrame();
      }

      return selected;
   }

   private static int showEquipActions(Graphics g) {
      boolean unused = false;
      String[] options;
      options = new String[]{"装备", "出售", "取消"};
      return runListMenu(g, null, options, true, false);
   }

   private static int showUseActions(Graphics g) {
      boolean unused = false;
      String[] options = new String[]{"使用", "出售", "取消"};
      return runListMenu(g, null, options, true, false);
   }

   private static void runInventory(Graphics g, int topBarMode) {
      copyItems();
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
      GameState.inventory.getItems(new int[]{1}, true);

      while(finished == 0) {
         GameState.scene.paint(g);
         drawTopBar(g, topBarMode);
         drawCategoryTabs(g, tab);
         drawItemGrid(g, column, row, scrollRow, rowCount, gridWidth, tab);
         drawBottomBar(g, Screen.offsetX(), Screen.height - Screen.offsetY(), Screen.width - Screen.offsetX() * 2, 0, true, true, false);
         Screen.pollKeys();
         Screen inputScreen = canvas;
         if(Screen.isConfirmPressed()) {
            switch(focus) {
            case 0:
               ++focus;
               break;
            case 1:
               if(tab == 0) {
                  LevelHeader[] potions = GameState.inventory.getItems(new int[]{0}, true);
                  switch(showUseActions(g)) {
                  case 0:
                     drawTopBar(g, topBarMode);
                     drawCategoryTabs(g, tab);
                     drawItemGrid(g, column, row, scrollRow, rowCount, gridWidth, tab);
                     drawBottomBar(g, Screen.offsetX(), Screen.height - Screen.offsetY(), Screen.width - Screen.offsetX() * 2, 0, true, true, false);
                     Hero hero = chooseItem(g);
                     if(hero != null && selected != -1) {
                        if(hero.canAffordSkill(1, potions[selected])) {
                           hero.applyItem(GameState.inventory, potions[selected]);
                           GameState.inventory.removeItem(potions[selected].width, 1);
                           drawMessageBox(g, "使用成功", 10, 2);
                        } else {
                           drawMessageBox(g, "未使用", 10, 2);
                        }
                     }
                     break;
                  case 1:
                     if(selected != -1) {
                        showTradeDialog(g, 1, potions[selected], 10, 0);
                     }
                     break;
                  default:
                     break;
                  }
               } else if(tab == 1) {
                  LevelHeader[] equipment = GameState.inventory.getEquipment(new int[]{0, 1, 2, 3});
                  switch(showEquipActions(g)) {
                  case 0:
                     drawTopBar(g, topBarMode);
                     drawCategoryTabs(g, tab);
                     drawItemGrid(g, column, row, scrollRow, rowCount, gridWidth, tab);
                     drawBottomBar(g, Screen.offsetX(), Screen.height - Screen.offsetY(), Screen.width - Screen.offsetX() * 2, 0, true, true, false);
                     Hero hero = chooseItem(g);
                     if(hero != null && selected != -1) {
                        if(hero.canAffordSkill(0, equipment[selected])) {
                           hero.equipItem(equipment[selected].itemC, equipment[selected]);
                           drawMessageBox(g, new StringBuffer().append("装备了").append(equipment[selected].title).toString(), 10, 2);
                           --focus;
                        } else {
                           drawMessageBox(g, new StringBuffer().append(equipment[selected].title).append("装不上").toString(), 10, 2);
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
                  GameState.inventory.getItems(new int[]{2}, true);
               }
               break;
            }
         } else {
            Screen backScreen = canvas;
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
            Screen leftScreen = canvas;
            if(Screen.isKeyPressed(64)) {
               tab = TextUtil.clamp(tab - 1, 0, itemCategory.length - 1);
            } else {
               Screen rightScreen = canvas;
               if(Screen.isKeyPressed(4)) {
                  tab = TextUtil.clamp(tab + 1, 0, itemCategory.length - 1);
               }
            }
            break;
         case 1:
            Screen cursorScreen = canvas;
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

            selected = findCellIndex(g, column, row, scrollRow, rowCount, gridWidth, tab);
         }

         if(selected != -1 & focus == 1) {
            if(tab == 0) {
               LevelHeader[] potions = GameState.inventory.getItems(new int[]{0}, true);
               drawInfoPanel(g, potions[selected], Screen.offsetY() + 28 * row);
            }

            if(tab == 1) {
               LevelHeader[] equipment = GameState.inventory.getEquipment(new int[]{0, 1, 2, 3});
               drawInfoBox(equipment[selected], Screen.offsetY() + 28 * row);
            }

            if(tab == 2) {
               LevelHeader[] missionItems = GameState.inventory.getItems(new int[]{2}, true);
               drawInfoPanel(g, missionItems[selected], Screen.offsetY() + 28 * row);
            }
         }

         Screen.clearKeys();
         canvas.present();
         GameState.endFrame();
      }

   }

   private static void drawBox(Graphics g, int rx, int ry, int w, int h) {
      g.setColor(41636);
      g.fillRect(Screen.offsetX() + rx, Screen.offsetY() + ry, w, h);
      g.setColor(2541524);
      g.drawRect(Screen.offsetX() + rx + 1, Screen.offsetY() + ry + 1, w - 3, h - 3);
   }

   private static void drawCountBadge(Graphics g, int rx, int ry, int w, int h) {
      Image badgeImg = GameState.loadImage("/ui/h16.png");
      g.setColor(1048832);
      g.fillRect(Screen.offsetX() + rx, Screen.offsetY() + ry, w, h);
      g.setColor(2541524);
      g.drawRect(Screen.offsetX() + rx, Screen.offsetY() + ry, w, h);
      canvas.drawRegion(badgeImg, 0, 0, badgeImg.getWidth(), badgeImg.getHeight(), Screen.transform(true, false), Screen.offsetX() + rx + 3, Screen.offsetY() + ry + 3, 0);
      drawNumber(g, 0, 0, toDigits(String.valueOf(GameState.inventory.money)), Screen.offsetX() + rx + 3 + badgeImg.getWidth() + 3, Screen.offsetY() + ry + 3 + 2, 0);
   }

   private static void drawItemGrid(Graphics g, int column, int row, int scrollRow, int rowCount, int gridWidth, int tab) {
      drawBox(g, 3, 53, 170, 108);

      for(int slotRow = 0; slotRow < 3; ++slotRow) {
         for(int slotCol = 0; slotCol < 5; ++slotCol) {
            drawSlot(g, 18 + 31 * slotCol, Screen.offsetY() + 64 + 28 * slotRow, false);
         }
      }

      Image arrowImg = GameState.loadImage("/ui/h17.png");
      canvas.drawRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight(), Screen.transform(false, false), Screen.offsetX() + 83, Screen.offsetY() + 148, 0);
      drawCountBadge(g, 48, 167, 76, 19);
      int index;
      int[] values;
      if(tab == 0) {
         LevelHeader[] potions = GameState.inventory.getItems(new int[]{0}, true);
         values = new int[potions.length];

         for(index = 0; index < potions.length; ++index) {
            values[index] = getItemValue(1, potions[index]);
            if(index / 5 - (scrollRow - 3) < 3 & index / 5 - (scrollRow - 3) >= 0) {
               drawItemIcon2(1, Screen.offsetX() + 19 + index % 5 * 31, Screen.offsetY() + 64 + (index / 5 - (scrollRow - 3)) * 28 + 1, potions[index]);
            }
         }
      }

      if(tab == 1) {
         LevelHeader[] equipment = null;
         equipment = GameState.inventory.getEquipment(new int[]{0, 1, 2, 3});
         values = new int[equipment.length];

         for(index = 0; index < equipment.length; ++index) {
            values[index] = getItemValue(0, equipment[index]);
            if(index / 5 - (scrollRow - 3) < 3 & index / 5 - (scrollRow - 3) >= 0) {
               drawItemIcon2(0, Screen.offsetX() + 19 + index % 5 * 31, Screen.offsetY() + 64 + (index / 5 - (scrollRow - 3)) * 28 + 1, equipment[index]);
            }
         }
      }

      if(tab == 2) {
         LevelHeader[] missionItems = GameState.inventory.getItems(new int[]{2}, true);
         values = new int[missionItems.length];

         for(index = 0; index < missionItems.length; ++index) {
            values[index] = getItemValue(1, missionItems[index]);
            if(index / 5 - (scrollRow - 3) < 3 & index / 5 - (scrollRow - 3) >= 0) {
               drawItemIcon2(3, Screen.offsetX() + 19 + index % 5 * 31, Screen.offsetY() + 64 + (index / 5 - (scrollRow - 3)) * 28 + 1, missionItems[index]);
            }
         }
      }

   }

   private static int findCellIndex(Graphics g, int column, int row, int scrollRow, int rowCount, int gridWidth, int tab) {
      int unused = 0;
      int visibleRow = row < 3?row:row - (scrollRow - 3);
      drawSlot(g, 18 + 31 * column, Screen.offsetY() + 64 + 28 * visibleRow, true);
      int index;
      int[] values;
      if(tab == 0) {
         LevelHeader[] potions = GameState.inventory.getItems(new int[]{0}, true);
         values = new int[potions.length];

         for(index = 0; index < potions.length; ++index) {
            values[index] = getItemValue(1, potions[index]);
            if(index % 5 == column & index / 5 == visibleRow + (scrollRow - 3)) {
               return index;
            }
         }
      }

      if(tab == 1) {
         values = null;
         LevelHeader[] equipment = GameState.inventory.getEquipment(new int[]{0, 1, 2, 3});
         values = new int[equipment.length];

         for(index = 0; index < equipment.length; ++index) {
            values[index] = getItemValue(0, equipment[index]);
            if(index % 5 == column & index / 5 == visibleRow + (scrollRow - 3)) {
               return index;
            }
         }
      }

      if(tab == 2) {
         values = null;
         LevelHeader[] missionItems = GameState.inventory.getItems(new int[]{2}, true);
         values = new int[missionItems.length];

         for(index = 0; index < missionItems.length; ++index) {
            values[index] = getItemValue(1, missionItems[index]);
            if(index % 5 == column & index / 5 == visibleRow + (scrollRow - 3)) {
               return index;
            }
         }
      }

      if(tab == 3) {
         values = null;
         LevelHeader[] missionItems = GameState.inventory.getItems(new int[]{2}, true);
         values = new int[missionItems.length];

         for(index = 0; index < missionItems.length; ++index) {
            values[index] = getItemValue(1, missionItems[index]);
            if(index % 6 == column & index / 6 == visibleRow + (scrollRow - 4)) {
               return index;
            }
         }
      }

      return -1;
   }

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
      canvas = GameState.screen;
      startX = Math.min(176, Screen.width);
      panelHeight = Screen.height > 220?204:Screen.height;
      panelTop = (Screen.height - ((CharacterPanel)null).panelHeight) / 2;
      selectPositions = new int[][]{{3, Screen.offsetY() + 137}, {3, Screen.offsetY() + 159}, {41, Screen.offsetY() + 137}, {41, Screen.offsetY() + 159}};
      itemCategory = new String[]{"药品", "装备", "任务"};
   }
}
