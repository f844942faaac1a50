/*
 * Keeps seven weekday flags for a selection list, with index 0 for Sunday through 6 for Saturday.
 * It converts them to and from a comma-separated repeat string in which Sunday is 7, and "0" or
 * empty means no day. applyRepeat loads the flags from a Timer2, row clicks toggle one flag, and
 * buildRepeatValue writes them back. applyRepeat and row clicks redraw the rows and pass any
 * listener the adapter's own array rather than a copy.
 */
package com.cydalin.ui.onekey.time;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.Timer2;

public class WeekdayAdapter extends BaseAdapter {
	/**
	 * 周数据
	 */
	private boolean selected[];

	private OnWeekdayChangeListener changeListener;

	public void setChangeListener(OnWeekdayChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public WeekdayAdapter(Context context) {
		this.context = context;
		selected = new boolean[7];
		clearSelection();
	}

	private Context context;

	public void clearSelection() {
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
		notifyDataSetChanged();
	}

	public void selectAll() {
		for (int i = 0; i < selected.length; i++) {
			selected[i] = true;
		}
		notifyDataSetChanged();
	}

	/**
	 * 根据已有的repeat设置选择
	 */
	public void applyRepeat(Timer2 timer2) {
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
		// The flags are cleared first, so days absent from the string end up unselected. An empty
		// value or "0" leaves all seven false and still notifies the listener.
		String repeat = timer2.repeat;
		if (TextUtils.isEmpty(repeat) || repeat.equals("0")) {
			if (changeListener != null) {
				changeListener.onSelectionChanged(selected);
			}
			notifyDataSetChanged();
			return;
		}

		String[] days = repeat.split(",");
		for (int i = 0; i < days.length; i++) {
			if (!TextUtils.isEmpty(days[i])) {
				// Empty pieces from doubled commas are skipped. Sunday arrives as 7 and is stored
				// at index 0. A non-number makes parseInt throw NumberFormatException, and a value
				// outside 0 to 7 throws ArrayIndexOutOfBoundsException.
				int day = Integer.parseInt(days[i]);
				if (day == 7) {
					day = 0;
				}
				selected[day] = true;
			}
		}
		if (changeListener != null) {
			changeListener.onSelectionChanged(selected);
		}
		notifyDataSetChanged();
	}

	/**
	 * 根据选择填写repeat，
	 */
	public String buildRepeatValue() {
		String value = "";
		// Monday to Saturday are written in order, then Sunday as 7, so Sunday, Monday and Friday
		// give "1,5,7". With Sunday off, a trailing comma remains, as in "1,3,", and is cut below;
		// no selection yields "0".
		for (int i = 1; i < selected.length; i++) {
			value += selected[i] ? (i + ",") : "";
		}
		value += selected[0] ? 7 : "";
		if (value.length() > 0 && value.substring(value.length() - 1) != null
				&& value.substring(value.length() - 1).equals(",")) {
			value = value.substring(0, value.length() - 1);

		}
		return (TextUtils.isEmpty(value) ? "0" : value);
	}

	public int getCount() {
		return 7;
	}

	public Object getItem(int arg0) {
		// Returns the flag boxed as a Boolean.
		return selected[arg0];
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	class ViewHolder {
		public TextView weekdayText;
		public ImageView selectIcon;
		public LinearLayout container;
	}

	public View getView(final int position, View convertView,
                        final ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_item_weekday_sel, null);
			holder.container = (LinearLayout) view
					.findViewById(R.id.llWeekdayContainer);
			holder.weekdayText = (TextView) view.findViewById(R.id.tvWeekday);
			holder.selectIcon = (ImageView) view.findViewById(R.id.ivSelect);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		holder.weekdayText.setText(getWeekdayName(position));
		holder.selectIcon.setVisibility(selected[position] ? View.VISIBLE
				: View.GONE);

		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is fixed for each bind, and notifyDataSetChanged rebinds every row, so
				// the toggle acts on the day the row showed when it was last bound.
				selected[position] = !selected[position];
				if (changeListener != null) {
					changeListener.onSelectionChanged(selected);
				}
				notifyDataSetChanged();
			}
		});

		return view;
	}

	private String getWeekdayName(int position) {
		String weekday = "";
		switch (position) {
		case 0:
			weekday = "星期日";
			break;
		case 1:
			weekday = "星期一";
			break;
		case 2:
			weekday = "星期二";
			break;
		case 3:
			weekday = "星期三";
			break;
		case 4:
			weekday = "星期四";
			break;
		case 5:
			weekday = "星期五";
			break;
		case 6:
			weekday = "星期六";
			break;
		default:
			break;
		}
		return weekday;
	}

    public interface OnWeekdayChangeListener {
		public void onSelectionChanged(boolean selected[]);
	}
}
