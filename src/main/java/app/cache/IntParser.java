package app.cache;

public class IntParser {

	/**
	 * Parses a decimal int.
	 * @exception NumberFormatException if the text is no int
	 */
	public static int parse(String text) {
		return Integer.parseInt(text);
	}
}
