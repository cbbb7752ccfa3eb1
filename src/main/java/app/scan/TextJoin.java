/* String joins used by the home screen's labels. */
package app.scan;

public final class TextJoin {
    private TextJoin() {
    }

    public static String join(String text, int number) {
        return text + number;
    }

    public static String join(StringBuilder builder, String middle, String end) {
        return builder.append(middle).append(end).toString();
    }
}
