package unnamed;

/**
 * A message shown when wave step starts: a one-byte step, then the message string.
 */
public final class EventPacket extends Packet {
    public int step;

    public final void readFrom(ByteCursor reader) {
        step = reader.readLittleEndian(1);
        message = reader.readString();
    }
}
