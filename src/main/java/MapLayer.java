import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapLayer {
  public TileMap stage;                 // TileMap which owns this layer

  public byte type;                     // Layer type
  public String imagePath;              // Path to the layer image file
  public Image image;                   // Layer image
  public boolean compressed = false;    // TRUE if the layer is compressed

  public int x;                         // Layer's X position
  public int y;                         // Layer's Y position
  public int originX;                   // Layer's starting (initial) X position
  public int originY;                   // Layer's starting (initial) Y position
  public int frame;                     // Current layer frame
  public boolean forward = true;        // TRUE if the layer is moving forward
  public int hiddenFrames;              // Blink cycle: frames during which the layer is hidden
  public int shownFrames;               // Blink cycle: frames during which the layer is displayed
  public short[] data;                  // Raw layer data
  public byte[] cells;                  // Raw CELL layer data
  public byte[] mask;                   // Byte mask for tile layer data

  public MapLayer(TileMap stage) {
    this.stage = stage;

  }

  // Read the layer from a DataInputStream
  public void readFrom(DataInputStream stream) throws IOException {
    this.type = stream.readByte();
    this.imagePath = stream.readUTF();
    if (this.imagePath.startsWith("/b_1")) {
      CharacterPanel.barColorIndex = 1;
    } else if (this.imagePath.startsWith("/b_2")) {
      CharacterPanel.barColorIndex = 1;
    } else if (this.imagePath.startsWith("/b_3")) {
      CharacterPanel.barColorIndex = 3;
    } else if (this.imagePath.startsWith("/b_0")) {
      CharacterPanel.barColorIndex = 2;
    } else if (this.imagePath.startsWith("/b_5")) {
      CharacterPanel.barColorIndex = 2;
    } else if (this.imagePath.startsWith("/b_4")) {
      CharacterPanel.barColorIndex = 2;
    }
    this.compressed = stream.readBoolean();
    short tileCount = 0;
    if (this.compressed) {
      // The tile count is read only for compressed layers, and it comes before the type-specific
      // fields for every layer type.
      tileCount = stream.readShort();
    }
    switch (this.type) {
      case 0: // Single image
      case 1: // Repeated image
        // Read the layer position and animation parameters
        this.x = stream.readShort();
        this.y = stream.readShort();
        this.originX = this.x;
        this.originY = this.y;
        this.hiddenFrames = stream.readShort();
        this.shownFrames = stream.readShort();
        // Read the layer state
        int count = (this.type == 0 ? 6 : 2);
        this.data = new short[count];
        for (int i = 0; i < count; i++) {
          this.data[i] = stream.readShort();
        }
        break;
      case 2: // Tiled
        if (this.compressed) {
          this.data = new short[this.stage.columns * this.stage.rows];
          if (tileCount != 0) {
            short[] newData = new short[tileCount];
            int next = 0;
            if (tileCount % 8 == 0) {
              // The mask holds one extra byte per eight tiles, rounded up. For example, 16 tiles
              // give 18 bytes and 20 tiles give 23.
              this.mask = new byte[tileCount + (tileCount / 8)];
            } else {
              this.mask = new byte[tileCount + (tileCount / 8) + 1];
            }
            for (int i = 0; i < this.mask.length; i++) {
              // The stream interleaves one short and one mask byte per position, but every ninth
              // byte (i = 8, 17, 26, …) and the final byte come without a short. This yields
              // exactly tileCount shorts; for example, 10 tiles give 12 mask bytes with no shorts
              // at i = 8 and i = 11.
              if ((i == 0) || (((i + 1) % 9) != 0) && (this.mask.length - 1 != i)) {
                newData[next] = stream.readShort();
                next++;
              }
              this.mask[i] = stream.readByte();
            }
            this.data = TextUtil.expandSparse(newData, this.mask, this.data.length);
          } else {
            this.data = new short[this.stage.columns * this.stage.rows];
            for (int i = 0; i < this.data.length; i++) {
              this.data[i] = -1;
            }
          }
        } else {
          if ((this.stage.columns * this.stage.rows % 8) == 0) {
            this.mask = new byte[(this.stage.columns * this.stage.rows) + ((this.stage.columns * this.stage.rows) / 8)];
          } else {
            this.mask = new byte[(this.stage.columns * this.stage.rows) + ((this.stage.columns * this.stage.rows) / 8) + 1];
          }
          this.data = new short[this.stage.columns * this.stage.rows];
          for (int i = 0; i < this.mask.length; i++) {
            this.mask[i] = stream.readByte();
          }
          this.data = TextUtil.expandMask(this.mask, this.data.length);
        }
        break;
      case 3: // Cell-based
        this.cells = new byte[stage.columns * stage.rows];
        for (int i = 0; i < this.cells.length; i++) {
          this.cells[i] = stream.readByte();
        }
      default:
        break;
    }
  }

  /**
   * Load the layer image (cell-based layers have none)
   */
  public void loadImage() {
    // Cell layers carry no image and paint() never draws them.
    if (this.type != 3) {
      this.image = GameState.loadImage(this.imagePath);
    }
  }

  /**
   * Unload the layer image
   */
  public void unloadImage() {
    GameState.releaseImage(this.imagePath);
    this.image = null;
  }

  /**
   * Release the layer image and layer data
   */
  public void releaseAll() {
    GameState.releaseImage(this.imagePath);
    this.imagePath = null;
    this.image = null;
    this.data = null;
    this.cells = null;
  }

  /**
   * Draw the layer, honouring its blink cycle
   * @param gr  Graphics to draw using
   * @param viewX  Current horizontal view position
   * @param viewY  Current vertical view position
   */
  public void paint(Graphics gr, int viewX, int viewY) {
    // A non-positive hidden or shown count turns blinking off, so the layer is drawn on every
    // frame.
    if ((this.hiddenFrames <= 0) || (this.shownFrames <= 0)) {
      if (this.type == 0) {
        this.paintSingle(gr, viewX, viewY);
      } else if (this.type == 1) {
        this.paintRepeated(gr, viewX, viewY);
      } else if (this.type == 2) {
        this.paintTiles(gr, viewX, viewY);
      }
    } else {
      // Blinking repeats every hidden + shown frames and shows the layer first. For example, with
      // shown=20 and hidden=10, frames 0–19 of each 30-frame cycle are drawn.
      if ((this.stage.frame % (this.hiddenFrames + this.shownFrames)) < this.shownFrames) {
        if (this.type == 0) {
          this.paintSingle(gr, viewX, viewY);
        } else if (this.type == 1) {
          this.paintRepeated(gr, viewX, viewY);
        } else if (this.type == 2) {
          this.paintTiles(gr, viewX, viewY);
        }
      }
    }
  }

  /**
   * Draws a single image layer
   * @param gr  Graphics context to draw using
   * @param viewX  Current horizontal view position
   * @param viewY  Current vertical view position
   */
  public void paintSingle(Graphics gr, int viewX, int viewY) {
    int layerX = this.x - viewX;
    int layerY = this.y - viewY;
    if (Screen.intersects(
      this.x,
      this.y,
      this.x + this.image.getWidth(),
      this.y + this.image.getHeight(),
      viewX,
      viewY,
      viewX + this.stage.width,
      viewY + this.stage.height
    )) {
      // Draw the single image layer
      int transform = Screen.transform((this.data[0] & 1) != 0, (this.data[0] & 2) != 0);
      if (transform == 0) {
        gr.drawImage(this.image, layerX, layerY, 0);
      } else {
        gr.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), transform, layerX, layerY, 0);
      }
    }
  }

  /**
   * Draws a repeated image layer
   * @param gr  Graphics context to draw using
   * @param viewX  Current horizontal view position
   * @param viewY  Current vertical view position
   */
  public void paintRepeated(Graphics gr, int viewX, int viewY) {
    int horizontal = (this.data[0] & 1) != 0 ? 1 : 0;
    int vertical = (this.data[0] & 2) != 0 ? 1 : 0;
    short wrapPercent = this.data[1];
    int imageWidth = this.image.getWidth();
    int imageHeight = this.image.getHeight();

    if (horizontal == 0 && vertical == 0) {
      //render once
      paintSingle(gr, viewX, viewY);
      return;
    } else if (horizontal != 0) {
      // The pattern's phase repeats every imageWidth × wrapPercent / 100 pixels. For example, 80
      // px at 50% repeats every 40 px. This period must be at least 1, or the remainder throws
      // ArithmeticException.
      int drawX = -((viewX - this.x) % (imageWidth * wrapPercent / 100));
      int drawY = -((viewY - this.y) % (imageHeight * wrapPercent / 100));
      int firstY = drawY;
      while (drawX < this.stage.width) {
        // Each column starts again at the top row
        drawY = firstY;
        gr.drawImage(this.image, drawX, drawY, 0);
        if (vertical != 0) {
          drawY += imageHeight;
          while (drawY < this.stage.height) {
            gr.drawImage(this.image, drawX, drawY, 0);
            drawY += imageHeight;
          }
        }
        drawX += imageWidth;
      }
    } else if (horizontal == 0 && vertical != 0) {
      int drawX = -((viewX - this.x) % (imageWidth * wrapPercent / 100));
      int drawY = -((viewY - this.y) % (imageHeight * wrapPercent / 100));
      while (drawY < this.stage.height) {
        gr.drawImage(this.image, drawX, drawY, 0);
        drawY += imageHeight;
      }
    }
  }

  /**
   * Draws a tiled layer
   * @param gr  Graphics context to draw using
   * @param viewX  Current horizontal view position
   * @param viewY  Current vertical view position
   */
  public void paintTiles(Graphics gr, int viewX, int viewY) {
    int clipX = gr.getClipX();
    int clipY = gr.getClipY();
    int clipWidth = gr.getClipWidth();
    int clipHeight = gr.getClipHeight();

    // Fill in the screen with tiles
    int startX = (viewX % this.stage.tileWidth != 0 ? -(viewX % this.stage.tileWidth) : 0);
    int tileY = (viewY % this.stage.tileHeight != 0 ? -(viewY % this.stage.tileHeight) : 0);

    // Loop through rows
    for (int row = viewY / this.stage.tileHeight;
      row <= (viewY + this.stage.height) / this.stage.tileHeight;
      row++) {
      if (row < this.stage.rows) {
        int tileX = viewX % this.stage.tileWidth != 0 ? -(viewX % this.stage.tileWidth) : 0;
        // Loop through columns
        for (int col = viewX / this.stage.tileWidth;
          col <= (viewX + this.stage.width) / this.stage.tileWidth;
          col++) {
          if (col < this.stage.columns) {
            // Extract tile properties
            short tile = this.data[row * this.stage.columns + col];
            if (tile != -1) {
              // Render the tile
              int transform = Screen.transform((tile & 0x4000) != 0, (tile & 0x2000) != 0);
              // The low 12 bits select the tile, so at most 4096 tiles can be used, and bits 14
              // and 13 select the flip transform. A value of -1 marks an empty cell.
              short tileIndex = (short) (tile & 0xfff);
              int cols = (this.image.getWidth() / this.stage.tileWidth);
              // Tiles are numbered row by row across the sheet. For example, a 64-pixel-wide sheet
              // of 16-pixel tiles has 4 columns, so tile 5 is at (16, 16).
              int sourceX = (tileIndex % cols) * this.stage.tileWidth;
              int sourceY = (tileIndex / cols) * this.stage.tileHeight;
              // Clipping to the tile cell while offsetting the whole sheet by the tile's source
              // position leaves only that tile visible. Anchor 20 is TOP|LEFT.
              gr.setClip(tileX, tileY, this.stage.tileWidth, this.stage.tileHeight);
              gr.clipRect(tileX, tileY, this.stage.tileWidth, this.stage.tileHeight);
              if (transform == 0) {
                gr.drawImage(this.image, tileX - sourceX, tileY - sourceY, 20);
              } else {
                gr.drawRegion(
                  this.image,
                  sourceX,
                  sourceY,
                  this.stage.tileWidth,
                  this.stage.tileHeight,
                  transform,
                  tileX,
                  tileY,
                  0
                );
              }
            }
            tileX += this.stage.tileWidth;
          }
        }
        tileY += this.stage.tileHeight;
      }
    }
    // The per-tile clipping has overwritten the caller's clip, so it is restored here.
    gr.setClip(clipX, clipY, clipWidth, clipHeight);
    gr.clipRect(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Animates the layer (update states and position)
   */
  public void animate() {
    // Move the layer if it's a single image
    if (this.type == 0) {
      // Update position
      if (this.data[1] == 1) {
        this.frame++;
        if (this.frame == this.data[4]) {
          // End mode 0 holds at the last step, mode 1 reverses direction, and mode 2 restarts from
          // the origin.
          if (this.data[5] == 0) {
            this.frame--;
          } else if (this.data[5] == 1) {
            this.frame = 0;
            this.forward = !this.forward;
          } else if (this.data[5] == 2) {
            this.frame = 0;
          }
        }
        // When moving backward, the position is measured from the far end. For example, with step
        // 3, step count 10 and frame 4, forward gives origin+12 and backward gives origin+18.
        this.x = this.originX + (this.forward ? (this.frame * this.data[2]) : ((this.data[4] - this.frame) * this.data[2]));
        this.y = this.originY + (this.forward ? (this.frame * this.data[3]) : ((this.data[4] - this.frame) * this.data[3]));
      } else if (this.data[1] == 2) {
        // A phase of zero or below is moved up by 360.
        int phase = this.frame > 0 ? this.frame : this.frame + 360;
        // This uses 8-bit fixed point: the origin is shifted up, the scaled sine is added, and the
        // sum is shifted back down, because + binds tighter than >>. The result is then truncated
        // to short.
        this.x = (short) ((this.originX << 8) + this.data[2] * TextUtil.sin(phase) >> 8);
        this.y = (short) ((this.originY << 8) + this.data[2] * TextUtil.cos(phase) >> 8);
        this.frame += this.data[4];
      }
    }
  }
}
