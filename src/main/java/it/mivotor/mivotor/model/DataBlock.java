/*
 * Holds a timestamp, an icon string and min/max temperatures, copied from a JSON object's fields
 * when constructed.
 */
package it.mivotor.mivotor.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBlock {
    public long time;
    public String icon;
    public double tempMin, tempMax;

    /**
     * Any missing or mistyped key throws JSONException, so no partly filled block is returned.
     */
    public DataBlock(JSONObject obj) throws JSONException {
        time = obj.getLong("timestamp");
        icon = obj.getString("icon");
        tempMin = obj.getDouble("min");
        tempMax = obj.getDouble("max");
    }

}
