/*
 * Supplies the current position as latitude and longitude text.
 */
package dss_core.backend;

public interface GPS {
    String getLatitude();

    String getLongitude();
}
