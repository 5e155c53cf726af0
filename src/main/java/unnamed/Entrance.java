package unnamed;

/**
 * An entrance of the map. BattleScreen declares an array of them but keeps its entrances as the
 * rows and columns of the type-4 tiles (entranceRows, entranceCols), so this type holds nothing.
 */
public final class Entrance {
}
