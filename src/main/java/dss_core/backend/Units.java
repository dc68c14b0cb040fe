/*
 * Holds the chosen weight and area units and their conversion factors from the units table; update
 * changes the same object in place, so every holder keeps a current reference.
 */
package dss_core.backend;

//the weight and area units in force
public class Units {

    public String weightUnit, areaUnit;

    //kg per weight unit, ha per area unit
    public double weightFactor, areaFactor;

    //the country used to query tables
    public String country;

    public Units(String weight, String area, DssModel model) {
        update(weight, area, model);
    }

    public void update(String weight, String area, DssModel model) {
        // Empty names fall back to kg and ha.
        weightUnit = weight.equals("") ? "kg" : weight;
        areaUnit = area.equals("") ? "ha" : area;
        weightFactor = factor(weightUnit, model);
        areaFactor = factor(areaUnit, model);
    }

    private static double factor(String unit, DssModel model) {
        // The unit must have a row in units, since get(0) on an empty result throws.
        return ((Number) model.dbRegistry.query("SELECT factor FROM units WHERE name = ?", unit).get(0)[0]).doubleValue();
    }
}
