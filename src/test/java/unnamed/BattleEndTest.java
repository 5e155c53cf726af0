package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleDriver.*;

import org.junit.Test;

/** G10: battle 1 played out with towers is won; the result is saved, read back at the next launch, and leads on. */
public class BattleEndTest {
    @Test
    public void victoryIsSavedAndLeadsToTheNextBattle() throws Exception {
        GameCanvas canvas = Emulator.start();
        GameState.unlockStage(1);
        GameState.save();
        int honor = GameState.getHonor();
        BattleScreen b = enter(1);
        Emulator.key(-5);
        // its 350 money buys three machine-gun posts along the road; unguarded it is lost (BattleRulesTest)
        build(0, 3, 3);
        build(0, 7, 6);
        build(0, 6, 9);
        assertEquals(3, b.towerLayer.size());
        // the mission panels (state 10) close with -7; all waves cleared ends in state 12
        assertTrue(waitUntil(600, () -> {
            if (state() == 10) {
                Emulator.key(-7);
            }
            return state() == 12;
        }));
        assertTrue(energy() > 0);
        // 下一战役 / 重新开始 / 返回菜单
        Emulator.key(-2);
        Emulator.key(-2);
        Emulator.key(-2);
        assertEquals(2, get(b, "endMenuIndex"));
        Emulator.key(-1);
        Emulator.key(-1);

        // battle 2 opens, battle 1's honor and tech points are paid and the rank goes up
        assertEquals(2, GameState.currentBattle);
        assertEquals(honor + FontSet.stageRewards[2], GameState.getHonor());
        assertEquals(FontSet.stageRewards[3], GameState.getPoints());
        assertEquals(1, GameState.getRank());

        // a new launch reads the same back from the store
        GameState.currentBattle = 0;
        GameState.setMoney(0);
        GameState.setPoints(0);
        new GameCanvas(canvas.getMidlet());
        assertEquals(2, GameState.currentBattle);
        assertEquals(honor + FontSet.stageRewards[2], GameState.getHonor());
        assertEquals(FontSet.stageRewards[3], GameState.getPoints());

        Emulator.key(-5); // 下一战役: battle 2's story
        Emulator.waitFor(StoryScreen.class);
        Emulator.key(-7);
        Emulator.waitFor(BattleScreen.class);
        assertEquals(2, b.difficulty);
        assertEquals(14, energy());
    }
}
