/*
 * Reads one tower record from a ByteCursor: header fields, a rows-by-levels table whose cells
 * share one little-endian byte width, a target bitmask and a flag byte. readFrom fills targets and
 * a separate copy in baseValues, then for most kinds appends a per-level listing of row LOCK_COUNT
 * to the text. init must run after readFrom: it points stats and targetLimits at targets, copies
 * level2 into splash and unpacks targetMask into targetableTypes. select and selectAt hand this
 * record to the current battle session's applyTech.
 */
package unnamed;

public final class BattleRecord extends Definition {

    /**
     * Read from a two-byte field that also fills maxLevel; init copies it into splash.
     */
    public int level2;

    public int kind;

    public int maxLevel;

    public int description;

    /**
     * Entries 0 to 2 are read from one byte each; entry 3 repeats entry 1.
     */
    public int[] statValues = new int[4];

    /**
     * Indexed [row][level]; every row has the column count read from the record.
     */
    public int[][] targets;

    public int[][] baseValues;

    /**
     * Bit n allows enemy category n; init unpacks bits 0 to 7.
     */
    public byte targetMask;

    public byte flagB;

    /*
     * The table rows (targets[row][level]): 0 power, RANGE range in pixels, INTERVAL time between
     * shots in tenths of a second, UPGRADE_COST price of each level (level 0 is the build price),
     * LOCK_COUNT (4) how many enemies one shot locks on. stats and targetLimits are the same table.
     */
    public static final int RANGE = 1;
    public static final int INTERVAL = 2;
    public static final int UPGRADE_COST = 3;
    public static int LOCK_COUNT = 4;

    public int[][] stats;

    public int[][] targetLimits;

    /** Splash radius in pixels around a hit; 0 hits the target only. */
    public int splash;

    /** Nonzero at an enemy category this tower may target: bit n of targetMask allows category n. */
    public byte[] targetableTypes = new byte[8];

    static {
        Bootstrap.init();
    }

    public static int STATE_IDLE = 0;
    public static int STATE_ACTIVE = 1;
    public static int STATE_PAUSED = 2;
    public static int STATE_DONE = 3;
    public static int STATE_FAILED = 4;
    public static int STATE_ESCAPE = 8;
    public static int STATE_RETREAT = 9;
    public static int STATE_HOLD = 10;

    public static int MODE_NORMAL = 0;
    public static int MODE_HARD = 1;
    public static int MODE_EASY = 1;
    public static int MODE_EXPERT = 2;

    /**
     * 从数据中读取一条记录，读完后把位置移到该记录末尾
     */
    @Override
    public final boolean readFrom(ByteCursor cursor) {
        // The record start is kept so the cursor can be moved to the record's end, however many
        // bytes the fields below consumed.
        int offset = cursor.position;
        int length = cursor.readLittleEndian(2);
        kind = cursor.readLittleEndian(1);
        super.title = cursor.readString();
        super.text = cursor.readString();
        // Values read and dropped here only advance the cursor past fields this class keeps no
        // copy of.
        cursor.readString();
        cursor.readLittleEndian(2);
        cursor.readLittleEndian(2);
        cursor.readLittleEndian(1);
        cursor.readLittleEndian(1);
        level = cursor.readLittleEndian(1);
        cursor.readLittleEndian(1);
        description = cursor.readLittleEndian(1);
        maxLevel = level2 = cursor.readLittleEndian(2);
        statValues[0] = cursor.readLittleEndian(1);
        statValues[1] = cursor.readLittleEndian(1);
        statValues[2] = cursor.readLittleEndian(1);
        statValues[3] = statValues[1];
        cursor.readLittleEndian(2);
        int rows = cursor.readLittleEndian(2);
        int columns = cursor.readLittleEndian(2);
        // Every table cell uses this byte width; for example, 2 makes each cell a two-byte
        // little-endian value.
        int valueSize = cursor.readByte();
        targets = new int[rows][];
        baseValues = new int[rows][];
        for (int row = 0; row < rows; row++) {
            targets[row] = new int[columns];
            baseValues[row] = new int[columns];
            for (int col = 0; col < columns; col++) {
                targets[row][col] = cursor.readLittleEndian(valueSize);
                // baseValues starts as a separate per-row copy of targets.
                baseValues[row][col] = targets[row][col];
            }
        }
        cursor.readLittleEndian(1);
        targetMask = (byte) cursor.readLittleEndian(1);
        cursor.readLittleEndian(1);
        flagB = (byte) cursor.readLittleEndian(1);
        // Jump to start plus stored length: offset 100 with length 50 gives 150, but a 140-byte
        // buffer clamps it to 139, the last valid index.
        int newPosition = offset + length;
        if (newPosition >= cursor.data.length) {
            newPosition = cursor.data.length - 1;
        }
        cursor.position = newPosition;
        // Kinds 5, 6 and 7 keep their text unchanged.
        if (kind == 5 || kind == 6 || kind == 7) {
            return true;
        }

        StringBuffer sb = new StringBuffer(super.text);
        sb.append("\\\u9501\u5b9a\u76ee\u6807\u6570\uff1a");
        // Needs at least LOCK_COUNT + 1 rows. After a fixed label, each level adds a backslash-led
        // entry, so a row {1, 2, 3} adds \Lv1:1\Lv2:2\Lv3:3.
        for (int i = 0; i < targets[LOCK_COUNT].length; i++) {
            int targetValue = targets[LOCK_COUNT][i];
            sb.append("\\Lv").append(i + 1).append(":").append(targetValue);
        }
        super.text = sb.toString();
        return true;
    }

    public final void init() {
        // All three names then refer to one array, so a write through one is seen through the
        // others; baseValues stays separate.
        stats = targetLimits = targets;
        splash = level2;
        for (int i = 0; i < targetableTypes.length; i++) {
            // The byte is sign-extended before shifting, but for shifts 0 to 7 the low bit still
            // equals bit i, so a mask of 5 (binary 101) sets entries 0 and 2.
            targetableTypes[i] = (byte) (targetMask >> i & 1);
        }
    }

    public final void select() {
        // select and selectAt both make the same applyTech call and differ only in the second
        // argument, -1 here.
        BattleScreen.gameSession.applyTech(this, -1);
    }

    public final void selectAt(int amount) {
        BattleScreen.gameSession.applyTech(this, amount);
    }
}
