/*
 * Keeps one in-memory JSON object per config file, shared through getInstance, and writes it back
 * to the file only when save is called. init must run first, because the constructor reads the
 * file through the stored application Context. Instances are cached per name behind soft
 * references, so every caller gets the same object while it stays reachable. Once the garbage
 * collector clears it, the next getInstance rereads the file and any unsaved changes are lost.
 * Each instance guards its JSONObject with its own lock, while getInstance is synchronized on the
 * class.
 */
package com.cydalin.common.util;

import android.app.Application;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.cydalin.common.log.Logs;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConfig {
	// 保存已经被加载的实例列表
	public static ArrayMap<String, SoftReference<JsonConfig>> instances;
	private static Context appContext;

	private JSONObject config;
	private final Object lock = new Object();
	public final String fileName;

	private JsonConfig(String filename) {
		// For example "user" is read from and saved to user.json. Content that parses to null
		// starts the config as an empty object, so the getters then return their defaults.
		this.fileName = filename + ".json";
		synchronized (this.lock) {
			String content = FileUtils.readFile(appContext, this.fileName);
			this.config = JsonUtils.parseJsonObject(content);
			if (this.config == null) {
				Logs.warn("JsonConfig", "no config" + this.fileName);
				this.config = new JSONObject();
			}
		}
	}

	public static void init(Application application) {
		appContext = application;
	}

	public static synchronized JsonConfig getInstance(String filename) {
		if (instances == null) {
			instances = new ArrayMap<String, SoftReference<JsonConfig>>();
		}
		JsonConfig jsonConfig = null;
		SoftReference<JsonConfig> sr = instances.get(filename);
		if (sr != null) {
			jsonConfig = sr.get();
			if (jsonConfig != null) {
				return jsonConfig;
			}
		}
		jsonConfig = new JsonConfig(filename);
		sr = new SoftReference<JsonConfig>(jsonConfig);
		instances.put(filename, sr);
		return jsonConfig;
	}

	public void putBoolean(String key, boolean v) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		synchronized (lock) {
			try {
				this.config.put(key, v);
			} catch (JSONException e1) {
				Logs.debug("JsonConfig", "err in put-" + key + " in " + this.fileName);
			}
		}
	}

	public void putInt(String key, int v) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		synchronized (lock) {
			try {
				this.config.put(key, v);
			} catch (JSONException e1) {
				Logs.debug("JsonConfig", "err in put-" + key + " in " + this.fileName);
			}
		}
	}

	public void putString(String key, String v) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		synchronized (lock) {
			try {
				// A null value removes the key, because JSONObject.put drops the mapping for null.
				this.config.put(key, v);
			} catch (JSONException e1) {
				Logs.debug("JsonConfig", "err in put-" + key + " in " + this.fileName);
			}
		}
	}

	public void putJson(String key, JSONObject v) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		synchronized (lock) {
			try {
				this.config.put(key, v);
			} catch (JSONException e1) {
				Logs.debug("JsonConfig", "err in put-" + key + " in " + this.fileName);
			}
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		if (TextUtils.isEmpty(key)) {
			return defValue;
		}
		synchronized (lock) {
			try {
				return this.config.getBoolean(key);
			} catch (JSONException e1) {
				Logs.debug("JsonConfig", "err in put-" + key + " in " + this.fileName);
				return defValue;
			}
		}
	}

	public int getInt(String key, int defValue) {
		if (TextUtils.isEmpty(key)) {
			return defValue;
		}
		synchronized (lock) {
			try {
				// A numeric string or a double is also accepted, and 3.7 is truncated to 3. A
				// missing key or a value that can't be read as a number returns defValue.
				return this.config.getInt(key);
			} catch (JSONException e1) {
				Logs.debug("JsonConfig", "err in put-" + key + " in " + this.fileName);
				return defValue;
			}
		}
	}

	public String getString(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		synchronized (lock) {
			try {
				// Any stored value comes back as its text, so a stored 5 reads back as "5". A
				// missing key gives null.
				return this.config.getString(key);
			} catch (JSONException e1) {
				Logs.debug("JsonConfig", "err in put-" + key + " in " + this.fileName);
				return null;
			}
		}
	}

	public JSONObject getJsonObject(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		synchronized (lock) {
			try {
				return this.config.getJSONObject(key);
			} catch (JSONException e1) {
				Logs.debug("JsonConfig", "err in put-" + key + " in " + this.fileName);
				return null;
			}
		}
	}

	/**
	 * Empties only the in-memory copy; the file keeps its old content until save runs.
	 */
	public void clear() {
		synchronized (lock) {
			this.config = new JSONObject();
		}
	}

	/**
	 * Writes the whole object, replacing the file's content. Every put since loading exists only
	 * in memory until this runs.
	 */
	public void save() {
		synchronized (lock) {
			FileUtils.writeFile(appContext, this.fileName, this.config.toString());
		}
	}
}
