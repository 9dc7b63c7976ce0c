package alnorex.odnoklassniki.sdkwrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns the options JSON of requests, posts and invites into the string map the OK SDK takes.
 */
public class OkUtils {
    /**
     * Each top-level value becomes its string form; nested objects and arrays become their JSON
     * text, e.g. {"a":1,"b":{"c":2}} gives a="1", b="{"c":2}".
     */
    public static HashMap<String, String> toMap(JSONObject object) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.get(key).toString());
        }
        return map;
    }
}
