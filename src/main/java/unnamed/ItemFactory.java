package unnamed;

import javax.microedition.lcdui.Font;

public final class ItemFactory {
	/** A blue button label, as dialogs use. */
	public static TextItem create(String text, Font font) {
		return new TextItem(0x59a9de, text, font);
	}
}
