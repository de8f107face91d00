/*
 * Encodes primitives into a caller-supplied byte array in fixed-width big-endian order, with the
 * most significant byte first. Each write stores its bytes at offset and returns the offset just
 * past them, so calls can be chained to lay out a record. Each read takes an offset and returns
 * only the value, so the caller advances by the width: 1, 2, 4 or 8 bytes. No bounds are checked,
 * so an array that is too short raises ArrayIndexOutOfBoundsException.
 */
package app;

public final class ByteCodec {
    public static int writeBoolean(byte[] data, int offset, boolean b) {
        data[offset++] = b ? (byte) 1 : (byte) 0;
        return offset;
    }

    public static boolean readBoolean(byte[] data, int offset) {
        // Only the byte 1 reads as true; any other nonzero byte reads as false.
        return data[offset] == 1;
    }

    public static int writeByte(byte[] data, int offset, byte b) {
        data[offset++] = b;
        return offset;
    }

    public static byte readByte(byte[] data, int offset) {
        return data[offset];
    }

    public static int writeShort(byte[] data, int offset, short s) {
        data[offset++] = (byte) (s >> 8);
        data[offset++] = (byte) s;
        return offset;
    }

    public static short readShort(byte[] data, int offset) {
        // The two bytes are masked and joined into an int, then narrowed; for example, bytes 0xFF,
        // 0xFE give 0xFFFE, which the cast turns into -2.
        int b = (data[offset] & 0xff) << 8 | data[offset + 1] & 0xff;
        return (short) b;
    }

    /**
     * Only the low 32 bits of value are written; for example, 0x1_0000_0005L stores 00 00 00 05.
     */
    public static int writeInt(byte[] data, int offset, long value) {
        data[offset++] = (byte) ((value >> 24) & 0xffL);
        data[offset++] = (byte) ((value >> 16) & 0xffL);
        data[offset++] = (byte) ((value >> 8) & 0xffL);
        data[offset++] = (byte) (value & 0xffL);
        return offset;
    }

    public static int readInt(byte[] data, int offset) {
        // Each byte is masked with 0xff before shifting, so a negative byte such as 0x80
        // contributes 0x80 and not the sign-extended 0xFFFFFF80.
        int val = ((data[offset++] & 0xff) << 24)
                | ((data[offset++] & 0xff) << 16)
                | ((data[offset++] & 0xff) << 8)
                | (data[offset] & 0xff);
        return val;
    }

    public static int writeLong(byte[] data, int offset, long value) {
        data[offset++] = (byte) ((value >> 56) & 0xffL);
        data[offset++] = (byte) ((value >> 48) & 0xffL);
        data[offset++] = (byte) ((value >> 40) & 0xffL);
        data[offset++] = (byte) ((value >> 32) & 0xffL);
        data[offset++] = (byte) ((value >> 24) & 0xffL);
        data[offset++] = (byte) ((value >> 16) & 0xffL);
        data[offset++] = (byte) ((value >> 8) & 0xffL);
        data[offset++] = (byte) (value & 0xffL);
        return offset;
    }

    public static long readLong(byte[] data, int offset) {
        // Each byte is widened to long before shifting, because an int shift by 56 uses only the
        // low five bits of the count (a shift by 24) and would lose the upper bytes.
        long val = (((long) (data[offset++]) & 0XFF) << 56)
                | (((long) (data[offset++]) & 0XFF) << 48)
                | (((long) (data[offset++]) & 0XFF) << 40)
                | (((long) (data[offset++]) & 0XFF) << 32)
                | (((long) (data[offset++]) & 0XFF) << 24)
                | (((long) (data[offset++]) & 0XFF) << 16)
                | (((long) (data[offset++]) & 0XFF) << 8)
                | (((long) data[offset]) & 0XFF);
        return val;
    }
}
