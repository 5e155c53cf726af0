package unnamed;

import javax.microedition.lcdui.Graphics;

class MenuScreen2 extends MenuScreen {

    public final void paintMenu(Graphics g) {
		paintState(g);
		paintRightKey(g);
    }

    /**
     * Key 98 leaves the community (AssetStore.exit). Any other key gets the parent's soft-key handling.
     */
    public void handleSoftKey() {
		if (KeyState.keyCode == 98) {AssetStore.exit();}
		else {super.handleSoftKey();}
    }
}
