package unnamed;

/** A tactic (kind 0) whose effect lands at once; its duration only times the border flash. */
public final class InstantTactic extends Host {
    public InstantTactic(BattleScreen screen) {
        super(screen);
    }

    public final void activate() {
        super.activate();
        apply();
    }
}
