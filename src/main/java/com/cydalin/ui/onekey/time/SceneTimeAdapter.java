/*
 * Shows the time conditions of a scene as list rows and sets the height of the hosting ListView to
 * fit every row. setTimePoints copies the given list and resizes the view. Each bound row gets a
 * numbered title, a date range for repeat periods, and a time text built by formatTimeText and
 * formatWeekRepeat through TimeFormatter. A delete edits the scene held by SceneManager, reloads
 * the rows from that scene, and reports the scene to the OnSceneChangeListener if one is set.
 */
package com.cydalin.ui.onekey.time;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.TriggerTimeRange;
import com.cydalin.spotmau.scene.cache.SceneManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SceneTimeAdapter extends BaseAdapter {

    private Context context;
    private ListView listView;

    /**
     * The adapter keeps its own list of the rows, so the caller's list, which the delete handler
     * edits, is not shared; rows here change only when setTimePoints runs again.
     */
    private List<TriggerTimeRange> timePoints = new LinkedList<TriggerTimeRange>();

    public SceneTimeAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    /**
     * Null clears the rows. The height is set after notifyDataSetChanged and reads getCount, so it
     * matches the new row count.
     */
    public void setTimePoints(List<TriggerTimeRange> timePoints) {
        this.timePoints.clear();
        if (timePoints != null) {
            this.timePoints.addAll(timePoints);
        }
        notifyDataSetChanged();
        updateListHeight();
    }

    private void updateListHeight() {
        // An empty list gives the view zero height instead of the formula below, which would
        // subtract one divider.
        if (getCount() <= 0) {
            ViewGroup.LayoutParams lp1 = listView.getLayoutParams();
            lp1.height = 0;
            listView.setLayoutParams(lp1);
            return;
        }
        //按条目数设置列表的高度
        int singleLineHeight = (int) context.getResources().getDimension(R.dimen.scene_add_hint_height);
        int count = getCount();
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        // The height is the rows plus one divider between each pair: 3 rows of 48 px with a 1 px
        // divider give 3*48 + 2*1 = 146 px. It is exact only when every row is as tall as the
        // scene_add_hint_height dimension.
        lp.height = singleLineHeight * count + (listView.getDividerHeight() * (count - 1));
        listView.setLayoutParams(lp);
    }

    @Override
    public int getCount() {
        return timePoints.size();
    }

    public Object getItem(int i) {
        return getTimePoint(i);
    }

    public TriggerTimeRange getTimePoint(int pos) {
        return timePoints.get(pos);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * 周的名称
     */
    private static final String[] weekdayNames = {"一", "二", "三", "四", "五", "六", "日"};

    static class ViewHolder {
        View deleteButton;
        TextView dateText;
        TextView timeText;
        View divider;
        View dividerMargin;
        TextView nameText;
    }

    public View getView(final int position, View view, ViewGroup vg) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();

            view = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_timepoint, null);

            holder.deleteButton = view.findViewById(R.id.image_delete);
            holder.dateText = (TextView) view.findViewById(R.id.text_date);
            holder.timeText = (TextView) view.findViewById(R.id.text_time);
            holder.divider = view.findViewById(R.id.line);
            holder.dividerMargin = view.findViewById(R.id.line_margin);
            holder.nameText = (TextView) view.findViewById(R.id.text_name);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Only the last row shows the line view; every other row shows line_margin instead.
        holder.dividerMargin.setVisibility(
                position == getCount() - 1 ? View.GONE : View.VISIBLE
        );
        holder.divider.setVisibility(
                position == getCount() - 1 ? View.VISIBLE : View.GONE
        );

        TriggerTimeRange timePoint = getTimePoint(position);
        Logs.debug("scene_time", timePoint.toString());

        // The listener is set on every bind because row views are recycled. Deleting by position
        // assumes this adapter's order matches the current scene's getTimingV2() list, which is
        // then re-read so the rows are renumbered.
        holder.deleteButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // 从当前情景中删除该时间条件
                        ControlScene scene = SceneManager.getInstance().getCurrentScene();
                        // The removal runs before updateSceneMode, setTimePoints and the listener,
                        // so all three see the shortened list.
                        scene.getTimingV2().remove(position);
                        scene.updateSceneMode();
                        setTimePoints(scene.getTimingV2());
                        if (null != sceneChangeListener) {
                            sceneChangeListener.onSceneChanged(scene);
                        }
                    }
                }
        );

        // The title is the point or range prefix plus a one-based index, so position 0 reads as
        // prefix + "1". The numbers shift after a delete because the rows are rebound.
        String titleName = context.getString(isTimePoint(timePoint) ? R.string.scene_time_point_title : R.string.scene_time_range_title) + (position + 1);
        holder.nameText.setText(titleName);
        // Only a family head sees the delete button.
        holder.deleteButton.setVisibility(FamilyManager.isFamilyHead() ? View.VISIBLE : View.GONE);

        String dateText = formatTimeRange(timePoint);
        // The date line appears only for ranges whose repeat has both a begin and an end; time
        // points show their date inside the time text instead.
        holder.dateText.setVisibility(isTimePoint(timePoint) || TextUtils.isEmpty(dateText) ? View.GONE : View.VISIBLE);
        holder.dateText.setText(dateText);
        holder.timeText.setText(
                formatTimeText(timePoint)
        );
        return view;
    }


    /**
     * 生成日期段描述字符
     */
    private String formatTimeRange(TriggerTimeRange timePoint) {
        // Both bounds are needed. The stored values are seconds, so they are multiplied by 1000,
        // formatted as yyyy/MM/dd and joined with a hyphen.
        if (timePoint.repeat == null || timePoint.repeat.end_time == null || timePoint.repeat.begin_time == null) {
            return "";
        }
        return TimeFormatter.formatDate(timePoint.repeat.begin_time * 1000l) + "-" +
                TimeFormatter.formatDate(timePoint.repeat.end_time * 1000l);
    }

    private String formatTimeText(TriggerTimeRange timePoint) {
        // 1。时点
        if (isTimePoint(timePoint)) {
            // A time point whose repeat has a begin date is prefixed with that date; otherwise it
            // gets a week pattern. With no repeat at all, the bare HH:mm is returned.
            String time = TimeFormatter.formatTime(timePoint.trig_bgn_time * 1000l);
            if (timePoint.repeat != null) {
                if (timePoint.repeat.begin_time != null) {
                    time = TimeFormatter.formatDate(timePoint.repeat.begin_time * 1000l) + " " + time;
                } else {
                    String repeat = formatWeekRepeat(timePoint);
                    if (!TextUtils.isEmpty(repeat)) {
                        time = repeat + " " + time;
                    }
                }
            }
            return time;

        }
        // 2。区间
        long start = timePoint.trig_bgn_time * 1000l;
        long end = timePoint.trig_end_time * 1000l;
        String endTime = TimeFormatter.formatTime(end);
        // 86400000 = 一天的毫秒数
        if (end >= 86400000L || end <= start) {
            // The end gets the next-day mark when it reaches a full day or does not come after the
            // start, e.g. a start of 79200000 ms and an end of 21600000 ms.
            endTime = "次日" + endTime;
        }
        String time = TimeFormatter.formatTime(start) + "-" + endTime;
        // formatWeekRepeat never returns an empty string, so ranges always get a weekday prefix,
        // 每天 when no days are set.
        String repeat = formatWeekRepeat(timePoint);
        if (!TextUtils.isEmpty(repeat)) {
            time = repeat + " " + time;
        }
        return time;
    }

    /**
     * 处理周重复的几种情况。周一周日都没点的情况也认为每天。
     */
    private String formatWeekRepeat(TriggerTimeRange timePoint2) {
        if (timePoint2.repeat != null && timePoint2.repeat.week_valid != null && !timePoint2.repeat.week_valid.isEmpty()) {
            // This sorts the scene's own week_valid list in place, and the size checks below rely
            // on that order.
            Collections.sort(timePoint2.repeat.week_valid);
            // Days run from 1 (Monday) to 7 (Sunday). Six days name the one left out: for
            // [1,2,3,4,6,7], findFirstMissingDay gives index 4, read from weekdayNames, where
            // index 0 is 一.
            if (timePoint2.repeat.week_valid.size() == 6) {
                return String.format("除周%s外", weekdayNames[TimeFormatter.findFirstMissingDay(timePoint2.repeat.week_valid)]);
            }
            // After sorting, five days ending in 5 are read as 1 to 5, and two days starting with
            // 6 as [6,7]. Other five- or two-day sets fall through to the full listing.
            if (timePoint2.repeat.week_valid.size() == 5) {
                if (timePoint2.repeat.week_valid.get(4) == 5) {
                    return "工作日";
                }
            } else if (timePoint2.repeat.week_valid.size() == 2) {
                if (timePoint2.repeat.week_valid.get(0) == 6) {
                    return "周末";
                }
            }
            if (timePoint2.repeat.week_valid.size() == 7) {
                return "每天";
            }

            // Day value d reads entry d-1 of scene_week_days. Names are joined with spaces after
            // 每周 and the trailing space is cut, so [1,3] gives 每周 plus the first and third names.
            String[] weeks = context.getResources().getStringArray(R.array.scene_week_days);
            // 星期一是1，星期天是7.
            String weekValues = "每周";
            for (int i = 0; i < timePoint2.repeat.week_valid.size(); i++) {
                weekValues += weeks[timePoint2.repeat.week_valid.get(i) - 1] + " ";
            }
            if (weekValues.endsWith(" ")) {
                weekValues = weekValues.substring(0, weekValues.length() - 1);
            }

            return weekValues;
        }
        // A null or empty week_valid is shown as every day.
        return "每天";
    }

    /**
     * 是否为时间点
     */
    private boolean isTimePoint(TriggerTimeRange timePoint) {
        return ControlScene.getTimeMode(timePoint) == ControlScene.TimeMode.POINT;
    }

    private OnSceneChangeListener sceneChangeListener;

    public void setSceneChangeListener(OnSceneChangeListener sceneChangeListener) {
        this.sceneChangeListener = sceneChangeListener;
    }

    /**
     * Called after a delete, with the scene already edited and the rows reloaded.
     */
    public interface OnSceneChangeListener {
        public void onSceneChanged(ControlScene scene);
    }


}
