/*
 * Decodes type-tagged binary values from a ByteReader into Java objects: numbers, booleans,
 * strings, dates, lists and string-keyed maps. readValue dispatches on the tag byte and recurses
 * for nested objects, maps and lists, with readString and readMap as shared helpers. Every read
 * advances the same buffer position, so calls must follow the stream order.
 */
package app.player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import util.ByteReader;

public final class AmfDecoder extends BasePlayer {
    public long[] offsets;
    public long[] sizes;
    public long position;

    public static Serializable readValue(int type, ByteReader buffer) {
        switch (type) {
            case 0:
                return Double.longBitsToDouble(buffer.readLong());
            case 1:
                // Any byte other than 1 decodes as false.
                return buffer.readUnsignedByte() == 1;
            case 2:
                return readString(buffer);
            case 3:
                HashMap map = new HashMap();
                while (true) {
                    // The key is read before the tag, so the end marker comes after a key that is
                    // then discarded.
                    String key = readString(buffer);
                    int nextType = buffer.readUnsignedByte();
                    // type 9 ends the object
                    if (nextType == 9) {
                        return map;
                    }
                    Serializable value = readValue(nextType, buffer);
                    // Unknown tags decode to null, and such entries are left out of the result.
                    if (value != null) {
                        map.put(key, value);
                    }
                }
            case 8:
                return readMap(buffer);
            case 10:
                int length = buffer.readUnsignedInt();
                ArrayList list = new ArrayList(initialCapacity(length, buffer));
                for (int i = 0; i < length; i++) {
                    Serializable value2 = readValue(buffer.readUnsignedByte(), buffer);
                    if (value2 != null) {
                        list.add(value2);
                    }
                }
                return list;
            case 11:
                Date date = new Date((long) Double.longBitsToDouble(buffer.readLong()));
                // Two bytes follow the millisecond double and are skipped unread.
                buffer.skipBytes(2);
                return date;
            default:
                return null;
        }
    }

    public static HashMap readMap(ByteReader buffer) {
        int size = buffer.readUnsignedInt();
        HashMap map = new HashMap(initialCapacity(size, buffer));
        for (int i = 0; i < size; i++) {
            String key = readString(buffer);
            Serializable value = readValue(buffer.readUnsignedByte(), buffer);
            if (value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * Example: a count of 1,000,000 with 10 bytes left presizes to 10, and a count that reads as
     * negative gives 0.
     */
    private static int initialCapacity(int count, ByteReader buffer) {
        // every entry takes at least one byte, so the remaining data bounds the count
        return Math.max(0, Math.min(count, buffer.data.length - buffer.position));
    }

    public static String readString(ByteReader buffer) {
        int size = buffer.readUnsignedShort();
        // The start is saved before skipping, and the bytes are decoded with the platform default
        // charset.
        int position = buffer.position;
        buffer.skipBytes(size);
        return new String(buffer.data, position, size);
    }

    public AmfDecoder(Object target) {
        super(target);
    }
}
