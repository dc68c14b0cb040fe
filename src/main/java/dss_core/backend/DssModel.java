/*
 * The base of a DSS model that turns form requests into report tables. A submission merges the
 * request into params and lets the subclass's buildReport fill reportTables through the put and
 * Table helpers. It then writes the HTML page to realPath and queues a snapshot of the tables for
 * dbThread, which stores it as a numbered entry in the selected database. Commands either reload
 * the unit data or send the text report by SMS. params is the single store of form values:
 * readInputs copies cell-addressed ones into the sheet, calculate adds nutrient totals, and
 * updateSheet writes bound fields back.
 */
package dss_core.backend;

import components.CropSettings;
import components.ReportLayout;
import dss_core.HTML5.DSSServer;
import dss_core.util.AndroidRepCopier;
import dss_core.util.DbRegistry;
import dss_core.util.Request;
import dss_core.util.SMS;
import dss_core.util.Worksheet;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

//a DSS model: params, the sheet, the report tables and the thread that stores them as entries
public abstract class DssModel {

    //handed in by the server
    public AndroidRepCopier copier;
    public SMS sms;
    public GPS gps;

    public ReportLayout layout;
    public CropSettings cropSettings;
    public final DbRegistry dbRegistry = new DbRegistry();
    public Worksheet sheet;
    public int maxRange;
    public Thread dbThread;
    public Units units;
    public OptionLookup lookup;
    public FertilizerSchedule schedule;
    /**
     * Maps table name to rows, kept in insertion order so the HTML and SMS text list tables in the
     * order they were put; every row starts with the placeholder [entry no].
     */
    public final Map<String, String[][]> reportTables = new LinkedHashMap<>();
    public String[][] prevCropSplits, prevCropFertilizers, manures, sourceSplits;

    /**
     * Form and computed values by name; a later put for the same name replaces the earlier value.
     */
    private final Map<String, Object> params = new HashMap<>();
    /**
     * Maps field name to {label cell, value cell}, filled by bindFields.
     */
    private final Map<String, String[]> boundFields = new LinkedHashMap<>();
    /**
     * Hands report snapshots from request threads to dbThread; the queue is unbounded, so add
     * never blocks.
     */
    private final BlockingQueue<Map<String, String[][]>> entries = new LinkedBlockingQueue<>();

    public abstract void initSheet();
    public abstract String[] handleRequest(Request request);
    public abstract void defineData();
    public abstract void releaseData();
    protected abstract void initParams();
    public abstract void buildReport();

    //alternating name/value pairs
    public void setParams(Object[] pairs) {
        // A trailing name without a value is ignored, so {"a", 1, "b"} sets only a.
        for (int i = 0; i + 1 < pairs.length; i += 2) params.put((String) pairs[i], pairs[i + 1]);
    }

    public String param(String name) {
        Object value = params.get(name);
        // Missing or null values read as ""; any other value goes through String.valueOf.
        return value == null ? "" : String.valueOf(value);
    }

    //as param, a number with one decimal
    public String text(String name) {
        Object value = params.get(name);
        // Numbers are formatted with a dot whatever the default locale, for example 345.0 or 17.5;
        // anything else falls back to param.
        return value instanceof Number ? String.format(Locale.ROOT, "%.1f", value) : param(name);
    }

    public boolean isSet(String name) {
        // Both "" and the text false count as unset; any other text, including off, counts as set.
        return !param(name).equals("") && !param(name).equals("false");
    }

    public void setUp() {
        // setUp only builds the thread; it does not start it.
        dbThread = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        // take blocks until a snapshot is queued, so entries are stored one at a
                        // time, in queue order.
                        int entry = store(entries.take());
                        copier.toastMes("entry " + entry + " saved");
                    }
                } catch (InterruptedException e) {
                }
            }
        });
        // As a daemon, the thread does not keep the JVM running once the other threads end.
        dbThread.setDaemon(true);
    }

    //stores the tables under the next entry number, which replaces each "[entry no]"
    private int store(Map<String, String[][]> tables) {
        // The next number is one past the largest stored, or 1 when the entries table is empty.
        int entry = ((Number) dbRegistry.query("SELECT COALESCE(MAX(entry_no), 0) + 1 FROM entries").get(0)[0]).intValue();
        for (Map.Entry<String, String[][]> table : tables.entrySet()) {
            for (int row = 0; row < table.getValue().length; row++) {
                // The row is cloned so the placeholder stays in reportTables for later pages and
                // submissions.
                String[] cells = table.getValue()[row].clone();
                for (int i = 0; i < cells.length; i++) if (cells[i].equals("[entry no]")) cells[i] = "" + entry;
                // Inserts one database row per table row: the entry number, the table name, the
                // row index and the cells.
                dbRegistry.query("INSERT INTO entries VALUES (?, ?, ?, ?)", entry, table.getKey(), row, cells);
            }
        }
        return entry;
    }

    public void load() {
        defineData();
    }

    public void loadDatabases() {
        // Runs, on the selected database, the SQL script named after dssId from the classpath.
        dbRegistry.query("RUNSCRIPT FROM ?", "classpath:/" + param("dssId") + ".sql");
    }

    public void updateDate() {
        setParams(new Object[]{"date", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date())});
    }

    public String[] handleSubmission(Request request) {
        // Request values overwrite params of the same name, while params missing from this request
        // keep their earlier values.
        params.putAll(request.values);
        buildReport();
        // The map is copied before queueing so that later buildReport calls changing reportTables
        // don't change what dbThread stores; the row arrays themselves are shared.
        entries.add(new LinkedHashMap<String, String[][]>(reportTables));
        String page = layout.html();
        // The page is written as dssId.html in realPath, replacing any earlier file of that name.
        File file = new File(DSSServer.realPath, param("dssId") + ".html");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(page.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        copier.toastAndOpenAndroid(file.getPath(), file.getName());
        return new String[]{page};
    }

    public String[] handleCommand(Request request) {
        params.putAll(request.values);
        // The merged params are already in place when defineData runs again after releaseData.
        if (request.get("cmd").equals("reload")) {
            releaseData();
            defineData();
            return new String[]{"units: " + units.weightUnit + " (" + units.weightFactor + " kg), "
                    + units.areaUnit + " (" + units.areaFactor + " ha)"};
        } else if (request.get("cmd").equals("sms")) {
            // sms is null on devices without telephony.
            if (sms == null) return new String[]{"No SMS can be sent on this device"};
            return new String[]{sms.sendSMS(param("phone"), layout.text()) ? "SMS sent to " + param("phone") : "SMS not sent"};
        }
        // An unknown command is answered with one empty line.
        return new String[]{""};
    }

    public void readInputs() {
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Only names shaped like cell addresses, such as M10 or L20, go to the sheet; a name
            // such as sas_N_SF does not.
            if (param.getKey().matches("[A-Z]+[0-9]+")) sheet.setValues(param.getKey(), param.getValue());
        }
        prevCropSplits = rows(param("prevCropSplits"));
        prevCropFertilizers = rows(param("prevCropFertilizers"));
        manures = rows(param("manures"));
        sourceSplits = rows(param("sourceSplits"));
    }

    //a list input: rows split by ";", values by ","
    public static String[][] rows(String text) {
        List<String[]> rows = new ArrayList<>();
        for (String row : text.split(";")) {
            // Empty and blank rows are dropped, so "" gives no rows at all.
            if (row.trim().isEmpty()) continue;
            // split drops trailing empty values, so "1,," gives just {1}.
            String[] values = row.split(",");
            for (int i = 0; i < values.length; i++) values[i] = values[i].trim();
            rows.add(values);
        }
        return rows.toArray(new String[0][]);
    }

    public void calculate() {
        // Each call sets three params, for example curNM_inorgN, curNM_inorgP and curNM_inorgK, as
        // Doubles that text() prints with one decimal.
        putNutrients("curNM_inorg", schedule.fertilizers(), false);
        putNutrients("curNM_org", schedule.fertilizers(), true);
        putNutrients("prevCrop_inorg", prevCropFertilizers, false);
        putNutrients("prevCrop_org", prevCropFertilizers, true);
        putNutrients("ssnm_manure", manures, true);
    }

    private void putNutrients(String prefix, String[][] rows, boolean organic) {
        double[] n = schedule.nutrients(rows, organic);
        setParams(new Object[]{prefix + "N", n[0], prefix + "P", n[1], prefix + "K", n[2]});
    }

    public void updateSheet() {
        for (Map.Entry<String, String[]> field : boundFields.entrySet()) {
            // Each bound field writes its name into its label cell and its current param into its
            // value cell.
            sheet.setValues(field.getValue()[0], field.getKey(), field.getValue()[1], param(field.getKey()));
        }
    }

    //name, type, label cell, value cell
    public void bindFields(String[] quads) {
        // The type at i + 1 is not kept. An incomplete final group is ignored. A repeated name
        // keeps its first position but takes the later cells.
        for (int i = 0; i + 3 < quads.length; i += 4) boundFields.put(quads[i], new String[]{quads[i + 2], quads[i + 3]});
    }

    //one row of the texts of maxRange cells from cell rightwards
    public void putCellTable(String name, String cell) {
        String letters = cell.replaceAll("[0-9]", "");
        int column = 0;
        // The letters are read as bijective base 26: L is 12, and AB is 1 × 26 + 2 = 28.
        for (char letter : letters.toCharArray()) column = column * 26 + letter - 'A' + 1;
        String[] row = new String[maxRange + 1];
        row[0] = "[entry no]";
        // With maxRange 5 and cell L46, this reads L46 through P46, giving {[entry no], a, , , ,
        // e} when only L46 and P46 hold values.
        for (int i = 0; i < maxRange; i++) row[i + 1] = sheet.getText(columnName(column + i) + cell.substring(letters.length()));
        reportTables.put(name, new String[][]{row});
    }

    private static String columnName(int column) {
        // The inverse of the letter reading: 28 gives columnName(1) + B, which is AB, and 0 ends
        // the recursion.
        return column == 0 ? "" : columnName((column - 1) / 26) + (char) ('A' + (column - 1) % 26);
    }

    public void putGeoTag(String name) {
        String latitude = gps.getLatitude();
        reportTables.put(name, new String[][]{{"[entry no]", latitude, gps.getLongitude()}});
    }

    public void putLocalData(String name) {
        reportTables.put(name, new String[][]{{"[entry no]", param("date"), units.country, param("currency"),
                units.weightUnit + "/" + units.areaUnit, cropSettings.crop, BuildInfo.versionDate, sheet.source}});
    }

    //"[entry no]", then the values, the one at idAt an option id given as its name
    private String[] entryRow(int idAt, String... values) {
        String[] row = new String[values.length + 1];
        row[0] = "[entry no]";
        // An id that lookup does not know becomes the text null, and a non-number at idAt throws
        // NumberFormatException.
        for (int i = 0; i < values.length; i++) row[i + 1] = i == idAt ? "" + lookup.nameOf(Integer.parseInt(values[i])) : values[i];
        return row;
    }

    public String[][][] splitTables(String[][] splits, String[][] fertilizers) {
        String[][] splitRows = new String[splits.length][];
        // -1 matches no index, so the split values are copied as they are.
        for (int i = 0; i < splits.length; i++) splitRows[i] = entryRow(-1, splits[i]);
        // The fertilizer rows hold the option id second to last, which is where manureTable
        // expects it.
        return new String[][][]{splitRows, manureTable(fertilizers)};
    }

    //one row per fertilizer: split, its days, option name, amount
    public String[][] previousFertTable(String[][] splits, String[][] fertilizers) {
        String[][] rows = new String[fertilizers.length][];
        for (int i = 0; i < fertilizers.length; i++) {
            String days = "";
            // There is no break, so when several splits share the same number, the last one's days
            // are used.
            for (String[] split : splits) if (split[0].equals(fertilizers[i][0])) days = split[1];
            // For example, fertilizer 2,8,2000 with splits 1,5;2,30 gives {[entry no], 2, 30, name
            // of option 8, 2000}.
            rows[i] = entryRow(2, fertilizers[i][0], days, fertilizers[i][1], fertilizers[i][2]);
        }
        return rows;
    }

    public String[][] manureTable(String[][] manures) {
        String[][] rows = new String[manures.length][];
        // The id is second to last, so both id,amount rows and split,id,amount rows fit.
        for (int i = 0; i < manures.length; i++) rows[i] = entryRow(manures[i].length - 2, manures[i]);
        return rows;
    }

    //rows of split,days,option id,amount: {one row per split, one row per fertilizer}
    public String[][][] sourceTables(String[][] sourceSplits) {
        Map<String, String[]> splits = new LinkedHashMap<>();
        String[][] fertilizers = new String[sourceSplits.length][];
        for (int i = 0; i < sourceSplits.length; i++) {
            String[] row = sourceSplits[i];
            // Only the first row for each split number makes a split row:
            // 1,10,1,50;1,10,3,20;2,40,1,30 gives split rows for 1 and 2, plus three fertilizer
            // rows.
            if (!splits.containsKey(row[0])) splits.put(row[0], entryRow(-1, row[0], row[1]));
            fertilizers[i] = entryRow(1, row[0], row[2], row[3]);
        }
        return new String[][][]{splits.values().toArray(new String[0][]), fertilizers};
    }
}
