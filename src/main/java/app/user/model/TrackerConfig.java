/*
 * Holds a tracker's name and its string parameter map; the fields are public and the getters
 * return them as stored.
 */
package app.user.model;

import java.io.Serializable;
import java.util.Map;

public class TrackerConfig implements Serializable {
    public String name;
    public Map<String, String> params;

    public TrackerConfig(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }

}
