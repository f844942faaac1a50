/*
 * A selection screen for the visitor ring status. It maps the device's "hover_alert_action"
 * attribute, stored as ActionTime JSON, onto one of three list positions, and maps a chosen
 * position back into an ActionTime saved under that same attribute. getSelectedIndex reads through
 * isDeviceOnline, and onItemSelected writes through buildStatusList and createStatusItem, so the
 * two mappings must stay the inverse of each other.
 */
package com.cydalin.ui.mdb.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydalin.business.device.bean.ActionTime;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 可视门铃 -  访客来电状态 设置界面
 */
@Deprecated
public class VisitorRingStatusSetting extends BaseSelectFragment {
	@Override
	public String[] getItemTitles() {
		// Positions in this array must line up with indexes 0 to 2, the only ones createStatusItem
		// handles.
		return getResources().getStringArray(R.array.mdb_visitor_ring_status);
	}

	@Override
	public String[] getItemDescs() {
		return null;
	}

	@Override
	public int getSelectedIndex() {
		return isDeviceOnline();
	}

	@Override
	public void onItemSelected(int index) {
		List<Attribute> attributeItems = buildStatusList(index);
		saveSettings(attributeItems, null);
	}

	public List<Attribute> buildStatusList(int index) {
		List<Attribute> items = new ArrayList<>();
		items.add(new Attribute("hover_alert_action", createStatusItem(index)));
		return items;
	}

	/**
	 * Parses the attribute JSON with Gson. Action 1 gives index 0; action 2 with a time up to 5
	 * gives 1, and a longer time gives 2, so {action 2, time 10} yields 2. An empty value, a null
	 * parse or any other action falls back to 0.
	 */
	public int isDeviceOnline() {
		String valStr = getDevice().getAttrStringValue("hover_alert_action");
		if (!TextUtils.isEmpty(valStr)) {
			ActionTime actionTime;
			actionTime = new Gson().fromJson(valStr, ActionTime.class);
			if (actionTime != null) {
				if (actionTime.action == 1) {
					return 0;
				} else if (actionTime.action == 2) {
					if (actionTime.time <= 5) {
						return 1;
					} else {
						return 2;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Index 0 becomes action 1 with time 0, index 1 becomes action 2 with 5, and index 2 becomes
	 * action 2 with 10; each reads back through isDeviceOnline as the same index.
	 */
	public Object createStatusItem(int index) {
		switch (index) {
			case 0:
				return new ActionTime(1, 0);
			case 1:
				return new ActionTime(2, 5);
			case 2:
				return new ActionTime(2, 10);
		}
		// Any other index yields null, which buildStatusList still wraps as the attribute value.
		return null;
	}

	@Override
	public String getTitleText() {
		return "";
	}

}
