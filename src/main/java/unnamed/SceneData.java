package unnamed;

/**
 * Scene data declared by BattleScreen and never filled: the stage itself is parsed by
 * BattleScreen.loadLevel, so this type holds nothing.
 */
public final class SceneData {
}
