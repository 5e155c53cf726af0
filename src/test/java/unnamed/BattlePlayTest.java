package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleDriver.*;

import org.junit.Test;

/** G9: battle 1 loads its stage; the cursor scrolls the map; a tower is built; waves walk, are shot and pay. */
public class BattlePlayTest {
    @Test
    public void buildShootAndLoseEnergy() throws Exception {
        Emulator.start();
        GameState.unlockStage(1);
        GameState.save();
        BattleScreen b = enter(1);
        // /1.stage: 15 rows x 12 columns of 24-pixel tiles, 350 money, 12 energy, two waves
        assertEquals(1, state());
        assertEquals(12, b.cols);
        assertEquals(15, b.rows);
        assertEquals(350, b.currentLevel);
        assertEquals(12, energy());
        assertEquals(2, ((Trigger[]) get(b, "waves")).length);

        // the cursor walks right and the map scrolls once it nears the edge
        for (int i = 0; i < 6; i++) {
            Emulator.key(-4);
        }
        assertEquals(11, b.turnCount / BattleScreen.tileSize);
        assertTrue(b.offsetX < 0);
        moveTo(3, 3); // beside the road's first bend

        Emulator.key(-5); // starts the waves
        assertTrue(waitUntil(20, () -> b.enemyLayer.size() > 0));
        Enemy first = (Enemy) b.enemyLayer.getChild(0);
        int y = first.position.y;
        Emulator.frames(5);
        assertTrue("walks the road", first.position.y > y);
        // nothing guards the road: the first wave reaches the goal
        assertTrue(waitUntil(150, () -> energy() < 12));

        build(0, 3, 3); // for 100
        assertEquals(1, b.towerLayer.size());
        assertEquals(250, b.currentLevel);
        Actor tower = (Actor) b.towerLayer.getChild(0);
        assertEquals(3 * BattleScreen.tileSize + BattleScreen.tileSize / 2 + b.offsetX, tower.position.x);
        build(0, 7, 6); // one post alone may only wound the second wave, as its shots happen to fall
        assertEquals(150, b.currentLevel);
        // the second wave comes in range, is shot at, and its dead pay their reward
        assertTrue(waitUntil(150, () -> tower.group.size() > 0 || b.currentLevel > 150));
        assertTrue(waitUntil(400, () -> b.currentLevel > 150));
    }
}
