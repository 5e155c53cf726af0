/*
 * Runs on its own thread: it sets up AssetStore when no instance exists, then loads the base
 * assets and stores a new BaseMainPage in the owning store's mainPage. If setup still leaves no
 * instance, it calls reportFailure instead.
 */
package unnamed;

final class LoadBaseMainThread extends Thread {

    LoadBaseMainThread(AssetStore store) {
        super();
        owner = store;
    }

    public void run() {
        if (AssetStore.instance == null) {
            AssetStore.initAssets();
        }
        if (AssetStore.instance != null) {
            AssetStore.loadBaseAssets();
            System.out.println("before new CM_Base_Main_Page");
            owner.mainPage = new BaseMainPage();
            System.out.println("after new CM_Base_Main_Page");
        } else {
            AssetStore.reportFailure();
        }
    }

    private AssetStore owner;
}
