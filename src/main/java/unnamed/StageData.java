package unnamed;

/**
 * One node of the tech tree. tab is its tab (0 attack, 1 defend), rank its icon row, x/y where it
 * is drawn, prerequisites the names of its prerequisites (null for a tab's root). enabled: bought;
 * selected: the node under the tree cursor. parents collects its parents as the tree is drawn.
 */
public final class StageData {
    public int tab;
    public String description;
    public boolean enabled;
    public String[] prerequisites;
    public ListBuffer parents;
    public int rank;
    public boolean selected;
    public int x;
    public int y;
    public int index;

    final String name;
    // the value SessionData.get gives for name while enabled
    final String value;
    // the tower stat row it changes by percent (-1: none)
    private final int row;
    private final int percent;

    StageData(int index, String name, String parent, int row, int percent, String value, String description) {
        this.index = rank = index;
        tab = index / 10;
        this.name = name;
        prerequisites = parent == null ? null : new String[] {parent};
        this.row = row;
        this.percent = percent;
        this.value = value;
        this.description = name + "：" + description;
    }

    /** Changes every level's value of its stat row on a tower record by percent, a rise at least by 1. */
    final void apply(BattleRecord record) {
        if (row < 0 || row >= record.targets.length) {
            return;
        }
        int[] values = record.targets[row];
        for (int i = 0; i < values.length; i++) {
            int delta = values[i] * percent / 100;
            values[i] += delta == 0 && percent > 0 ? 1 : delta;
        }
    }
}
