/*
 * Static helpers for a tagged binary format: little-endian and variable-length number encoding,
 * version-dependent string conversion, a bit reader, byte copying of bit-packed records and filter
 * lists, and text utilities for wildcards, edit distance and grouping names. The bit reader keeps
 * its position in three static fields, so initBitReader must run before readBits. skipRect and
 * skipCxform call it themselves, and readRectBytes and readCxformBytes use the byte count it
 * leaves to copy exactly the bytes a record took. String helpers use UTF-8 when the version is
 * above 5 and Windows-1252 otherwise.
 */
package renveLio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class SwfUtil {
    /**
     * Used both for the gaps in the table and by tagName for type numbers past its end.
     */
    private static final String UNKNOWN         = "Unknown";
    /**
     * Indexed by numeric tag type; tagName reads it only after its range checks, and UNKNOWN fills
     * type numbers that have no name.
     */
    static final String[]       TAG_NAMES       = new String[] {"End", "ShowFrame", "DefineShape", "FreeCharacter", "PlaceObject",
            "RemoveObject", "DefineBits", "DefineButton", "JPEGTables", "SetBackgroundColor", "DefineFont", "DefineText", "DoAction",
            "DefineFontInfo", "DefineSound", "StartSound", "StopSound", "DefineButtonSound", "SoundStreamHead", "SoundStreamBlock",
            "DefineBitsLossless", "DefineBitsJPEG2", "DefineShape2", "DefineButtonCxform", "Protect", "TAG_PATHSAREPOSTSCRIPT",
            "PlaceObject2", UNKNOWN, "RemoveObject2", "TAG_SYNCFRAME", UNKNOWN, "TAG_FREEALL", "DefineShape3", "DefineText2",
            "DefineButton2", "DefineBitsJPEG3", "DefineBitsLossless2", "DefineEditText", "TAG_DEFINEVIDEO", "DefineSprite",
            "NameCharacter", "SerialNumber", "GeneratorText", "FrameLabel", UNKNOWN, "SoundStreamHead2", "DefineMorphShape",
            "TAG_GENFRAME", "DefineFont2", "DefineInfo", "TAG_DEFINECOMMANDOBJ", "TAG_CHARACTERSET", "TAG_FONTREF", UNKNOWN, UNKNOWN,
            UNKNOWN, "ExportAssets", "ImportAssets", "EnableDebugger", "DoInitAction", "DefineVideoStream", "VideoFrame",
            "DefineFontInfo2", "DebugID", "EnableDebugger2", "ScriptLimits", "SetTabIndex", "OLD_TAG_DEFINESHAPE4", UNKNOWN,
            "FileAttribute", "PlaceObject3", "ImportAssets2", "DoABC", "DefineFontInfo3", "DefineTextInfo", "DefineFont3",
            "SymbolClass", "Metadata", "DefineScalingGrid", UNKNOWN, UNKNOWN, UNKNOWN, "DoABCDefine", "DefineShape4", "DefineMorphShape2",
            UNKNOWN, "DefineSceneAndFrameData", "DefineBinaryData", "DefineFontName", "StartSound2"};

    /**
     * stringToBytes, readString and readNullTerminatedString pass the names of these charsets,
     * choosing UTF-8 for versions above 5 and Windows-1252 for version 5 and below.
     */
    public static final Charset UTF_8       = Charset.forName("UTF-8");
    public static final Charset WINDOWS_1252 = Charset.forName("Windows-1252");

    /**
     * Bit reader state, one position for all callers: bitBuffer holds the unread low bits of the
     * current byte, bitCount how many of them remain, and bytesRead how many bytes have been
     * fetched since the last initBitReader.
     */
    private static int          bitBuffer;
    private static int          bitCount;
    private static int          bytesRead;

    /**
     * Unboxes each element in list order; readNullTerminatedString uses it to turn the collected
     * bytes into an array for decoding.
     */
    public static byte[] toByteArray(List<Byte> byteList) {
        byte[] byteArray = new byte[byteList.size()];

        for (int i = 0; i < byteList.size(); i++)
            byteArray[i] = byteList.get(i);

        return byteArray;
    }

    public static int compareStrings(final String a, final String b, final boolean ignoreCase) {
        if (ignoreCase)
        {
            return a.compareToIgnoreCase(b);
        }
        return a.compareTo(b);
    }

    /**
     * Packs the first four chars little-endian, first char in the low byte: "ABCD" gives
     * 0x44434241. Each char is expected to be below 256, since a larger value adds into the next
     * char's byte. intToFourChars is the inverse.
     */
    public static int fourCharToInt(String fourChars) {
        return fourChars.charAt(0) + (fourChars.charAt(1) << 8) + (fourChars.charAt(2) << 16)
                + (fourChars.charAt(3) << 24);
    }

    /**
     * Splits the int into four chars, lowest byte first, each from 0 to 255, so 0x44434241 gives
     * "ABCD".
     */
    public static String intToFourChars(int num) {
        StringBuilder fourChars = new StringBuilder();

        fourChars.append((char) (num & 0xFF));
        fourChars.append((char) ((num >> 8) & 0xFF));
        fourChars.append((char) ((num >> 16) & 0xFF));
        fourChars.append((char) ((num >> 24) & 0xFF));

        return fourChars.toString();
    }

    /**
     * Builds a regular expression from a wildcard pattern: ? matches one character, * matches any
     * run, and the listed regex metacharacters are escaped with a backslash. Example: "a?.txt*"
     * becomes "a.\.txt.*". Other characters are copied as they are.
     */
    public static String wildcardToRegex(String wildcard) {
        StringBuilder s = new StringBuilder();
        StringCharacterIterator iterator = new StringCharacterIterator(wildcard);
        char c = iterator.current();
        // StringCharacterIterator returns DONE after the last char, and at once for an empty
        // string, which yields an empty regex.
        while (c != CharacterIterator.DONE)
        {
            if (c == '.')
            {
                s.append("\\.");
            } else if (c == '\\')
            {
                s.append("\\\\");
            } else if (c == '?')
            {
                s.append(".");
            } else if (c == '*')
            {
                s.append(".*");
            } else if (c == '+')
            {
                s.append("\\+");
            } else if (c == '&')
            {
                s.append("\\&");
            } else if (c == ':')
            {
                s.append("\\:");
            } else if (c == '{')
            {
                s.append("\\{");
            } else if (c == '}')
            {
                s.append("\\}");
            } else if (c == '[')
            {
                s.append("\\[");
            } else if (c == ']')
            {
                s.append("\\]");
            } else if (c == '(')
            {
                s.append("\\(");
            } else if (c == ')')
            {
                s.append("\\)");
            } else if (c == '^')
            {
                s.append("\\^");
            } else if (c == '$')
            {
                s.append("\\$");
            } else
            {
                s.append(c);
            }
            c = iterator.next();
        }
        return s.toString();
    }

    public static ArrayList<String> toArrayList(String[] array) {
        ArrayList<String> list = new ArrayList<String>(array.length);
        for (int i = 0; i < array.length; i++)
            list.add(array[i]);
        return list;
    }

    /**
     * Returns the next numBits bits, most significant first, from the state set by initBitReader.
     * While more bits are wanted than remain buffered, the buffered bits are placed above the
     * still-missing ones and a new byte is loaded; the last step takes the top bits of the current
     * buffer. Example: buffer 100 with 3 bits left, next byte 0xC0, numBits 5: 100 shifted left by
     * 2 gives 16, then 0xC0 with 6 bits left gives 3, so the result is 19 (10011).
     */
    public static long readBits(InputStream in, long numBits) throws IOException {
        long result = 0;
        while (numBits > bitCount)
        {
            numBits -= bitCount;
            result = result | (bitBuffer << numBits);
            bitCount = 8;
            bitBuffer = in.read();
            bytesRead++;
        }
        bitCount -= numBits;
        result = result | (bitBuffer >> bitCount);
        // Keeps only the low bitCount unread bits, so the next call starts at them; with 0xB4 and
        // 7 bits left, the mask 127 leaves 0x34.
        bitBuffer &= (255 >> (8 - bitCount)) & 0xFF;

        return result;
    }

    public static byte[] encodeShortHeader(byte headerType, int contentLength) {
        // The second argument fills the low 6 bits and the first starts at bit 6, written
        // little-endian. Example: (9, 3) gives 579, which is {0x43, 0x02}.
        int recordHeader = (headerType << 6) + contentLength;

        return new byte[] {(byte) (recordHeader & 0xFF), (byte) (recordHeader >> 8)};
    }

    /**
     * Returns the bytes of one bit-packed record and leaves the stream after it. It marks, lets
     * skipRect walk the record and count bytes in bytesRead, rewinds, then reads that many bytes.
     * The stream must support mark and reset, as ByteArrayInputStream and BufferedInputStream do;
     * otherwise reset throws IOException.
     */
    public static byte[] readRectBytes(InputStream in) throws IOException {
        in.mark(Integer.MAX_VALUE);
        skipRect(in);
        in.reset();
        // bytesRead also counts the partly used last byte, so the copy ends on a byte boundary.
        byte[] rectBuffer = new byte[bytesRead];
        in.read(rectBuffer);

        return rectBuffer;
    }

    /**
     * Rebuilds a double from its first eight bytes, least significant first, which is the layout
     * doubleToBytes writes; fewer than eight bytes throws ArrayIndexOutOfBoundsException. Each
     * byte is widened through & 0xFF so a negative byte cannot set the upper bits.
     */
    public static double bytesToDouble(byte[] bytes) {
        long[] values = new long[bytes.length];
        for (int i = 0; i < bytes.length; i++)
        {
            values[i] = (bytes[i] & 0xFF);
        }
        long longBits = 0;
        for (int i = 0; i < 64; i += 8)
        {
            longBits |= (values[i / 8]) << i;
        }
        return Double.longBitsToDouble(longBits);
    }


    /**
     * Combines four bytes, a lowest, into an unsigned 32-bit value held in a long: (0xFF, 0xFF,
     * 0xFF, 0xFF) gives 4294967295 rather than -1.
     */
    public static long combineBytes32(byte a, byte b, byte c, byte d){
        return (bytesToUInt16(a,b) | ((long)bytesToUInt16(c,d) << 16)) & 0xFFFFFFFFL;
    }

    /**
     * Java evaluates the left readUInt16 first, so the first two bytes from the stream become the
     * low half.
     */
    public static long readUInt32(InputStream in) throws IOException{
        return (readUInt16(in) | ((long)readUInt16(in) << 16)) & 0xFFFFFFFFL;
    }

    /**
     * Signed counterpart of readUInt32. Operands of | are evaluated left to right, so the first
     * byte read is the lowest, and the fourth byte's top bit becomes the sign. Bytes FF FF FF FF
     * give -1.
     */
    public static int readInt32(InputStream in) throws IOException {
        return  in.read() |
                (in.read() << 8) |
                (in.read() << 16) |
                (in.read() << 24);
    }

    /**
     * Produces a text listing of a filter list. The list is a count byte, then for each filter an
     * id byte and a payload whose length is fixed or derived from size bytes; the payload is
     * skipped. Only the count and the ids reach the text, and an unknown id throws IOException.
     * Example: {1, 1, then 9 payload bytes} gives "\nfilter count: 1\ntype : 1".
     */
    public static String describeFilters(byte[] filters) throws IOException {
        InputStream in = new ByteArrayInputStream(filters);
        StringBuilder filterDesc = new StringBuilder();
        // The count is kept as a signed byte, but the byte wraps from -128 to 127 as the loop
        // decrements it, so the loop runs count times for any count from 0 to 255. For example,
        // 200 is stored as -56 and reaches 0 after 200 passes, though the text shows -56.
        byte currentFilters = (byte) in.read();

        filterDesc.append("\nfilter count: " + currentFilters);
        while (currentFilters-- != 0)
        {
            byte filterId = (byte) in.read();
            filterDesc.append("\ntype : " + filterId);
            switch (filterId) {
                case 0:   // DROPSHADOW
                    in.read(new byte[23], 0, 23);
                    break;
                case 1:   // BLUR
                    in.read(new byte[9], 0, 9);
                    break;
                case 2:   // GLOW
                    in.read(new byte[15], 0, 15);
                    break;
                case 3:   // BEVEL
                    in.read(new byte[27], 0, 27);
                    break;
                case 4:   // GRADIENT GLOW
                case 7:   // GRADIENT BEVEL
                    // The entry count is cast to byte, so counts above 127 turn negative and
                    // checkLength throws IOException. Otherwise the payload is 5 bytes per entry
                    // plus 19, so two entries skip 29 bytes.
                    byte entryCount = (byte) in.read();
                    checkLength(entryCount);
                    in.read(new byte[entryCount * 5 + 19], 0, entryCount * 5 + 19);
                    break;
                case 5:   // CONVOLUTION
                    // The two dimension bytes are read unsigned. The payload is 4 bytes per matrix
                    // cell plus 13, so a 3 by 3 matrix skips 49 bytes.
                    int matrixX = in.read();
                    int matrixY = in.read();
                    checkLength(8 + matrixX * matrixY * 4 + 5);
                    in.read(new byte[8 + matrixX * matrixY * 4 + 5]);
                    break;
                case 6:   // COLOR MATRIX
                    in.read(new byte[80], 0, 80);
                    break;
                default:
                    throw new IOException("Unknow filter");
            }
        }
        return filterDesc.toString();
    }

    /**
     * Copies one filter list from the stream, using the same sizes as describeFilters, so the
     * returned array holds the bytes consumed in order: the count, then each filter's id, any size
     * bytes and its payload. Example: a count of 1 and a gradient glow with 2 entries yields 01,
     * 04, 02 and 29 payload bytes. An unknown id throws IOException.
     */
    public static byte[] readFilterBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int sizeByte;
        byte[] filterData;
        byte currentFilters = (byte) in.read();

        // out.write(int) keeps the low 8 bits, so the signed count is written back as the original
        // byte.
        out.write(currentFilters);
        while (currentFilters-- != 0)
        {
            byte filterId = (byte) in.read();
            out.write(filterId);
            switch (filterId)
            {
                case 0:   // DROPSHADOW
                    filterData = new byte[23];
                    in.read(filterData, 0, 23);
                    break;
                case 1: // BLUR
                    filterData = new byte[9];
                    in.read(filterData, 0, 9);
                    break;
                case 2: // GLOW
                    filterData = new byte[15];
                    in.read(filterData, 0, 15);
                    break;
                case 3: // BEVEL
                    filterData = new byte[27];
                    in.read(filterData, 0, 27);
                    break;
                case 4: // GRADIENT GLOW
                case 7: // GRADIENT BEVEL
                    sizeByte = (byte) in.read();
                    checkLength(sizeByte);
                    // Size bytes go out before the payload so the copy keeps the input order.
                    out.write(sizeByte);
                    filterData = new byte[sizeByte * 5 + 19];
                    in.read(filterData, 0, sizeByte * 5 + 19);
                    break;
                case 5: // CONVOLUTION
                    sizeByte = in.read();
                    out.write(sizeByte);
                    int secondSizeByte = in.read();
                    checkLength(8 + sizeByte * secondSizeByte * 4 + 5);
                    out.write(secondSizeByte);
                    filterData = new byte[8 + sizeByte * secondSizeByte * 4 + 5];
                    in.read(filterData);
                    break;
                case 6: // COLOR MATRIX
                    filterData = new byte[80];
                    in.read(filterData, 0, 80);
                    break;
                default:
                    throw new IOException("Unknow filter");
            }
            out.write(filterData);
        }
        out.close();
        return out.toByteArray();
    }

    /**
     * Gives two uppercase hex digits for values 0 to 255, padded with a leading 0, so 10 gives
     * "0A". Larger values would give more digits, which is why writeJavaByteArray masks with 0xFF
     * first.
     */
    private static String toHexByte(int byteVal){
        if (byteVal == 0)
            return "00";

        String hex = Integer.toHexString(byteVal).toUpperCase();
        if (hex.length() == 1)
            hex = "0" + hex;

        return hex;
    }

    /**
     * Unboxes through a temporary array; a null element throws NullPointerException.
     */
    public static int[] toIntArray(ArrayList<Integer> integerList) {
        Integer[] temp = integerList.toArray(new Integer[0]);
        int[] intArray = new int[temp.length];
        for (int j = 0; j < intArray.length; j++)
        {
            intArray[j] = temp[j];
        }

        return intArray;
    }

    /**
     * Element order follows the set's iteration order.
     */
    public static int[] setToIntArray(Set<Integer> integerSet) {
        Integer[] temp = integerSet.toArray(new Integer[0]);
        int[] intArray = new int[temp.length];
        for (int j = 0; j < intArray.length; j++)
        {
            intArray[j] = temp[j];
        }

        return intArray;
    }

    /**
     * Writes the bytes as the body of a Java array initializer. A newline comes before every 20th
     * element after the first, and a (byte) cast goes in front of negative values because hex
     * literals above 0x7F are int. Example: {5, -1} is written as "{ 0x05, (byte) 0xFF}".
     */
    public static void writeJavaByteArray(byte[] byteArray, FileWriter writer) throws IOException {
        writer.write("{");
        for (int a = 0; a < byteArray.length; a++)
        {
            if (a != 0 && a % 20 == 0)
                writer.write("\n");

            if (byteArray[a] < 0)
                writer.write("(byte) 0x");
            else
                writer.write(" 0x");

            writer.write(toHexByte(byteArray[a] & 0xFF));


            if (a < byteArray.length - 1)
            {
                writer.write(", ");
            }
        }
        writer.write("}");
    }

    public static long[] toLongArray(ArrayList<Long> longList) {
        Long[] temp = longList.toArray(new Long[0]);
        long[] longArray = new long[temp.length];
        for (int j = 0; j < longArray.length; j++)
        {
            longArray[j] = temp[j];
        }

        return longArray;
    }

    /**
     * Uses the same mark, skip, reset and copy steps as readRectBytes, for the record skipCxform
     * walks. The mark limit is in.available(), which must cover the record for reset to succeed on
     * streams that enforce the limit.
     */
    public static byte[] readCxformBytes(InputStream in) throws IOException {
        in.mark(in.available());
        skipCxform(in);
        in.reset();
        byte[] cxformBuffer = new byte[bytesRead];
        in.read(cxformBuffer);

        return cxformBuffer;
    }

    public static int readUInt24(InputStream in) throws IOException {
        // Unsigned, like readUInt16 and readUInt32. Example: 00 00 FF gives 16711680.
        return in.read() | (in.read() << 8) | (in.read() << 16);
    }

    /**
     * Widens through & 0x00FF, so byte -1 becomes 255.
     */
    public static short toUnsignedShort(byte b) {
        return (short) (b & 0x00FF);
    }

    /**
     * Upper-cases the first char and lower-cases the rest only when the first char is a letter;
     * otherwise the whole word is lower-cased. "hELLO" gives "Hello", and "9ABC" gives "9abc".
     */
    public static String capitalizeFirst(String word) {
        if (word.length() == 0)
            return word;
        if (Character.isLetter(word.charAt(0)))
        {
            return word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
        }
        return word.toLowerCase();
    }

    public static String readNullTerminatedString(InputStream in, int version) throws IOException {
        ArrayList<Byte> list = new ArrayList<>();
        int b;
        // read returns -1 at end of stream and 0 at the terminator; both end the loop because only
        // positive values are kept.
        while ((b = in.read()) > 0)
            list.add((byte) b);

        // Version above 5 decodes as UTF-8, otherwise as Windows-1252. The zero terminator is
        // consumed but not included; at end of stream the bytes read so far are decoded.
        return new String(SwfUtil.toByteArray(list), version > 5 ? SwfUtil.UTF_8.name() : SwfUtil.WINDOWS_1252.name());
    }

    /**
     * Reads up to stringLength bytes in chunks of at most 8192, stopping early at end of stream,
     * and decodes them by version as readNullTerminatedString does. Example: 20000 bytes take
     * reads of 8192, 8192 and 3616 when each read is filled. A negative length, or one above
     * Integer.MAX_VALUE, throws IOException from checkLength before anything is read.
     */
    public static String readString(InputStream in, long stringLength, int version) throws IOException {
        checkLength(stringLength);
        // The buffer is capped, so a large declared length is not allocated up front.
        byte[] chunk = new byte[(int) Math.min(stringLength, 8192)];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunk.length);
        long remaining = stringLength;
        while (remaining > 0)
        {
            int n = in.read(chunk, 0, (int) Math.min(remaining, chunk.length));
            if (n < 0)
                break;
            bytes.write(chunk, 0, n);
            remaining -= n;
        }

        return new String(bytes.toByteArray(), version > 5 ? SwfUtil.UTF_8.name() : SwfUtil.WINDOWS_1252.name());
    }

    /**
     * Shared guard for lengths taken from the data; it keeps later int casts and array sizes from
     * going negative or wrapping.
     */
    private static void checkLength(long length) throws IOException {
        if (length < 0 || length > Integer.MAX_VALUE)
            throw new IOException("Invalid length: " + length);
    }

    /**
     * Maps a tag type number to its name: a negative number gives "Incorrect tag type", 250 gives
     * "Scrambled", and numbers past the table give "Unknown". Example: 1 gives "ShowFrame".
     */
    public static String tagName(int tagType) {
        if (tagType < 0)
            return "Incorrect tag type";
        if (tagType == 250)
            return "Scrambled";
        else if (tagType >= SwfUtil.TAG_NAMES.length)
            return UNKNOWN;
        else
            return SwfUtil.TAG_NAMES[tagType];
    }

    /**
     * Combines two bytes, a lowest, into a value from 0 to 65535. Each byte is masked so sign
     * extension cannot set upper bits: (0xFF, 0x01) gives 511.
     */
    public static int bytesToUInt16(byte a, byte b){
        return (a & 0xFF) | ((b & 0xFF) << 8);
    }

    public static int readUInt16(InputStream in) throws IOException{
        return ((in.read() & 0xFF) | ((in.read() & 0xFF) << 8)) & 0xFFFF;
    }

    /**
     * Returns true when the first occurrence of some char in chars is at index. indexOf gives -1
     * for a missing char, so index -1 asks whether any char is absent. Empty chars gives false.
     */
    public static boolean anyCharAtIndex(char[] chars, String str, int index) {
        boolean valid = false;
        for (char c : chars)
            if (str.indexOf(c) == index)
            {
                valid = true;
                break;
            }
        return valid;
    }

    /**
     * Returns true when some char's first occurrence is not at index, with a missing char counting
     * as -1. With index 0, "ab" and chars {'a','b'} give true because 'b' is at 1. Empty chars
     * gives false.
     */
    public static boolean anyCharNotAtIndex(char[] chars, String str, int index) {
        boolean valid = false;
        for (char c : chars)
            if (str.indexOf(c) != index)
            {
                valid = true;
                break;
            }
        return valid;
    }

    /**
     * Must run before readBits: it loads the first byte, marks all 8 bits as unread and restarts
     * the byte count at 1.
     */
    public static void initBitReader(InputStream in) throws IOException {
        bitCount = 8;
        bitBuffer = in.read();
        bytesRead = 1;
    }

    /**
     * Accepts only non-empty strings of digits as Character.isDigit defines them, so signs, spaces
     * and decimal points fail: "123" is true, while "-1" and "" are false.
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.length() == 0)
            return false;

        char[] data = new char[str.length()];
        str.getChars(0, str.length(), data, 0);
        for (int i = 0; i < data.length; i++)
        {
            if (!Character.isDigit(data[i]))
                return false;
        }

        return true;
    }

    /**
     * Matches a dotted name against a wildcard level by level. A leading dot on a target longer
     * than two chars is dropped, and an exact match or a lone "*" succeeds at once. For dotted
     * wildcards, leading target levels are dropped until both have the same count, so matching is
     * aligned to the end, and then each level is matched recursively. Example: "b.*" against
     * "a.b.c" compares "b" with "b" and "*" with "c", giving true.
     */
    public static boolean matchesWildcard(String wildcard, String target) {
        if (target != null && target.length() > 2 && target.startsWith(".")) {
            target = target.substring(1);
        }
        if (target.equals(wildcard) || wildcard.equals("*"))
            return true;

        if (wildcard.contains(".")) {
            String[] targetLevels = target.split("\\.");
            String[] wildcardLevels = wildcard.split("\\.");
            // A target with fewer levels than the wildcard can never be aligned with it.
            if (targetLevels.length < wildcardLevels.length)
                return false;

            while (wildcardLevels.length < targetLevels.length) {
                target = target.substring(target.indexOf('.') + 1);
                targetLevels = target.split("\\.");
            }

            boolean match = true;
            for (int i = 0; i < wildcardLevels.length; i++) {
                match &= matchesWildcard(wildcardLevels[i], targetLevels[i]);
            }
            return match;
        }

        // Single level: a leading * tests the suffix, a trailing * tests the prefix, and an inner
        // * tests the parts before and after it, using only the first two pieces of the split, so
        // "ab*yz" matches "abXXyz". A level with no * that is not equal fails.
        if (wildcard.startsWith("*")) {
            return target.endsWith(wildcard.substring(1));
        } else if (wildcard.endsWith("*")) {
            return target.startsWith(wildcard.substring(0, wildcard.length() - 1));
        } else if (wildcard.indexOf("*") != -1) {
            String[] patternSplit = wildcard.split("\\*");
            return target.startsWith(patternSplit[0]) && target.endsWith(patternSplit[1]);
        }

        return false;
    }

    public static void reportError(String errormsg) {
        // errors are silently ignored
    }

    public static boolean fitsInSigned24(int value) {
        // Accepts -8388608 to 8388607.
        return value <= 8388607 && value >= -8388608;
    }

    public static boolean isNonNegative(long uInt32Value) {
        return uInt32Value >= 0;
    }

    public static void sortByKeys(Object[] unsorted, Comparable[] keys) { // iterative quicksort, descending by key
        // The stack holds pending (begin, end) ranges, pushed begin then end and popped end then
        // begin. An empty array pushes (0, -1), which the begin >= end test discards. keys and
        // unsorted are swapped together, so both arrays end up in the same key order.
        Stack<Integer> stack = new Stack<Integer>();
        stack.push(0);
        stack.push(unsorted.length - 1);
        while (!stack.empty())
        {
            int end = stack.pop();
            int begin = stack.pop();
            if (begin >= end)
                continue;
            // The last element is the pivot. i moves right past keys greater than the pivot, and j
            // moves left past keys smaller than it, stopping at begin. Out-of-place pairs are
            // swapped until i meets j, and then the pivot is swapped into position i.
            int pivot = end;
            int i = begin - 1;
            int j = end;
            while (true)
            {
                i++;
                if (!(keys[i].compareTo(keys[pivot]) > 0))
                {
                    do
                        j--;
                    while (keys[pivot].compareTo(keys[j]) > 0 && j != begin);
                    if (i >= j)
                        break;
                    Object temp = unsorted[i];
                    unsorted[i] = unsorted[j];
                    unsorted[j] = temp;
                    Comparable temp2 = keys[i];
                    keys[i] = keys[j];
                    keys[j] = temp2;
                }
            }
            Object temp = unsorted[i];
            unsorted[i] = unsorted[pivot];
            unsorted[pivot] = temp;

            Comparable temp2 = keys[i];
            keys[i] = keys[pivot];
            keys[pivot] = temp2;

            // Pushes the right part first and the left part second, so the left part is popped and
            // sorted first.
            stack.push(i + 1);
            stack.push(end);
            stack.push(begin);
            stack.push(i - 1);
        }
    }

    /**
     * Decodes a little-endian base-128 value of one to five bytes. Each byte gives 7 data bits,
     * lowest group first, and a set top bit means another byte follows. Example: AC 02 gives 44 |
     * (2 << 7) = 300.
     */
    public static long readEncodedU32(InputStream in) throws IOException{
        int result;
        byte currentByte = (byte) in.read();
        // The byte is sign-extended into the int, so a set continuation bit shows in bit 31 here
        // and after the shifts by 7 and 14. After the shift by 21 it lands on bit 28, which the
        // fourth test reads.
        result = currentByte;
        if ((result & 0x80000000) == 0)   // the value isn't the sign of signedness, rather a bit describing if its encoded in multiple bytes
            return result;
        currentByte = (byte) in.read();
        result = (result & 0x7F) | (currentByte << 7);
        if ((result & 0x80000000) == 0)
            return result;
        currentByte = (byte) in.read();
        result = (result & 0x3FFF) | (currentByte << 14);
        if ((result & 0x80000000) == 0)
            return result;
        currentByte = (byte) in.read();
        result = (result & 0x1FFFFF) | (currentByte << 21);
        if ((result & 0x10000000) == 0)
            return result;
        currentByte = (byte) in.read();
        // The fifth byte supplies only the top 4 bits. If that sets bit 31 the int is negative,
        // and masking with 0xFFFFFFFFL returns it as the unsigned value in a long.
        result = (result & 0xFFFFFFF) | (currentByte << 28);
        if (result < 0)
            reportError("Overflow: U32 larger than integer!");

        return result & 0xFFFFFFFFL;
    }

    /**
     * No instances are made; every member is static.
     */
    private SwfUtil() {
    }

    /**
     * Writes the eight bytes of the IEEE 754 bit pattern, least significant first, which is the
     * layout bytesToDouble reads back. The unsigned shift >>>= keeps the sign bit from being
     * copied in.
     */
    public static byte[] doubleToBytes(double value) {
        byte[] buffer = new byte[8];
        int offset = 0;
        long l = Double.doubleToLongBits(value);
        for (int i = 0; i < 8; i++)
        {
            buffer[offset++] = (byte) (l & 0xff);
            l >>>= 8;
        }
        return buffer;
    }

    /**
     * Writes two bytes, low byte first: 0x1234 gives {0x34, 0x12}, and -1 gives {FF, FF}.
     */
    public static byte[] shortToBytes(short shortValue) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (shortValue & 0xFF);
        bytes[1] = (byte) (shortValue >> 8);

        return bytes;
    }

    /**
     * Writes four bytes, lowest first, built from the low and high 16-bit halves. The arithmetic
     * shift in lastWord copies the sign, but each byte cast keeps only 8 bits. 0x12345678 gives 78
     * 56 34 12.
     */
    public static byte[] intToBytes(int intValue) {
        byte[] bytes = new byte[4];
        int firstWord = intValue & 0xFF_FF;
        int lastWord = intValue >> 16;

        bytes[0] = (byte) (firstWord & 0xFF);
        bytes[1] = (byte) (firstWord >> 8);
        bytes[2] = (byte) (lastWord & 0xFF);
        bytes[3] = (byte) (lastWord >> 8);

        return bytes;
    }

    /**
     * Encodes by version with stringToBytes and appends one zero byte, which is the form
     * readNullTerminatedString reads back.
     */
    public static byte[] stringToNullTerminatedBytes(String target, int version) throws UnsupportedEncodingException {
        byte[] encoded = stringToBytes(target, version);
        byte[] buffer = new byte[encoded.length + 1];
        System.arraycopy(encoded, 0, buffer, 0, encoded.length);
        buffer[encoded.length] = 0;

        return buffer;
    }

    /**
     * Writes three bytes, lowest first, the layout readUInt24 reads. Bits above 23 are dropped, so
     * 0x01000001 gives 01 00 00.
     */
    public static byte[] int24ToBytes(int intValue) {
        byte[] bytes = new byte[3];
        bytes[0] = (byte) (intValue & 0xFF);
        bytes[1] = (byte) (intValue >> 8 & 0xFF);
        bytes[2] = (byte) (intValue >> 16 & 0xFF);

        return bytes;
    }

    public static byte[] stringToBytes(String target, int version) throws UnsupportedEncodingException {
        return target.getBytes(version > 5 ? SwfUtil.UTF_8.name() : SwfUtil.WINDOWS_1252.name());
    }

    /**
     * Inverse of readEncodedU32: picks the smallest form that holds the value, each byte carrying
     * 7 bits lowest first, with the top bit set on all but the last. 300 gives {0xAC, 0x02}.
     * Negative values fall to the five-byte branch, whose last byte keeps only 4 bits.
     */
    public static byte[] longToEncodedBytes(long value) {
        if (value < 128 && value >= 0)
            return new byte[] {(byte) value};
        else if (value < 16384 && value >= 0)
            return new byte[] {(byte) ((value & 0x7F) | 0x80), (byte) ((value >> 7) & 0x7F)};
        else if (value < 2097152 && value >= 0)
            return new byte[] {(byte) ((value & 0x7F) | 0x80), (byte) ((value >> 7) | 0x80), (byte) ((value >> 14) & 0x7F)};
        else if (value < 268435456 && value >= 0)
            return new byte[] {(byte) ((value & 0x7F) | 0x80), (byte) ((value >> 7) | 0x80), (byte) ((value >> 14) | 0x80),
                    (byte) ((value >> 21) & 0x7F)};
        else
            return new byte[] {(byte) ((value & 0x7F) | 0x80), (byte) ((value >> 7) | 0x80), (byte) ((value >> 14) | 0x80),
                    (byte) ((value >> 21) | 0x80), (byte) ((value >> 28) & 0xF)};
    }

    public static byte[] encodeShort(short value) {
        return SwfUtil.shortToBytes(value);
    }

    public static byte[] encodeInt(int value) {
        return SwfUtil.intToBytes(value);
    }

    /**
     * Walks one bit-packed record: two flag bits and a 4-bit width n, then 4n bits when the second
     * flag is set and 4n more when the first is. Example: a first byte of 0xC8 sets both flags and
     * gives n = 2, for 22 bits in all, so bytesRead ends at 3.
     */
    public static void skipRect(InputStream in) throws IOException {
        initBitReader(in);
        long firstFlag = SwfUtil.readBits(in, 1);
        long secondFlag = SwfUtil.readBits(in, 1);
        long fieldBits = SwfUtil.readBits(in, 4);
        if (secondFlag != 0)
            SwfUtil.readBits(in, fieldBits * 4);
        if (firstFlag != 0)
            SwfUtil.readBits(in, fieldBits * 4);
    }

    /**
     * Walks a record of two optional parts and one fixed part. Each optional part is a flag bit
     * and, when it is set, a 5-bit width n followed by 2n bits; the last part is always a 5-bit
     * width and 2n bits. It restarts the bit reader, so bytesRead afterward is the record's size.
     */
    public static void skipCxform(InputStream in) throws IOException {
        initBitReader(in);
        if (SwfUtil.readBits(in, 1) != 0)
            SwfUtil.readBits(in, SwfUtil.readBits(in, 5) * 2);
        if (SwfUtil.readBits(in, 1) != 0)
            SwfUtil.readBits(in, SwfUtil.readBits(in, 5) * 2);
        SwfUtil.readBits(in, SwfUtil.readBits(in, 5) * 2);
    }

    /**
     * Joins the decimal code of each char with commas and removes the trailing comma: "AB" gives
     * "65,66", and an empty string gives "".
     */
    public static String toCharCodes(String text) {
        StringBuilder codes = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
            codes = codes.append((int) chars[i] + ",");
        if (codes.indexOf(",") > -1)
            codes = codes.deleteCharAt(codes.lastIndexOf(","));

        return codes.toString();
    }

    /**
     * Gives a null-terminated encoding without throwing for an unsupported charset. Null gives
     * just {0}, and if encoding fails, the low 8 bits of each char are used instead.
     */
    public static byte[] stringToSafeBytes(String target, int version) {
        byte[] buffer;
        if (target == null)
            buffer = new byte[] {0};
        else
        {
            try {
                byte[] encoded = SwfUtil.stringToBytes(target, version);
                buffer = new byte[encoded.length + 1];
                System.arraycopy(encoded, 0, buffer, 0, encoded.length);
                buffer[encoded.length] = 0;
            } catch (UnsupportedEncodingException e) {
                buffer = new byte[target.length() + 1];
                for (int i = 0; i < target.length(); i++)
                    buffer[i] = (byte) target.charAt(i);
                buffer[target.length()] = 0;
            }
        }
        return buffer;
    }

    /**
     * Returns false if the name contains any of the listed path, wildcard, redirection or quote
     * characters.
     */
    public static boolean isValidFileName(String fileName) {
        char[] pathSymbols = new char[] {'/', '\\', ':', '*', '<', '>', '|', '?', '\"'};
        for(int j = 0; j < pathSymbols.length; j++)
            if(fileName.indexOf(pathSymbols[j]) > -1)
                return false;

        return true;
    }

    /**
     * Levenshtein edit distance between {@code str} and {@code target}.
     */
    public static int levenshteinDistance (CharSequence str, CharSequence target) {
        // matrix[i][j] holds the distance between the first i chars of str and the first j chars
        // of target. Row and column 0 are the costs of deleting or inserting everything. Each cell
        // takes the cheapest of deleting, inserting or substituting, and substituting is free when
        // the chars match. Example: "kitten" and "sitting" give 3. The table holds (length+1)
        // times (length+1) ints.
        int i, j;
        int[][] matrix;
        matrix = new int[str.length() + 1][target.length() + 1];
        for (i = 0; i <= str.length(); i++)
            matrix[i][0] = i;
        for (i = 0; i <= target.length(); i++)
            matrix[0][i] = i;

        for (i = 1; i <= str.length(); i++)
            for (j = 1; j <= target.length(); j++)
                matrix[i][j] = minOf3(matrix[i-1][j] + 1,   //calculate minimum edits
                                      matrix[i][j-1] + 1,
                                      matrix[i-1][j-1] + (str.charAt(i-1) == target.charAt(j-1) ? 0 : 1));
        return matrix[str.length()][target.length()];
    }

    private static int minOf3 (int a, int b, int c) {
        return Math.min(Math.min(a, b), c);
    }

    /**
     * Reorders names in place so that names sharing a frequent substring of length nGramSize sit
     * together. Every window of every name is counted; windows seen fewer than 3 times are
     * dropped, and the rest are sorted by count, largest first. At most names.length / clusterSize
     * windows are kept. Names containing the first kept window come first, then those containing
     * the second, each name placed once, and unmatched names follow in their original order.
     * Example with nGramSize 3 and clusterSize 2: "abc1", "xyz", "abc2", "abc3" becomes "abc1",
     * "abc2", "abc3", "xyz".
     */
    public static void reorderByNgrams(String[] names, int nGramSize, int clusterSize) {
        HashMap<String, Integer> gramCounts = new HashMap<String, Integer>(names.length);
        boolean[] insertedByNGram = new boolean[names.length];
        for (int j = 0; j < names.length; j++)
        {
            // count the n-grams of each name
            if (names[j].length() >= nGramSize)
            {
                for (int i = 0; i <= names[j].length() - nGramSize; i++)
                {
                    String currentWindow = names[j].substring(i, i + nGramSize);
                    if (gramCounts.containsKey(currentWindow))
                    {
                        gramCounts.put(currentWindow, gramCounts.get(currentWindow) + 1);
                    }
                    else
                    {
                        gramCounts.put(currentWindow, 1);
                    }
                }
            }
        }


        String[] grams = gramCounts.keySet().toArray(new String[0]);
        Integer[] counts = gramCounts.values().toArray(new Integer[0]);
        for (int i = 0; i < counts.length; i++)
            if (counts[i] < 3)
                gramCounts.remove(grams[i]);

        grams = gramCounts.keySet().toArray(new String[0]);
        counts = gramCounts.values().toArray(new Integer[0]);
        SwfUtil.sortByKeys(grams, counts);

        // names.length / clusterSize is integer division, so fewer names than clusterSize leaves
        // no windows and the order unchanged; clusterSize 0 throws ArithmeticException.
        if (grams.length > names.length / clusterSize)
        {
            String[] copy = grams;
            grams = new String[names.length / clusterSize];
            System.arraycopy(copy, 0, grams, 0, grams.length);
            copy = null;
        }

        String[] reordered = new String[names.length];
        int placed = 0;
        for (int j = 0; j < grams.length; j++)
            for (int i = 0; i < names.length; i++)
                if (!insertedByNGram[i])
                    if (names[i].contains(grams[j]))
                    {
                        reordered[placed++] = names[i];
                        insertedByNGram[i] = true;
                    }

        for (int i = 0; i < insertedByNGram.length; i++)
            if (!insertedByNGram[i])
                reordered[placed++] = names[i];

        // reordered is full here because every name was placed exactly once, so the copy
        // overwrites all of names.
        System.arraycopy(reordered, 0, names, 0, reordered.length);
    }
}
