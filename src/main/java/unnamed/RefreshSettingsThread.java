/*
 * Reloads the record page's data with prepareRecords, swaps in a rebuilt list widget, then calls
 * AssetStore.reportFailure.
 */
package unnamed;

final class RefreshSettingsThread extends Thread
{

    RefreshSettingsThread(RecordData screen)
    {
        page = screen;
    }

    public final void run()
    {
        page.prepareRecords();
        page.components.removeElement(page.listWidget);
        page.buildList();
        page.addItem(page.listWidget);
        page.listWidget.visible = true;
        page.listWidget.invalidate();
        AssetStore.reportFailure();
    }

    private RecordData page;
}
