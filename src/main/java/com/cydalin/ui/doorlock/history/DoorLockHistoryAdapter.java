/*
 * Binds unlock records to list rows, each showing a time, a title, a message and an avatar.
 * Whenever the list changes, updateHeaderTimes gives a day label to the first record of each day,
 * and onBindViewHolder shows that label as a header above the row. setData replaces all rows, and
 * addData adds a page at the end or at the start. Both recompute the headers over the whole list
 * and then redraw everything. Records are expected in ascending time order, since headers are
 * based on neighbouring records.
 */
package com.cydalin.ui.doorlock.history;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecord;
import com.cydalin.ui.message.data.DateUtil;

import java.util.ArrayList;

public class DoorLockHistoryAdapter extends RecyclerView.Adapter<DoorLockHistoryAdapter.DoorLockHistoryViewHolder> {

	private ArrayList<DoorlockRecord> records;
	private Activity context;
	private StringBuilder stringBuilder;
	private String lockName;
	/**
	 * Uses the default user icon as the placeholder, the fallback and the error image, and rounds
	 * the avatar with the full-radius dimension.
	 */
	private ImageOptions avatarOptions = new ImageOptions.Builder()
			.placeholder(R.drawable.home_icon_user).fallback(R.drawable.home_icon_user).error(R.drawable.home_icon_user)
			.radius(ResourceUtil.getDimen(R.dimen.public_radius_full)).build();
	private final String successTitle;
	private final String errorTitle;
	private final String authTitle;
	private final String threatTitle;
	private final String passwordType;
	private final String fingerprintType;
	private final String cardType;
	private final String keyType;

	public DoorLockHistoryAdapter(Activity context, String name) {
		this.context = context;
		stringBuilder = new StringBuilder();
		lockName = name;

		successTitle = ResourceUtil.getString(R.string.dlock_history_item_title_suc);
		errorTitle = ResourceUtil.getString(R.string.dlock_history_item_title_err);
		authTitle = ResourceUtil.getString(R.string.dlock_history_item_title_auth);
		threatTitle = ResourceUtil.getString(R.string.dlock_history_item_title_threat);

		passwordType = ResourceUtil.getString(R.string.dlock_history_item_unlocking_type_pwd);
		fingerprintType = ResourceUtil.getString(R.string.dlock_history_item_unlocking_type_fp);
		cardType = ResourceUtil.getString(R.string.dlock_history_item_unlocking_type_card);
		keyType = ResourceUtil.getString(R.string.dlock_history_item_unlocking_type_key);
	}

	@Override
	public DoorLockHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new DoorLockHistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.msg_view_detail_item, parent, false));
	}

	@Override
	public void onBindViewHolder(DoorLockHistoryViewHolder holder, int position) {
		// Guards against binding while the list is null or empty.
		if (CollectionUtils.isEmpty(records))
			return;

		DoorlockRecord record = records.get(position);

		holder.headerTime.setText(record.headTime);
		// Only records that start a new day carry a header label. Every other row hides the header
		// view.
		holder.headerTime.setVisibility(TextUtils.isEmpty(record.headTime) ? View.GONE : View.VISIBLE);

		String time = formatTime(record);
		holder.time.setText(time);

		holder.title.setText(record.title);
		holder.content.setText(record.msg);
		// update avatar
		if (record.user_id > 0) {
			ImageLoader.showWithOptions(context, record.user_avatar, holder.icon, avatarOptions);
		} else if (!TextUtils.isEmpty(record.lock_nickname)) {
			ImageLoader.showWithOptions(context, record.lock_avatar, holder.icon, avatarOptions);
		} else {
			holder.icon.setImageResource(R.drawable.home_icon_user);
		}
	}

	@Override
	public int getItemCount() {
		return records == null ? 0 : records.size();
	}

	/**
	 * On the first call the adapter keeps the caller's list object itself. Later calls clear the
	 * kept list and copy the new items into it. A null list on the first call leaves records null,
	 * so the item count is 0.
	 */
	public void setData(ArrayList<DoorlockRecord> data) {
		if (records == null) {
			records = data;
		} else {
			records.clear();
			if (data != null)
				records.addAll(data);
		}

		updateHeaderTimes();

		notifyDataSetChanged();
	}

	/**
	 * Empty pages are ignored. Adding at either end can move a day boundary, so the headers for
	 * the whole list are computed again.
	 */
	public void addData(boolean isAddTail, ArrayList<DoorlockRecord> data) {
		if (CollectionUtils.isEmpty(data))
			return;

		if (records == null)
			records = new ArrayList<>();
		if (isAddTail) {
			records.addAll(data);
			updateHeaderTimes();
			notifyDataSetChanged();
		} else {
			records.addAll(0, data);
			updateHeaderTimes();
			notifyDataSetChanged();
		}
	}

	private String formatTime(DoorlockRecord record) {
		// Expects ctime to start with a 10-character date and one separator character, so
		// characters 11 to 15 hold "HH:mm". A null or empty ctime gives no time text.
		if (TextUtils.isEmpty(record.ctime))
			return null;
		return record.ctime.substring(11, 16);
	}

	/**
	 * Walks the list in order and labels a record only when it is the first one or when its day
	 * offset from now differs from the previous record's. For example, offsets 2, 2, 1 put labels
	 * on the first and third records only. Every ctime must parse, because the result of parseDate
	 * is used without a null check.
	 */
	private void updateHeaderTimes() {
		if (CollectionUtils.isEmpty(records))
			return;
		long today = DateUtil.currentTime();
		long year = DateUtil.startOfYear();
		DoorlockRecord record;
		long recordTime;
		for (int i = 0; i < records.size(); i++) {
			record = records.get(i);
			recordTime = DateUtils.parseDate(record.ctime).getTime();
			int difference = DateUtil.dayDiff(today, recordTime);
			// Clearing first removes labels left over from an earlier pass, so a record that is no
			// longer first in its day loses its header.
			record.headTime = "";
			if (i == 0) {
				// The recordTime > year flag tells the label formatter whether the record falls
				// within the current year.
				record.headTime = DateUtil.formatDateLabel(difference, recordTime > year, recordTime);
			} else {
				DoorlockRecord tmp = records.get(i - 1);
				int time = DateUtil.dayDiff(today, DateUtils.parseDate(tmp.ctime).getTime());
				if (difference != time) {
					record.headTime = DateUtil.formatDateLabel(difference, recordTime > year, recordTime);
				}
			}
		}
	}

	static class DoorLockHistoryViewHolder extends RecyclerView.ViewHolder {

		ImageView icon;
		TextView time;
		TextView title;
		TextView content;
		TextView headerTime;

		DoorLockHistoryViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.image_icon);
			title = (TextView) itemView.findViewById(R.id.text_title);
			content = (TextView) itemView.findViewById(R.id.text_content);
			time = (TextView) itemView.findViewById(R.id.text_time);
			headerTime = (TextView) itemView.findViewById(R.id.text_header_time);
			// History rows never show media, so the media block of the shared item layout is
			// hidden once, when the holder is created.
			itemView.findViewById(R.id.layout_content_media).setVisibility(View.GONE);
		}
	}
}
