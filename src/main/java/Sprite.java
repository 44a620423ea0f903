import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An actor drawn through an {@link Animation}: map actors (player, party, NPCs), battle units and effects, UI marks.
 * Actions: {@code action & 3} = direction (0 up, 1 right, 2 down, 3 left; key bit {@code 1 << 2*dir}), bit 4 = walking, bit 8 = the moveMode-2 set.
 * Walls: a cell of the map's type-3 layer ({@code TileMap.tileSheet}) with bit 0 set, and everything outside the map.
 */
public class Sprite {
	public static int moveMode;
	public static int instanceCount;
	private static final int[] DX = {0, 1, 0, -1};
	private static final int[] DY = {-1, 0, 1, 0};
	private static final int STEP = 4;

	public GameMap map;
	public Animation animation;
	public int animId;
	public short index;
	public int x, y, prevX, prevY;
	public int targetX, targetY, speed, velocityX, velocityY;
	public int action, frameIndex, layer, flags;
	public boolean active, visible, present, marked, flipX, flipY;
	public boolean looping = true;
	public boolean animationDone;
	public int[] bounds = new int[4];
	public Sprite leader;
	private int step;
	private boolean hideWhenDone;

	public Sprite() {
	}

	public Sprite(GameMap map) {
		this.map = map;
	}

	public Sprite(String name, int mode, boolean loadNow) {
		animation = new Animation(name, mode, loadNow);
	}

	// map record: s16 animId, s16 action, s16 x, s16 y, s8 layer, s16 flags, bool active, s16 heroId (-1 = NPC; 0..3 -> GameMap.partySprites[heroId])
	public void readFrom(DataInputStream in) throws IOException {
		animId = in.readShort();
		action = in.readShort();
		x = in.readShort();
		y = in.readShort();
		layer = in.readByte();
		flags = in.readShort();
		active = in.readBoolean();
		int heroId = in.readShort();
		if (heroId >= 0) {
			map.partySprites[heroId] = this;
		}
		visible = present = true;
	}

	public void init() {
		instanceCount++;
		if (animation.image == null) {
			animation.loadImage();
		}
	}

	public Sprite copy() {
		Sprite s = new Sprite(map);
		s.animation = animation;
		s.animId = animId;
		s.flags = flags;
		s.action = action;
		s.x = x;
		s.y = y;
		s.layer = layer;
		s.active = active;
		s.visible = visible;
		s.present = present;
		s.flipX = flipX;
		s.flipY = flipY;
		s.looping = looping;
		return s;
	}

	public void setAction(int action, boolean restart) {
		if (restart || action != this.action) {
			this.action = action;
			step = 0;
			animationDone = false;
		}
		frameIndex = animation.actionFrames[this.action][step] & 255;
		bounds[2] = animation.width;
		bounds[3] = animation.height;
	}

	/** Track playback: the action and the frame {@code elapsed} steps into it. */
	public void setActionFrame(int action, int elapsed) {
		this.action = action;
		step = elapsed % animation.actionFrames[action].length;
		frameIndex = animation.actionFrames[action][step] & 255;
	}

	public void setAnimation(int animId, int action) {
		this.animId = animId;
		animation = map.animations[animId];
		if (animation.image == null) {
			animation.loadImage();
		}
		setAction(action, true);
	}

	public void playAnimation(int action, boolean restart, boolean hideWhenDone, boolean loop, boolean unused, int x, int y) {
		this.x = x;
		this.y = y;
		visible = active = true;
		looping = loop;
		this.hideWhenDone = hideWhenDone;
		setAction(action, restart);
	}

	public void nextFrame() {
		short[] frames = animation.actionFrames[action];
		if (++step >= frames.length) {
			animationDone = true;
			if (looping) {
				step = 0;
			} else {
				step = frames.length - 1;
				if (hideWhenDone) {
					visible = false;
				}
			}
		}
		frameIndex = frames[step] & 255;
	}

	public int frameCount() {
		return animation.actionFrames[action].length;
	}

	public void paint(Graphics g, int cameraX, int cameraY) {
		animation.draw(g, x - cameraX, y - cameraY, flipX, flipY, frameIndex);
	}

	/** Idle action of the current direction; false for sprites without the direction sets. */
	public boolean stand() {
		if (animation.actionFrames.length < 8) {
			return false;
		}
		setAction(action & ~4, false);
		return true;
	}

	private void walk(int dir, boolean walls) {
		int nx = x + DX[dir] * STEP;
		int ny = y + DY[dir] * STEP;
		if (animation.actionFrames.length >= 8) {
			setAction(action & 8 | 4 | dir, false);
		}
		if (!walls || (cellAt(map.tileMap.tileSheet, nx, ny) & 1) == 0) {
			x = nx;
			y = ny;
		}
	}

	/** Scripted "move to" (flag 1024), walls ignored. */
	public void move() {
		if (hasFlag(1024)) {
			x += velocityX;
			y += velocityY;
			if (velocityX > 0 ? x >= targetX : x <= targetX) {
				x = targetX;
				velocityX = 0;
			}
			if (velocityY > 0 ? y >= targetY : y <= targetY) {
				y = targetY;
				velocityY = 0;
			}
			if (velocityX == 0 && velocityY == 0) {
				setFlag(1024, false);
				stand();
			} else if (animation.actionFrames.length >= 8) {
				setAction(action & 8 | 4 | (velocityX > 0 ? 1 : velocityX < 0 ? 3 : velocityY > 0 ? 2 : 0), false);
			}
		}
	}

	/** The player walks with the arrow keys; party members trail their leader. */
	public void think() {
		if (leader != null) {
			int dx = leader.x - x;
			int dy = leader.y - y;
			layer = leader.layer;
			if (Math.abs(dx) > 64 || Math.abs(dy) > 64) {
				x = leader.x;
				y = leader.y;
			} else if (Math.abs(dx) + Math.abs(dy) > 16) {
				walk(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 1 : 3) : (dy > 0 ? 2 : 0), false);
			} else {
				stand();
			}
		} else if (this == map.playerSprite && !hasFlag(1024)) {
			boolean walls = map.tileMap != null && map.tileMap.tileSheet != null;
			int dir = 3;
			while (dir >= 0 && !Screen.isKeyHeld(1 << 2 * dir)) {
				dir--;
			}
			if (dir < 0) {
				stand();
			} else {
				walk(dir, walls);
			}
		}
	}

	/** Cell of a type-3 layer at a map pixel, -1 outside the map or for a layer without cells. */
	private int cellAt(MapLayer sheet, int px, int py) {
		TileMap t = map.tileMap;
		if (sheet.cells == null || px < 0 || py < 0 || px >= t.tileWidth * t.columns || py >= t.tileHeight * t.rows) {
			return -1;
		}
		return sheet.cells[py / t.tileHeight * t.columns + px / t.tileWidth];
	}

	/** Script op 15: the cell of tile layer {@code layerIndex} under the sprite. */
	public int getAttribute(int layerIndex) {
		return cellAt(map.tileMap.layers[layerIndex], x, y);
	}

	public void follow(Sprite leader) {
		this.leader = leader;
	}

	public void setFlag(int flag, boolean on) {
		flags = on ? flags | flag : flags & ~flag;
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	public void setEnabled(boolean enabled) {
		active = enabled;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Drops the references; the Animation is shared and released by its owner. */
	public void release() {
		animation = null;
		leader = null;
		map = null;
	}
}
