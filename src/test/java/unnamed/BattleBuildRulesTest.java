package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleDriver.*;

import org.junit.Test;

/** Building needs money and a free ground tile; a tower is upgraded for its next level's price and sold. */
public class BattleBuildRulesTest {
    @Test
    public void buildUpgradeAndSell() throws Exception {
        Emulator.start();
        GameState.unlockStage(1);
        GameState.save();
        BattleScreen b = enter(1);
        Emulator.key(-5);
        build(0, 8, 8); // the road
        assertEquals(5, state());
        assertEquals(0, b.towerLayer.size());
        moveTo(10, 11); // out of the enemies' reach, so no reward comes in meanwhile
        Emulator.key(-5);
        assertEquals(1, b.towerLayer.size());
        assertEquals(250, b.currentLevel);
        build(0, 10, 11); // taken
        assertEquals(5, state());
        assertEquals(1, b.towerLayer.size());
        Emulator.key(-7);
        b.currentLevel = 50;
        Emulator.key(-7);
        assertTrue(waitUntil(20, () -> state() == 3));
        // the first tower's text: each backslash in it starts a line
        String shown = MainMenuTest.shown();
        assertTrue(shown, shown.contains("\n锁定目标数：\nLv1:1\nLv2:1\nLv3:2\n") && !shown.contains("\\"));
        Emulator.key(-5);
        assertEquals("您的金钱不足。购买防御塔需要金钱100，你目前拥有金钱50", message().replace("$", ""));
        Emulator.key(-5);
        Emulator.key(-7);
        b.currentLevel = 250;

        // the cursor steps onto the tower: fire shows it, fire again upgrades it for 80
        Actor tower = (Actor) b.towerLayer.getChild(0);
        Emulator.key(-4);
        Emulator.key(-3);
        Emulator.key(-5);
        assertEquals(6, state());
        Emulator.key(-5);
        assertEquals(170, b.currentLevel);
        assertTrue(tower.upgrading);
        assertTrue(waitUntil(60, () -> tower.level == 1));
        // selling gives back half of 100 + 80
        Emulator.key(-5);
        Emulator.key(-6);
        assertEquals("您将获得金钱：90，是否出售", message());
        int money = b.currentLevel;
        Emulator.key(-5);
        assertEquals(0, b.towerLayer.size());
        assertEquals(money + 90, b.currentLevel);
    }
}
