/*
 * Shows the record-duration choices from a string array as a RecyclerView list, in which the last
 * row is a custom entry. setRecordTime turns the seconds into the index of the row to tick and
 * redraws every row. When no preset matches, onBindViewHolder puts an arrow on the last row and
 * shows the formatted time there. A tap only reports its position to OnItemSelectListener; the
 * tick moves only when the caller calls setRecordTime again.
 */
package com.cydalin.ui.onekey.execute.device;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.smartctrl.scene.SceneUIUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 设置录像时长
 */

public class IpcRecordTimeAdapter extends RecyclerView.Adapter<IpcRecordTimeAdapter.TimeViewHolder> {
    private Context context;
    private long recordTime;
    /**
     * Defaults to 0, so the first row is ticked until setRecordTime is called. It is computed from
     * the seconds rather than looked up in options, so it lines up with a row only while the array
     * lists its presets in that order.
     */
    private int selectedPosition;
    /**
     * Read once when the adapter is created; its size is the item count, and its last entry is
     * always drawn as the custom row.
     */
    private List<String> options = Arrays.asList(ResourceUtil.getStringArray(R.array.onekey_ipcsetrecordtime_item));
    private OnItemSelectListener listener;

    public void setRecordTime(long timeInSeconds) {
        recordTime = timeInSeconds;
        // The presets 10, 20, 30 and 45 s map to their index, such as 30 s to 2 and 45 s to 3;
        // anything else gives -1, the custom row.
        if ((recordTime < 40 && recordTime > 0 && recordTime % 10 == 0) || recordTime == 45) {
            selectedPosition = (int) (recordTime / 10) - 1;
        }
        else {
            selectedPosition = -1;
        }
        // Redraws every row so the old tick or custom time is cleared as well as the new one
        // drawn.
        notifyDataSetChanged();
    }

    public IpcRecordTimeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.adapter_onekey_ipcrecordtime, parent, false);
        TimeViewHolder holder = new TimeViewHolder(view);
        holder.icon = (ImageView) view.findViewById(R.id.iv_ipcrecordsettime_sel);
        holder.label = (TextView) view.findViewById(R.id.tv_ipcrecordsettime_hint);
        holder.timeLabel = (TextView) view.findViewById(R.id.tv_ipcrecordsettime_hint_time);
        return holder;
    }

    @Override
    public void onBindViewHolder(TimeViewHolder holder, final int position) {
        holder.label.setText(options.get(position));

        // Holders are recycled, so the time label is hidden first; otherwise a row that once
        // showed the custom time would keep showing it.
        holder.timeLabel.setVisibility(View.GONE);
        // The last row always gets the arrow and shows the time only when no preset matched, for
        // example 40 s, which setRecordTime turns into -1.
        if (position == getItemCount() - 1) {
            holder.icon.setImageResource(R.drawable.select_arrow_right);
            holder.icon.setVisibility(View.VISIBLE);

            if (selectedPosition == -1) {
                holder.timeLabel.setVisibility(View.VISIBLE);
                holder.timeLabel.setText(SceneUIUtils.formatDuration(recordTime));
            }

        } else {
            if (selectedPosition == position) {
                holder.icon.setImageResource(R.drawable.select_tick);
                holder.icon.setVisibility(View.VISIBLE);

            } else {
                // Clears a tick left on a recycled holder.
                holder.icon.setVisibility(View.GONE);
            }
        }

        // The position is captured at bind time, and the adapter's own selection stays as it is
        // until the caller reacts.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps do nothing.
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    static class TimeViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;
        public TextView timeLabel;

        public TimeViewHolder(View itemView) {
            super(itemView);
        }
    }
}
