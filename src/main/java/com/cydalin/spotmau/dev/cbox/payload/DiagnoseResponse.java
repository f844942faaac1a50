/*
 * Payload that CBoxComponent hands to onMessage for the diagnose feedback URI; every field is
 * public and is also reachable through a getter and setter pair.
 */
package com.cydalin.spotmau.dev.cbox.payload;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

import java.util.List;
import java.util.Map;

public class DiagnoseResponse extends JsonPayload {

	/**
	 * These are boxed Integer fields, so a field that was never set reads as null rather than 0,
	 * and callers must check before unboxing.
	 */
	public Integer dns;
	public Integer innet;
	public Integer server_conn;
	public Integer progress;
	public Integer flash;
	public Integer finish;
	public Integer memory;
	/**
	 * Maps each string key to a list of strings; the getter returns the stored map itself.
	 */
	public Map<String, List<String>> onlines;
	
	public Integer getDns() {
		return dns;
	}

	public void setDns(Integer dns) {
		this.dns = dns;
	}

	public Integer getInnet() {
		return innet;
	}

	public void setInnet(Integer innet) {
		this.innet = innet;
	}

	public Integer getServer_conn() {
		return server_conn;
	}

	public void setServer_conn(Integer server_conn) {
		this.server_conn = server_conn;
	}

	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	public Integer getFlash() {
		return flash;
	}

	public void setFlash(Integer flash) {
		this.flash = flash;
	}

	public Integer getFinish() {
		return finish;
	}

	public void setFinish(Integer finish) {
		this.finish = finish;
	}

	public Map<String, List<String>> getOnlines() {
		return onlines;
	}

	public void setOnlines(Map<String, List<String>> onlines) {
		this.onlines = onlines;
	}

	public Integer getMemory() {
		return memory;
	}

	public void setMemory(Integer memory) {
		this.memory = memory;
	}

	@Override
	public JsonResult newResPayload() {
		// The response type is a plain JsonResult, and valid below returns 0 for every instance.
		return new JsonResult();
	}

	@Override
	public int valid() {
		return 0;
	}

}
