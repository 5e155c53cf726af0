package unnamed;

import javax.microedition.lcdui.Font;

/** Layout helpers of the overlay: hit boxes, wrapped text and list rows. */
public final class HitTest {

	public static boolean contains(int px, int py, int x, int y, int w, int h) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/** Adds text to box as rows no wider than width, breaking at characters. */
	public static void layoutText(TextBox box, String text, int width, int color) {
		Font f = box.font;
		int start = 0;
		for (int i = 1; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == '\n'
					|| f.substringWidth(text, start, i + 1 - start) > width) {
				box.addLine(text.substring(start, i), color);
				start = i < text.length() && text.charAt(i) == '\n' ? i + 1 : i;
			}
		}
	}

	/** A list row holding one line of text. */
	private static TextAreaItem row(int width, int padding, String text) {
		TextAreaItem item = new TextAreaItem();
		item.y = width;
		TextBox box = new TextBox();
		box.leftPadding = padding;
		box.framed = false;
		item.layout(box);
		box.addLine(text, 0x808080);
		item.layout(box);
		return item;
	}

	/** The row an empty ranking shows. */
	public static TextAreaItem createEmptyItem(int width, byte padding) {
		return row(width, padding, "暂无排名");
	}

	/** Adds the player's own rank and score below a ranking. */
	public static void addPageInfo(Container list, int width, int rank, int score) {
		list.addItem(row(width, width / 40, "我的排名:" + (rank > 0 ? String.valueOf(rank) : "无") + "  分数:" + score));
	}
}
