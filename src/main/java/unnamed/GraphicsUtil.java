package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image loading, drawing and text helpers.
 */
public class GraphicsUtil {
    private static final Random random = new Random();

    /** Loads an image resource; names without a leading '/' are taken from the root too. */
    public static Image loadImage(String name) {
        try {
            InputStream in = GraphicsUtil.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
            Image image = Image.createImage(in);
            in.close();
            return image;
        } catch (Exception e) {
            log("image missing: " + name);
            return null;
        }
    }

    /** Keeps an image already loaded, otherwise loads it. */
    public static Image loadImage(Image image, String name) {
        return image != null ? image : loadImage(name);
    }

    /** Draws a region of img at (x, y) by anchor. */
    /** Draws the w x h part of img at sx, sy through a clip, so a part past the image's edge just stays empty. */
    public static void drawClipped(Graphics g, int x, int y, Image img, int sx, int sy, int w, int h, int anchor) {
        if (img == null || w <= 0 || h <= 0) {
            return;
        }
        x -= (anchor & Graphics.HCENTER) != 0 ? w / 2 : (anchor & Graphics.RIGHT) != 0 ? w : 0;
        y -= (anchor & Graphics.VCENTER) != 0 ? h / 2 : (anchor & Graphics.BOTTOM) != 0 ? h : 0;
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.drawImage(img, x - sx, y - sy, Graphics.LEFT | Graphics.TOP);
        g.setClip(cx, cy, cw, ch);
    }

    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        if (img == null || w <= 0 || h <= 0) {
            return;
        }
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    /** drawRegion anchored at the top left. */
    public static void drawRegionTransformed(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
        drawRegion(g, img, sx, sy, w, h, transform, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /** drawRegion skipped when onScreenOnly is set and the region lies off the screen. */
    public static void drawTile(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor, boolean onScreenOnly) {
        if (onScreenOnly && (x + w < 0 || y + h < 0 || x - w > Platform.width || y - h > Platform.height)) {
            return;
        }
        drawRegion(g, img, sx, sy, w, h, transform, x, y, anchor);
    }

    /** Draws the digits of text from a strip of ten rows (w x h each), one pixel apart. */
    public static void drawNumber(Graphics g, Image digits, String text, int x, int y, int w, int h) {
        for (int i = 0; i < text.length(); i++) {
            int d = text.charAt(i) - '0';
            if (d >= 0 && d <= 9) {
                drawRegion(g, digits, 0, d * h, w, h, 0, x + i * (w + 1), y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /** A line too wide for its box runs through it from right to left. */
    public static void drawScrollText(Graphics g, int x, int y, int w, int h, String text) {
        int textWidth = g.getFont().stringWidth(text);
        int offset = (int) (System.currentTimeMillis() / 40 % (textWidth + w));
        g.setClip(x, y, w, h);
        g.drawString(text, x + w - offset, y, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, Platform.width, Platform.height);
    }

    /** Draws text wrapped to w, each line centred, clipped to the box. */
    public static void drawText(Graphics g, int x, int y, int w, int h, String text) {
        String[] lines = wrapText(text, g.getFont(), w);
        g.setClip(x, y, w, h);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x + w / 2, y + i * Config.lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
        g.setClip(0, 0, Platform.width, Platform.height);
    }

    /** Draws text wrapped to w from the left edge, breaking lines at '$' and '\\', clipped to the box. */
    public static void drawTextBox(Graphics g, int x, int y, int w, int h, String text) {
        String[] lines = wrapText(text, g.getFont(), new char[]{'$', '\\'}, w);
        g.setClip(x, y, w, h);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y + i * Config.lineHeight, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(0, 0, Platform.width, Platform.height);
    }

    /**
     * A link of colors.length parallel strands from (x1, y1) down to the middle, across, and
     * down to (x2, y2), both ends moved by (dx, dy).
     */
    public static void drawLink(Graphics g, int x1, int y1, int x2, int y2, int dx, int dy, int strands, int[] colors, Object target) {
        x1 += dx;
        y1 += dy;
        x2 += dx;
        y2 += dy;
        int midY = (y1 + y2) / 2;
        for (int i = 0; i < strands && i < colors.length; i++) {
            int o = i - strands / 2;
            g.setColor(colors[i]);
            g.drawLine(x1 + o, y1, x1 + o, midY + o);
            g.drawLine(x1 + o, midY + o, x2 + o, midY + o);
            g.drawLine(x2 + o, midY + o, x2 + o, y2);
        }
    }

    /** A frame of the given thickness round the screen. */
    public static void drawFlashBorder(Graphics g, int thickness, int color) {
        g.setClip(0, 0, Platform.width, Platform.height);
        g.setColor(color);
        g.fillRect(0, 0, Platform.width, thickness);
        g.fillRect(0, Platform.height - thickness, Platform.width, thickness);
        g.fillRect(0, 0, thickness, Platform.height);
        g.fillRect(Platform.width - thickness, 0, thickness, Platform.height);
    }

    /** Wraps text to width, breaking lines at '$'. */
    public static String[] wrapText(String text, Font font, int width) {
        return wrapText(text, font, new char[]{'$'}, width);
    }

    /** Wraps text to width, breaking lines at each of breaks. */
    public static String[] wrapText(String text, Font font, char[] breaks, int width) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean isBreak = false;
            for (int b = 0; b < breaks.length; b++) {
                isBreak |= c == breaks[b];
            }
            if (isBreak) {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (font.substringWidth(text, start, i - start + 1) > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        while ((at = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, at));
            start = at + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** A UTF-8 text resource, or null when it is missing. */
    public static String readText(Object owner, String name) {
        try {
            InputStream in = owner.getClass().getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            log("text missing: " + name);
            return null;
        }
    }

    /** A random int from min up to but not including max. */
    public static int randomInt(int min, int max) {
        return min + (random.nextInt() & 0x7FFFFFFF) % (max - min);
    }

    public static int scaleDown(int value, int divisor) {
        return value / divisor;
    }

    /** Frees memory before the save store is rewritten. */
    public static void prepareStorage() {
        System.gc();
    }

    public static void log(String text) {
        System.out.println(text);
    }

    /** drawClipped in the argument order many callers use. */
    public static void drawRegion(Graphics g, int x, int y, Image img, int sx, int sy, int w, int h, int anchor) {
        drawClipped(g, x, y, img, sx, sy, w, h, anchor);
    }
}
