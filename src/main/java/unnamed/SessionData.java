package unnamed;

/**
 * The tech tree: 20 nodes, 10 per tab, in rows of 1, 2, 3 and 4. The enabled flags are saved as
 * record 9 of "mapInforJunHun6". The tree cursor is the node whose selected flag is set.
 */
public final class SessionData {
    public static SessionData instance;

    public ListBuffer techNodes = new ListBuffer();
    private final ListBuffer[] tabs = {new ListBuffer(), new ListBuffer()};
    private final ListBuffer[] children = new ListBuffer[20];

    // name, prerequisite, stat row, percent, value for get, text
    private static final String[] TREE = {
        "火力I", null, "0", "10", null, "所有防御塔威力提升10%",
        "火力II", "火力I", "0", "10", null, "所有防御塔威力提升10%",
        "射程I", "火力I", "1", "10", null, "所有防御塔射程提升10%",
        "火力III", "火力II", "0", "15", null, "所有防御塔威力提升15%",
        "速射I", "火力II", "2", "-10", null, "所有防御塔攻击间隔缩短10%",
        "射程II", "射程I", "1", "10", null, "所有防御塔射程提升10%",
        "火力IV", "火力III", "0", "20", null, "所有防御塔威力提升20%",
        "速射II", "速射I", "2", "-10", null, "所有防御塔攻击间隔缩短10%",
        "多重锁定", "射程II", "4", "1", null, "所有防御塔锁定目标数加1",
        "射程III", "射程II", "1", "15", null, "所有防御塔射程提升15%",
        "节约I", null, "3", "-5", null, "建造和升级费用降低5%",
        "回收", "节约I", "-1", "0", "2", "出售防御塔返还75%的花费",
        "节约II", "节约I", "3", "-5", null, "建造和升级费用降低5%",
        "警戒I", "回收", "1", "5", null, "所有防御塔射程提升5%",
        "快速装填", "回收", "2", "-5", null, "所有防御塔攻击间隔缩短5%",
        "节约III", "节约II", "3", "-10", null, "建造和升级费用降低10%",
        "警戒II", "警戒I", "1", "10", null, "所有防御塔射程提升10%",
        "双重锁定", "快速装填", "4", "1", null, "所有防御塔锁定目标数加1",
        "精确瞄准", "节约III", "0", "10", null, "所有防御塔威力提升10%",
        "节约IV", "节约III", "3", "-10", null, "建造和升级费用降低10%",
    };

    public SessionData() {
        for (int i = 0; i < 20; i++) {
            int j = i * 6;
            StageData node = new StageData(i, TREE[j], TREE[j + 1], Integer.parseInt(TREE[j + 2]),
                    Integer.parseInt(TREE[j + 3]), TREE[j + 4], TREE[j + 5]);
            // place in the tab: row r holds r + 1 nodes, spread evenly over the width
            int k = i % 10;
            int row = k < 1 ? 0 : k < 3 ? 1 : k < 6 ? 2 : 3;
            int first = row * (row + 1) / 2;
            node.x = 240 * (k - first + 1) / (row + 2);
            node.y = 75 + row * 45;
            techNodes.add(node);
            tabs[node.tab].add(node);
            children[i] = new ListBuffer();
            if (node.prerequisites != null) {
                children[find(node.prerequisites[0]).index].add(node);
            }
        }
    }

    private StageData find(String name) {
        for (int i = 0; i < techNodes.count; i++) {
            StageData node = (StageData) techNodes.get(i);
            if (node.name.equals(name)) {
                return node;
            }
        }
        return null;
    }

    /** The nodes of tab 0 (attack) or 1 (defend). */
    public final ListBuffer getTab(int tab) {
        return tabs[tab];
    }

    public final ListBuffer getChildren(StageData node) {
        return children[node.index];
    }

    public final StageData getSelectedNode() {
        for (int i = 0; i < techNodes.count; i++) {
            StageData node = (StageData) techNodes.get(i);
            if (node.selected) {
                return node;
            }
        }
        return null;
    }

    /** True when every prerequisite of node is bought. */
    public final boolean prerequisitesBought(StageData node) {
        for (int i = 0; node.prerequisites != null && i < node.prerequisites.length; i++) {
            if (!find(node.prerequisites[i]).enabled) {
                return false;
            }
        }
        return true;
    }

    private void select(StageData node) {
        if (node != null) {
            getSelectedNode().selected = false;
            node.selected = true;
        }
    }

    /** Moves the cursor down to the first child (1) or up to the prerequisite (-1). */
    public final void scroll(int step) {
        StageData node = getSelectedNode();
        if (step > 0) {
            select(children[node.index].count > 0 ? (StageData) children[node.index].get(0) : null);
        } else if (node.prerequisites != null) {
            select(find(node.prerequisites[0]));
        }
    }

    /** Moves the cursor left (-1) or right (1) along its row, wrapping. */
    public final void shift(int step) {
        StageData node = getSelectedNode();
        ListBuffer tab = tabs[node.tab];
        int i = tab.indexOf(node);
        StageData next;
        do {
            i = (i + step + tab.count) % tab.count;
        } while ((next = (StageData) tab.get(i)).y != node.y);
        select(next);
    }

    /** The value of the bought node called name, or null. */
    public final String get(String name) {
        StageData node = find(name);
        return node != null && node.enabled ? node.value : null;
    }

    public static int toInt(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    /** Applies node index, or with -1 every bought node, to a tower record. */
    public final void applyTech(BattleRecord record, int index) {
        for (int i = 0; i < techNodes.count; i++) {
            StageData node = (StageData) techNodes.get(i);
            if (index == -1 ? node.enabled : i == index) {
                node.apply(record);
            }
        }
    }
}
