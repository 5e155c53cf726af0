/*
 * A modal OK/Cancel dialog. showMessage builds a TextBox holding the message and two focusable
 * items, adds it to this screen and places it. Choosing the first item sets result to 1 and any
 * other item sets it to 2. onConfirm is then called and the dialog removes itself from
 * AssetStore.screenStack[1]. Soft keys 8, 99 and 98 also remove it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Referenced classes of package unnamed:
//            MenuScreen, TextBox, TextItem, ItemFactory, 
//            AssetStore, KeyState, Fonts

public class ConfirmScreen extends MenuScreen {

	public ConfirmScreen() {
		result = 0;
		okLabel = "确定";
		cancelLabel = "取消";
		setState((byte) 1);
		focusX = x;
		focusY = y;
		focusWidth = width;
		focusHeight = height;
		try {
			// The constructor blocks the calling thread for 600 ms before returning.
			Thread.sleep(600L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public final void showMessage(String message) {
		// The message wraps at ten elevenths of the focus width, e.g. 220 px gives 200 px.
		int wrapWidth = focusWidth * 10 / 11;
		// A message wider than one wrapped line switches to state 4; otherwise state 1 is used.
		if (Fonts.font.stringWidth(message) > wrapWidth)
			setState((byte) 4);
		else
			setState((byte) 1);
		focusX = x;
		focusY = y;
		focusWidth = width;
		focusHeight = height;
		messageView = TextBox.create(message, wrapWidth, Fonts.font);
		messageView.font = Fonts.font;
		TextItem okItem = ItemFactory.create(okLabel, Fonts.font);
		messageView.addItem(okItem);
		messageView.focusItems.addElement(messageView.items.lastElement());
		TextItem cancelItem = ItemFactory.create(cancelLabel, Fonts.font);
		messageView.addSecondaryItem(cancelItem);
		TextItem cancelButton = cancelItem;
		cancelButton.spacing += 10;
		messageView.focusItems.addElement(messageView.items.lastElement());
		messageView.active = true;
		messageView.focusIndex = 0;
		addItem(messageView);
		int k = focusX + focusWidth;
		// The box's x is a quarter of the focus rectangle's right edge, e.g. focusX 0 and
		// focusWidth 240 give 60.
		messageView.setBounds(k >> 2, focusY + 20, focusWidth, focusHeight);
	}

	public final void paintMenu(Graphics g) {
		g.setClip(x, y, width, height);
		g.setColor(0xffffff);
		g.fillRect(x, y, width, height);
		g.setColor(0x59a9de);
		g.drawRect(x, y, width - 1, height - 1);
		g.setColor(0);
	}

	public final void handleSoftKey() {
		super.handleSoftKey();
		messageView.handleSoftKey();
		if (KeyState.softKey == 8 || KeyState.softKey == 99
				|| KeyState.softKey == 98)
			AssetStore.screenStack[1] = null;
	}

	public final void onSelect(Object source, int index) {
		if (source == messageView) {
			if (messageView.focusIndex == 0)
				result = 1;
			else
				result = 2;
			onConfirm();
			AssetStore.screenStack[1] = null;
		}
	}

	public final void paintFrame(Graphics g) {
		super.paintFrame(g);
	}

	/**
	 * Hook for subclasses, called after result is set and before the dialog is removed from the
	 * stack.
	 */
	public void onConfirm() {
	}

	private TextBox messageView;
	public int result;
	public String okLabel;
	public String cancelLabel;
}
