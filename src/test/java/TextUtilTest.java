/*
 * Calls TextUtil's static wrapping, measuring and random methods through GameRunner once the title
 * screen is up. It also checks MapLayer.readFrom: readLayer writes a layer header into memory,
 * entries encodes the body, and the test compares the decoded data array with codes worked out
 * from the same inputs, where -1 marks an empty cell.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** TextUtil's rules: text wrapping, the random ranges, and the tile-layer decoders as MapLayer.readFrom feeds them. */
public class TextUtilTest {
	@BeforeClass
	public static void toTitle() throws Exception {
		GameRunner.startToTitle(GameRunner.RIGHT_SOFT);
	}

	static String[] wrap(String text, int width) throws Exception {
		// '|' is the forced line break and width the pixel limit per line.
		return (String[]) GameRunner.call(null, "TextUtil", "wrapText", text, '|', width);
	}

	static int width(String text) throws Exception {
		return (Integer) GameRunner.call(null, "TextUtil", "measureWidth", text);
	}

	@Test
	public void wrapBreaksAtTheMarkAndBeforeALineGrowsTooWide() throws Exception {
		// Two marks in a row give an empty line between them, and empty text gives one empty line
		// rather than none.
		assertArrayEquals(new String[] { "青石村", "", "后山" }, wrap("青石村||后山", 1000));
		assertArrayEquals(new String[] { "" }, wrap("", 1000));

		String text = "方向键或二四六八键行走选择";
		// Three letters and a half fit, so every line takes three letters and the thirteenth, 择,
		// is left alone on the last line.
		int w = width("方向键") + width("方") / 2;
		String[] lines = wrap(text, w);
		assertArrayEquals(new String[] { "方向键", "或二四", "六八键", "行走选", "择" }, lines);

		// After 方向键 fills a line, 或 starts the next and the mark ends it early, so counting begins
		// again at 二.
		lines = wrap("方向键或|二四六八键", w);
		assertArrayEquals("the mark starts a new line count", new String[] { "方向键", "或", "二四六", "八键" }, lines);

		// Width 1 fits no letter, yet each letter still gets its own line instead of being
		// dropped.
		assertArrayEquals("narrower than one letter: one letter a line", new String[] { "行", "走" }, wrap("行走", 1));
	}

	@Test
	public void randomStaysInItsRangeAndReachesBothEnds() throws Exception {
		boolean[] seen = new boolean[5];
		for (int i = 0; i < 500; i++) {
			// 500 draws make it very unlikely that any of the five values is missed.
			int r = (Integer) GameRunner.call(null, "TextUtil", "random", 5);
			assertTrue("random(5) = " + r, r >= 0 && r < 5);
			seen[r] = true;
		}
		assertArrayEquals("random(n): 0 .. n-1", new boolean[] { true, true, true, true, true }, seen);

		seen = new boolean[3];
		for (int i = 0; i < 500; i++) {
			// The ends are given high first; each result r is stored at r + 1 so -1 maps to index
			// 0.
			int r = (Integer) GameRunner.call(null, "TextUtil", "random", 1, -1);
			assertTrue("random(1, -1) = " + r, r >= -1 && r <= 1);
			seen[r + 1] = true;
		}
		assertArrayEquals("random(a, b): both ends, either order", new boolean[] { true, true, true }, seen);
		// Equal ends leave only one value.
		assertEquals(2, GameRunner.call(null, "TextUtil", "random", 2, 2));
	}

	/** A type-2 layer of columns x rows read by MapLayer.readFrom from the bytes {@code body} writes after the header. */
	static short[] readLayer(int columns, int rows, boolean compressed, int tileCount, byte[] body) throws Exception {
		// TileMap's two-int constructor needs setAccessible before newInstance.
		Constructor c = GameRunner.type("TileMap").getDeclaredConstructor(int.class, int.class);
		c.setAccessible(true);
		Object stage = c.newInstance(176, 208);
		// Columns and rows are set directly, so the layer expects columns times rows cells.
		GameRunner.set(stage, "columns", columns);
		GameRunner.set(stage, "rows", rows);
		Object layer = GameRunner.type("MapLayer").getConstructor(GameRunner.type("TileMap")).newInstance(stage);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Header: layer type 2, the image path as UTF, the compressed flag, and only for a
		// compressed layer a 16-bit tile count.
		out.writeByte(2);
		out.writeUTF("/tiles.png");
		out.writeBoolean(compressed);
		if (compressed)
			out.writeShort(tileCount);
		out.write(body);
		ByteArrayInputStream in = new ByteArrayInputStream(bytes.toByteArray());
		GameRunner.call(layer, null, "readFrom", new DataInputStream(in));
		// Nothing left in the stream shows readFrom took exactly the bytes written, no more and no
		// fewer.
		assertEquals("the reader took the whole layer", 0, in.available());
		return (short[]) GameRunner.get(layer, "data");
	}

	/** Groups of up to 8 entries, each a 16-bit value (compressed only) and the low byte of a 9-bit number, then a byte of bit 8s. */
	static byte[] entries(int[] values, int[] numbers) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Each group of up to 8 entries ends in one byte whose bit k - g holds bit 8 of number k;
		// 300 (0x12C) writes its low byte 0x2C and sets bit 2 of its group's byte.
		for (int g = 0; g < numbers.length; g += 8) {
			int high = 0;
			for (int k = g; k < numbers.length && k < g + 8; k++) {
				if (values != null)
					out.writeShort(values[k]);
				out.writeByte(numbers[k]);
				high |= (numbers[k] >> 8) << (k - g);
			}
			out.writeByte(high);
		}
		return bytes.toByteArray();
	}

	@Test
	public void tileLayersDecodeToTheCodesTheMapDraws() throws Exception {
		// not compressed: a 9-bit tile index per cell, 0x1FF = empty; 15 cells end in a short group
		int[] numbers = { 0x1FF, 5, 300, 0x1FF, 0, 0x1FF, 0x1FF, 7, 1, 0x1FF, 0x1FF, 0x1FF, 0x1FF, 2, 511 - 200 };
		// 5 by 3 gives 15 cells, written as a full group of 8 and a short group of 7; 0x1FF reads
		// back as -1, and 311 has bit 8 set, so it needs the high byte.
		short[] data = readLayer(5, 3, false, 0, entries(null, numbers));
		assertArrayEquals(new short[] { -1, 5, 300, -1, 0, -1, -1, 7, 1, -1, -1, -1, -1, 2, 311 }, data);

		// compressed: full tile codes (rotate 0x4000, flipX 0x2000), each after a count of empty cells
		int[] codes = { 5, 0x4000 | 7, 0x2000 | 0xFFF, 0x6000 | 1, 2, 3, 4, 8, 9 };
		// Each code lands after skips[k] empty cells: cells 1, 2, 5, 6, 7, 8, 9, 11, then 260 more
		// blanks put the last code at 272 of 320, and 260 needs bit 8.
		int[] skips = { 1, 0, 2, 0, 0, 0, 0, 1, 260 };
		data = readLayer(20, 16, true, codes.length, entries(codes, skips));
		short[] expected = new short[320];
		Arrays.fill(expected, (short) -1);
		int cell = -1;
		for (int k = 0; k < codes.length; k++)
			expected[cell += skips[k] + 1] = (short) codes[k];
		assertArrayEquals(expected, data);

		// A compressed layer with no tiles reads no body and leaves all four cells empty.
		assertArrayEquals("no tiles: all empty", new short[] { -1, -1, -1, -1 }, readLayer(2, 2, true, 0, new byte[0]));
	}
}
