package unnamed;

/**
 * One path of a stage: start is the entrance index it leaves from and cells the tile indices
 * (row * cols + col) it runs through to the goal.
 */
public final class Route {
    public int start;
    public int[] cells;
}
