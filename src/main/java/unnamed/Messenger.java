/*
 * Shows a modal text box and turns key presses into an answer. show stores the box size, wraps the
 * text to fit inside 8-pixel margins and resets scrolling. handleKey then takes every key while
 * the box is open: soft keys or fire close it, set dialogResult and notify the listener. paint
 * centres the box on the Platform screen and draws only the lines that fit at the current scroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A modal message box drawn over the screen. flags are the answers it offers: 4 OK, 8 yes (left
 * soft key or fire), 16 no (right soft key); 24 asks yes/no. The answer goes to the listener as
 * handleDialogAnswer(id, answer). '$' in the text breaks a line; up/down scroll a long text.
 */
public final class Messenger {
    /** The last answer given. */
    public static int dialogResult;
    private boolean showing;
    private int id;
    private int flags;
    private KeyListener listener;
    private String[] lines;
    private int width;
    private int height;
    private int scroll;

    /**
     * The default box is 176 by 150 pixels with id -1.
     */
    public final void show(String text, int flags, KeyListener listener) {
        show(-1, text, flags, listener, 176, 150);
    }

    public final void show(int id, String text, int flags, KeyListener listener, int width, int height) {
        this.id = id;
        this.flags = flags;
        this.listener = listener;
        this.width = width;
        this.height = height;
        // Width minus 16 matches the 8-pixel inset that paint uses on each side of the text.
        lines = GraphicsUtil.wrapText(text, Config.font, width - 16);
        scroll = 0;
        showing = true;
    }

    public final boolean isShowing() {
        return showing;
    }

    /** Takes every key while showing; returns whether it took the key. */
    public final boolean handleKey(int keyCode) {
        if (!showing) {
            return false;
        }
        int answer = 0;
        switch (keyCode) {
            case -6:
            case -5:
            case 53:
                // With flags 24, fire gives 8; with flags 4 it gives 4. With flags 16 alone it
                // gives 0, so the box stays open.
                answer = (flags & 8) != 0 ? 8 : flags & 4;
                break;
            case -7:
                // With flags 24 this gives 16; with flags 4 it gives 4. With flags 8 alone it
                // gives 0, so the box stays open.
                answer = (flags & 16) != 0 ? 16 : flags & 4;
                break;
            case -1:
            case 50:
                if (scroll > 0) {
                    scroll--;
                }
                break;
            case -2:
            case 56:
                // For 10 lines with 6 visible, scroll stops at 4, leaving the last line at the
                // bottom. When the text fits, the limit is zero or negative, so no scrolling
                // happens.
                if (scroll < lines.length - visibleLines()) {
                    scroll++;
                }
                break;
            default:
                break;
        }
        if (answer != 0) {
            showing = false;
            dialogResult = answer;
            if (listener != null) {
                listener.handleDialogAnswer(id, answer);
            }
        }
        // Returns true even when no answer was chosen, so the key never reaches the screen
        // beneath.
        return true;
    }

    private int visibleLines() {
        // One line height is held back for the button labels and 16 pixels for the margins: height
        // 150 with lineHeight 20 gives (150-16-20)/20 = 5 lines.
        return (height - 16 - Config.lineHeight) / Config.lineHeight;
    }

    public final void paint(Graphics g) {
        if (!showing) {
            return;
        }
        // Shift binds looser than minus, so this is (240-176)>>1 = 32 for the default width.
        int x = Platform.width - width >> 1;
        int y = Platform.height - height >> 1;
        g.setClip(0, 0, Platform.width, Platform.height);
        g.setFont(Config.font);
        g.setColor(0x202020);
        g.fillRect(x, y, width, height);
        g.setColor(0xDABC4E);
        g.drawRect(x, y, width - 1, height - 1);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);
        g.setColor(0xFFFFFF);
        int end = scroll + visibleLines() < lines.length ? scroll + visibleLines() : lines.length;
        for (int i = scroll; i < end; i++) {
            g.drawString(lines[i], x + 8, y + 8 + (i - scroll) * Config.lineHeight, Graphics.LEFT | Graphics.TOP);
        }
        int bottom = y + height - 6;
        // Flag 8 draws a left/right pair of labels; otherwise a single label is centred.
        if ((flags & 8) != 0) {
            g.drawString("确定", x + 8, bottom, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("取消", x + width - 8, bottom, Graphics.RIGHT | Graphics.BOTTOM);
        } else {
            g.drawString("确定", Platform.width >> 1, bottom, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
}
