package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.BattleDriver.*;

import org.junit.Test;

/** G13: the tech tree (state 99) sells nodes for tech points; the super weapon list (98) opens from the bar. */
public class BattleTechTreeTest {
    private static String pick() throws Exception {
        Emulator.key(-5);
        return message();
    }

    @Test
    public void buyNodesAndOpenTheSuperWeapons() throws Exception {
        Emulator.start();
        GameState.unlockStage(1);
        GameState.setPoints(2);
        GameState.save();
        BattleScreen b = enter(1);
        Emulator.key(-6);
        Emulator.key(-2);
        Emulator.key(-5);
        assertEquals(99, state());
        SessionData tree = b.gameSession;
        Emulator.key(-2); // the cursor appears on the attack tab's root
        assertEquals("火力I", tree.getSelectedNode().name);
        Emulator.key(-2);
        assertEquals("火力II", tree.getSelectedNode().name);
        assertEquals("需要前置科技", pick());
        Emulator.key(-5);
        Emulator.key(-1);
        assertEquals("升级此科技？", pick());
        Emulator.key(-5);
        assertTrue(tree.getSelectedNode().enabled);
        assertEquals(1, GameState.getPoints());
        Emulator.key(-2);
        Emulator.key(-5);
        Emulator.key(-5); // 火力II, its prerequisite bought
        assertTrue(tree.getSelectedNode().enabled);
        assertEquals(0, GameState.getPoints());
        Emulator.key(-4); // 射程I, beside 火力II
        assertEquals("射程I", tree.getSelectedNode().name);
        assertEquals("点数不足", pick());
        Emulator.key(-5);
        assertFalse(tree.getSelectedNode().enabled);
        Emulator.key(-7); // leaving saves the bought nodes
        assertEquals(1, RecordStoreHelper.readRecord("mapInforJunHun6", 9, 0, 0)[1]);

        // 超级轰炸 needs an item; with none, the offer leads to the super weapon list
        Emulator.key(-5);
        while (b.tactics[b.selectedTactic].type != 5) {
            Emulator.key(35);
        }
        Emulator.key(48);
        assertEquals("道具不足，是否去商店购买？", message());
        Emulator.key(-5);
        assertEquals(98, state());
        Emulator.key(-2);
        assertEquals(1, get(b, "shortcutSel"));
        Emulator.key(-7);
        assertEquals(1, state());
        assertNull(message());
    }
}
