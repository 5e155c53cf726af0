/*
 * Records an Actor's state: its stat values, its index and a facing taken from the Sprite state (6
 * gives 0, 5 gives 1, and any other state keeps the previous facing). The value array is created
 * on the first mark and reused, so its length is fixed by the first source.
 */
package unnamed;

// Referenced classes of package unnamed:
//            Actor, Sprite

public final class SpriteSnapshot {

	public SpriteSnapshot() {
		ready = false;
	}

	public final void mark(Actor src) {
		source = src;
		if (savedValues == null)
			savedValues = new int[src.stats.statValues.length];
		System.arraycopy(src.stats.statValues, 0, savedValues, 0,
				savedValues.length);
		savedIndex = src.index;
		if (((Sprite) src).state == 6)
			capturedFacing = 0;
		if (((Sprite) src).state == 5)
			capturedFacing = 1;
		ready = true;
	}

	public final boolean isReady() {
		return ready;
	}

	public boolean ready;
	int savedValues[];
	int savedIndex;
	Actor source;
	public byte capturedFacing;
}
