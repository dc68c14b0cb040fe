/*
 * Sends a text message to a number and reports whether it went.
 */
package dss_core.util;

public interface SMS {
    boolean sendSMS(String phoneNo, String msg);
}
