/*
 * Prints a SWF file's signature, version and frame count, then each tag's name and length,
 * skipping tag bodies and stopping after a tag of type 0.
 */
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import renveLio.util.SwfUtil;

/**
 * Lists the tags of a SWF file. Run after the build:
 * java -cp target/classes example/ListTags.java example/sample.swf
 */
public class ListTags {
    public static void main(String[] args) throws Exception {
        try (InputStream file = new FileInputStream(args[0]))
        {
            String signature = SwfUtil.readString(file, 3, 5);
            int version = file.read();
            SwfUtil.readUInt32(file);   // file length
            // After a "CWS" signature the rest of the file past the 8-byte header is zlib data, so
            // all later reads go through an inflater.
            InputStream in = signature.equals("CWS") ? new InflaterInputStream(file) : file;

            SwfUtil.initBitReader(in);   // frame size RECT
            long nBits = SwfUtil.readBits(in, 5);
            // The 5-bit width is followed by four fields of that width.
            SwfUtil.readBits(in, nBits * 4);
            SwfUtil.readUInt16(in);   // frame rate
            int frameCount = SwfUtil.readUInt16(in);
            System.out.println(signature + " version " + version + ", " + frameCount + " frame(s)");

            int type;
            do
            {
                int header = SwfUtil.readUInt16(in);
                // The upper ten bits give the type and the lower six the length: 0x0243 is type 9
                // with length 3, and a length of 63 means a 32-bit length follows.
                type = header >> 6;
                long length = header & 0x3F;
                if (length == 0x3F)
                    length = SwfUtil.readUInt32(in);
                System.out.println(SwfUtil.tagName(type) + " (" + length + " bytes)");
                in.skip(length);
            } while (type != 0);
        }
    }
}
