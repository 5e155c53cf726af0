/*
 * Holds one tile set's id, name, image and three short tables; release drops the image and all
 * three table references.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TileSet {
    public int id;
    public String name;
    public Image image;
    public short[][] tiles;
    public short[][] collisions;
    public short[][] attributes;

    public final void release() {
        image = null;

        tiles = null;
        collisions = null;
        attributes = null;
    }
}
