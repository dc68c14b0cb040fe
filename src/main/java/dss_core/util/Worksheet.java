/*
 * Stores sheet cells in memory as text by address, and reads them back as text, number, option id
 * or checkbox state.
 */
package dss_core.util;

import dss_core.backend.DssModel;

import java.util.HashMap;
import java.util.Map;

//the sheet's cells in memory, by address
public class Worksheet {

    public String source;

    private final Map<String, String> cells = new HashMap<>();

    public Worksheet(String file, DssModel model) {
    }

    public void setSource(String source) {
        this.source = source;
    }

    //alternating cell/value pairs
    public void setValues(Object... pairs) {
        // Values are stored through String.valueOf, so a null value becomes the text null.
        for (int i = 0; i + 1 < pairs.length; i += 2) cells.put((String) pairs[i], String.valueOf(pairs[i + 1]));
    }

    public String getText(String cell) {
        return cells.getOrDefault(cell, "");
    }

    public double getNumber(String cell) {
        try {
            return Double.parseDouble(getText(cell));
        } catch (NumberFormatException e) {
            // Empty or non-numeric cells read as 0.
            return 0;
        }
    }

    //the option id in the cell, -1 when none
    public int getSelection(String cell) {
        // Only plain digits count, so -1 or 1.0 also give -1.
        return getText(cell).matches("[0-9]+") ? Integer.parseInt(getText(cell)) : -1;
    }

    public boolean isChecked(String cell) {
        // on is what an HTML checkbox sends when it is ticked.
        return getText(cell).equals("true") || getText(cell).equals("on");
    }
}
