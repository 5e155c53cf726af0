package unnamed;

/**
 * The key the overlay is handling, as codes: 1 up, 6 down, 2 left, 5 right, 8 fire, 99 left soft
 * key, 98 right soft key. keyCode and softKey hold it while it is handled; lastKey keeps it after.
 */
public final class KeyState {
	public static int keyCode;
	public static int softKey;
	public static int lastKey;
	public static int pointerX;
	public static int pointerY;
	public static int screenWidth = 240;
	public static int screenHeight = 320;

	/** Maps a canvas key code (-6/-7 soft keys, -5 fire, -1..-4 arrows, digits 2/4/5/6/8) to the codes above. */
	static int map(int raw) {
		switch (raw) {
		case -6: return 99;
		case -7: return 98;
		case -5: case 53: return 8;
		case -1: case 50: return 1;
		case -2: case 56: return 6;
		case -3: case 52: return 2;
		case -4: case 54: return 5;
		default: return 0;
		}
	}
}
