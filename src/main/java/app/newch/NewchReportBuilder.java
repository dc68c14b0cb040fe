/*
 * Sets up and runs a maize fertilizer-recommendation model on top of DssModel. The constructor
 * prepares the database, worksheet and parameters, then starts the background database thread.
 * Requests are sent on by their "type". defineData builds units, option lookup and fertilizer
 * schedule, then fills the worksheet through initSheet. releaseData drops the lookup and schedule.
 * buildReport recalculates the sheet and, only when several flags allow it, rebuilds reportTables
 * as named string tables read from worksheet cells, using the lookup and schedule that defineData
 * creates.
 */
package app.newch;

import components.CropSettings;
import components.ReportLayout;
import dss_core.HTML5.DSSServer;
import dss_core.backend.BuildInfo;
import dss_core.backend.DssModel;
import dss_core.backend.FertilizerSchedule;
import dss_core.backend.OptionLookup;
import dss_core.backend.Units;
import dss_core.util.DbFactory;
import dss_core.util.Request;
import dss_core.util.Worksheet;

import java.util.ArrayList;
import java.util.List;


public final class NewchReportBuilder extends DssModel
{

    /**
     * Order matters here: DbFactory is initialised before the database is opened. The database is
     * registered and selected before the worksheet and setUp use it. The background database
     * thread starts last, after parameters are set and loaded.
     */
    public NewchReportBuilder() {
        super();
        BuildInfo.versionDate="2016-12-16 09:03:48";//defining the version of the DSS
        System.out.println("===>>>!Creating static Data Container!<<<===");
        DbFactory.init();
        layout=new ReportLayout(this);
        cropSettings=new CropSettings(this);
        cropSettings.setCrop("maize");
        // The path array holds DSSServer.realPath only when DbFactory.useRealPath is set;
        // otherwise an empty array is passed.
        dbRegistry.databases.put("java DSS local database", DbFactory.open(
                "NEWCH",
                "DMOLALIELMNAOALINSMI",
        "xq2r18ryN3n2hqnn1Y2y7qh7S19gxk9UYku3Sy2u9aHu9S7UN 21gU8ra1yYhxHhNS32U9q39nu7kqH",
                DbFactory.useRealPath?new String[]{DSSServer.realPath}:new String[0]));
        dbRegistry.select("java DSS local database");
        sheet=new Worksheet("NEWCH.xls",this);
        maxRange=5;
        setUp();
        initParams();
        load();
        dbThread.start();

        System.out.println("===>>>!Static Data Container Created!<<<===");
    }


    //information requested during initialisation of DSS
    @Override
    public void initSheet(){
    sheet.setSource("java DSS");
    // Writes each unit name and its conversion factor into paired cells, weight in row 6 and area
    // in row 7; units is non-null here because defineData creates it before calling initSheet.
    sheet.setValues("K6",units.weightUnit,"L6",units.weightFactor,"K7",units.areaUnit,"L7",units.areaFactor);
        // The array is read in groups of four entries per field: a parameter name, its type and
        // two worksheet cells.
        bindFields(new String[]{"region", "string", "L16","M16",
                "province", "string", "L17","M17",
                "grow_season", "string", "L18","M18"});

    // initParams sets country to an empty string, so queries use that value unless the parameter
    // is changed later.
    units.country=param("country");//the country used to query tables
    }




   //default method for handling request of a new report
    @Override
    public String[] handleRequest(Request request ) {

        updateDate();//updates date

        // Only "sub" and "cmd" are handled; any other type returns a single empty string.
        String type=request.get("type");
        //if the request is a geotagging submition
        if (type.equals("sub")) {
            return handleSubmission(request);
        }else if  (type.equals("cmd")) {
            return handleCommand(request);
        }
        return new String[]{""};
    }


    //defines DB data:
    @Override
    public void defineData() {
        loadDatabases();
        // Units is created once and then updated in place from the current weight and area
        // parameters on each later call.
        if(units==null){
            units=new Units(param("weight"),param("area"),this);
        }else{
            units.update(param("weight"),param("area"),this);
        }
        // The lookup must exist before the schedule, which takes it as an argument; initSheet runs
        // last because it reads units.
        lookup = new OptionLookup(this);
        schedule=new FertilizerSchedule(lookup,this);
        initSheet();
    }



    @Override
    public void releaseData() {
        // After this, buildReport would dereference null lookup and schedule, so defineData has to
        // run again before another report.
        lookup=null;
        schedule=null;
    }





//initial dbParams
    @Override
    protected final void initParams(){
        // Flat key/value pairs: each even index is a parameter name and the next entry is its
        // default.
        setParams(new Object[]{
                "dssId","NEWCH",
                "currency","RMB",
                "country","",
                "NM.calOtherNutri",false,//determines if other nutrients than NPK will be calculated
                "KillFertBag",true,
                "sas_recommend_in","rec_kg"
        });
    }

    //collects the report tables
    @Override
    public void buildReport(){
        // The sheet is read, calculated and updated on every call, even when the checks below stop
        // before any table is built.
        readInputs();
        calculate();
        updateSheet();
        //making custom additional calculations
        if(isSet("analyticsSent"))return;
        if(isSet("curNM_FertMatch")){
            if(isSet("ssnm_verifiedGrowingEnv")){
                if (!param("sas_N_SF").equals("n/a")) {
                    //ok then proceed to get the data
                }
                else{
                    return;
                }
            }
            else{
                return;
            }
        }
        else{
            return;
        }

        {
            //get report
            reportTables.clear();
            putCellTable("NEWCH_main","L46");
            putGeoTag("NEWCH_geoTag");
            putLocalData("NEWCH_localdata");

            reportTables.put("NEWCH_settings",new String[][]{{"[entry no]",sheet.getText("M16"),sheet.getText("M17"),sheet.getText("M18"), text("county"),text("village")}});
            // Each table is a single row led by the "[entry no]" placeholder; concatenating with
            // "" turns a null name from lookup into the text "null".
            String[][] ffp={
                    {"[entry no]", sheet.getText("B6"), ""
                            +lookup.nameOf(sheet.getSelection("M10")), sheet.getText("N10"), sheet.getText("A6"),""
                            +sheet.getNumber("T10"),text("curNM_inorgN"),text("curNM_inorgP"),text("curNM_inorgK"),text("curNM_orgN"),text("curNM_orgP"),text("curNM_orgK")}
            };

            reportTables.put("NEWCH_ffp",ffp);

            //fertilizer list
            String[][][] ffpTables=splitTables(schedule.splits(),schedule.fertilizers());
            String[][] rows=ffpTables[0];
            String[][] fertRows=ffpTables[1];
            if(rows.length!=0) {

                reportTables.put("NEWCH_ffp_splits",rows);
                reportTables.put("NEWCH_ffp_fert",fertRows);
            }
            String[][] ssnm={
                    {"[entry no]", sheet.getText("A9"), sheet.getText("Q18"), sheet.getText("Q19"),text("ssnm_manureN"),text("ssnm_manureP"),text("ssnm_manureK"), sheet.getText("Q23"), sheet.getText("Q24")
                            ,sheet.getText("E11"), sheet.getText("E12"), sheet.getText("E13"),sheet.getText("C8"), sheet.getText("C9"), sheet.getText("C10")}
            };
            reportTables.put("NEWCH_SSNM",ssnm);
            // An empty L20, or the literal text "null", means no yield estimate, so this table and
            // the soil-problem table are both skipped.
            if(!sheet.getText("L20").equals("")&&!sheet.getText("L20").equals("null")) {
                String[][] estimateYield={
                        {"[entry no]", sheet.getText("M20"), sheet.getText("M22"), sheet.getText("M23")
                                ,sheet.getText("M24"), sheet.getText("M25"),sheet.getText("M34"), sheet.getText("A9"),sheet.getText("A16")}
                };
                reportTables.put("NEWCH_SSNM_EstimateYield",estimateYield);

                // One row per checked micronutrient cell from M26 to M33, in the fixed order
                // written here, which starts with M29.
                List<String[]> problems=new ArrayList<String[]>();
                if(sheet.isChecked("M29")){
                    problems.add(new String[]{"[entry no]","Magnessium"});
                }
                if(sheet.isChecked("M26")){
                    problems.add(new String[]{"[entry no]","Boron"});
                }
                if(sheet.isChecked("M27")){
                    problems.add(new String[]{"[entry no]","Copper"});
                }
                if(sheet.isChecked("M28")){
                    problems.add(new String[]{"[entry no]","Iron"});
                }
                if(sheet.isChecked("M30")){
                    problems.add(new String[]{"[entry no]","Manganese"});
                }
                if(sheet.isChecked("M31")){
                    problems.add(new String[]{"[entry no]","Molybdenum"});
                }
                if(sheet.isChecked("M32")){
                    problems.add(new String[]{"[entry no]","Sulfur"});
                }
                if(sheet.isChecked("M33")){
                    problems.add(new String[]{"[entry no]","Zinc"});
                }
                // The soil-problem table is added only when at least one box is checked.
                if(!problems.isEmpty()) {
                    String[][] table = new String[problems.size()][];
                    for (int i = 0; i < problems.size(); i++) {
                        table[i] = problems.get(i);
                    }
                    reportTables.put("NEWCH_SSNM_EstimateYield_SoilProblems",table);
                }
            }

            // The previous-crop table is skipped when M36 reads "n/a".
            if(!sheet.getText("M36").equals("n/a")){

                String[][] previousCrop={
                        {"[entry no]",  sheet.getText("M36"), sheet.getText("M37"),
                                sheet.getText("M38"), sheet.getText("M40"), ""+lookup.nameOf(sheet.getSelection("M41")), sheet.getText("M42"), sheet.getText("A19"),
                                sheet.getText("M43"), sheet.getText("M44"),text("prevCrop_inorgN"),text("prevCrop_inorgP"),text("prevCrop_inorgK"),text("prevCrop_orgN"),text("prevCrop_orgP"),text("prevCrop_orgK")}
                };
                reportTables.put("NEWCH_SSNM_previousCrop",previousCrop);
                // Its fertilizer table is added when either splits or fertilizers are present;
                // rows is reused as a scratch variable.
                if(prevCropSplits.length!=0||
                        prevCropFertilizers.length!=0) {
                    rows=previousFertTable(prevCropSplits,prevCropFertilizers);

                    reportTables.put("NEWCH_SSNM_previousCrop_fert",rows);}
            }

            if(manures.length!=0){
                rows=manureTable(manures);
                reportTables.put("NEWCH_SSNM_manure",rows);
            }


            // The NPK-response table uses the same empty-or-"null" check, on P34.
            if(!sheet.getText("P34").equals("")&&!sheet.getText("P34").equals("null")){

                String[][] npkResponse={
                        {"[entry no]",  sheet.getText("Q34"), sheet.getText("Q35"),
                                sheet.getText("Q36"), sheet.getText("Q37"), sheet.getText("Q38"), sheet.getText("Q39")}
                };
                reportTables.put("NEWCH_SSNM_estimateNPKResponse",npkResponse);
            }

            String[][] sourcesSplit={
                    {"[entry no]",  sheet.getText("R26"), sheet.getText("R27"),
                            sheet.getText("R28"), sheet.getText("Q29"), sheet.getText("Q30"), sheet.getText("Q31"),sheet.getText("Q32")}
            };

            reportTables.put("NEWCH_SourcesSplit",sourcesSplit);
            // Same pair layout as splitTables: rows first, fertilizer rows second, both added only
            // when rows is non-empty.
            String[][][] sources=sourceTables(sourceSplits);
            rows=sources[0];
            fertRows=sources[1];
            System.out.println("fertlist length:"+sources[1].length);
            if(rows.length!=0){
                reportTables.put("NEWCH_SourcesSplit_splits",rows);
                reportTables.put("NEWCH_SourcesSplit_fert",fertRows);
            }
            // The profit row reads its cells in descending order, Q45 down to Q41.
            rows=new String[][]{
                    {"[entry no]",  sheet.getText("Q45"), sheet.getText("Q44"),
                            sheet.getText("Q43"), sheet.getText("Q42"), sheet.getText("Q41")}
            };
            reportTables.put("NEWCH_profitAnalysis",rows);

        }

    }



}
