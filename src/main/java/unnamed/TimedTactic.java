package unnamed;

/** A tactic (kind 1) whose effect repeats every second for its duration. */
public final class TimedTactic extends Host {
    public TimedTactic(BattleScreen screen) {
        super(screen);
    }

    public final void update() {
        if (remaining > 0) {
            apply();
        }
        super.update();
    }
}
