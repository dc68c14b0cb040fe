package dss_core.util;

public interface AndroidRepCopier {
    void toastAndOpenAndroid(String fileFullPath, String pdf_fileName);

    void toastMes(String st);
}
