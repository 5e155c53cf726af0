package unnamed;

/**
 * Made by the BattleScreen constructor and not read: BattleScreen counts its frames in its own
 * fields (frameCounter, animTick), so this type holds nothing.
 */
public final class Counter {
}
