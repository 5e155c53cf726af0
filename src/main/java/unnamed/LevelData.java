package unnamed;

/**
 * One custom level. A level kept in the save store holds its stage bytes, and its name is read
 * from the stage header; an entry of the level server's list holds the name, the file name it is
 * downloaded by and whether the store already holds it.
 */
public final class LevelData {
    public String name;
    public String fileName;
    public boolean downloaded;
    public byte[] data;

    /**
     * A stage starts with a 4-byte value and one byte, then the level name (see
     * BattleScreen.loadLevel). Null or short data leaves the name null.
     */
    public LevelData(byte[] data) {
        this.data = data;
        if (data != null) {
            ByteReader reader = new ByteReader(data);
            reader.position = 5;
            name = reader.readString();
        }
    }

    public LevelData(String name, String fileName) {
        this.name = name;
        this.fileName = fileName;
    }
}
