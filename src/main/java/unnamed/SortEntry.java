package unnamed;

/** An entry sorted by label, then by sortKey (SortEntryComparator). */
public class SortEntry {
	public String label;
	public String sortKey;
}
