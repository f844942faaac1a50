/*
 * Shows a scene as a notification entry and runs it when tapped. refreshView writes the scene name
 * and picks an enabled or disabled icon from the WidgetSceneIcon table by the scene's icon name.
 * performAction re-checks the scene state: for a blocked state it shows a toast and opens the main
 * activity; otherwise it asks SceneManager to execute the scene and reports the result code in a
 * toast. Every method that reads the sceneState field recomputes it first, so no stale value
 * carries over between calls.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.smartctrl.adapter.SceneState;

public class SceneNotifyItem extends NotifyItem {

	private ControlScene scene;
	private SceneState sceneState;
	
	public SceneNotifyItem(Context context, QuickNotificationManager.NotifyItemView itemView, RemoteViews remoteViews, ControlScene scene) {
		super(context, itemView, remoteViews);
		this.scene = scene;
		this.refreshView();
	}

	@Override
	public void performAction() {
		// The state is read again at tap time, so the decision uses the scene as it is now rather
		// than as it was when the icon was drawn.
		sceneState = SceneState.getSceneState(scene);
		// The four blocked states each get their own message but the same recovery: open the main
		// activity and return without executing.
		if (sceneState == SceneState.Abnormal) {
			Toast.makeText(context, R.string.device_lose_error, Toast.LENGTH_SHORT).show();
			openMainTab();
			return;
		} else if (sceneState == SceneState.Disable) {
			Toast.makeText(context, R.string.scene_disable_error, Toast.LENGTH_SHORT).show();
			openMainTab();
			return;
		} else if (sceneState == SceneState.Mutex) {
			Toast.makeText(context, R.string.scene_conflict_dialog_hint2, Toast.LENGTH_SHORT).show();
			openMainTab();
			return;
		} else if (sceneState == SceneState.OldSceneAbnormal) {
			Toast.makeText(context, R.string.scene_error_delete_tip_m, Toast.LENGTH_SHORT).show();
			openMainTab();
			return;
		} else { 
			// Any other state, including a null one, falls through to execution, because the ==
			// comparisons above are all false for null.
			SceneManager.getInstance().executeSceneById(scene.sceneId, new ResultCallback<Boolean>() {
	
				@Override
				public void onResultCallback(int errno, Boolean args) {
					// The result code decides the toast: 200 shows success, each listed code shows
					// its own message, and any other code shows the generic run error.
					if (200 == errno) {
						Toast.makeText(context, R.string.run_succ, Toast.LENGTH_SHORT).show();
					} else if (errno == 1308){
						Toast.makeText(context, R.string.device_lose_error, Toast.LENGTH_SHORT).show();
					} else if (errno == 604) {
						Toast.makeText(context, R.string.device_xbox_offline, Toast.LENGTH_SHORT).show();
					} else if (errno == 5900) {
						Toast.makeText(context, R.string.run_err_unable_unlocking, Toast.LENGTH_SHORT).show();
					} else if (errno == 5902) {
						Toast.makeText(context, R.string.run_err_unable_saving, Toast.LENGTH_SHORT).show();
					} else if (errno == 5800) {
						Toast.makeText(context, R.string.run_err_unable, Toast.LENGTH_SHORT).show();
					} else if (errno == 5901) {
						Toast.makeText(context, R.string.run_err_unable_open_saving, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, R.string.run_err, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Opens MainActivity on tab index 2 through the key_main_tab_index extra.
	 * FLAG_ACTIVITY_NEW_TASK is needed when an activity is started from a context that is not an
	 * Activity.
	 */
	private void openMainTab() {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("key_main_tab_index", 2);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void refreshView() {
		remoteViews.setTextViewText(itemView.textId, scene.name);
		sceneState = SceneState.getSceneState(scene);
		// With an empty icon name nothing is set, so the image view keeps whatever resource it
		// already had.
		if (!StringUtils.isEmpty(scene.icon)) {
			// The enabled icon is set first and then overwritten with the disabled one unless the
			// state is non-null and executable. An unknown icon name resolves to DEFAULT, so a
			// drawable is always found.
			remoteViews.setImageViewResource(itemView.iconId, WidgetSceneIcon.getSceneIconByName(scene.icon).getSceneIconId());  
			if (sceneState != null && sceneState.canExecute) {
			} else {
				remoteViews.setImageViewResource(itemView.iconId, WidgetSceneIcon.getSceneIconByName(scene.icon).getSceneIconDisId()); 
			}
		}
	}
	
	/**
	 * Each constant pairs the icon name stored on a scene with the drawable for the executable
	 * look and the drawable for the disabled look.
	 */
	enum WidgetSceneIcon {
		DEFAULT("icon_default_scene", "默认场景", R.drawable.widget_icon_default_scene, R.drawable.widget_icon_default_scene_dis),
		GET_UP("icon_get_up", "起床", R.drawable.widget_icon_getup, R.drawable.widget_icon_getup_dis),
		TIMING("icon_timing", "定时", R.drawable.widget_icon_timing, R.drawable.widget_icon_timing_dis),
		SLEEP("icon_sleep", "睡觉", R.drawable.widget_icon_sleep, R.drawable.widget_icon_sleep_dis),
		NIGHT("icon_night", "夜晚", R.drawable.widget_icon_night, R.drawable.widget_icon_night_dis),
		RICE("icon_rice", "吃饭", R.drawable.widget_icon_rice, R.drawable.widget_icon_rice_dis),
		HAVE_RESET("icon_haverest", "休息", R.drawable.widget_icon_haverest, R.drawable.widget_icon_haverest_dis),
		GO_HOME("icon_go_home", "回家", R.drawable.widget_icon_gohome, R.drawable.widget_icon_gohome_dis),
		LEAVE_HOME("icon_leave_home", "离家", R.drawable.widget_icon_leaveh, R.drawable.widget_icon_leaveh_dis),
		VACATION("icon_vacation", "旅行", R.drawable.widget_icon_travel, R.drawable.widget_icon_travel_dis),
		CLEAN("icon_clean", "清洁", R.drawable.widget_icon_clean, R.drawable.widget_icon_clean_dis),
		PART("icon_part", "聚会", R.drawable.widget_icon_part, R.drawable.widget_icon_part_dis),
		OPEN_DOOR("icon_opendoor", "开门", R.drawable.widget_icon_opendoor, R.drawable.widget_icon_opendoor_dis),
		CLOSE_DOOR("icon_closedoor", "关门", R.drawable.widget_icon_closedoor, R.drawable.widget_icon_closedoor_dis),
		LIGHTS_ON("icon_lights_on", "开灯", R.drawable.widget_icon_lighton, R.drawable.widget_icon_lighton_dis),
		LIGHTS_OFF("icon_lights_off", "关灯", R.drawable.widget_icon_lightoff, R.drawable.widget_icon_lightoff_dis),
		ELECTRIFY("icon_electrify", "通电", R.drawable.widget_icon_electrify, R.drawable.widget_icon_electrify_dis),
		CUTOUT("icon_cutout", "断电", R.drawable.widget_icon_cutout, R.drawable.widget_icon_cutout_dis),
		OPEN_WINDOW("icon_openwindow", "开窗", R.drawable.widget_icon_openwindow, R.drawable.widget_icon_openwindow_dis),
		CLOSE_WINDOW("icon_closewindow", "关窗", R.drawable.widget_icon_closewindow, R.drawable.widget_icon_closewindow_dis),
		WORK("icon_work", "上班", R.drawable.widget_icon_gowork, R.drawable.widget_icon_gowork_dis),
		OFF_WORK("icon_off_work", "下班", R.drawable.widget_icon_offwork, R.drawable.widget_icon_offwork_dis),
		BUSINESS_TRIP("icon_business_trip", "出差", R.drawable.widget_icon_business_trip, R.drawable.widget_icon_business_trip_dis),
		ALARM("icon_alarm", "报警", R.drawable.widget_icon_alarm, R.drawable.widget_icon_alarm_dis),
		NOT_ALARM("icon_not_alarm", "解除报警", R.drawable.widget_icon_unalarm, R.drawable.widget_icon_unalarm_dis),
		MONITOR("icon_monitor", "监控", R.drawable.widget_icon_monitor, R.drawable.widget_icon_monitor_dis),
		CARE("icon_care", "看护", R.drawable.widget_icon_care, R.drawable.widget_icon_care_dis),
		REMIND("icon_remind", "提醒", R.drawable.widget_icon_remind, R.drawable.widget_icon_remind_dis),
		TAKE_PHOTO("icon_takephoto", "提醒", R.drawable.widget_icon_takephoto, R.drawable.widget_icon_takephoto_dis),;
		
		private String icon_name;
		private String scene_name;
		private int icon_scene;
		private int icon_scene_dis;
		
		private WidgetSceneIcon(String icon_name, String scene_name, int icon_scene, int icon_scene_dis) {
			this.icon_name = icon_name;
			this.scene_name = scene_name;
			this.icon_scene = icon_scene;
			this.icon_scene_dis = icon_scene_dis;
		}
		
		/**
		 * Linear search over all constants by exact, case-sensitive match. No match, including a
		 * null name, returns DEFAULT. For example, icon_sleep gives SLEEP, but Icon_Sleep gives
		 * DEFAULT.
		 */
		public static WidgetSceneIcon getSceneIconByName(String icon_name) {
			WidgetSceneIcon[] ones = WidgetSceneIcon.values();
			for (WidgetSceneIcon one : ones) {
				if (one.icon_name.equals(icon_name)) {
					return one;
				}
			}

			return DEFAULT;
		}
		
		public int getSceneIconId() {
			return this.icon_scene;
		}
		
		public int getSceneIconDisId() {
			return this.icon_scene_dis;
		}

	}

	@Override
	public boolean isPersistent() {
		// The entry is persistent exactly when the scene cannot currently execute.
		sceneState = SceneState.getSceneState(scene);
		return !sceneState.canExecute;
	}

}
