/*
 * Converts between JSON object text and HashMap<String,Object> with Gson. Numbers inside the map
 * come back as Double, so 3 reads back as 3.0.
 */
package com.cydalin.smessage.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class JsonUtil {


	public static HashMap<String,Object> fromJsonToMap(String JsonArray) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic map type that erasure would otherwise
		// lose.
		Type type = new TypeToken<HashMap<String,Object>>(){}.getType();
		HashMap<String,Object> fromJson = gson.fromJson(JsonArray, type);
		return fromJson;
	}

	public static  String toJson(HashMap<String,Object> data) {
		return new Gson().toJson(data);//使用GSON库
	}
}
