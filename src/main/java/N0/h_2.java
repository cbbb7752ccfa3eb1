/* String joins used by the home screen's labels. */
package N0;

public final class h_2 {
    private h_2() {
    }

    public static String f(String text, int number) {
        return text + number;
    }

    public static String h(StringBuilder builder, String middle, String end) {
        return builder.append(middle).append(end).toString();
    }
}
