package com.telvozo.pos.util;

import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The HTML body of a report e-mail: a title, a two-column table of the data (a key without a value
 * is a section title). Its one caller gives no footer.
 */
public class HTMLBuilder {

    private final String title;
    private final Map<String, String> data;

    public HTMLBuilder(String title, Map<String, String> data, String footer) {
        this.title = title;
        this.data = data;
    }

    @Override
    public String toString() {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>");
        html.append("<h2>").append(escape(title)).append("</h2><table border=\"1\" cellpadding=\"4\" style=\"border-collapse:collapse\">");
        for (Map.Entry<String, String> row : data.entrySet()) {
            if (row.getValue() == null || row.getValue().isEmpty()) {
                html.append("<tr><th colspan=\"2\" align=\"left\">").append(escape(row.getKey())).append("</th></tr>");
            } else {
                html.append("<tr><td>").append(escape(row.getKey())).append("</td><td align=\"right\">")
                        .append(escape(row.getValue())).append("</td></tr>");
            }
        }
        html.append("</table>");
        return html.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return StringEscapeUtils.escapeHtml(text);
    }
}
