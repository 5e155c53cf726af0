package unnamed;

/**
 * A ranking category or a challenge level from the community server. Categories whose group is
 * "-1" are top level; a category's children have group equal to its parent field.
 */
public final class BattleInfo {
	public String id;
	public String group;
	public String parent;
	public String level;
	public String name;
}
