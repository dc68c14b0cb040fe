/*
 * Wraps the map of HTTP parameters, keeping the caller's map itself rather than a copy.
 */
package dss_core.util;

import java.util.Map;

public class Request {

    public final Map<String, String> values;

    public Request(Map<String, String> values) {
        this.values = values;
    }

    //"" for a missing parameter
    public String get(String name) {
        String value = values.get(name);
        return value == null ? "" : value;
    }
}
