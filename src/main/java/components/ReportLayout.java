/*
 * Renders the model's report tables in insertion order, either as an HTML page with a heading and
 * a bordered table for each, or as one compact text line per table for an SMS. Both methods read
 * model.reportTables when called, so they show whatever the last buildReport left there.
 */
package components;

import dss_core.backend.DssModel;

import java.util.Map;

//the report tables as an HTML page, and as short text for an SMS
public class ReportLayout {

    private final DssModel model;

    public ReportLayout(DssModel model) {
        this.model = model;
    }

    public String html() {
        StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"></head><body>\n");
        for (Map.Entry<String, String[][]> table : model.reportTables.entrySet()) {
            page.append("<h2>").append(table.getKey()).append("</h2>\n<table border=\"1\">\n");
            for (String[] row : table.getValue()) {
                page.append("<tr>");
                // The & is replaced before the <, so the & of a fresh &lt; is not turned into
                // &amp;lt; again.
                for (String cell : row) page.append("<td>").append(cell.replace("&", "&amp;").replace("<", "&lt;")).append("</td>");
                page.append("</tr>\n");
            }
            page.append("</table>\n");
        }
        return page.append("</body></html>\n").toString();
    }

    //a line a table: its name, then its rows without the entry number
    public String text() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String[][]> table : model.reportTables.entrySet()) {
            text.append(table.getKey()).append(':');
            for (String[] row : table.getValue()) {
                // Column 0 holds the entry-number placeholder and is skipped, so {[entry no], a, ,
                // , , e} becomes a,,,,e; in the text.
                for (int i = 1; i < row.length; i++) text.append(i == 1 ? "" : ",").append(row[i]);
                text.append(';');
            }
            text.append('\n');
        }
        return text.toString();
    }
}
