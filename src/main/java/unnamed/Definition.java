package unnamed;

/**
 * Base data record passed to Sprite targeting, where it is cast to BattleRecord or Region.
 */
public abstract class Definition {
    public String title;
    public String text;
    public int level;

    /**
     * Reads a record that holds only its title and text, leaving the cursor after them; records
     * with more fields override this. True when it was read.
     */
    public boolean readFrom(ByteCursor cursor) {
        title = cursor.readString();
        text = cursor.readString();
        return title != null;
    }
}
