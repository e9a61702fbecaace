// Stand-in for the Alipay security SDK's internal text helper (outside library).
package fanta;

public final class TextUtil {
    private TextUtil() {
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }
}
