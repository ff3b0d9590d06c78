package common.text;

/** Display text: no surrounding blanks, runs of blanks as one space; null as empty. */
public final class TextFormatter {
    private TextFormatter() {
    }

    public static String format(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }
}
