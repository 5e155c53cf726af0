/*
 * Reads little-endian values, byte runs and length-prefixed 16-bit strings from a public byte
 * array, advancing position past each value read. Unlike ByteCursor, the two-byte prefix read by
 * readString counts only the string bytes that follow it. Every numeric read funnels through
 * readValue, which yields 0 and consumes nothing once too few bytes remain.
 */
package unnamed;

public final class ByteReader {
    public byte[] data = null;
    public int position = 0;

    public ByteReader(byte[] data) {
        this.data = data;
    }

    /**
     * Fills dest from index 0, one byte at a time; once data runs out, each remaining slot gets 0.
     */
    public final void readBytes(int unused, int count, byte[] dest) {
        for (int i = 0; i < count; ++i) {
            dest[i] = (byte) this.readValue(1);
        }
    }

    public final int readValue(int size) {
        if (this.position + size > this.data.length) {
            return 0;
        }

        int value = 0;
        for (int i = 0; i < size; ++i) {
            value |= (0xFF & this.data[this.position + i]) << (i << 3);
        }

        this.position += size;
        return value;
    }

    /** The stage and tower readers call readValue in these forms. */
    public final int readInt(int size) {
        return readValue(size);
    }

    public final byte readByte() {
        return (byte) readValue(1);
    }

    public final String readString() {
        int length = this.readValue(2);
        return this.readStringOfLength(length);
    }

    private String readStringOfLength(int length) {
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
            // Reached when the first pair is zero: the stated bytes are skipped and null is
            // returned.
            if (count == 0) {
                this.position += length;
                return null;
            }

            byte[] buffer = this.data;
            int offset = this.position;
            int limit = count;

            StringBuffer builder = new StringBuffer();
            int index = 0;
            while (index < limit) {
                // Each odd index joins the byte before it, as the low half, with itself as the
                // high half; bytes 'A', 0, 'B', 0 give "AB".
                if (index % 2 != 0) {
                    int ch = (buffer[index + offset - 1] & 0xFF) | ((buffer[index + offset] & 0xFF) << 8);
                    builder.append((char) ch);
                }
                ++index;
            }

            String result = builder.toString();
            this.position += length;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
