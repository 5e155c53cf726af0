package unnamed;

import javax.microedition.lcdui.Font;

/** The overlay's fonts. font, defaultFont and normal are the one medium font. */
public final class Fonts {
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font defaultFont = font;
	public static final Font normal = font;
	public static final Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font buttonFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
}
