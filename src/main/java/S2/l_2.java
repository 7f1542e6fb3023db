package S2;

// String helpers.
public final class l_2 {
    private l_2() {
    }

    // True when the text is empty or only whitespace.
    public static boolean Y(CharSequence text) {
        return text.toString().isBlank();
    }

    // The text without leading and trailing whitespace.
    public static CharSequence i0(String text) {
        return text.strip();
    }

    public static boolean e0(String text, String prefix) {
        return text.startsWith(prefix);
    }

    // The text before the first delimiter, or the whole text when there is none.
    public static String g0(String text, String delimiter) {
        int index = text.indexOf(delimiter);
        return index == -1 ? text : text.substring(0, index);
    }

    // The text after the first delimiter, or the whole text when there is none.
    public static String f0(String text, String delimiter) {
        int index = text.indexOf(delimiter);
        return index == -1 ? text : text.substring(index + delimiter.length());
    }

    // The decimal number the text holds, or null when it holds none.
    public static Long h0(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // Rejects a negative split limit.
    public static void c0(int limit) {
        if (limit < 0) {
            throw new IllegalArgumentException("Limit must be non-negative, but was " + limit);
        }
    }
}
