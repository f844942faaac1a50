/*
 * List adapter for check results, where each row is a string key with a value. addItem appends the
 * key to items and stores the value in itemValues under that key. getView sets the row's connector
 * lines from its position and hands the key and value to bindItem, which picks the label, value
 * text, colour and icon. formatDuration turns a run time in seconds into a day, hour, minute and
 * second text.
 */
package com.cydalin.ui.smartDoor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SystemCheckAdapter extends BaseAdapter {

	/**
	 * Keys in the order they were added, which is the row order. Their values are kept in
	 * itemValues under the same key.
	 */
	protected List<String> items = new ArrayList<String>();
	protected ConcurrentHashMap<String, Object> itemValues = new ConcurrentHashMap<String, Object>();
	private Context context;
	private LayoutInflater inflater;
	private boolean dataChanged =false;

	public SystemCheckAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		int count = items !=null ? items.size() : 0;
		return count;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and their views cached in a ViewHolder tag, so recycled rows skip
		// the findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_cbox_system_check_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_cbox_child_avatar);
			holder.topLine = (ImageView) convertView.findViewById(R.id.iv_cbox_child_topline);
			holder.bottomLine = (ImageView) convertView.findViewById(R.id.iv_cbox_child_bottomline);
			holder.msg = (TextView) convertView.findViewById(R.id.tv_cbox_child_msg);
			holder.username = (TextView) convertView.findViewById(R.id.tv_cbox_child_username);
			holder.devName = (TextView) convertView.findViewById(R.id.tv_cbox_child_devname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String this_key = (String) getItem(position);
		// A null key returns the row unbound, so it keeps whatever it showed last.
		if(this_key == null){
			return convertView;
		}
		// With one entry neither line shows; the first row shows only the bottom line, the last
		// row only the top line, and middle rows both. For example, with three entries position 0
		// hides the top line, 1 shows both and 2 hides the bottom line.
		if (itemValues.size() == 1) {
			holder.topLine.setVisibility(View.GONE);
			holder.bottomLine.setVisibility(View.GONE);
		} else if (position == 0) {
			holder.topLine.setVisibility(View.GONE);
			holder.bottomLine.setVisibility(View.VISIBLE);
		} else if (position == itemValues.size()-1) {
			holder.topLine.setVisibility(View.VISIBLE);
			holder.bottomLine.setVisibility(View.GONE);
		}else{
			holder.topLine.setVisibility(View.VISIBLE);
			holder.bottomLine.setVisibility(View.VISIBLE);
		}

		holder.devName.setVisibility(View.GONE);
		bindItem(holder, this_key, itemValues.get(this_key));
		return convertView;
	}

	/**
	 * A null value is dropped and its key is not listed, but observers are still notified. A key
	 * added twice replaces its value in the map and appears again in items.
	 */
	public synchronized void addItem(String key, Object value,boolean dataChanged){
		this.dataChanged=dataChanged;
		if(value!=null){
			itemValues.put(key, value);
			items.add(key);
		}
		notifyDataSetChanged();
	}

	/**
	 * 根据检测项显示名称、结果和状态图标
	 */
	private void bindItem(ViewHolder holder, String key, Object value) {
		Logs.debug("SmartCheckDialogFragment",key);
		// Each known key sets the label and the value text. Any other key leaves the row's texts
		// and icon as they were. sst and rt expect a Long in seconds and the two status keys
		// expect an Integer; anything else makes the casts throw ClassCastException.
		if(key.equals("sst")){
			holder.msg.setText(ResourceUtil.getString(R.string.sm_door_check_start_time));
			// Seconds are multiplied by 1000 to give Date its milliseconds, and the date is
			// formatted in the default time zone.
			String date=new SimpleDateFormat("yyyy/MM/dd").format(new Date((Long)value*1000));
			holder.username.setText(date);
			holder.username.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_primary));
		}else if(key.equals("rt")){
			holder.msg.setText(ResourceUtil.getString(R.string.sm_door_check_run_time));
			String date=formatDuration((Long)value);
			holder.username.setText(date);
			holder.username.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_primary));
		}else if(key.equals("elws")){
			holder.msg.setText(ResourceUtil.getString(R.string.sm_door_check_motor_lock_status));
			int result = (Integer)value;
			// Only 1 counts as success. Any other value shows the failure text, the offline colour
			// and the deviant icon.
			if(result == 1){
				holder.username.setText(ResourceUtil.getString(R.string.sm_door_check_suc));
				holder.username.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_primary));
				holder.avatar.setImageResource(R.drawable.magement_systemdiagnosis_point_done);
			}else {
				holder.username.setText(ResourceUtil.getString(R.string.sm_door_check_fail));
				holder.username.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_offline));
				holder.avatar.setImageResource(R.drawable.magement_systemdiagnosis_point_deviant);
			}
		}else if(key.equals("pvrws")){
			holder.msg.setText(ResourceUtil.getString(R.string.sm_door_check_plam_status));
			int result = (Integer)value;
			if (result == 1) {
				holder.username.setText(ResourceUtil.getString(R.string.sm_door_check_suc));
				holder.username.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_primary));
				holder.avatar.setImageResource(R.drawable.magement_systemdiagnosis_point_done);
			}else {
				holder.username.setText(ResourceUtil.getString(R.string.sm_door_check_fail));
				holder.username.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_offline));
				holder.avatar.setImageResource(R.drawable.magement_systemdiagnosis_point_deviant);
			}
		}
	}

	/**
	 * 时间(秒)格式化为天时分秒
	 * 1. >=24小时 显示 x天x时x分（忽略秒数）
	 * 2. 1-24小时 显示 x时x分x秒
	 * 3. 1-59分 显示 x分x秒
	 * 4. <60秒  显示 x秒
	 */
	public String formatDuration(long duration) {
		// Zero and negative durations give an empty string.
		if (duration <= 0) return "";

		if (duration < 60) {
			return duration + "秒";
		}
		if (duration == 60) {
			return "1分";
		}

		StringBuffer sb = new StringBuffer();
		// sec is the remainder after whole minutes, which equals the remainder after hours because
		// 3600 is a multiple of 60. For example, 90061 gives hour 25, min 1, sec 1 and day 1,
		// which produces "1天1时1分".
		long hour = duration / 3600;
		long min = (duration - hour * 3600) / 60;
		long sec = (duration) % 60;

		long day = hour / 24;
		if (day > 0) {
			sb.append(day + "天");
			// Seconds are dropped once a whole day is reached: 86400 gives "1天", 90000 gives
			// "1天1时", and 86700 gives "1天0时5分".
			if (min == 0) {
				long hourMod = hour % 24;
				if (hourMod == 0) {
					return sb.toString();
				}
				return sb.append(hourMod + "时").toString();
			}
			return day + "天" + hour % 24 + "时" + min + "分";
		}

		if (hour > 0) {
			sb.append(hour + "时");
			// Under a day, 3600 gives "1时" and 3660 gives "1时1分". 3601 gives "1时0分1秒", because the
			// minute is kept whenever seconds follow.
			if (sec == 0) {
				if (min == 0) {
					return sb.toString();
				}
				return sb.append(min + "分").toString();
			}
			return sb.append(min + "分").append(sec + "秒").toString();
		}

		// Under an hour, zero parts are left out: 120 gives "2分" and 125 gives "2分5秒".
		return (min == 0 ? "" : min + "分") + (sec == 0 ? "" : sec + "秒");
	}


	/**
	 * Holds a row's views; getView always hides devName.
	 */
	private class ViewHolder {
		public ImageView avatar;
		public ImageView topLine;
		public ImageView bottomLine;
		public TextView  msg;
		public TextView	 username;
		public TextView	 devName;
	}
}
