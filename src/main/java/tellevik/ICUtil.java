package tellevik;

public class ICUtil {

	/**
	 * Parse string for integer value.
	 * @param string
	 * @return value or -1 if string is not an integer.
	 */
	public static int parse(String string) {
		// Null, empty or non-numeric input all return -1, so a real "-1" cannot be told apart from
		// a failure.
		try {
			return Integer.parseInt(string);
		} catch (NumberFormatException e) {
			String detailedMessage = null;
			for (int i = 0; i < e.getStackTrace().length && detailedMessage == null; i++) {
				String string2 = e.getStackTrace()[i].toString();
				if (string2.startsWith("tellevik") && !string2.contains(ICUtil.class.getName())) {
					detailedMessage = string2;
				}
			}
			return -1;
		}
	}
}
