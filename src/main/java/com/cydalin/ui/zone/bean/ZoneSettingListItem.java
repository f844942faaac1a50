/*
 * Shows one zone row in a zone-picking list and reports taps. bind() fills in the zone's display
 * name and a small icon chosen by the zone's code. It also sets a select hint, which is INVISIBLE
 * rather than GONE when unselected so the row keeps its space, and a middle divider on every row
 * except the last. A tap passes the bound zone to the registered OnZoneSelectChangedListener.
 */
package com.cydalin.ui.zone.bean;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.ui.group.GroupHelper;

public class ZoneSettingListItem extends RecyclerView.ViewHolder implements
		View.OnClickListener {

	private final static String TAG = "ZoneSettingListItem";

	private Context mContext;

	private TextView mZoneNameView;

	private ImageView mSelectHintView;
	private ImageView mZoneIconView;
	private ImageView mZoneMidLine;
	private ImageView mZoneBottLine;

	private DeviceGroup mZoneInfo;
	private OnZoneSelectChangedListener mOnZoneSelectChangedListener;

	public ZoneSettingListItem(Context context, View itemView) {
		super(itemView);
		this.mContext = context;

		// init View
		mZoneNameView = (TextView) itemView.findViewById(R.id.zone_name);
		mSelectHintView = (ImageView) itemView.findViewById(R.id.select_hint);
		mZoneIconView = (ImageView) itemView.findViewById(R.id.zone_icon);
		mZoneMidLine = (ImageView) itemView.findViewById(R.id.zone_midline);
		mZoneBottLine = (ImageView) itemView.findViewById(R.id.zone_bottline);

		itemView.setOnClickListener(this);
	}

	public void bind(DeviceGroup zoneInfo, boolean isSelected, boolean isLast) {
		mZoneInfo = zoneInfo;
		// A null zone leaves all views untouched, but a later tap still reports null to the
		// listener.
		if (mZoneInfo == null) {
			return;
		}
		mZoneNameView.setText(GroupHelper
				.getDisplayName(this.mZoneInfo));
		if (isSelected) {
			mSelectHintView.setVisibility(View.VISIBLE);
		} else {
			mSelectHintView.setVisibility(View.INVISIBLE);
		}
		mZoneIconView.setBackgroundResource(ZoneIcon
				.getZoneIcon(mZoneInfo.code).getSmall());

		// The bottom line is GONE in both branches; only the middle line depends on isLast.
		if (isLast) {
			mZoneBottLine.setVisibility(View.GONE);
			mZoneMidLine.setVisibility(View.GONE);
		} else {
			mZoneBottLine.setVisibility(View.GONE);
			mZoneMidLine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Without a listener, taps are ignored.
		if (mOnZoneSelectChangedListener != null) {
			mOnZoneSelectChangedListener.onZoneSelectChanged(mZoneInfo);
		}
	}

	public void setOnZoneSelectChangedListener(
			OnZoneSelectChangedListener listener) {
		this.mOnZoneSelectChangedListener = listener;
	}

	/**
	 * Receives the zone last passed to bind(), which may be null.
	 */
	public interface OnZoneSelectChangedListener {

		public void onZoneSelectChanged(DeviceGroup mZoneInfo);
	}
}
