package unnamed;

/**
 * A map decoration. BattleScreen declares an array of them but draws decoration as tiles (types
 * 7 to 9 and the upper tile layer), so this type holds nothing.
 */
public final class Decoration {
}
