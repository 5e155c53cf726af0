package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** C4 with level select off on the server: no level arrows, 确定 and 取消 follow the hour arrows. */
public class NoLevelSelectTest {
    @Test
    public void focusOrderCancelAndStart() throws Exception {
        Community.startServer(false);
        Community.menu();
        Community.openEntry(2);
        Community.page(BaseMainPage.class);
        Community.key(-5);
        TextBox panel = (TextBox) Community.field(Community.page(ChallengeSetupPage.class), "panel");
        assertEquals("持续时间： ＜* 6 ＞* 小时 确定* 取消*", Community.text(panel));

        // Hour arrows 0-1, 确定 2, 取消 3.
        Community.key(-2);
        assertEquals(2, panel.focusIndex);
        Community.key(-2);
        assertEquals(3, panel.focusIndex);
        // 取消 goes back to the page the setup came from, also after the SubMenu's 刷新 rebuilt it.
        Community.key(-6);
        Community.key(-2);
        Community.key(-5);
        Community.page(ChallengeSetupPage.class);
        Community.key(-2);
        Community.key(-2);
        Community.key(-5);
        Community.page(BaseMainPage.class);

        Community.key(-5);
        Community.page(ChallengeSetupPage.class);
        Community.key(-2);
        Community.key(-5);
        Community.page(WarSituationPage.class);
        assertEquals("0", GameContext.levelId);
        assertFalse(GameContext.battleId == null);
    }
}
