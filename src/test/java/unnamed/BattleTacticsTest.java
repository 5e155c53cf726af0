package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleDriver.*;

import org.junit.Test;

/** G12: '*' and '#' pick the tactic in the bottom bar, '0' uses it, and it cools down before the next use. */
public class BattleTacticsTest {
    @Test
    public void switchUseAndCoolDown() throws Exception {
        Emulator.start();
        GameState.unlockStage(1);
        GameState.save();
        BattleScreen b = enter(1);
        Emulator.key(-5);
        Emulator.key(35);
        assertEquals(1, b.selectedTactic);
        Emulator.key(42);
        Emulator.key(42); // wraps to the last
        assertEquals(b.tactics.length - 1, b.selectedTactic);
        Emulator.key(35);
        assertEquals(0, b.selectedTactic);

        // 炮火支援: 60 damage to every enemy, then 30 seconds of cooling
        Host tactic = b.tactics[0];
        assertTrue(waitUntil(30, () -> b.enemyLayer.size() > 0));
        Enemy enemy = (Enemy) b.enemyLayer.getChild(0);
        Emulator.key(48);
        assertTrue(enemy.dead);
        assertEquals(30, get(tactic, "coolLeft"));
        assertTrue(waitUntil(40, () -> (Integer) get(tactic, "coolLeft") < 29));
        int left = (Integer) get(tactic, "coolLeft");
        assertTrue(waitUntil(30, () -> b.enemyLayer.size() > 0 && ((Enemy) b.enemyLayer.getChild(0)).isActive()));
        Enemy next = (Enemy) b.enemyLayer.getChild(0);
        Emulator.key(48); // still cooling: nothing happens
        assertTrue(next.isActive());
        assertTrue((Integer) get(tactic, "coolLeft") <= left);
    }
}
