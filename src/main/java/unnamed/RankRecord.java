/*
 * One row of a ranking list: the place, the player name and the score.
 */
package unnamed;

public final class RankRecord {
	public int rank;
	public String name;
	public int score;
}
