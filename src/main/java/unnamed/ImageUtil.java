package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The battle's images: each path is loaded once and shared until released.
 */
public final class ImageUtil extends GraphicsUtil {
    private static final Hashtable cache = new Hashtable();

    /** Keeps an image already held, otherwise takes it from the cache or loads it. */
    public static Image load(Image image, String path) {
        if (image != null) {
            return image;
        }
        image = (Image) cache.get(path);
        if (image == null) {
            image = loadImage(path);
            if (image != null) {
                cache.put(path, image);
            }
        }
        return image;
    }

    /** Drops the cached images whose paths start with group. */
    public static void release(String group) {
        if (group == null) {
            return;
        }
        for (Enumeration e = cache.keys(); e.hasMoreElements();) {
            String path = (String) e.nextElement();
            if (path.startsWith(group)) {
                cache.remove(path);
            }
        }
    }

    public static void clear() {
        cache.clear();
    }

    /** A w x h image of one color, alpha percent opaque. */
    public static Image createTranslucent(int w, int h, int rgb, int alpha) {
        int[] pixels = new int[w * h];
        int argb = (alpha * 255 / 100) << 24 | rgb & 0xFFFFFF;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    public static void drawRegionAt(javax.microedition.lcdui.Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
        drawRegionTransformed(g, img, sx, sy, w, h, transform, x, y);
    }
}
