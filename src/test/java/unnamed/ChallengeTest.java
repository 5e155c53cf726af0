package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** C4, C5 and C6's dialogs: a challenge from main menu entry 4 (GameEngine.back), level select on. */
public class ChallengeTest {
    private static TextBox panel(ChallengeSetupPage page) throws Exception {
        return (TextBox) Community.field(page, "panel");
    }

    private static String hoursAndLevel(ChallengeSetupPage page) throws Exception {
        return page.hoursField.text + " " + ((TextItem) Community.field(page, "levelField")).text;
    }

    @Test
    public void challengeStartsThenRunningOneOpensTheDialog() throws Exception {
        Community.startServer(true);
        Community.menu();
        Community.openEntry(2);
        Community.page(BaseMainPage.class);
        Community.key(-5);
        ChallengeSetupPage setup = Community.page(ChallengeSetupPage.class);
        TextBox panel = panel(setup);
        assertEquals("6 第1关", hoursAndLevel(setup));

        // Any answer but "0" and "3001" shows its message (the server refuses 5 hours).
        setup.hoursField.text = "5";
        Community.key(-2);
        Community.key(-2);
        assertEquals(4, panel.focusIndex);
        Community.key(-5);
        ConfirmScreen refused = Community.dialog(ConfirmScreen.class);
        assertFalse(refused instanceof PauseReturnAction);
        assertTrue(Community.text((TextBox) refused.components.elementAt(0)).startsWith("持续时间无效"));
        Community.key(-5);
        assertNull(AssetStore.screenStack[1]);

        // Focus order with level select: hour arrows 0-1, level arrows 2-3, 确定 4, 取消 5.
        Community.key(-1);
        assertEquals(2, panel.focusIndex);
        Community.key(-1);
        assertEquals(0, panel.focusIndex);
        Community.key(-4);
        Community.key(-5);
        Community.key(-5);
        Community.key(-5);
        Community.key(-5);
        Community.key(-3);
        Community.key(-5);
        Community.key(-2);
        Community.key(-4);
        Community.key(-5);
        assertEquals(3, panel.focusIndex);
        assertEquals("24 第2关", hoursAndLevel(setup));
        Community.key(-2);
        assertEquals(4, panel.focusIndex);
        Community.key(-5);

        // "0": the battle id is kept and the challenge's (empty) war situation follows.
        WarSituationPage war = Community.page(WarSituationPage.class);
        assertNotNull(GameContext.battleId);
        assertEquals("2", GameContext.levelId);
        assertEquals("暂无排名", Community.rows(Community.list(war)));

        // A second challenge while this one runs: 3001 opens 查看/返回; a second fire within a second sends nothing.
        Community.key(-7);
        Community.page(GamePage.class);
        Community.key(-5);
        setup = Community.page(ChallengeSetupPage.class);
        Community.key(-2);
        Community.key(-2);
        Community.key(-5);
        Community.key(-5);
        PauseReturnAction running = Community.dialog(PauseReturnAction.class);
        Thread.sleep(1000);
        assertSame(running, AssetStore.screenStack[1]);
        assertTrue(Community.text((TextBox) running.components.elementAt(0)).endsWith("查看* 返回*"));
        Community.key(-4);
        Community.key(-5);
        Community.noDialog();
        assertSame(setup, AssetStore.screenStack[0]);
        Community.key(-5);
        Community.dialog(PauseReturnAction.class);
        Community.key(-5);
        Community.page(GamePage.class);
        assertEquals(3, AssetStore.controller.page);

        // C5: the challenge's battle ends; its score goes in and the war situation shows the player's place.
        Community.key(-7);
        Community.page(BaseMainPage.class);
        Community.key(-7);
        assertFalse(GameEngine.getInstance().isOverlayOpen());
        GameEngine.getInstance().submitScore(900);
        war = Community.page(WarSituationPage.class);
        assertTrue(Community.rows(Community.list(war)).matches("1\\. 玩家\\d+ 分数:900\\|我的排名:1  分数:900"));
    }
}
