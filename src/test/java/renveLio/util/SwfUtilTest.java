/*
 * Exercises SwfUtil with JUnit 4: little-endian and bit-packed reads from in-memory streams built
 * by in(), encoders checked against bytes(), version-dependent strings, filter-list copying,
 * wildcard and sorting helpers, and text and collection helpers. Several tests read one byte past
 * a record to show the reader stops at the record's end. Only writesJavaByteArray uses the file
 * system, through a temporary file deleted on exit.
 */
package renveLio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class SwfUtilTest {
    /**
     * bytes() stores values above 0x7F as negative bytes, but ByteArrayInputStream returns each as
     * 0 to 255, so tests can write 0xFF directly.
     */
    private static InputStream in(int... values) {
        return new ByteArrayInputStream(bytes(values));
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            bytes[i] = (byte) values[i];
        return bytes;
    }

    @Test
    public void tagNames() {
        assertEquals("SetBackgroundColor", SwfUtil.tagName(9));
        assertEquals("PlaceObject2", SwfUtil.tagName(26));
        assertEquals("DefineSprite", SwfUtil.tagName(39));
        assertEquals("DoABCDefine", SwfUtil.tagName(82));
        assertEquals("StartSound2", SwfUtil.tagName(89));
        assertEquals("Scrambled", SwfUtil.tagName(250));
        assertEquals("Incorrect tag type", SwfUtil.tagName(-1));
        assertEquals("Unknown", SwfUtil.tagName(90));
    }

    @Test
    public void readsLittleEndianIntegers() throws IOException {
        // The first byte is the least significant: FF 80 gives 0x80FF, and 01 02 03 gives
        // 0x030201, which is 197121.
        assertEquals(0x80FF, SwfUtil.readUInt16(in(0xFF, 0x80)));
        assertEquals(16711680, SwfUtil.readUInt24(in(0x00, 0x00, 0xFF)));
        assertEquals(197121, SwfUtil.readUInt24(in(0x01, 0x02, 0x03)));
        assertEquals(0xFFFFFFFEL, SwfUtil.readUInt32(in(0xFE, 0xFF, 0xFF, 0xFF)));
        assertEquals(-2, SwfUtil.readInt32(in(0xFE, 0xFF, 0xFF, 0xFF)));
        assertEquals(0x9234, SwfUtil.bytesToUInt16((byte) 0x34, (byte) 0x92));
        // Arguments run low to high; 0x80 in the top byte still yields a positive long, so the
        // sign is not extended.
        assertEquals(0x80030201L, SwfUtil.combineBytes32((byte) 1, (byte) 2, (byte) 3, (byte) 0x80));
        assertEquals(255, SwfUtil.toUnsignedShort((byte) -1));
    }

    @Test
    public void writesIntegersAsBytes() {
        assertArrayEquals(bytes(0x01, 0x80), SwfUtil.shortToBytes((short) 0x8001));
        assertArrayEquals(bytes(0x01, 0x80), SwfUtil.encodeShort((short) 0x8001));
        assertArrayEquals(bytes(0x10, 0x20, 0x40, 0x80), SwfUtil.intToBytes(0x80402010));
        assertArrayEquals(bytes(0x10, 0x20, 0x40, 0x80), SwfUtil.encodeInt(0x80402010));
        // -8388608 is 0xFF800000, whose low three bytes, written low first, are 00 00 80.
        assertArrayEquals(bytes(0x00, 0x00, 0x80), SwfUtil.int24ToBytes(-8388608));
        assertArrayEquals(bytes(0x00, 0x00, 0xFF), SwfUtil.int24ToBytes(16711680));
        assertEquals(0x44434241, SwfUtil.fourCharToInt("ABCD"));
        assertEquals("ABCD", SwfUtil.intToFourChars(0x44434241));
        // The type sits above a 6-bit length: (9 << 6) | 3 = 579 = 0x0243, written low byte first
        // as 43 02.
        assertArrayEquals(bytes(0x43, 0x02), SwfUtil.encodeShortHeader((byte) 9, 3));
        assertArrayEquals(bytes(0x40, 0x00), SwfUtil.encodeShortHeader((byte) 1, 0));
    }

    @Test
    public void encodedU32RoundTripsAtEachByteCount() throws IOException {
        // Values come in pairs on either side of each 7-bit step, so the expected lengths 1, 2, 2,
        // 3, 3, 4, 4, 5, 5 follow i / 2 + 1 + i % 2.
        long[] values = {127, 128, 16383, 16384, 2097151, 2097152, 268435455, 268435456, 2147483648L};
        for (int i = 0; i < values.length; i++)
        {
            byte[] encoded = SwfUtil.longToEncodedBytes(values[i]);
            assertEquals(i / 2 + 1 + i % 2, encoded.length);
            assertEquals(values[i], SwfUtil.readEncodedU32(new ByteArrayInputStream(encoded)));
        }
        // 300 is 0b100101100: its low seven bits 0x2C plus the continuation bit give 0xAC, and the
        // remaining 2 follows.
        assertArrayEquals(bytes(0xAC, 0x02), SwfUtil.longToEncodedBytes(300));
    }

    @Test
    public void doublesRoundTrip() {
        assertEquals(-2.5, SwfUtil.bytesToDouble(SwfUtil.doubleToBytes(-2.5)), 0);
        assertEquals(0.1, SwfUtil.bytesToDouble(SwfUtil.doubleToBytes(0.1)), 0);
        assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 0xF0, 0x3F), SwfUtil.doubleToBytes(1.0));
    }

    @Test
    public void readsBitPackedRecords() throws IOException {
        // B0 FF is 10110000 11111111, read most significant bit first: three bits give 101 = 5,
        // and the next eight cross the byte boundary as 10000111 = 0x87.
        InputStream bits = in(0xB0, 0xFF);
        SwfUtil.initBitReader(bits);
        assertEquals(5, SwfUtil.readBits(bits, 3));
        assertEquals(0x87, SwfUtil.readBits(bits, 8));

        // RECT: two flags and a 4-bit width; flags clear fit in one byte, both set with width 3
        // take 2 + 4 + 12 + 12 bits.
        InputStream rect = in(0x14, 0x77);
        // 0x14 is 00010100: both flags are clear, so the six bits fit in one byte and the
        // following 0x77 must stay unread.
        assertArrayEquals(bytes(0x14), SwfUtil.readRectBytes(rect));
        assertEquals(0x77, rect.read());
        // 0xCC is 11001100: both flags are set and the width is 0011 = 3, giving 30 bits, rounded
        // up to four bytes.
        rect = in(0xCC, 0xFF, 0xFF, 0xFF, 0x77);
        assertArrayEquals(bytes(0xCC, 0xFF, 0xFF, 0xFF), SwfUtil.readRectBytes(rect));
        assertEquals(0x77, rect.read());

        // CXFORM: flags clear and width 3 take 2 + 5 + 6 bits; flags set with widths 2, 0 and 0
        // take 1 + 5 + 4 + 1 + 5 + 5 bits.
        InputStream cxform = in(0x06, 0x00, 0x77);
        // 13 bits round up to two bytes and 21 bits to three; in 0x88 = 10001000 the first flag is
        // set and the next five bits give width 2.
        assertArrayEquals(bytes(0x06, 0x00), SwfUtil.readCxformBytes(cxform));
        assertEquals(0x77, cxform.read());
        cxform = in(0x88, 0x20, 0x00, 0x77);
        assertArrayEquals(bytes(0x88, 0x20, 0x00), SwfUtil.readCxformBytes(cxform));
        assertEquals(0x77, cxform.read());
    }

    /**
     * The timeout turns a read that never reaches its end into a failure instead of a hung build.
     */
    @Test(timeout = 5000)
    public void readsAndWritesStringsByVersion() throws IOException {
        InputStream text = in(0x41, 0xE9, 0x00, 0x42);
        // Version 5 maps each byte to one character, 0xE9 to é, and consumes the terminator, so
        // 0x42 comes next.
        assertEquals("A\u00E9", SwfUtil.readNullTerminatedString(text, 5));
        assertEquals(0x42, text.read());
        // Version 6 decodes UTF-8, so C3 A9 is one character; the end of the stream also ends a
        // string that has no terminator.
        assertEquals("A\u00E9", SwfUtil.readNullTerminatedString(in(0x41, 0xC3, 0xA9, 0x00), 6));
        assertEquals("A", SwfUtil.readNullTerminatedString(in(0x41), 6));
        // The length counts bytes, not characters: the single byte 0x80 reads as U+20AC, and three
        // bytes give two characters.
        assertEquals("\u20AC", SwfUtil.readString(in(0x80, 0x41), 1, 5));
        assertEquals("\u00E9A", SwfUtil.readString(in(0xC3, 0xA9, 0x41), 3, 6));
        assertArrayEquals(bytes(0xE9), SwfUtil.stringToBytes("\u00E9", 5));
        assertArrayEquals(bytes(0xC3, 0xA9), SwfUtil.stringToBytes("\u00E9", 6));
        assertArrayEquals(bytes(0xC3, 0xA9, 0x00), SwfUtil.stringToNullTerminatedBytes("\u00E9", 6));
        // The safe variant appends a terminator and turns null into a lone 0x00.
        assertArrayEquals(bytes(0xE9, 0x00), SwfUtil.stringToSafeBytes("\u00E9", 5));
        assertArrayEquals(bytes(0x00), SwfUtil.stringToSafeBytes(null, 5));
        try
        {
            SwfUtil.readString(in(0x41), -1, 6);
            fail("negative length accepted");
        } catch (IOException expected)
        {
        }
    }

    @Test
    public void copiesAndDescribesFilterLists() throws IOException {
        // Count 3, then BLUR (9 bytes), GRADIENT GLOW with 2 entries (1 + 29) and a 2x1
        // CONVOLUTION (2 + 8 + 8 + 5), and one byte past the list.
        byte[] stream = new byte[67];
        // The filler i + 100 gives each parameter byte a distinct value, so a copy taken from a
        // wrong offset fails the comparison.
        for (int i = 0; i < stream.length; i++)
            stream[i] = (byte) (i + 100);
        // Count at 0, BLUR type 1 at 1, GRADIENT GLOW type 4 at 11 with 2 entries at 12, and
        // CONVOLUTION type 5 at 42 with 2 by 1 at 43 and 44; the list ends at 65.
        stream[0] = 3;
        stream[1] = 1;
        stream[11] = 4;
        stream[12] = 2;
        stream[42] = 5;
        stream[43] = 2;
        stream[44] = 1;
        byte[] list = Arrays.copyOf(stream, 66);

        InputStream in = new ByteArrayInputStream(stream);
        assertArrayEquals(list, SwfUtil.readFilterBytes(in));
        // Byte 66 holds (byte) 166, which is -90, so it is masked to match read()'s 0 to 255
        // result.
        assertEquals(stream[66] & 0xFF, in.read());
        assertEquals("\nfilter count: 3\ntype : 1\ntype : 4\ntype : 5", SwfUtil.describeFilters(list));
        try
        {
            SwfUtil.readFilterBytes(in(1, 9));
            fail("unknown filter accepted");
        } catch (IOException expected)
        {
        }
    }

    @Test
    public void matchesWildcards() {
        // '.', '(', ')' and '$' are escaped, '?' becomes a single any-character and '*' becomes
        // .*.
        assertEquals("a\\.b.c.*\\(x\\)\\$", SwfUtil.wildcardToRegex("a.b?c*(x)$"));
        // A match need not start at the first character: b.* is found inside a.b.c.
        assertTrue(SwfUtil.matchesWildcard("b.*", "a.b.c"));
        assertFalse(SwfUtil.matchesWildcard("x.*", "a.b.c"));
        assertTrue(SwfUtil.matchesWildcard("*Sprite", "MySprite"));
        assertTrue(SwfUtil.matchesWildcard("My*", "MySprite"));
        assertTrue(SwfUtil.matchesWildcard("M*e", "MySprite"));
        assertFalse(SwfUtil.matchesWildcard("Shape", "MySprite"));
    }

    @Test
    public void sortsByKeysAndGroupsByNgrams() {
        String[] values = {"a", "b", "c", "d", "e", "f"};
        Integer[] keys = {3, 1, 4, 1, 5, 3};
        // Keys end up descending and each value moves with its key; equal keys may come in either
        // order, so ties are checked as sets.
        SwfUtil.sortByKeys(values, keys);
        assertArrayEquals(new Integer[] {5, 4, 3, 3, 1, 1}, keys);
        assertEquals("e", values[0]);
        assertEquals("c", values[1]);
        assertEquals(new TreeSet<>(Arrays.asList("a", "f")), new TreeSet<>(Arrays.asList(values[2], values[3])));
        assertEquals(new TreeSet<>(Arrays.asList("b", "d")), new TreeSet<>(Arrays.asList(values[4], values[5])));

        String[] names = {"xab", "q", "yab", "r", "zab"};
        // The three names sharing "ab" move to the front in their original order, followed by the
        // rest in theirs.
        SwfUtil.reorderByNgrams(names, 2, 1);
        assertArrayEquals(new String[] {"xab", "yab", "zab", "q", "r"}, names);
    }

    @Test
    public void textHelpers() {
        // 'a' is 97 and 'B' is 66, so only the case-insensitive comparison puts "a" first.
        assertTrue(SwfUtil.compareStrings("a", "B", true) < 0);
        assertTrue(SwfUtil.compareStrings("a", "B", false) > 0);
        assertEquals("Hello", SwfUtil.capitalizeFirst("hELLO"));
        assertEquals("1abc", SwfUtil.capitalizeFirst("1ABC"));
        assertEquals("65,66", SwfUtil.toCharCodes("AB"));
        assertEquals("", SwfUtil.toCharCodes(""));
        assertTrue(SwfUtil.isNumeric("0123"));
        assertFalse(SwfUtil.isNumeric(""));
        assertFalse(SwfUtil.isNumeric("-1"));
        assertTrue(SwfUtil.isValidFileName("movie.swf"));
        assertFalse(SwfUtil.isValidFileName("a/movie.swf"));
        assertEquals(3, SwfUtil.levenshteinDistance("kitten", "sitting"));
        // 'b' at index 1 of "ab" makes the result true; 'a' sits at index 1 of "aa", yet the
        // result is false.
        assertTrue(SwfUtil.anyCharAtIndex(new char[] {'x', 'b'}, "ab", 1));
        assertFalse(SwfUtil.anyCharAtIndex(new char[] {'a'}, "aa", 1));
        // 'z', absent from "ab", makes the result true; 'a' at index 0 alone does not.
        assertTrue(SwfUtil.anyCharNotAtIndex(new char[] {'a', 'z'}, "ab", 0));
        assertFalse(SwfUtil.anyCharNotAtIndex(new char[] {'a'}, "ab", 0));
    }

    @Test
    public void writesJavaByteArray() throws IOException {
        byte[] data = new byte[21];
        data[0] = 0x0A;
        data[1] = (byte) 0x80;
        File file = File.createTempFile("bytes", ".txt");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file))
        {
            SwfUtil.writeJavaByteArray(data, writer);
        }

        // The expected text puts (byte) only before 0x80, breaks the line before the twenty-first
        // entry and closes the last entry without a comma.
        StringBuilder expected = new StringBuilder("{ 0x0A, (byte) 0x80, ");
        for (int i = 2; i < 20; i++)
            expected.append(" 0x00, ");
        expected.append("\n 0x00}");
        assertEquals(expected.toString(), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void convertsCollectionsToArrays() {
        assertArrayEquals(bytes(1, -2), SwfUtil.toByteArray(Arrays.asList((byte) 1, (byte) -2)));
        assertEquals(Arrays.asList("a", "b"), SwfUtil.toArrayList(new String[] {"a", "b"}));
        assertArrayEquals(new int[] {2, 1}, SwfUtil.toIntArray(new ArrayList<>(Arrays.asList(2, 1))));
        assertArrayEquals(new int[] {1, 3}, SwfUtil.setToIntArray(new TreeSet<>(Arrays.asList(3, 1))));
        assertArrayEquals(new long[] {5L, -1L}, SwfUtil.toLongArray(new ArrayList<>(Arrays.asList(5L, -1L))));
    }

    @Test
    public void checksRanges() {
        // The signed 24-bit range is -2^23 to 2^23 - 1, that is -8388608 to 8388607; each bound
        // and its outside neighbour are checked.
        assertTrue(SwfUtil.fitsInSigned24(-8388608));
        assertTrue(SwfUtil.fitsInSigned24(8388607));
        assertFalse(SwfUtil.fitsInSigned24(-8388609));
        assertFalse(SwfUtil.fitsInSigned24(8388608));
        assertTrue(SwfUtil.isNonNegative(0));
        assertFalse(SwfUtil.isNonNegative(-1));
    }
}
