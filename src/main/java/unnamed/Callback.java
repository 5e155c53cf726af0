package unnamed;

/**
 * Set by a battle that has ended while its score goes to the community overlay: once the overlay
 * is closed, run() shows the battle's result (state 12).
 */
public final class Callback {
    private final BattleScreen battle;

    public Callback(BattleScreen battle) {
        this.battle = battle;
    }

    public final void run() {
        battle.changeState(12);
    }
}
