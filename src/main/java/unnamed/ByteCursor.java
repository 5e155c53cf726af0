/*
 * Reads little-endian integers and length-prefixed 16-bit strings from a byte array, and moves
 * position past whatever it consumes. readString takes a two-byte length through readLittleEndian.
 * readStringOfLength then decodes byte pairs, low byte first, into chars until it meets a zero
 * pair or the end of that length.
 */
package unnamed;

public final class ByteCursor {
    byte[] data = null;
    int position = 0;

    public ByteCursor(byte[] data) {
        this.data = data;
    }

    public final byte readByte() {
        return this.data[this.position++];
    }

    /**
     * Returns 0 and leaves position unchanged when fewer than size bytes remain. Byte i is shifted
     * left by i*8 bits, so bytes 0x34, 0x12 with size 2 give 0x1234.
     */
    public final int readLittleEndian(int size) {
        if (this.position + size > this.data.length) {
            return 0;
        }
        int value = 0;
        for (int i = 0; i < size; ++i) {
            value |= (this.data[this.position + i] & 0xFF) << (i << 3);
        }
        this.position += size;
        return value;
    }

    // The stored length includes the two length bytes themselves.
    public final String readString() {
        int length = this.readLittleEndian(2) - 2;
        return this.readStringOfLength(length);
    }

    private String readStringOfLength(int length) {
        // Returns null without moving position when the stated length runs past the array.
        if (this.position + length > this.data.length) {
            return null;
        }

        try {
            int count = 0;
            for (int i = 0; i < length; i += 2) {
                if (this.position + i + 1 > this.data.length) {
                    break;
                }
                if (this.data[this.position + i] == 0 && this.data[this.position + i + 1] == 0) {
                    break;
                }
                count += 2;
            }
            // Reached when the first pair is already zero; the stated length is still skipped.
            if (count == 0) {
                this.position += length;
                return null;
            }

            String text;
            int limit = count;
            int offset = this.position;
            byte[] array = this.data;
            StringBuffer stringBuffer = new StringBuffer();

            for (int index = 0; index < limit; ++index) {
                if (index % 2 != 0) {
                    char c = (char) ((array[index + offset - 1] & 0xFF) | ((array[index + offset] & 0xFF) << 8));
                    stringBuffer.append(c);
                }
            }
            text = stringBuffer.toString();
            // The whole stated length is skipped even when a zero pair ends the text early, so
            // padding after the terminator is never read as data.
            this.position += length;
            return text;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
