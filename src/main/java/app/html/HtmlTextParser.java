package app.html;

import org.jsoup.Jsoup;

/**
 * Parses an HTML text (notices come as HTML) and gives its plain text.
 */
public final class HtmlTextParser {

    public final String text;

    private HtmlTextParser(String text) {
        this.text = text;
    }

    /** Parses the HTML; null parses as an empty text. */
    public static HtmlTextParser parse(String html) {
        return new HtmlTextParser(html == null ? "" : Jsoup.parse(html).text());
    }

    /** The text without markup. */
    public String getText() {
        return text;
    }
}
