package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Animations read through TileMap(folder, name, flag) from folder/name.dat: each layer0 row is an
 * animation of (x, y, frame) triples, each layer1 row a frame of 7-value parts (2x2 transform,
 * x, y, tile), each layer2 row a tile (height, width, x, y) of the sheet image.
 */
public final class FrameAnimation {
    private static final int[][] transforms = {
        {1, 0, 0, 1, 0}, {-1, 0, 0, 1, 2}, {1, 0, 0, -1, 1}, {-1, 0, 0, -1, 3},
        {0, -1, 1, 0, 5}, {0, 1, -1, 0, 6}, {0, 1, 1, 0, 4}, {0, -1, -1, 0, 7}};
    private short[][] animations;
    private final TileSet tiles = new TileSet();

    public FrameAnimation(String folder, String name, boolean flip) {
        TileMap map = new TileMap(folder, name, flip);
        animations = map.layer0;
        tiles.name = name;
        tiles.image = map.sheet;
        tiles.attributes = map.layer1;
        tiles.tiles = map.layer2;
    }

    public final int getFrameCount(int animation) {
        return animations[animation].length / 3;
    }

    /** The offset of a frame within its animation. */
    public final int[] getFramePoint(int animation, int frame) {
        return new int[]{animations[animation][frame * 3], animations[animation][frame * 3 + 1]};
    }

    /** Width and height of the box round a frame's parts. */
    public final int[] frameSize(int animation, int frame) {
        short[] parts = tiles.attributes[animations[animation][frame * 3 + 2]];
        int minX = 0;
        int minY = 0;
        int maxX = 0;
        int maxY = 0;
        for (int p = 0; p + 6 < parts.length; p += 7) {
            short[] tile = tiles.tiles[parts[p + 6]];
            minX = Math.min(minX, parts[p + 4]);
            minY = Math.min(minY, parts[p + 5]);
            maxX = Math.max(maxX, parts[p + 4] + tile[1]);
            maxY = Math.max(maxY, parts[p + 5] + tile[0]);
        }
        return new int[]{maxX - minX, maxY - minY};
    }

    /** Draws a frame of an animation with its origin at (x, y). */
    public final void drawFrame(Graphics g, int animation, int frame, int x, int y) {
        short[] seq = animations[animation];
        x += seq[frame * 3];
        y += seq[frame * 3 + 1];
        short[] parts = tiles.attributes[seq[frame * 3 + 2]];
        for (int p = 0; p + 6 < parts.length; p += 7) {
            short[] tile = tiles.tiles[parts[p + 6]];
            int h = tile[0];
            int w = tile[1];
            int px = parts[p + 4];
            int py = parts[p + 5];
            int transform = 0;
            for (int t = 0; t < transforms.length; t++) {
                int[] m = transforms[t];
                if (m[0] == parts[p] && m[1] == parts[p + 1] && m[2] == parts[p + 2] && m[3] == parts[p + 3]) {
                    transform = m[4];
                }
            }
            // (x, y) is where the matrix puts the tile's origin; drawRegion wants the top left.
            px += Math.min(0, parts[p] * w) + Math.min(0, parts[p + 1] * h);
            py += Math.min(0, parts[p + 2] * w) + Math.min(0, parts[p + 3] * h);
            GraphicsUtil.drawRegion(g, tiles.image, tile[2], tile[3], w, h, transform, x + px, y + py, Graphics.LEFT | Graphics.TOP);
        }
    }

    public final void dispose() {
        tiles.release();
        animations = null;
    }
}
