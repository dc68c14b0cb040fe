/*
 * Drives NewchReportBuilder through handleRequest as the server would, using a temporary folder
 * for its files, a fake GPS and a copier that records toasts. The tests check the report tables
 * and page, the stored entries, unit reloads, SMS commands and the answer to unknown types.
 */
package app.newch;

import static org.junit.Assert.*;

import dss_core.HTML5.DSSServer;
import dss_core.backend.GPS;
import dss_core.backend.Units;
import dss_core.util.AndroidRepCopier;
import dss_core.util.DbFactory;
import dss_core.util.Request;

import java.io.File;
import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class NewchReportBuilderTest {

    //gates set, two or more rows in each list field
    static final String[] FULL = {"type", "sub", "curNM_FertMatch", "on", "ssnm_verifiedGrowingEnv", "on", "sas_N_SF", "1",
            "region", "Hebei", "M10", "2", "M41", "3", "L20", "600", "M36", "maize", "P34", "5", "M26", "on", "M29", "on",
            "L46", "a", "P46", "e", "splits", "1,10;2,40", "fertilizers", "1,1,100;2,2,50;2,7,1000", "prevCropSplits", "1,5;2,30",
            "prevCropFertilizers", "1,1,50;2,8,2000", "manures", "7,1000;8,500", "sourceSplits", "1,10,1,50;1,10,3,20;2,40,1,30"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Both copier methods feed this queue; entry toasts come from dbThread, so tests poll with a
     * timeout.
     */
    final LinkedBlockingQueue<String> toasts = new LinkedBlockingQueue<>();
    NewchReportBuilder model;

    @Before
    public void create() {
        // Set before the model is built, so its database and report file go into the temporary
        // folder.
        DSSServer.realPath = folder.getRoot().getPath();
        DbFactory.useRealPath = true;
        model = new NewchReportBuilder();
        model.copier = new AndroidRepCopier() {
            public void toastAndOpenAndroid(String fileFullPath, String fileName) { toasts.add(fileFullPath); }
            public void toastMes(String st) { toasts.add(st); }
        };
        model.gps = new GPS() {
            public String getLatitude() { return "31.5"; }
            public String getLongitude() { return "120.25"; }
        };
    }

    String ask(String... pairs) {
        Map<String, String> values = new HashMap<>();
        // Pairs are a name then a value, so the arguments must come in an even count.
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        return model.handleRequest(new Request(values))[0];
    }

    boolean has(String table) {
        return model.reportTables.containsKey("NEWCH_" + table);
    }

    @Test
    public void constructionOpensDatabaseAndLoadsData() {
        // The database file is in the folder, and the storing thread is already running right
        // after construction.
        assertTrue(new File(folder.getRoot(), "NEWCH.mv.db").exists() && model.dbThread.isAlive());
        assertEquals("Urea kg ha", model.lookup.nameOf(1) + " " + model.units.weightUnit + " " + model.units.areaUnit);
    }

    @Test
    public void submissionAnswersReportAndStoresEntry() throws Exception {
        String page = ask(FULL);
        assertEquals(18, model.reportTables.size());
        // The row read from L46 shows a, three empty cells, then e from P46.
        assertTrue(page.contains("<td>[entry no]</td><td>a</td><td></td><td></td><td></td><td>e</td>"));
        //N, P2O5, K2O: inorganic, then organic
        assertTrue(page.contains("Diammonium phosphate</td><td></td><td></td><td>0.0</td>"
                + "<td>55.0</td><td>23.0</td><td>0.0</td><td>16.0</td><td>15.0</td><td>9.0</td>"));
        assertTrue(page.contains("<td>19.0</td><td>17.5</td><td>11.0</td>"));
        assertTrue(page.contains("Potassium chloride</td><td></td><td></td><td></td><td></td>"
                + "<td>23.0</td><td>0.0</td><td>0.0</td><td>12.0</td><td>10.0</td><td>8.0</td>"));
        // The report file toast comes first, from the request thread; the entry toast follows from
        // dbThread.
        assertEquals(new File(folder.getRoot(), "NEWCH.html").getPath(), toasts.poll(10, TimeUnit.SECONDS));
        assertEquals("entry 1 saved", toasts.poll(10, TimeUnit.SECONDS));
        // H2 arrays count from 1: cells[1] is the placeholder replaced by entry number 1, and
        // cells[2] is the region.
        assertEquals("1 Hebei", model.dbRegistry.query("SELECT cells[1] || ' ' || cells[2] FROM entries"
                + " WHERE entry_no = 1 AND table_name = 'NEWCH_settings'").get(0)[0]);
    }

    @Test
    public void reportBranches() {
        ask(FULL);
        assertEquals("Magnessium", model.reportTables.get("NEWCH_SSNM_EstimateYield_SoilProblems")[0][1]);
        //gates unmet, or analyticsSent: the tables already held stay
        ask("type", "sub", "region", "Shanxi", "sas_N_SF", "n/a");
        ask("type", "sub", "sas_N_SF", "1", "analyticsSent", "true");
        assertTrue(has("ffp_splits"));
        // Cleared gates and lists drop the conditional tables, while the region Shanxi, set
        // earlier, stays in params.
        ask("type", "sub", "analyticsSent", "false", "M26", "off", "M29", "", "M36", "n/a", "P34", "", "splits", "");
        assertTrue(has("SSNM_EstimateYield") && model.reportTables.get("NEWCH_settings")[0][1].equals("Shanxi"));
        assertFalse(has("SSNM_EstimateYield_SoilProblems") || has("SSNM_previousCrop") || has("SSNM_estimateNPKResponse")
                || has("ffp_splits"));
        // L20 given as empty text and as the text null both count as not given.
        for (String blank : new String[]{"", "null"}) {
            ask("type", "sub", "L20", blank, "M29", "on");
            assertFalse(has("SSNM_EstimateYield_SoilProblems"));
        }
    }

    @Test
    public void reloadSwitchesUnitsForTheNextSubmission() {
        Units units = model.units;
        assertEquals("units: jin (0.5 kg), mu (0.066666666667 ha)", ask("type", "cmd", "cmd", "reload", "weight", "jin", "area", "mu"));
        // reload updates the existing Units object rather than replacing it.
        assertSame(units, model.units);
        ask("type", "sub", "curNM_FertMatch", "on", "ssnm_verifiedGrowingEnv", "on", "fertilizers", "1,1,100");
        // 100 jin/mu of option 1 comes out as 345.0 kg/ha after conversion.
        assertEquals("345.0", model.reportTables.get("NEWCH_ffp")[0][6]);
    }

    @Test
    public void smsSendsReportTextOrSaysItCannot() {
        assertEquals("No SMS can be sent on this device", ask("type", "cmd", "cmd", "sms", "phone", "123"));
        StringBuilder sent = new StringBuilder();
        // append returns the builder, never null, so this fake always reports success.
        model.sms = (phoneNo, msg) -> sent.append(phoneNo).append(' ').append(msg) != null;
        ask(FULL);
        assertEquals("SMS sent to 123", ask("type", "cmd", "cmd", "sms", "phone", "123"));
        // The text starts with the NEWCH_main table, with its entry placeholder dropped.
        assertTrue(sent.toString().startsWith("123 NEWCH_main:a,,,,e;\n"));
    }

    @Test
    public void otherTypesAnswerEmpty() {
        // An unrecognised type is answered with an empty first line.
        assertEquals("", ask("type", "other"));
    }
}
