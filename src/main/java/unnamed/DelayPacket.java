package unnamed;

/**
 * Time between the last spawn of a wave and the next wave: a two-byte count of milliseconds.
 */
public final class DelayPacket extends Packet {
    public int delay;

    public DelayPacket() {
        kind = KIND_DELAY;
    }

    public final void readFrom(ByteCursor reader) {
        delay = reader.readLittleEndian(2);
    }
}
