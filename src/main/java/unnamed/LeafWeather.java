/*
 * Builds a falling-leaf sprite with four animation frames cut from one of three source images,
 * picked at random. The source images are loaded once into a static array that every instance
 * shares.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class LeafWeather extends AnimatedSprite {
    private static Image[] leafImages;

    public LeafWeather() {
        try {
            if (leafImages == null) {
                leafImages = new Image[3];
                for (int i = 0; i < leafImages.length; ++i) {
                    leafImages[i] = Image.createImage("/weather/leaf" + i + ".png");
                }
            }

            // Each leaf image holds four animation frames stacked vertically.
            Image[] images = new Image[4];
            // An image 64 pixels tall gives frameHeight 16, so the frames start at y 0, 16, 32 and
            // 48.
            Image image = leafImages[GraphicsUtil.randomInt(0, leafImages.length)];
            int frameHeight = image.getHeight() / 4;
            for (int i = 0; i < images.length; ++i) {
                images[i] = Image.createImage(image, 0, frameHeight * i, image.getWidth(), frameHeight, 0);
            }
            frames = images;

            // Runs before the start point below is chosen, because that point is drawn from
            // minX..maxX and minY..maxY.
            resizeBoundsToFrames();

            this.position = new Motion(GraphicsUtil.randomInt(super.minX, this.maxX), GraphicsUtil.randomInt(this.minY, this.maxY));
            this.velocity = new Velocity(GraphicsUtil.randomInt(2, 5), GraphicsUtil.randomInt(225, 315));
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }
}
