/*
 * Holds the crop name that the local data table reports, set through setCrop.
 */
package components;

import dss_core.backend.DssModel;

public class CropSettings {

    //the crop shown in the local data
    public String crop;

    public CropSettings(DssModel model) {
    }

    public void setCrop(String crop) {
        this.crop = crop;
    }
}
