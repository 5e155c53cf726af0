package unnamed;

/*
 * Stage file "/N.stage" (battle N), read by BattleScreen.loadLevel with a ByteReader: integers
 * little-endian, strings a 2-byte byte length then UTF-16LE.
 *   int4 version, byte -, string name, string -, int2 starting money, int2 energy,
 *   string tower file (BattleRecord records, read with a ByteCursor: int4 -, byte -, byte count,
 *   then count records), string enemy file (int4 -, byte -, string -, byte count, then count
 *   Region records), string -, int2 -,
 *   string tileset image, int2 -, int2 its columns (tileSize = image width / columns),
 *   string upper tileset image, int2 -, int2 its columns, int2 rows, int2 cols, int4 -,
 *   int4 tile count (rows x cols), per tile: int2 tile id, int2 upper tile id (255 none), byte type
 *   (0 ground, 1 road, 4 entrance, 5 exit, 6 water, 7-9 animated, 10 road under the upper tile,
 *   11/12 portals), byte flip, byte upper flip,
 *   byte wave count, the waves (below), then the routes (RouteData).
 */

/**
 * One wave of a stage. Each row of the table spawns one enemy, one row every 250 ms tick; its
 * columns are COL_FORMATION (2 triples, 3 pairs side by side, else single file), COL_LEVEL,
 * COL_TYPE (enemy type index), three reserved columns, COL_ENTRANCE (index of the entrance tile).
 *
 * Read from the stage (ByteReader): byte rows, byte columns, rows x columns 2-byte values, byte
 * param count, then that many 2-byte params (a param of 5000 or more marks a boss wave in the
 * queue). unitIds and indices are the first three distinct types and entrances of the table.
 */
public final class Trigger {
    public static final int COL_FORMATION = 0;
    public static final int COL_LEVEL = 1;
    public static final int COL_TYPE = 2;
    public static final int COL_ENTRANCE = 6;

    public final int index;
    public int enemyCount;
    public int[] unitIds = {-1, -1, -1};
    public int[] indices = new int[3];
    public int[] params;
    private int[][] table;

    public Trigger(int index) {
        this.index = index;
    }

    public final int valueAt(int row, int col) {
        return table[row][col];
    }

    public final void read(ByteReader reader) {
        enemyCount = reader.readByte();
        table = new int[enemyCount][reader.readByte()];
        for (int i = 0; i < enemyCount; i++) {
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = reader.readInt(2);
            }
        }
        params = new int[reader.readByte()];
        for (int i = 0; i < params.length; i++) {
            params[i] = reader.readInt(2);
        }
        int types = 0;
        int entrances = 0;
        for (int i = 0; i < enemyCount; i++) {
            if (types < 3 && indexOf(unitIds, types, table[i][COL_TYPE]) < 0) {
                unitIds[types++] = table[i][COL_TYPE];
            }
            if (entrances < 3 && indexOf(indices, entrances, table[i][COL_ENTRANCE]) < 0) {
                indices[entrances++] = table[i][COL_ENTRANCE];
            }
        }
        // Unused entrance slots repeat the first, so every slot names a real entrance.
        for (int i = entrances; i < 3 && entrances > 0; i++) {
            indices[i] = indices[0];
        }
    }

    private static int indexOf(int[] values, int used, int value) {
        for (int i = 0; i < used; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
