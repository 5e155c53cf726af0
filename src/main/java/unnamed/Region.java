package unnamed;

/**
 * One enemy type, read from the enemy file named by a stage. The stats table holds per level:
 * STAT_HP hit points, STAT_SPEED pixels per frame, STAT_REWARD money paid on death, STAT_POWER
 * hit points a healer restores, STAT_COST energy lost when it reaches the goal.
 *
 * Record (ByteReader: little-endian, strings with a 2-byte byte length, UTF-16LE): string title, string text, byte category (Sprite.type), byte flags (1 flying, 2 healing,
 * 4 limited), byte healPercent, byte limitPercent, byte targetLimit, byte levels, byte stat count,
 * then levels x stat count 2-byte values.
 */
public final class Region extends Definition {
    public static final int STAT_HP = 0;
    public static final int STAT_SPEED = 1;
    public static final int STAT_REWARD = 2;
    public static final int STAT_POWER = 3;
    public static final int STAT_COST = 4;

    /** Number of enemy types loaded. */
    public static int count;

    public int type;
    public boolean flying;
    /** A healer restores allies below healPercent of their hit points (itself included). */
    public boolean healing;
    public int healPercent;
    /** A limited enemy only acts on allies below limitPercent, at most targetLimit at once. */
    public boolean limited;
    public int limitPercent;
    public int targetLimit;
    /** Enemies of this type now on the field. */
    public int aliveCount;
    private int[][] stats;

    public final int stat(int level, int index) {
        if (level >= stats.length) {
            level = stats.length - 1;
        }
        return stats[level][index];
    }

    public final void read(ByteReader reader) {
        title = reader.readString();
        text = reader.readString();
        type = reader.readByte();
        int flags = reader.readByte();
        flying = (flags & 1) != 0;
        healing = (flags & 2) != 0;
        limited = (flags & 4) != 0;
        healPercent = reader.readByte();
        limitPercent = reader.readByte();
        targetLimit = reader.readByte();
        stats = new int[reader.readByte()][reader.readByte()];
        for (int i = 0; i < stats.length; i++) {
            for (int j = 0; j < stats[i].length; j++) {
                stats[i][j] = reader.readInt(2);
            }
        }
    }
}
