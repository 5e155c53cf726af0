package unnamed;

/** The battle's info panel; BattleScreen only holds a field of this type and never fills it. */
public final class InfoPanel {
}
