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
  public int periodOn;                  // Blink cycle: frames during which the layer is hidden
  public int periodOff;                 // Blink cycle: frames during which the layer is displayed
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
      CharacterPanel.level = 1;
    } else if (this.imagePath.startsWith("/b_2")) {
      CharacterPanel.level = 1;
    } else if (this.imagePath.startsWith("/b_3")) {
      CharacterPanel.level = 3;
    } else if (this.imagePath.startsWith("/b_0")) {
      CharacterPanel.level = 2;
    } else if (this.imagePath.startsWith("/b_5")) {
      CharacterPanel.level = 2;
    } else if (this.imagePath.startsWith("/b_4")) {
      CharacterPanel.level = 2;
    }
    this.compressed = stream.readBoolean();
    short tileCount = 0;
    if (this.compressed) {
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
        this.periodOn = stream.readShort();
        this.periodOff = stream.readShort();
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
            int delta = 0;
            if (tileCount % 8 == 0) {
              this.mask = new byte[tileCount + (tileCount / 8)];
            } else {
              this.mask = new byte[tileCount + (tileCount / 8) + 1];
            }
            for (int i = 0; i < this.mask.length; i++) {
              if ((i == 0) || (((i + 1) % 9) != 0) && (this.mask.length - 1 != i)) {
                newData[delta] = stream.readShort();
                delta++;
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
   * @param scroll  Current horizontal scroll position
   * @param offset  Current vertical scroll position
   */
  public void paint(Graphics gr, int scroll, int offset) {
    if ((this.periodOn <= 0) || (this.periodOff <= 0)) {
      if (this.type == 0) {
        this.paintSingle(gr, scroll, offset);
      } else if (this.type == 1) {
        this.paintRepeated(gr, scroll, offset);
      } else if (this.type == 2) {
        this.paintTiles(gr, scroll, offset);
      }
    } else {
      if ((this.stage.frame % (this.periodOn + this.periodOff)) < this.periodOff) {
        if (this.type == 0) {
          this.paintSingle(gr, scroll, offset);
        } else if (this.type == 1) {
          this.paintRepeated(gr, scroll, offset);
        } else if (this.type == 2) {
          this.paintTiles(gr, scroll, offset);
        }
      }
    }
  }

  /**
   * Draws a single image layer
   * @param gr  Graphics context to draw using
   * @param scroll  Current horizontal scroll position
   * @param offset  Current vertical scroll position
   */
  public void paintSingle(Graphics gr, int scroll, int offset) {
    int layerX = this.x - scroll;
    int layerY = this.y - offset;
    if (Screen.intersects(
      this.x,
      this.y,
      this.x + this.image.getWidth(),
      this.y + this.image.getHeight(),
      scroll,
      offset,
      scroll + this.stage.width,
      offset + this.stage.height
    )) {
      // Draw the single image layer
      int draw = Screen.transform((this.data[0] & 1) != 0, (this.data[0] & 2) != 0);
      if (draw == 0) {
        gr.drawImage(this.image, layerX, layerY, 0);
      } else {
        gr.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), draw, layerX, layerY, 0);
      }
    }
  }

  /**
   * Draws a repeated image layer
   * @param gr  Graphics context to draw using
   * @param scroll  Current horizontal scroll position
   * @param offset  Current vertical scroll position
   */
  public void paintRepeated(Graphics gr, int scroll, int offset) {
    int horizontal = (this.data[0] & 1) != 0 ? 1 : 0;
    int vertical = (this.data[0] & 2) != 0 ? 1 : 0;
    short direction = this.data[1];
    int imageWidth = this.image.getWidth();
    int imageHeight = this.image.getHeight();

    if (horizontal == 0 && vertical == 0) {
      //render once
      paintSingle(gr, scroll, offset);
      return;
    } else if (horizontal != 0) {
      int countX = -((scroll - this.x) % (imageWidth * direction / 100));
      int countY = -((offset - this.y) % (imageHeight * direction / 100));
      int firstY = countY;
      while (countX < this.stage.width) {
        // Each column starts again at the top row
        countY = firstY;
        gr.drawImage(this.image, countX, countY, 0);
        if (vertical != 0) {
          countY += imageHeight;
          while (countY < this.stage.height) {
            gr.drawImage(this.image, countX, countY, 0);
            countY += imageHeight;
          }
        }
        countX += imageWidth;
      }
    } else if (horizontal == 0 && vertical != 0) {
      int countX = -((scroll - this.x) % (imageWidth * direction / 100));
      int countY = -((offset - this.y) % (imageHeight * direction / 100));
      while (countY < this.stage.height) {
        gr.drawImage(this.image, countX, countY, 0);
        countY += imageHeight;
      }
    }
  }

  /**
   * Draws a tiled layer
   * @param gr  Graphics context to draw using
   * @param scroll  Current horizontal scroll position
   * @param offset  Current vertical scroll position
   */
  public void paintTiles(Graphics gr, int scroll, int offset) {
    int clipX = gr.getClipX();
    int clipY = gr.getClipY();
    int clipWidth = gr.getClipWidth();
    int clipHeight = gr.getClipHeight();

    // Fill in the screen with tiles
    int startX = (scroll % this.stage.tileWidth != 0 ? -(scroll % this.stage.tileWidth) : 0);
    int startY = (offset % this.stage.tileHeight != 0 ? -(offset % this.stage.tileHeight) : 0);

    // Loop through rows
    for (int y = offset / this.stage.tileHeight;
      y <= (offset + this.stage.height) / this.stage.tileHeight;
      y++) {
      if (y < this.stage.rows) {
        int tileX = scroll % this.stage.tileWidth != 0 ? -(scroll % this.stage.tileWidth) : 0;
        // Loop through columns
        for (int x = scroll / this.stage.tileWidth;
          x <= (scroll + this.stage.width) / this.stage.tileWidth;
          x++) {
          if (x < this.stage.columns) {
            // Extract tile properties
            short tile = this.data[y * this.stage.columns + x];
            if (tile != -1) {
              // Render the tile
              int draw = Screen.transform((tile & 0x4000) != 0, (tile & 0x2000) != 0);
              short imageIndex = (short) (tile & 0xfff);
              int imageCount = (this.image.getWidth() / this.stage.tileWidth);
              int imageX = (imageIndex % imageCount) * this.stage.tileWidth;
              int imageY = (imageIndex / imageCount) * this.stage.tileHeight;
              gr.setClip(tileX, startY, this.stage.tileWidth, this.stage.tileHeight);
              gr.clipRect(tileX, startY, this.stage.tileWidth, this.stage.tileHeight);
              if (draw == 0) {
                gr.drawImage(this.image, tileX - imageX, startY - imageY, 20);
              } else {
                gr.drawRegion(
                  this.image,
                  imageX,
                  imageY,
                  this.stage.tileWidth,
                  this.stage.tileHeight,
                  draw,
                  tileX,
                  startY,
                  0
                );
              }
            }
            tileX += this.stage.tileWidth;
          }
        }
        startY += this.stage.tileHeight;
      }
    }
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
          if (this.data[5] == 0) {
            this.frame--;
          } else if (this.data[5] == 1) {
            this.frame = 0;
            this.forward = !this.forward;
          } else if (this.data[5] == 2) {
            this.frame = 0;
          }
        }
        this.x = this.originX + (this.forward ? (this.frame * this.data[2]) : ((this.data[4] - this.frame) * this.data[2]));
        this.y = this.originY + (this.forward ? (this.frame * this.data[3]) : ((this.data[4] - this.frame) * this.data[3]));
      } else if (this.data[1] == 2) {
        int phase = this.frame > 0 ? this.frame : this.frame + 360;
        this.x = (short) ((this.originX << 8) + this.data[2] * TextUtil.sin(phase) >> 8);
        this.y = (short) ((this.originY << 8) + this.data[2] * TextUtil.cos(phase) >> 8);
        this.frame += this.data[4];
      }
    }
  }
}
