/*
 * Sets up AssetStore when needed, then builds a GamePage into the owner's gamePage, or calls
 * reportFailure when no instance exists.
 */
package unnamed;

final class LoadMainThread extends Thread
{

    LoadMainThread(AssetStore store)
    {
        owner = store;
    }

    public final void run()
    {
        if(AssetStore.instance == null)
            AssetStore.initAssets();
        if(AssetStore.instance != null)
            owner.gamePage = new GamePage();
        else
            AssetStore.reportFailure();
    }

    private AssetStore owner;
}
