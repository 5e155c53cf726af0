package unnamed;

/** One personal setting from the community server; sortKey is its key, value "1" allowed, "0" refused. */
public final class SettingItem extends SortEntry {
	public String value;
}
