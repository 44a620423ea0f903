import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterPanel
{
	public static int mode = 0;

	public static Sprite defaultFont = new Sprite("t2", 0, true);
	public static int colorWhite = 16777215;
	public static int borderColor2 = 9106943;
	public static int count = 0;

	public static Screen canvas = Game.screen;
	private static short startCount = 20;
	private static short maxCount = 10;
	private static short minX = 0;
	private static short leftBound = (short)Screen.width;
	private static short bottomBound = (short)Screen.height;
	// each item: x, y, frame index, horizontal direction, flags
	private static short[][] items;

	// source rectangles (x, y, width, height) of the item frames
	private static final byte[][] frameRects = new byte[][] { 
										{ 0, 0, 5, 12 }, 
										{ 7, 0, 8, 12 },
										{ 16, 0, 12, 12 }, 
										{ 28, 0, 10, 12 }, 
										{ 38, 0, 11, 12 }, 
										{ 49, 0, 13, 12 } };

	public static void drawFrame(int x, int y, int width, int height)
	{
		Game.graphics.setColor(41636);
		Game.graphics.fillRect(Screen.getOffsetX() + x, Screen.getOffsetY() + y, width + 4, height + 3);
		Game.graphics.setColor(328965);
		Game.graphics.drawRect(Screen.getOffsetX() + x, Screen.getOffsetY() + y, width + 3, height + 2);
		Game.graphics.drawRect(Screen.getOffsetX() + x + 1, Screen.getOffsetY() + y + 1, width + 1, height);
		Game.graphics.setColor(1852557);
		Game.graphics.drawRect(Screen.getOffsetX() + x + 3, Screen.getOffsetY() + y + 3, width - 3, height - 4);
		Game.graphics.setColor(3262084);
		Game.graphics.drawRect(Screen.getOffsetX() + x + 7, Screen.getOffsetY() + y + 7, width - 11, height - 12);
		Game.graphics.drawRect(Screen.getOffsetX() + x + 8, Screen.getOffsetY() + y + 8, width - 13, height - 14);
		Game.graphics.setColor(2541524);
		Game.graphics.drawRect(Screen.getOffsetX() + x + 5, Screen.getOffsetY() + y + 5, width - 7, height - 8);
		Image image = Game.loadImage("/ui/h106.png");
		// corner pieces, mirrored for each corner
		canvas.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 
				Screen.getTransform(false, false), Screen.getOffsetX() + x, Screen.getOffsetY() + y, 0);
		
		canvas.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 
				Screen.getTransform(true, false), Screen.getOffsetX() + x + 4 + width - image.getWidth(), Screen.getOffsetY() + y, 0);
		
		canvas.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 
				Screen.getTransform(false, true), Screen.getOffsetX() + x, Screen.getOffsetY() + y + 3 + height - image.getHeight(), 0);
		
		canvas.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 
				Screen.getTransform(true, true), Screen.getOffsetX() + x + 4 + width - image.getWidth(), 
				Screen.getOffsetY() + y + 3 + height - image.getHeight(), 0);
		
	}



	private static void initStartItems()
	{
		items = new short[startCount][5];
		for (int i = 0; i < items.length; ++i)
		{
			spawnItem(i);
		}
	}

	private static void initMaxItems()
	{
		items = new short[maxCount][5];
		for (int i = 0; i < items.length; ++i)
		{
			spawnItem(i);
		}
	}

	private static void spawnItem(int index)
	{
		items[index][0] = (short)RandomUtil.range(leftBound, leftBound + 20);
		items[index][1] = (short)RandomUtil.range(-20, bottomBound);
		items[index][2] = (short)RandomUtil.nextInt(Screen.height == 320 ? 5 : 4);
		items[index][3] = (short)RandomUtil.range(-1, 1);
	}

	private static void clearItems()
	{
		items = (short[][]) null;
	}

	private static void moveAndDrawItems(Graphics g, Image image)
	{
		for (int i = 0; i < items.length; ++i)
		{
			if (RandomUtil.nextInt(30 - items[i][2]) == 0)
			{
				if ((items[i][4] & 8) != 0)
				{
					items[i][4] &= 8;
					items[i][4] |= 16;
				}
				else
				{
					items[i][4] &= 16;
					items[i][4] |= 8;
				}
				items[i][3] *= -1;
			}
			else if (RandomUtil.nextInt(50) == 0)
			{
				if ((items[i][4] & 2) != 0)
				{
					items[i][4] &= 2;
					items[i][4] |= 4;
				}
				else
				{
					items[i][4] &= 4;
					items[i][4] |= 2;
				}
			}
			items[i][0] += items[i][3] * RandomUtil.range(1, 10);
			items[i][1] += RandomUtil.range(2, 2);
			items[i][0] -= 3;
			items[i][0] -= 3;
			if ((items[i][0] + 20 >= minX) && (items[i][1] + 20 <= bottomBound))
			{
				canvas.drawRegion(image, (byte)frameRects[items[i][2]][0], (byte)frameRects[items[i][2]][1], (byte)frameRects[items[i][2]][2],(byte) frameRects[items[i][2]][3], Screen.getTransform(false, false), items[i][0], items[i][1],0);
			}
			else
			{
				spawnItem(i);
			}
		}
	}

	private static void moveAndDrawItemsFaster(Graphics g, Image image)
	{
		for (int i = 0; i < items.length; ++i)
		{
			if (RandomUtil.nextInt(30 - items[i][2]) == 0)
			{
				if ((items[i][4] & 8) != 0)
				{
					items[i][4] &= 8;
					items[i][4] |= 16;
				}
				else
				{
					items[i][4] &= 16;
					items[i][4] |= 8;
				}
				items[i][3] *= -1;
			}
			else if (RandomUtil.nextInt(50) == 0)
			{
				if ((items[i][4] & 2) != 0)
				{
					items[i][4] &= 2;
					items[i][4] |= 4;
				}
				else
				{
					items[i][4] &= 4;
					items[i][4] |= 2;
				}
			}
			int n = RandomUtil.range(1, 10);
			items[i][0] += items[i][3] * n;
			
			items[i][1] += RandomUtil.range(2, 2); 
			items[i][0] -= 7;
			items[i][0] -= 7;

			if ((items[i][0] + 20 >= minX) && (items[i][1] + 20 <= bottomBound))
			{
				canvas.drawRegion(image, (byte)frameRects[items[i][2]][0], (byte)frameRects[items[i][2]][1], (byte)frameRects[items[i][2]][2],(byte) frameRects[items[i][2]][3], Screen.getTransform(false, false), items[i][0], items[i][1],0);
			}
			else
			{
				spawnItem(i);
			}
		}
	}
}
