/*
 * Loads one tile map record from a packed resource and draws it. Layers are painted either
 * directly with paintRange or, when cached is set, through a wrap-around off-screen buffer shared
 * by all maps. initBuffer must run before paintCached, because it sizes that buffer and loads the
 * layer images. paintView compares the visible tile range with the range already in the buffer and
 * redraws only the newly exposed columns or rows, or everything after needsRedraw. It then copies
 * the buffer to the screen in up to four pieces where the buffer wraps.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap
{
   public byte tileType;
   public int backgroundColor;
   public int tileWidth;
   public int tileHeight;
   public int columns;
   public int rows;
   public int layerCount;
   public int width;
   public int height;
   public int viewX;
   public int viewY;
   public int frame = 0;
   public MapLayer[] layers;
   public MapLayer tileSheet;
   public boolean needsRedraw = true;
   public boolean cached = false;
   /**
    * These are static, so every TileMap shares one buffer. It is created only by the first
    * initBuffer call with cached set after a release, and a later map keeps that buffer's size.
    */
   private static Image buffer;
   private static Graphics bufferGraphics;
   private int bufferWidth;
   private int bufferHeight;
   /**
    * Tile range currently held in the buffer, as inclusive column and row indices.
    */
   private int cachedCol;
   private int cachedRow;
   private int cachedEndCol;
   private int cachedEndRow;
   
   private TileMap(int w, int h)
   {
      width = w;
      height = h;
   }
   
   public static TileMap loadFromResource(int index, int w, int h)
   {
      TileMap map = new TileMap(w, h);
      try
      {
         // Resource layout: a byte record count, one short length per record, then the records
         // back to back. A record is reached by skipping the sum of the earlier lengths; for
         // example, lengths 120 and 80 with index 2 skip 200 bytes.
         String path = "/b0";
         DataInputStream stream = null;
         CharacterPanel.drawLoadingScreen(71);
         stream = new DataInputStream(path.getClass().getResourceAsStream(path));
         CharacterPanel.drawLoadingScreen(72);
         byte recordCount = stream.readByte();
         CharacterPanel.drawLoadingScreen(73);
         int[] recordLengths = new int[recordCount];
         for(int i = 0; i < recordCount; ++i)
            recordLengths[i] = stream.readShort();
         if(index > 0)
         {
            int skip = 0;
            for(int i = 0; i < index; ++i)
               skip += recordLengths[i];
            stream.skipBytes(skip);
         }
         map.tileType = stream.readByte();
         map.backgroundColor = stream.readInt();
         map.tileWidth = stream.readByte();
         map.tileHeight = stream.readByte();
         map.columns = stream.readByte();
         map.rows = stream.readByte();
         map.layerCount = stream.readShort();
         map.layers = new MapLayer[map.layerCount];
         for(int i = 0; i < map.layerCount; ++i)
         {
            map.layers[i] = new MapLayer(map);
            map.layers[i].readFrom(stream);
            // A layer of type 3 becomes tileSheet; if there are several, the last one is kept.
            if(map.layers[i].type == 3)
            {
               map.tileSheet = map.layers[i];
            }
         }
         stream.close();
         stream = null;
         CharacterPanel.drawLoadingScreen(73);
      }
      catch(Exception e)
      {
         // On failure the error is logged and the map is returned partly filled.
         GameState.logError("loadBackground", e);
      }
      return map;
   }
   
   public void initBuffer()
   {
      if(cached)
      {
         needsRedraw = true;
         // Width plus one extra tile is rounded up to whole tiles: a width of 176 with 16-pixel
         // tiles gives (176 + 31) / 16 * 16 = 192, which leaves room for partial tiles at both
         // edges.
         bufferWidth = (width + (tileWidth << 1) - 1) / tileWidth * tileWidth;
         bufferHeight = (height + (tileHeight << 1) - 1) / tileHeight * tileHeight;
         if(buffer == null)
         {
            buffer = Image.createImage(bufferWidth, bufferHeight);
            if(bufferGraphics == null)
               bufferGraphics = buffer.getGraphics();
         }
      }
      for(int i = 0; i < layerCount; ++i)
         layers[i].loadImage();
   }
   
   public void releaseBuffer()
   {
      // Dropping the shared buffer here means the next cached initBuffer creates a new one.
      bufferGraphics = null;
      buffer = null;
      for(int i = 0; i < layerCount; ++i)
         layers[i].unloadImage();
   }
   
   public void dispose()
   {
      for(int i = 0; i < layerCount; ++i)
      {
         layers[i].releaseAll();
         layers[i] = null;
      }
      layers = null;
      tileSheet = null;
      bufferGraphics = null;
      buffer = null;
   }
   
   public void update()
   {
      for(int i = 0; i < layerCount; ++i)
         layers[i].animate();
      ++frame;
   }
   
   public void setViewPosition(int newX, int newY)
   {
      // A jump larger than one tile forces a full rebuild of the buffer; smaller moves are filled
      // in strip by strip in paintView.
      if(Math.abs(newX - viewX) > tileWidth)
         needsRedraw = true;
      if(Math.abs(newY - viewY) > tileHeight)
         needsRedraw = true;
      viewX = newX;
      viewY = newY;
   }
   
   public void paintRange(Graphics g, int first, int last)
   {
      // Arguments may come in either order; the range is clamped to the last layer, and nothing is
      // drawn if it starts past it.
      if(last < first)
      {
         int oldFirst = first;
         int oldLast = last;
         last = oldFirst;
         first = oldLast;
      }
      if(first >= layerCount)
         return;
      if(last >= layerCount)
         last = layerCount - 1;
      for(int i = first; i <= last; ++i)
         layers[i].paint(g, viewX, viewY);
   }
   
   public void paintCached(Graphics g, int firstLayer, int lastLayer)
   {
      if(lastLayer < firstLayer)
      {
         int oldFirst = firstLayer;
         int oldLast = lastLayer;
         lastLayer = oldFirst;
         firstLayer = oldLast;
      }
      if(firstLayer >= layerCount)
         return;
      // Does nothing unless cached is set; without it, layers must be drawn with paintRange.
      if((!cached))
         return;
      if(lastLayer >= layerCount)
         lastLayer = layerCount - 1;
      paintView(g, firstLayer, lastLayer, viewX, viewY);
   }
   
   private void paintView(Graphics g, int firstLayer, int lastLayer, int viewX, int viewY)
   {
      // Visible tile range, inclusive: with viewX 40, width 176 and tileWidth 16, columns run from
      // 2 to 13.
      int column = viewX / tileWidth;
      int row = viewY / tileHeight;
      int endCol = (viewX + width) / tileWidth;
      int endRow = (viewY + height) / tileHeight;
      if(needsRedraw)
      {
         needsRedraw = false;
         updateCache(firstLayer, lastLayer, column, row, endCol, endRow);
         cachedCol = column;
         cachedRow = row;
         cachedEndCol = endCol;
         cachedEndRow = endRow;
      }
      else
      {
         if((cachedCol != column) || (cachedEndCol != endCol))
         {
            int start;
            int end;
            // Moving right fills from just past the old end column to the new end, and moving left
            // fills from the new start to just before the old start. The strip covers the current
            // row range in full.
            if((cachedCol < column) || (cachedEndCol < endCol))
            {
               start = cachedEndCol + 1;
               end = endCol;
            }
            else
            {
               start = column;
               end = cachedCol - 1;
            }
            updateCache(firstLayer, lastLayer, start, row, end, endRow);
            cachedCol = column;
            cachedEndCol = endCol;
         }
         if((cachedRow != row) || (cachedEndRow != endRow))
         {
            int firstRow;
            int lastRow;
            // Rows are handled the same way after columns, using the already updated column range.
            if((cachedRow < row) || (cachedEndRow < endRow))
            {
               firstRow = cachedEndRow + 1;
               lastRow = endRow;
            }
            else
            {
               firstRow = row;
               lastRow = cachedRow - 1;
            }
            updateCache(firstLayer, lastLayer, column, firstRow, endCol, lastRow);
            cachedRow = row;
            cachedEndRow = endRow;
         }
      }
      // The buffer wraps around, so the view is drawn in up to four pieces.
      int bufLeft = viewX % bufferWidth;
      int bufTop = viewY % bufferHeight;
      int bufRight = (viewX + width) % bufferWidth;
      int bufBottom = (viewY + height) % bufferHeight;
      g.setClip(0, 0, width, height);
      g.clipRect(0, 0, width, height);
      // When bufRight exceeds bufLeft, the view does not cross the buffer's right edge. Otherwise
      // the part from bufLeft to the edge is drawn first, and the rest, taken from buffer column
      // 0, lands at width - bufRight; rows split the same way.
      if(bufRight > bufLeft)
      {
         if(bufBottom > bufTop)
         {
            drawClipped(g, bufLeft, bufTop, width, height, 0, 0);
         }
         else
         {
            drawClipped(g, bufLeft, bufTop, width, height - bufBottom, 0, 0);
            drawClipped(g, bufLeft, 0, width, bufBottom, 0, height - bufBottom);
         }
      }
      else if(bufBottom > bufTop)
      {
         drawClipped(g, bufLeft, bufTop, width - bufRight, height, 0, 0);
         drawClipped(g, 0, bufTop, bufRight, height, width - bufRight, 0);
      }
      else
      {
         drawClipped(g, bufLeft, bufTop, width - bufRight, height - bufBottom, 0, 0);
         drawClipped(g, bufLeft, 0, width - bufRight, bufBottom, 0, height - bufBottom);
         drawClipped(g, 0, bufTop, bufRight, height - bufBottom, width - bufRight, 0);
         drawClipped(g, 0, 0, bufRight, bufBottom, width - bufRight, height - bufBottom);
      }
      g.setClip(0, 0, width, height);
   }
   
   private void drawClipped(Graphics g, int bufLeft, int bufTop, int w, int h, int destX, int destY)
   {
      g.setClip(destX, destY, w, h);
      g.clipRect(destX, destY, w, h);
      // The whole buffer is offset so that buffer point (bufLeft, bufTop) lands at (destX, destY),
      // and the clip limits drawing to the w by h piece.
      g.drawImage(buffer, destX - bufLeft, destY - bufTop, 0);
   }
   
   private void updateCache(int startLayer, int endLayer, int column, int row, int endColumn, int endRow)
   {
      // Buffer positions wrap with the map position: with a 192-pixel buffer and 16-pixel tiles,
      // column 13 maps to 208 % 192 = 16.
      int dstX = column * tileWidth % bufferWidth;
      // Only the first type 2 layer clears cells to the background colour, and later type 2 layers
      // draw over it; layers of other types are skipped here.
      boolean clearCells = true;
      for(int k = startLayer; k <= endLayer; ++k)
      {
         if((layers[k].type == 2))
         {
            for(int r = row; r <= endRow; ++r)
            {
               if(r < rows)
               {
                  int cellX = dstX;
                  int cellY = r * tileHeight % bufferHeight;
                  if(cellY >= bufferHeight)
                     cellY -= bufferHeight;
                  for(int c = column; c <= endColumn; ++c)
                  {
                     if(c < columns)
                     {
                        if(clearCells)
                        {
                           bufferGraphics.setClip(cellX, cellY, tileWidth, tileHeight);
                           bufferGraphics.setColor(backgroundColor);
                           bufferGraphics.fillRect(cellX, cellY, tileWidth, tileHeight);
                        }
                        // Entry -1 means an empty cell. Bit 0x4000 mirrors horizontally, bit
                        // 0x2000 mirrors vertically, and the low 12 bits index the layer image row
                        // by row.
                        short tile = layers[k].data[r * columns + c];
                        if(tile != -1)
                        {
                           boolean flipX = (tile & 0x4000) != 0;
                           boolean flipY = (tile & 0x2000) != 0;
                           int transform = Screen.transform(flipX, flipY);
                           tile = (short)(tile & 0xFFF);
                           // Example: a 128-pixel-wide image with 16-pixel tiles holds 8 tiles per
                           // row, so tile 10 is taken from x 32, y 16.
                           int cols = layers[k].image.getWidth() / tileWidth;
                           int sourceX = tile % cols * tileWidth;
                           int sourceY = tile / cols * tileHeight;
                           bufferGraphics.setClip(cellX, cellY, tileWidth, tileHeight);
                           bufferGraphics.clipRect(cellX, cellY, tileWidth, tileHeight);
                           // Untransformed tiles draw the whole image offset under the cell clip,
                           // while transformed tiles use drawRegion.
                           if(transform == 0)
                           {
                              bufferGraphics.drawImage(layers[k].image, cellX - sourceX, cellY - sourceY, 20);
                           }
                           else
                           {
                              bufferGraphics.drawRegion(layers[k].image, sourceX, sourceY, tileWidth, tileHeight, transform, cellX, cellY, 0);
                           }
                        }
                        cellX += tileWidth;
                        // The next cell wraps to the buffer's left edge once it passes
                        // bufferWidth.
                        if(cellX >= bufferWidth)
                           cellX -= bufferWidth;
                     }
                  }
               }
            }
            clearCells = false;
         }
      }
   }
}
