package unnamed;

/**
 * Countdown packet: timeout and message.
 */
public final class CountdownPacket extends Packet {
  /**
   * A one-byte count in seconds times 1000, e.g. 30 gives 30000. One byte is skipped before the
   * message string.
   */
  public int timeoutMillis;

  /**
   * Decodes countdown data.
   *
   * @param reader Message input reader
   */
  public final void readFrom(ByteCursor reader) {
    // Timeout duration (seconds -> milliseconds)
    timeoutMillis = reader.readLittleEndian(1) * 1000;

    // Skipped byte
    reader.readLittleEndian(1);

    // Countdown message
    super.message = reader.readString();
  }
}
