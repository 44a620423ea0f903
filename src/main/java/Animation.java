import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite-sheet animation: a stack of frames, each assembled from cells of a sprite
 * sheet, read from a packed binary format.
 *
 * <h2>Binary format (big-endian DataInput)</h2>
 * <pre>
 * u8  actionCount
 * per action:
 *     u8            skipped
 *     u8            frameCount
 *     frameCount × (u8 low, u8 high)   frame indices (see {@link #readActions})
 *     s16           first offset, stored as {@code value >> 8}
 *     s16           second offset, stored as {@code value >> 8}
 * UTF image name                prefixed with {@code /ani} into {@code imagePath}
 * u8  partFrameCount; per frame:
 *     2 bytes skipped; u8 partCount; partCount × 4 × u16  parts (srcRectIdx, flags, dx, dy)
 * bool mirrored                 (sheet entries only)
 * s32 rectCount; rectCount × 4 × s32  rects (x, y, w, h)
 * </pre>
 *
 * <h2>Draw path</h2>
 * Per part: look up the source rect, clip it to the image bounds, compute the
 * destination from the per-part offset and the global (x,y), choose a flip combo,
 * clip to the part's on-screen rect and draw the whole image offset so that only
 * the part shows.
 */
public class Animation {

    // ---------------------------------------------------------------- fields
    /** Source-rect N × (x, y, w, h). */
    private short[] rects;
    /** Per-frame: flat stride-4 {@code (srcRectIdx, flags, deltaX, deltaY)}. */
    private short[][] frameParts;
    /** Per action: the sequence of frame indices. */
    public short[][] actionFrames;
    /** Two bytes per action, read after each action's frames. */
    public byte[] actionOffsets;
    /**
     * This flag is set only by readAnimation. Draw takes its flips from its arguments and the part
     * flags.
     */
    public boolean mirrored = false;
    /** Bitmap resource path. */
    public String imagePath;
    /** Loaded image (null until loaded). */
    public Image image;
    /** Image size, cached when the image is loaded. */
    public short width;
    public short height;

    /**
     * This is set by loadAll to the slot this animation occupies in the returned array.
     */
    public int index;

    /** Mode passed to {@link GameState#loadImage}. */
    public int imageMode;

    public Animation() {
    }

    /**
     * Read a standalone {@code .bin} animation file.
     *
     * @param name    base name; resource is {@code /ani/<name>.bin}
     * @param paletteMode   mode passed to {@link GameState#loadImage}
     * @param loadNow whether to load the bitmap immediately
     */
    public Animation(String name, int paletteMode, boolean loadNow) {
        try {
            StringBuffer buf = new StringBuffer();
            // Both branches produce the same path. "hero" and "/hero" both resolve to
            // /ani/hero.bin.
            if (!name.startsWith("/")) {
                buf.append("/ani/");
            } else {
                buf.append("/ani");
            }
            buf.append(name).append(".bin");
            String res = buf.toString();
            // The path is absolute, so it resolves from the classpath root. If the resource is
            // missing, the failure surfaces from the first read and is rethrown unchecked.
            DataInputStream dIn = new DataInputStream(res.getClass()
                    .getResourceAsStream(res));
            readActions(dIn);
            // Base name of the image file.
            String shortName = dIn.readUTF();
            StringBuffer buf2 = new StringBuffer();
            buf2.append(shortName).append(".png");
            imageMode = paletteMode;
            // No separator is inserted after "/ani", so the stored name supplies its own leading
            // separator.
            imagePath = new StringBuffer().append("/ani").append(buf2.toString()).toString();
            if (loadNow) {
                image = GameState.loadImage(imagePath, imageMode);
                width = (short) image.getWidth();
                height = (short) image.getHeight();
            }
            // Reads must follow file order: actions, image name, parts, rects. This format has no
            // mirrored flag, unlike /b2 records.
            readParts(dIn);
            readRects(dIn);
            dIn.close();
            dIn = null;
        } catch (Throwable t) {
            // Lets checked I/O errors leave the constructor without declaring them.
            throw sneakyThrow(t);
        }
    }

    /**
     * Instantiate and read every animation whose bit is set in the mask.
     * Reads {@code /b2} sequentially; non-masked animations are {@code skip}ped using
     * their recorded size.
     *
     * @param mask        bitmask long[] (bit set ⇒ load)
     * @return array indexed by id, unloaded entries left {@code null}
     * @throws IOException on stream failure
     */
    public static Animation[] loadAll(long[] mask) throws IOException {
        // 127 slots means the mask needs at least two words, since i / 64 reaches 1.
        Animation[] animations = new Animation[127];
        short recordSize;
        String res = "/b2";
        DataInputStream dIn = new DataInputStream(res.getClass()
                .getResourceAsStream(res));
        for (int i = 0; i < 127; i++) {
            // bit i of the mask selects animation i
            long maskWord = mask[i / 64];
            int bit = i % 64;
            // The size prefix is read for every record, but it is used only to skip. A loaded
            // record must consume exactly that many bytes or every later record is misread.
            recordSize = dIn.readShort();
            // The shift must be on a long. Bit numbers go up to 63, and an int shift would wrap
            // past 31.
            if ((maskWord & 1L << bit) != 0L) {
                animations[i] = new Animation();
                animations[i].index = i;
                animations[i].readAnimation(dIn);
            } else {
                dIn.skipBytes(recordSize);
            }
        }
        dIn.close();
        dIn = null;
        return animations;
    }

    /** Read the rect block: {@code s32 count}, then per rect {@code x, y, w, h} as s32. */
    public void readRects(DataInputStream dIn) {
        try {
            int rectCount = dIn.readInt();
            // Each rect value is read as s32 but kept only as a short.
            rects = new short[rectCount * 4];
            for (int i = 0; i < rectCount; i++) {
                rects[i * 4] = (short) dIn.readInt();
                rects[i * 4 + 1] = (short) dIn.readInt();
                rects[i * 4 + 2] = (short) dIn.readInt();
                rects[i * 4 + 3] = (short) dIn.readInt();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Read per-frame parts: {@code u8 frameCount}, per frame {@code 2 skipped bytes, u8 partCount,
     * partCount × 4 × u16} stored flat as {@code (srcRectIdx, flags, deltaX, deltaY)}.
     */
    public void readParts(DataInputStream dIn) {
        try {
            int frameCount = dIn.readUnsignedByte();
            frameParts = new short[frameCount][];
            for (int i = 0; i < frameCount; i++) {
                dIn.skipBytes(2);
                int partCount = dIn.readUnsignedByte();
                int partLen = partCount * 4;
                frameParts[i] = new short[partLen];
                for (int j = 0; j < partLen; j++) {
                    // Values above 32767 become negative shorts. Draw masks the rect number back
                    // to unsigned, but it adds deltaX and deltaY signed, so a stored 65535 acts as
                    // an offset of -1.
                    frameParts[i][j] = (short) dIn.readUnsignedShort();
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Read per-action frame sequences: {@code u8 actionCount}, per action {@code u8 skipped,
     * u8 frameCount, frameCount × (u8 low, u8 high), s16 >> 8, s16 >> 8}.
     */
    public void readActions(DataInputStream dIn) {
        try {
            int actionCount = dIn.readUnsignedByte();
            actionFrames = new short[actionCount][];
            actionOffsets = new byte[actionCount * 2];
            for (int i = 0; i < actionCount; i++) {
                dIn.skipBytes(1);
                int frameCount = dIn.readUnsignedByte();
                actionFrames[i] = new short[frameCount];
                for (int j = 0; j < frameCount; j++) {
                    int lowByte = dIn.readUnsignedByte();
                    int highByte = dIn.readUnsignedByte();
                    // Frame indices are stored low byte first, unlike the big-endian fields around
                    // them. For example, low 0x34 and high 0x12 give 0x1234.
                    actionFrames[i][j] = (short) (highByte << 8 | lowByte);
                }
                // only the high byte of each word is kept
                actionOffsets[i * 2] = (byte) (dIn.readShort() >> 8);
                actionOffsets[i * 2 + 1] = (byte) (dIn.readShort() >> 8);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Read one animation record as stored in {@code /b2}. */
    public void readAnimation(DataInputStream dIn) throws IOException {
        readActions(dIn);
        imagePath = dIn.readUTF();
        // Unlike the constructor, no ".png" is appended here; the record's name is used as is
        // after the prefix.
        imagePath = new StringBuffer().append("/ani").append(imagePath).toString();
        readParts(dIn);
        mirrored = dIn.readBoolean();
        readRects(dIn);
    }

    /** Load the bitmap via {@link GameState#loadImage} and cache its size. */
    public void loadImage() {
        image = GameState.loadImage(imagePath, imageMode);
        width = (short) image.getWidth();
        height = (short) image.getHeight();
    }

    /** Release the image via {@link GameState#releaseImage} and drop the reference. */
    public void unloadImage() {
        GameState.releaseImage(imagePath, imageMode);
        image = null;
    }

    /** Release owned buffers and the image. */
    public void release() {
        // The image must be released before imagePath is cleared, because releaseImage is keyed on
        // that path.
        unloadImage();
        imagePath = null;
        if (frameParts != null) {
            for (int i = 0; i < frameParts.length; i++) {
                frameParts[i] = null;
            }
            frameParts = null;
        }
        if (actionFrames != null) {
            for (int i = 0; i < actionFrames.length; i++) {
                actionFrames[i] = null;
            }
            actionFrames = null;
        }
        actionOffsets = null;
        rects = null;
    }

    /**
     * Draw one frame at (x,y).
     *
     * @param g  graphics context
     * @param x  global draw x
     * @param y  global draw y
     * @param flipX global mirror
     * @param flipY global flip
     * @param frameIndex       frame index
     */
    public void draw(Graphics g, int x, int y, boolean flipX, boolean flipY,
                     int frameIndex) {
        int partW;
        int partH;
        short[] parts = frameParts[frameIndex];
        for (int i = 0; i < parts.length; i += 4) {
            // Part values are read back unsigned, and rects is flat with stride 4, so the rect
            // number is multiplied by 4.
            int rectIndex = (parts[i] & 0xFFFF) * 4;
            int partFlags = parts[i + 1] & 0xFFFF;
            // per-part source rect, clipped to the image bounds
            int srcX = rects[rectIndex];
            int srcY = rects[rectIndex + 1];
            int srcW = rects[rectIndex + 2];
            int srcH = rects[rectIndex + 3];
            // Trims a source rect that runs past the sheet. For example, with width 64, srcX 50
            // and srcW 20, partW is 14. A rect that starts at or beyond the edge gives 0 or less
            // and the part is skipped.
            partW = srcX + srcW > width ? width - srcX : srcW;
            partH = srcY + srcH > height ? height - srcY : srcH;
            if (partW <= 0 || partH <= 0) {
                continue;
            }

            // Per-part flag bits 0 and 1 toggle the global mirror and flip.
            boolean partFlipX = flipX ^ (partFlags & 1) != 0;
            // != binds tighter than ^, so each flag bit is tested first and then XORed with the
            // global flip.
            boolean partFlipY = flipY ^ (partFlags & 2) != 0;
            // global mirror/flip negate the part offset
            int px = x;
            int py = y;
            if (flipX) {
                px -= parts[i + 2];
            } else {
                px += parts[i + 2];
            }
            if (flipY) {
                py -= parts[i + 3];
            } else {
                py += parts[i + 3];
            }
            if (partFlipX) {
                // A flipped part extends left (or up, below) from its anchor instead of right (or
                // down).
                px -= partW;
            }
            if (partFlipY) {
                py -= partH;
            }
            int combinedXform = Screen.transform(partFlipX, partFlipY);
            // Only horizontal culling happens here; the vertical extent is handled by the clip
            // below.
            if (px + partW < 0 || px >= Screen.width) {
                continue;
            }

            // Intersect the part's rect with the visible screen area.
            int clipX = px;
            int clipY = py;
            int clipW = partW;
            int clipH = partH;
            if (clipY < Screen.clipTop) {
                // Shrinks the height by how far the part sticks above the top. For example,
                // clipTop 20, clipY 5, clipH 30 gives clipY 20 and clipH 15.
                clipH += clipY - Screen.clipTop;
                clipY = Screen.clipTop;
            }
            if (clipY + clipH > Screen.clipBottom) {
                clipH = Screen.clipBottom - clipY;
            }
            if (clipX < 0) {
                clipW += clipX;
                clipX = 0;
            }
            if (clipX + clipW > Screen.width) {
                clipW = Screen.width - clipX;
            }

            // Draw the whole image offset so the part's source rect lands in the clip.
            g.setClip(clipX, clipY, clipW, clipH);
            g.clipRect(clipX, clipY, clipW, clipH);
            // The whole sheet is drawn offset so that the part's source pixels land at (px, py).
            // When mirrored, column srcX of the sheet ends up at width - srcX - partW. For
            // example, with width 100, srcX 10 and partW 20, dx is px - 10 unflipped and px - 70
            // flipped.
            int dx = px - (partFlipX ? this.width - srcX - partW : srcX);
            int dy = py - (partFlipY ? height - srcY - partH : srcY);
            if (combinedXform == 0) {
                // Anchor 20 is Graphics.TOP | LEFT.
                g.drawImage(image, dx, dy, 20);
            } else {
                // The full sheet is transformed, and drawRegion anchor 0 is treated as top-left,
                // which is what the mirrored dx and dy above assume.
                g.drawRegion(image, 0, 0, width, height, combinedXform, dx, dy, 0);
            }
        }
        // restore the full-screen clip
        g.setClip(0, 0, Screen.width, Screen.height);
        g.clipRect(0, 0, Screen.width, Screen.height);
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged. The
        // return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
