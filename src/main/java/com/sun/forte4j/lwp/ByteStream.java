/*
 * Reads big-endian values from a byte array through one shared cursor: ints, longs, unsigned bytes
 * and length-prefixed strings in the modified UTF-8 form that DataOutputStream.writeUTF produces.
 * Every read advances the cursor, so callers must read fields in the order they were written.
 */
package com.sun.forte4j.lwp;

final class ByteStream {
    final byte[] bytes;
    /**
     * Index of the next unread byte; each read moves it past the bytes it consumed.
     */
    int cur = 0;
    ByteStream(byte [] b) {
        bytes = b;
    }
    public final int readInt() {
        // Masking with 0xff stops sign extension, e.g. bytes 00 00 01 FF give 256 + 255 = 511
        // rather than a negative value.
        int ret = ((bytes[cur] & 0xff) <<24) + ((bytes[cur + 1] & 0xff) << 16)  +
            ((bytes[cur + 2] & 0xff) << 8) + ((bytes[cur + 3] & 0xff));
        cur += 4;
        return ret;
    }
    
    /**
     * Java evaluates the left operand first, so the first four bytes become the high word.
     */
    public final long readLong() {
        //Be extra careful here, signed byte to signed long conversion is tricky in Java
        return (((long)readInt()) << 32) + (readInt() & 0xFFFFFFFFL);
    }

    public final int readUnsignedByte() {
        return bytes[cur++] & 0xff;
    }

    public final String readUTF() {
        // The prefix counts encoded bytes, not characters, so i advances by bytes while j counts
        // chars; only the first j slots of arr reach the String.
        short length = (short)((readUnsignedByte() << 8) + readUnsignedByte());
        char []arr = new char[length];
        int i2, i3;
        int j = 0;
        for (int i = 0; i < length;) {
            int c = bytes[cur] & 0xff;
            // The high nibble of the lead byte selects the width: 0-7 is one byte, 12-13 two
            // bytes, 14 three bytes.
            switch (c >> 4) {
            case 0: case 1:  case 2:  case 3:  case 4:  case 5:  case 6: case 7:
                arr[j++] = (char)c;
                ++cur;
                ++i;
                break;
            case 12: case 13:
                cur += 2;
                i += 2;
                i2 = bytes[cur-1];
                // Example: bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9; i2's sign does not matter
                // because it is masked with 0x3F.
                arr[j++] = (char) ((c & 0x1F) << 6 | (i2 & 0x3F));
                break;
            case 14:
                cur += 3;
                i += 3;
                i2 = bytes[cur-2];
                i3 = bytes[cur-1];
                arr[j++] = (char) ((c & 0x0F) << 12 |(i2 & 0x3F) << 6
                                   | (i3 & 0x3F) << 0);
                break;
            }
        }
        return new String(arr, 0, j);
    }
}
