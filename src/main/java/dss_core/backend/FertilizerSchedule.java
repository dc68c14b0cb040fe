/*
 * Reads the current practice's split and fertilizer lists from the model's params, and sums the
 * nutrients of fertilizer rows per hectare using the option lookup and the model's units.
 */
package dss_core.backend;

//the farmer's current practice, and the nutrients of fertilizer rows
public class FertilizerSchedule {

    private final OptionLookup lookup;
    private final DssModel model;

    public FertilizerSchedule(OptionLookup lookup, DssModel model) {
        this.lookup = lookup;
        this.model = model;
    }

    //rows of split,days
    public String[][] splits() {
        return DssModel.rows(model.param("splits"));
    }

    //rows of split,option id,amount
    public String[][] fertilizers() {
        return DssModel.rows(model.param("fertilizers"));
    }

    //kg/ha of N, P2O5 and K2O in the rows (ending with option id,amount) of organic or other options
    public double[] nutrients(String[][] rows, boolean organic) {
        double[] total = new double[3];
        for (String[] row : rows) {
            int id = Integer.parseInt(row[row.length - 2]);
            if (lookup.isOrganic(id) == organic) {
                double amount = Double.parseDouble(row[row.length - 1]);
                for (int n = 0; n < 3; n++) {
                    // The content is a percentage of the amount, and weightFactor / areaFactor
                    // turns units per area into kg/ha; for example, 100 jin/mu of 46 % N gives 100
                    // × 0.46 × 0.5 / 0.0667 ≈ 345.
                    total[n] += amount * lookup.content(id, n) / 100 * model.units.weightFactor / model.units.areaFactor;
                }
            }
        }
        return total;
    }
}
