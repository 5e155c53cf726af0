/*
 * Runs on its own thread and, in this order, reloads the screen's settings, swaps in a rebuilt
 * list widget and calls AssetStore.reportFailure.
 */
package unnamed;

final class RefreshPersonalThread extends Thread
{

    RefreshPersonalThread(PersonalSettingsScreen screen)
    {
        page = screen;
    }

    public final void run()
    {
        page.settingItems = AssetStore.loadSettings();
        page.components.removeElement(page.listWidget);
        page.buildList();
        page.addItem(page.listWidget);
        page.listWidget.visible = true;
        page.listWidget.invalidate();
        AssetStore.reportFailure();
    }

    private PersonalSettingsScreen page;
}
