package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleDriver.*;

import org.junit.Before;
import org.junit.Test;

/** The battle's rules on battle 1: targeting range and kills on its own objects; the goal and defeat by keys and time. */
public class BattleRulesTest {
    @Before
    public void runningBattle() throws Exception {
        if (Emulator.canvas == null) {
            Emulator.start();
            GameState.unlockStage(1);
            GameState.save();
            enter(1);
        } else {
            // the pause menu's restart
            if (state() != 4) {
                Emulator.key(-6);
            }
            while ((Integer) get(battle, "menuCol") != 5) {
                Emulator.key(-2);
            }
            Emulator.key(-5);
            Emulator.key(-5);
            assertTrue(waitUntil(40, () -> state() == 1 && battle.overlayLayer.size() == 0 && !battle.autoMode));
        }
        Emulator.key(-5);
    }

    @Test
    public void towerTargetsOnlyInRangeAndAKillPays() throws Exception {
        BattleScreen b = battle;
        build(0, 3, 3);
        Actor tower = (Actor) b.overlayLayer.getChild(0);
        Emulator.key(-6); // paused: the loop leaves the field alone
        b.effectLayer2.clear();
        tower.reset();
        Trigger wave = ((Trigger[]) get(b, "monsters"))[0];
        Enemy enemy = Enemy.create(b, new Rect(tower.position.x + tower.range + 3, tower.position.y), wave, 0,
                BattleScreen.animations2[0], 0);
        enemy.prepare();
        b.effectLayer2.addChild(enemy);
        tower.update();
        assertEquals(0, tower.group.size());
        enemy.position.x -= 6;
        tower.update();
        assertEquals(enemy, tower.group.getChild(0));

        int money = b.currentLevel;
        enemy.hit(enemy.hp - 1);
        assertTrue(enemy.isActive());
        enemy.hit(1);
        assertTrue(enemy.dead);
        assertEquals(money + 10, b.currentLevel); // 步兵 pays 10
    }

    @Test
    public void anUnguardedRoadLetsTheWavesTakeAllEnergy() throws Exception {
        // no tower: every enemy reaches the goal; the waves cost 14 energy and battle 1 has 12
        assertTrue(waitUntil(400, () -> state() == 11));
        assertEquals(0, energy());
        // 重新开始 / 返回菜单
        Emulator.key(-2);
        Emulator.key(-2);
        assertEquals(1, get(battle, "dragState"));
        Emulator.key(-1);
        Emulator.key(-5); // the battle starts over
        assertTrue(waitUntil(40, () -> state() == 1 && energy() == 12));
        assertEquals(0, get(battle, "animStep"));
    }
}
