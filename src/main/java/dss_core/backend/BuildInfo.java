/*
 * A static holder for the version text shown in the local data table.
 */
package dss_core.backend;

public class BuildInfo {
    //the version of the DSS, set by the report model
    public static String versionDate;
}
