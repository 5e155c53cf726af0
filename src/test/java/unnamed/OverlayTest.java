/*
 * Exercises the community overlay over the main menu against a server started once for the class,
 * moving through its pages with the same key codes and reading their lists, titles and shared
 * AssetStore fields directly. open() asserts the overlay is closed, opens it from the menu and
 * returns the first page, and each test closes the overlay again so the next finds the menu taking
 * keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** C1, C2, C3, C6: the community overlay from main menu entry 3 (GameEngine.open); each test starts and ends on the menu. */
public class OverlayTest {
    @BeforeClass
    public static void start() throws Exception {
        Community.startServer(true);
        Community.menu();
    }

    private static GamePage open() throws Exception {
        assertFalse(GameEngine.getInstance().isOverlayOpen());
        Community.openEntry(1);
        assertTrue(GameEngine.getInstance().isOverlayOpen());
        return Community.page(GamePage.class);
    }

    /** C1: the overlay takes the keys until "返回游戏" closes it; then the menu moves again. */
    @Test
    public void opensTakesKeysAndClosesBackToTheGame() throws Exception {
        GamePage main = open();
        // The menu's index is kept to show that keys go to the overlay while it is open and to the
        // menu once it closes; the menu wraps over 8 entries.
        int menu = Community.menuIndex();
        assertEquals("擂台|排行|个人设置", Community.rows(Community.list(main)));
        Community.key(-2);
        assertEquals(1, Community.list(main).selectedIndex);
        assertEquals(menu, Community.menuIndex());
        Community.key(-7);
        assertFalse(GameEngine.getInstance().isOverlayOpen());
        Emulator.key(-2);
        assertEquals((menu + 1) % 8, Community.menuIndex());
    }

    /** C2 and C6: the groups, drill-down, the two pages a leaf opens, panel swaps, 上一级. */
    @Test
    public void rankingDrillsDownToRankListAndRecordPages() throws Exception {
        open();
        Community.key(-2);
        Community.key(-5);
        RankingScreen ranking = Community.page(RankingScreen.class);
        assertEquals("积分总排行*|关卡排行*", Community.rows(Community.list(ranking)));

        Community.key(-5);
        RankData rank = Community.page(RankData.class);
        // Each leaf page sets its own controller page number: 12 here, 11 for a level's records,
        // and 0 once the ranking is left.
        assertEquals(12, AssetStore.controller.page);
        assertEquals("积分总排行", rank.title);
        // -4 and -3 swap the page between its two panels, 我的排名 and the overall list.
        Community.key(-4);
        assertEquals("我的排名", rank.title);
        assertEquals("我的排名:无  分数:0", Community.rows(Community.list(rank)));
        Community.key(-3);
        assertEquals("积分总排行", rank.title);
        assertEquals("暂无排名", Community.rows(Community.list(rank)));
        Community.key(-7);

        ranking = Community.page(RankingScreen.class);
        Community.key(-2);
        Community.key(-5);
        // After fire on 关卡排行 the list holds 9 rows, beginning with the levels.
        assertTrue(Community.rows(Community.list(ranking)).startsWith("第1关*|第2关*|"));
        assertEquals(9, Community.list(ranking).items.size());
        Community.key(-5);
        RecordData record = Community.page(RecordData.class);
        assertEquals(11, AssetStore.controller.page);
        assertEquals("第1关", record.title);
        assertEquals("暂无排名", Community.rows(record.listWidget));
        // A challenge battle on level 1 ends; fire reloads the level's records (RefreshSettingsThread).
        GameContext.levelId = "1";
        GameEngine.getInstance().submitScore(700);
        // The sleep gives the submission time to reach the server before fire reloads the records.
        Thread.sleep(500);
        Community.key(-5);
        assertTrue(Community.rows(record.listWidget).startsWith("1. 玩家"));
        assertTrue(Community.rows(record.listWidget).endsWith("  700|我的排名:1  分数:700"));

        Community.key(-7);
        Community.page(RankingScreen.class);
        Community.key(-7);
        assertEquals(0, AssetStore.controller.page);
        Community.key(-7);
    }

    /** C3: choosing a setting's other value saves it on the server; the list comes back from the server with it. */
    @Test
    public void settingIsSavedAndReloaded() throws Exception {
        open();
        Community.key(-2);
        Community.key(-2);
        Community.key(-5);
        PersonalSettingsScreen settings = Community.page(PersonalSettingsScreen.class);
        assertEquals("允许他人加我为好友 允许 拒绝*|在排行中显示我 允许 拒绝*|接受擂台挑战邀请 允许 拒绝*",
                Community.rows(settings.listWidget));
        // Fire on the first row selects its other value, moving the mark from 拒绝 to 允许; leaving
        // and reopening reloads the rows from the server.
        Community.key(-5);
        assertEquals("允许他人加我为好友 允许* 拒绝|在排行中显示我 允许 拒绝*|接受擂台挑战邀请 允许 拒绝*",
                Community.rows(settings.listWidget));
        Community.key(-7);
        Community.key(-5);
        settings = Community.page(PersonalSettingsScreen.class);
        assertTrue(Community.rows(settings.listWidget).startsWith("允许他人加我为好友 允许* 拒绝|"));
        // Switching back to 拒绝 leaves the server setting as the test found it.
        Community.key(-5);
        assertTrue(Community.rows(settings.listWidget).startsWith("允许他人加我为好友 允许 拒绝*|"));
        Community.key(-7);
        Community.key(-7);
    }

    /** C6: 菜单 opens the SubMenu (刷新, 取消, 社区首页, 返回游戏); the challenge main page's right key leaves the community. */
    @Test
    public void subMenuAndExit() throws Exception {
        open();
        Community.key(-2);
        Community.key(-5);
        RankingScreen ranking = Community.page(RankingScreen.class);
        Community.key(-6);
        Community.key(-2);
        Community.key(-5);
        // -6, down, fire rebuilds the ranking page: the stack's second slot is cleared and a new
        // RankingScreen replaces the old one.
        assertNull(AssetStore.screenStack[1]);
        assertNotSame(ranking, Community.page(RankingScreen.class));
        Community.key(-6);
        // -7 closes the SubMenu without touching the stack.
        Community.key(-7);
        assertNull(AssetStore.screenStack[1]);
        Community.key(-6);
        Community.key(-5);
        Community.page(GamePage.class);
        Community.key(-6);
        // Up then fire in the SubMenu closes the overlay.
        Community.key(-1);
        Community.key(-5);
        assertFalse(GameEngine.getInstance().isOverlayOpen());

        // Entry 2 opens the challenge main page directly; AssetStore.instance exists only while it
        // is open and is cleared when -7 leaves.
        Community.openEntry(2);
        Community.page(BaseMainPage.class);
        assertTrue(AssetStore.instance != null);
        Community.key(-7);
        assertFalse(GameEngine.getInstance().isOverlayOpen());
        assertNull(AssetStore.instance);
    }
}
