/*
 * Declares conversions from string lists, object maps and collections into JSON text or org.json
 * objects, a map variant for serializable metadata, and removal of one key from JSON text.
 */
package com.evvitec.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface Jsonifier {
	public Object 	jsonifyListToJsonArray(List<String> list) ;
	public String jsonify(Map<String, Object> map) throws JSONException;	
	public JSONObject jsonifyToObject(Map<String, Object> map) throws JSONException;
	public String jsonify(Collection c);
	public String removeKeyFromJsonObjString(String json, String key);
	public JSONObject jsonifyCustomMetaMap(Map<String, Serializable> custom) throws JSONException;
}
