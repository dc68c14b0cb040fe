/*
 * Caches all rows of the options table from the currently selected database, keyed by id, when the
 * lookup is built, so later database changes are not seen until a new lookup is made.
 */
package dss_core.backend;

import java.util.HashMap;
import java.util.Map;

//the fertilizer and manure options
public class OptionLookup {

    private final Map<Integer, Object[]> options = new HashMap<>();

    public OptionLookup(DssModel model) {
        // Row layout: 0 is the id, 1 the name, 2 to 4 the nutrient contents and 5 the organic
        // flag.
        for (Object[] option : model.dbRegistry.query("SELECT id, name, n, p2o5, k2o, organic FROM options")) {
            options.put((Integer) option[0], option);
        }
    }

    //null for an unknown id
    public String nameOf(int id) {
        Object[] option = options.get(id);
        return option == null ? null : (String) option[1];
    }

    //nutrient 0 is N, 1 P2O5, 2 K2O
    public double content(int id, int nutrient) {
        return ((Number) options.get(id)[2 + nutrient]).doubleValue();
    }

    public boolean isOrganic(int id) {
        return (Boolean) options.get(id)[5];
    }
}
