package unnamed;

/**
 * One entry of a Selection: kind KIND_EVENT (an EventPacket), KIND_DELAY (a DelayPacket) or
 * KIND_COUNTDOWN (a CountdownPacket), and the text it shows.
 */
public abstract class Packet {
    public static final int KIND_EVENT = 0;
    public static final int KIND_DELAY = 1;
    public static final int KIND_COUNTDOWN = 2;

    public int kind;
    public String message;

    public abstract void readFrom(ByteCursor reader);
}
