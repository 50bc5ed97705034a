package util;

/** Stand-in for the player library's byte reader: big-endian values from data at position. */
public final class ByteReader {
    public final byte[] data;
    public int position;

    public ByteReader(byte[] data) {
        this.data = data;
    }

    public ByteReader(int size) {
        this(new byte[size]);
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    /** Four bytes as an int, so values past Integer.MAX_VALUE come out negative. */
    public int readUnsignedInt() {
        return (readUnsignedShort() << 16) | readUnsignedShort();
    }

    public long readLong() {
        return ((long) readUnsignedInt() << 32) | (readUnsignedInt() & 0xFFFFFFFFL);
    }

    public void skipBytes(int count) {
        position += count;
    }
}
