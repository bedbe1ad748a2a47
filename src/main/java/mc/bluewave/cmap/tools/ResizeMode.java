/*
 * Maps the three upload resize modes to target sizes; any unknown mode falls back to LARGE's 1024
 * x 683.
 */
package mc.bluewave.cmap.tools;

public class ResizeMode {

	public static final int LARGE = 1;
	public static final int MEDIUM = 2;
	public static final int SMALL = 3;

	public static int getWidth(int mode) {
		switch (mode) {
		case LARGE:
			return 1024;
		case MEDIUM:
			return 640;
		case SMALL:
			return 240;
		}

		return 1024;
	}

	public static int getHeight(int mode) {
		switch (mode) {
		case LARGE:
			return 683;
		case MEDIUM:
			return 427;
		case SMALL:
			return 160;
		}

		return 683;
	}

	public static String getSize(int mode) {
		// For example, MEDIUM gives "640 x 427".
		return getWidth(mode) + " x " + getHeight(mode);
	}
}
