package wellerix.env;

/**
 * Small number and text helpers.
 */
public class Utils {

	/**
	 * Returns the least common multiple of two positive numbers.
	 */
	public static int lcm(int a, int b) {
		int x = a, y = b;
		// Euclid's algorithm: when the loop ends, x holds the greatest common divisor.
		while (y != 0) {
			int t = x % y;
			x = y;
			y = t;
		}
		// Dividing before multiplying keeps the intermediate small: lcm(4, 6) = 4 / 2 * 6 = 12. A
		// result beyond the int range wraps.
		return a / x * b;
	}

	/**
	 * Returns -1, 0 or 1 by the sign of the number.
	 */
	public static int sign(int a) {
		return Integer.signum(a);
	}

	/**
	 * Returns the number as text, "*" for CARDINALITY_STAR.
	 */
	public static String toStarNum(int n) {
		return n == Environment.CARDINALITY_STAR ? "*" : "" + n;
	}

	/**
	 * Reads "*" as CARDINALITY_STAR and a whole number as itself; any other text gives the
	 * fallback.
	 */
	public static int fromStarNum(String text, int fallback) {
		if (text.equals("*")) {
			return Environment.CARDINALITY_STAR;
		}
		// parseInt accepts a leading sign, so "-3" reads as -3. Empty text gives the fallback.
		return isInteger(text) ? Integer.parseInt(text) : fallback;
	}

	/**
	 * Tells whether the text is a whole number.
	 */
	public static boolean isInteger(String text) {
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Returns the extension of the file name in lower case, or "" when it has none.
	 */
	public static String getExtension(String filename) {
		String name = new java.io.File(filename).getName();
		int dot = name.lastIndexOf('.');
		// Only the last dot of the file name counts, so "a.tar.GZ" gives "gz". Dots in folder
		// names are ignored.
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}
}
