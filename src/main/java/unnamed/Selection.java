package unnamed;

/**
 * A list of packets that runs for a while. For the battle's wave timer: items holds the
 * CountdownPackets with current the one shown, activeFrames the entryCount event and delay
 * packets with frameCount the delay in use; while active the next wave starts after that delay
 * even if enemies remain, and clearBetweenWaves wipes the field before each wave. For an enemy's
 * status: active while it lasts, frameCount the 250 ms steps left. running: the timer is counting.
 *
 * Data (ByteCursor): byte flags (1 active, 2 clearBetweenWaves), byte packet count, then per
 * packet a byte kind (Packet.KIND_*) and the packet's own fields.
 */
public final class Selection {
    public boolean active;
    public boolean running;
    public boolean clearBetweenWaves;
    public Packet[] items = new Packet[0];
    public int current;
    public Packet[] activeFrames = new Packet[0];
    public int entryCount;
    public int frameCount;

    public final void readFrom(ByteCursor reader) {
        int flags = reader.readLittleEndian(1);
        active = running = (flags & 1) != 0;
        clearBetweenWaves = (flags & 2) != 0;
        int count = reader.readLittleEndian(1);
        Packet[] read = new Packet[count];
        int countdowns = 0;
        for (int i = 0; i < count; i++) {
            int kind = reader.readLittleEndian(1);
            Packet packet = kind == Packet.KIND_EVENT ? new EventPacket()
                    : kind == Packet.KIND_DELAY ? (Packet) new DelayPacket() : new CountdownPacket();
            packet.kind = kind;
            packet.readFrom(reader);
            read[i] = packet;
            if (kind == Packet.KIND_COUNTDOWN) {
                countdowns++;
            }
        }
        items = new Packet[countdowns];
        activeFrames = new Packet[count - countdowns];
        countdowns = 0;
        entryCount = 0;
        for (int i = 0; i < count; i++) {
            if (read[i].kind == Packet.KIND_COUNTDOWN) {
                items[countdowns++] = read[i];
            } else {
                if (read[i].kind == Packet.KIND_DELAY) {
                    frameCount = entryCount;
                }
                activeFrames[entryCount++] = read[i];
            }
        }
    }
}
