package testsupport;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: writes the little-endian fields of version-3 decoders (the layout that
 * processors.JDDecoderProcessor reads), of topology caches and of archive records.
 */
public class JDDecoderBytes {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so values above 255 are cut
     * without notice.
     */
    public JDDecoderBytes u8(int v) { out.write(v); return this; }
    /**
     * Little-endian: u16(0x1234) writes 0x34, then 0x12.
     */
    public JDDecoderBytes u16(int v) { return u8(v & 0xff).u8((v >> 8) & 0xff); }
    /**
     * Takes a long so unsigned values above 2^31-1 fit: 3000000000 = 0xB2D05E00 is written as 00
     * 5E D0 B2.
     */
    public JDDecoderBytes u32(long v) { return u16((int) (v & 0xffff)).u16((int) ((v >> 16) & 0xffff)); }
    public JDDecoderBytes raw(byte[] b) { out.write(b, 0, b.length); return this; }
    public JDDecoderBytes str(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // The length prefix is a single byte, so s must encode to at most 255 UTF-8 bytes.
        return u8(b.length).raw(b);
    }

    /** Head of a version-3 decoder. */
    public static JDDecoderBytes v3(String chName, int enumCount, int recCount) {
        // enumCount and recCount must equal the number of enums and records appended afterwards.
        return new JDDecoderBytes().u8(3).u16(enumCount).u8(1).u16(recCount).str(chName);
    }
    /** Enum with flags 0: explicit value ids, given as id, name, id, name... */
    public JDDecoderBytes explicitEnum(int id, String name, Object... idNames) {
        // idNames must alternate Integer and String. An odd count or other types throw while
        // writing.
        u16(id).str(name).u8(0).u16(idNames.length / 2);
        for (int i = 0; i < idNames.length; i += 2) u16((Integer) idNames[i]).str((String) idNames[i + 1]);
        return this;
    }
    /** Enum with flags 1: values numbered from shift by their order. */
    public JDDecoderBytes denseEnum(int id, String name, int shift, String... names) {
        u16(id).str(name).u8(1).u16(shift).u16(names.length);
        for (String n : names) str(n);
        return this;
    }
    public JDDecoderBytes rec(int id, String name, int items) { return u16(id).str(name).u16(items); }
    /** Item of type 1, 2, 4 (size is the referenced record id), 5 or 6. */
    public JDDecoderBytes item(int type, int size, String name) { return u8(type).u16(size).str(name); }
    public JDDecoderBytes enumItem(int enumId, int size, String name) { return u8(3).u16(enumId).u16(size).str(name); }

    public byte[] bytes() { return out.toByteArray(); }

    /** The bytes as a C array in source text, the form JDTxtArrayLoader reads. */
    public String asTxtArray() {
        StringBuilder sb = new StringBuilder("const unsigned char dec[] = {");
        // The & 0xff keeps negative bytes from printing sign-extended, so 0x80 to 0xff show as two
        // hex digits.
        for (byte b : bytes()) sb.append(String.format("0x%02x, ", b & 0xff));
        return sb.append("};\n").toString();
    }

    /**
     * A decoder of three records: 1 "Status" (enum "state" with ids 5 on / 9 off, unsigned 16-bit
     * "count"), 2 "Outer" (unsigned 8-bit "delta" of type 5, a reference to record 1), 3 "Mode" (dense enum
     * "mode": 0 auto, 1 manual).
     */
    public static byte[] sample() {
        return v3("testch", 2, 3)
                .explicitEnum(1, "state", 5, "on", 9, "off")
                .denseEnum(2, "mode", 0, "auto", "manual")
                .rec(1, "Status", 2).enumItem(1, 1, "state").item(1, 2, "count")
                .rec(2, "Outer", 2).item(5, 1, "delta").item(4, 1, "inner")
                .rec(3, "Mode", 1).enumItem(2, 1, "mode")
                .bytes();
    }
}
