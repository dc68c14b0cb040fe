/*
 * Device hooks for showing messages and opening the written report file.
 */
package dss_core.util;

public interface AndroidRepCopier {
    void toastAndOpenAndroid(String fileFullPath, String fileName);

    void toastMes(String st);
}
