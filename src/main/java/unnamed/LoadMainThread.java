package unnamed;

final class LoadMainThread extends Thread
{

    LoadMainThread(AssetStore store)
    {
        assetstore = store;
    }

    /**
     * Creates assets if none exist yet. The page is built only when that succeeded; otherwise
     * failure is reported.
     */
    public final void run()
    {
        if(AssetStore.instance == null)
            AssetStore.initAssets();
        if(AssetStore.instance != null)
            assetstore.gamePage = new GamePage();
        else
            AssetStore.reportFailure();
    }

    private AssetStore assetstore;
}
