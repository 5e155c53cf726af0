package unnamed;

import javax.microedition.lcdui.Graphics;

final class MenuScreen2 extends MenuScreen {

    public final void paintMenu(Graphics g) {
		paintState(g);
		paintRightKey(g);
    }

    /**
     * Key 98 exits the application. Any other key gets the parent's soft-key handling.
     */
    public final void handleSoftKey() {
		if (PosHost.pressedKey == 98) {AssetStore.exit();}
		else {super.handleSoftKey();}
    }
}
