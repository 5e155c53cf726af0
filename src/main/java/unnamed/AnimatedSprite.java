/*
 * A sprite that cycles through image frames, moves by a fixed velocity and wraps around a bounding
 * box. drawFrame draws the current frame and then calls move, which adds the velocity to the
 * position, calls wrapPosition and then advanceFrame, so each draw also steps the sprite once. The
 * box starts at x 0..240 and y from BattleScreen.fadeMaxHeight to 320 minus it. setImage installs
 * a single frame and then calls resizeBoundsToFrames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AnimatedSprite {
	protected Motion position;
	protected Velocity velocity;

	Image[] frames;
	protected int frameCount;
	private int frameIndex;

	protected int minX = 0;
	protected int maxX = 240;
	protected int minY;
	protected int maxY;

	public AnimatedSprite() {
		minY = BattleScreen.fadeMaxHeight;
		maxY = 320 - BattleScreen.fadeMaxHeight;
	}

	/**
	 * Moves minX left by the widest frame, so the sprite can leave the left edge completely before
	 * wrapping, and raises maxY by the tallest frame, so the bottom of the image stays above the
	 * old limit; each call subtracts again.
	 */
	public final void resizeBoundsToFrames() {
		int widest;
		if(frames != null && frames.length != 0) {
			int wid = frames[0].getWidth();
			for(int k = 1; k < frames.length; k++)
				if(wid < frames[k].getWidth())
					wid = frames[k].getWidth();
			widest = wid;
		} else {
			widest = 0;
		}
		minX = minX - widest;

		int tallest;
		if(frames != null && frames.length != 0) {
			int hi = frames[0].getHeight();
			for(int k = 1; k < frames.length; k++)
				if(hi < frames[k].getHeight())
					hi = frames[k].getHeight();
			tallest = hi;
		} else {
			tallest = 0;
		}
		maxY = maxY - tallest;
	}

	public void move()
	{
		position.x += velocity.velocityX;

		position.y += velocity.velocityY;

		wrapPosition();
		advanceFrame();
	}

	/**
	 * Each axis jumps to the opposite bound once it passes one, e.g. with maxX 240, x 241 becomes
	 * minX; the second test then sees x equal to minX and leaves it.
	 */
	public void wrapPosition()
	{
		if(position.x > maxX)
			position.x = minX;
		if(position.x < minX)
			position.x = maxX;

		if(position.y > maxY)
			position.y = minY;
		if(position.y < minY)
			position.y = maxY;
	}

	//先呈现，然后移动
	public void drawFrame(Graphics g)
	{
		// frameIndex only grows in advanceFrame, so the first test restarts the cycle at frame 0
		// before the array is indexed.
		if(frameIndex >= frames.length)
			frameIndex = 0;
		if(frameIndex < 0)
			frameIndex = frames.length - 1;
		Image image = frames[frameIndex];
		g.drawImage(image, (int)position.x, (int)position.y, 20);

		move();
	}

	public final void advanceFrame()
	{
		// Keeps the counter non-negative: after Integer.MAX_VALUE it continues at 0. The next
		// draw shows the next frame; drawFrame wraps the index.
		if(frameCount == 0x7fffffff)
			frameCount = -1;
		// With frameCount at Integer.MAX_VALUE the reset to -1 makes this step land on 0 instead
		// of overflowing.
		frameCount++;
		frameIndex++;
	}

	public final void setImage(Image image)
	{
		frames = new Image[1];
		frames[0] = image;
		resizeBoundsToFrames();
	}
}
