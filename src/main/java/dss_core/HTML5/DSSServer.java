/*
 * A shared static holder for the folder the DSS writes its files into.
 */
package dss_core.HTML5;

public class DSSServer {
    //the folder where the DSS keeps its files (database, report file)
    public static String realPath;
}
