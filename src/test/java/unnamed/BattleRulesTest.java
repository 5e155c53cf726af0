package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleDriver.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The battle's rules on battle 1: targeting range and kills on its own objects, one frame's removals, the field
 * and its 12x15 map drawn, a talk line and the win panel; the goal and defeat by keys and time.
 */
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
            for (int i = 0; i < 20 && (Integer) get(battle, "menuIndex") != 5; i++) {
                Emulator.key(-2);
            }
            Emulator.key(-5);
            Emulator.key(-5);
            assertTrue(waitUntil(40, () -> state() == 1 && battle.towerLayer.size() == 0 && !battle.autoMode));
        }
        Emulator.key(-5);
    }

    @Test
    public void towerTargetsOnlyInRangeAndAKillPays() throws Exception {
        BattleScreen b = battle;
        build(0, 3, 3);
        Actor tower = (Actor) b.towerLayer.getChild(0);
        Emulator.key(-6); // paused: the loop leaves the field alone
        b.enemyLayer.clear();
        tower.reset();
        Trigger wave = ((Trigger[]) get(b, "waves"))[0];
        Enemy enemy = Enemy.create(b, new Rect(tower.position.x + tower.range + 3, tower.position.y), wave, 0,
                BattleScreen.enemyTypes[0], 0);
        enemy.prepare();
        b.enemyLayer.addChild(enemy);
        tower.update();
        assertEquals(0, tower.group.size());
        enemy.position.x -= 6;
        tower.update();
        assertEquals(enemy, tower.group.getChild(0));
        // a level-3 post locks two targets, but never a dead one
        Enemy dead = Enemy.create(b, new Rect(enemy.position.x, enemy.position.y), wave, 0, BattleScreen.enemyTypes[0], 0);
        dead.prepare();
        dead.dead = true;
        b.enemyLayer.addChild(dead);
        tower.level = 2;
        tower.update();
        assertEquals(1, tower.group.size());
        b.enemyLayer.removeObject(dead);

        int money = b.currentLevel;
        enemy.hit(enemy.hp - 1);
        assertTrue(enemy.isActive());
        enemy.hit(1);
        assertTrue(enemy.dead);
        assertEquals(money + 10, b.currentLevel); // 步兵 pays 10
    }

    @Test
    public void aFrameDropsEveryFinishedShotAndLeavingEnemyAndTheFieldIsDrawnWhole() throws Exception {
        BattleScreen b = battle;
        build(0, 3, 3);
        Actor tower = (Actor) b.towerLayer.getChild(0);
        Trigger wave = ((Trigger[]) get(b, "waves"))[0];
        Sprite[] gone = new Sprite[4];
        // the loop leaves update to the test while the overlay is open
        set(GameEngine.getInstance(), "overlayOpen", true);
        try {
            for (int i = 0; i < 2; i++) {
                Enemy e = Enemy.create(b, new Rect(tower.position.x, tower.position.y), wave, 0, BattleScreen.enemyTypes[0], 0);
                e.prepare();
                e.cooling = true;
                e.timer = 15;
                b.enemyLayer.addChild(gone[i] = e);
                Missile m = new Missile(tower, e, 0, 0);
                m.finished = true;
                b.bullets.addChild(gone[2 + i] = m);
            }
            b.update();
        } finally {
            set(GameEngine.getInstance(), "overlayOpen", false);
        }
        for (Sprite o : gone) {
            assertEquals(-1, o instanceof Enemy ? b.enemyLayer.indexOf(o) : b.bullets.indexOf(o));
        }

        // revealing around the last tile marks it too
        byte[] types = (byte[]) get(b, "tileTypes");
        int last = types.length - 1;
        byte type = types[last];
        types[last] = 1;
        b.revealAround(tower, b.cols - 1, last / b.cols, 1);
        assertNotNull(b.cells[last]);
        types[last] = type;
        b.cells[last] = null;

        // the edge arrows clip to their cells; the HUD after the field starts with the whole screen
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        Object icon = get(b, "costIcon");
        set(b, "costIcon", null); // the HUD stops at its first line, so g keeps the clip it got
        try {
            call(b, "paintField", g);
        } catch (InvocationTargetException expected) {
            // the NullPointerException of the HUD's first line
        } finally {
            set(b, "costIcon", icon);
        }
        assertEquals(Arrays.asList(0, 0, 240, 320), Arrays.asList(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()));

        // a weather leaf shows its next frame at each draw
        LeafWeather leaf = new LeafWeather();
        leaf.drawFrame(g);
        assertEquals(1, get(leaf, "frameIndex"));

        // the 60x60 map box holds battle 1's 12 columns across and 15 rows down: its last cell fills the corner
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        call(b, "drawMap", g);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 59, BattleScreen.fadeMaxHeight + 59, 1, 1);
        assertTrue((pixel[0] & 0xffffff) != 0);
    }

    private static void call(Object o, String name, Graphics g) throws Exception {
        Method m = BattleScreen.class.getDeclaredMethod(name, Graphics.class);
        m.setAccessible(true);
        m.invoke(o, g);
    }

    @Test
    public void aTalkLineWithoutAKnownSpeakerIsDrawnWithoutAPortrait() throws Exception {
        ConversationBox box = ConversationBox.getInstance();
        box.setText("……"); // no '[name]': the fallback speaker
        Graphics g = Image.createImage(240, 320).getGraphics();
        try {
            for (int i = 0; i < 40; i++) {
                box.render(g, battle);
            }
        } finally {
            battle.setFading(false);
        }
        assertEquals("日士兵", get(box, "speaker"));
        assertTrue((Integer) get(box, "charCount") > 0);
    }

    @Test
    public void theWinPanelLoadsTheImageOfTheRank() throws Exception {
        Emulator.key(-6);
        assertEquals(0, GameState.getRank());
        Object hud = get(battle, "rankImage");
        set(battle, "hasSaved", true); // the score is sent
        battle.changeState(12);
        assertTrue(hud != get(battle, "rankImage")); // /rank/01.png for rank 0
        // 下一战役 / 重新开始: the battle starts over
        assertTrue(waitUntil(40, () -> {
            Emulator.key(-2);
            return (Integer) get(battle, "endMenuIndex") == 1;
        }));
        Emulator.key(-5);
        assertTrue(waitUntil(40, () -> state() == 1));
    }

    @Test
    public void anUnguardedRoadLetsTheWavesTakeAllEnergy() throws Exception {
        // no tower: every enemy reaches the goal; the waves cost 14 energy and battle 1 has 12
        assertTrue(waitUntil(400, () -> state() == 11));
        assertEquals(0, energy());
        // 重新开始 / 返回菜单
        Emulator.key(-2);
        Emulator.key(-2);
        assertEquals(1, get(battle, "endMenuIndex"));
        Emulator.key(-1);
        Emulator.key(-5); // the battle starts over
        assertTrue(waitUntil(40, () -> state() == 1 && energy() == 12));
        assertEquals(0, get(battle, "animStep"));
    }
}
