/*
 * Integer trigonometry in degrees, with results scaled by 10000 from a quarter-wave table. sin
 * reflects any angle into 0..90, and cos is sin shifted by 90. directionAngle finds the direction
 * of a vector, with negative y counted as upward, by searching the table tangents through
 * atanIndex. distance divides the vector's y part by the sine of that direction.
 */
package unnamed;

import java.util.Random;

// Referenced classes of package unnamed:
//            Motion

public final class Trig {

	public Trig() {
	}

	/**
	 * The angle is reflected into the first quadrant, e.g. 210 gives -sinTable[30] = -4999.
	 */
	public static int sin(int deg) {
		int angle;
		if ((angle = normalizeAngle(deg)) < 90)
			return sinTable[angle];
		if (angle >= 90 && angle < 180)
			return sinTable[180 - angle];
		if (angle >= 180 && angle < 270)
			return -sinTable[angle - 180];
		if (angle >= 270)
			return -sinTable[360 - angle];
		else
			return 0;
	}

	/**
	 * Adds 360 until the angle is non-negative, then reduces it, e.g. -450 becomes 270.
	 */
	public static int normalizeAngle(int angle) {
		for (; angle < 0; angle += 360)
			;
		angle %= 360;
		return angle;
	}

	/**
	 * Axis-aligned vectors return the plain difference. For dx 3 and dy -4 the angle is 54 and the
	 * result is 40000 / 8090, about 4.94.
	 */
	public static float distance(Motion p1, Motion p2) {
		float dx = p2.x - p1.x;
		float dy = p2.y - p1.y;
		int angle = directionAngle(dx, dy);
		if (angle == 0 || angle == 180)
			return abs(dx);
		if (angle == 90 || angle == 270)
			return abs(dy);
		else
			return abs((dy * 10000F) / (float) sin(angle));
	}

	public static int cos(int deg) {
		return sin(deg + 90);
	}

	private static float abs(float f) {
		if (f < 0.0F)
			return -f;
		else
			return f;
	}

	public static int angleBetween(Motion a, Motion b) {
		float ax = a.x;
		float ay = a.y;
		float bx = b.x;
		float by = b.y;
		return directionAngle(bx - ax, by - ay);
	}

	/**
	 * Each branch covers one quadrant, with up as 90 and down as 270; a zero vector returns 0.
	 */
	private static int directionAngle(float dx, float dy) {
		if (dx > 0.0F && dy <= 0.0F)
			return atanIndex((int) ((-dy * 10000F) / dx));
		if (dx <= 0.0F && dy < 0.0F)
			if (dx == 0.0F)
				return 90;
			else
				return 180 - atanIndex((int) ((dy * 10000F) / dx));
		if (dx < 0.0F && dy >= 0.0F)
			return 180 + atanIndex((int) ((dy * 10000F) / -dx));
		if (dx >= 0.0F && dy > 0.0F)
			if (dx == 0.0F)
				return 270;
			else
				return 360 - atanIndex((int) ((dy * 10000F) / dx));
		else
			return 0;
	}

	/**
	 * Returns the first degree whose scaled tangent, 10000 * sin(i) / sin(i + 90), reaches the
	 * ratio, or 90 if none does; e.g. ratio 13333 gives 54, since tan(53) is 13270.
	 */
	private static int atanIndex(int ratio) {
		for (int i = 0; i < 90.; i++) {
			int tan = i == 90 ? 0x7fffffff : (10000 * sin(i)) / sin(i + 90);
			if (tan >= ratio)
				return i;
		}

		return 90;
	}

	/**
	 * 91 entries for 0..90 degrees, scaled by 10000 as sin and atanIndex read them.
	 */
	private static int sinTable[] = { 0, 174, 348, 523, 697, 871, 1045, 1218,
			1391, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2923, 3090,
			3255, 3420, 3583, 3746, 3907, 4067, 4226, 4383, 4539, 4694, 4848,
			4999, 5150, 5299, 5446, 5591, 5735, 5877, 6018, 6156, 6293, 6427,
			6560, 6691, 6819, 6946, 7071, 7193, 7313, 7431, 7547, 7660, 7771,
			7880, 7986, 8090, 8191, 8290, 8386, 8480, 8571, 8660, 8746, 8829,
			8910, 8987, 9063, 9135, 9205, 9271, 9335, 9396, 9455, 9510, 9563,
			9612, 9659, 9702, 9743, 9781, 9816, 9848, 9876, 9902, 9925, 9945,
			9961, 9975, 9986, 9993, 9998, 10000 };

	static {
		new Random();
	}

}
