package unnamed;

/**
 * Base data record passed to Sprite targeting, where it is cast to BattleRecord or Region.
 */
public abstract class Definition {
    public String title;
    public String text;
    public int level;
}
