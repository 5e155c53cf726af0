package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** C1 when the community server cannot be reached: the failure shows, and its dialog leads back to the game. */
public class OfflineTest {
    @Test
    public void unreachableServerShowsFailureThenTheGameGoesOn() throws Exception {
        System.setProperty("community.server", "127.0.0.1:1");
        Community.menu();
        Community.openEntry(1);
        ConfirmScreen failed = Community.dialog(ConfirmScreen.class);
        assertTrue(Community.text((TextBox) failed.components.elementAt(0)).startsWith("网络连接失败"));
        Community.key(-5);
        assertFalse(GameEngine.getInstance().isOverlayOpen());
        int menu = Community.menuIndex();
        Emulator.key(-2);
        assertEquals(menu + 1, Community.menuIndex());
    }
}
