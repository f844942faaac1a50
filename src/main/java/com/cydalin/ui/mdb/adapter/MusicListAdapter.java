/*
 * Shows music entries with a name, an mm:ss duration and a check box, and tracks a
 * multi-selection. Selection is kept in two structures that change together: checkedStates, keyed
 * by list position, drives the check boxes, and selectedList holds the chosen MusicData and is
 * matched by URL on removal. Tapping either the check box or the whole row toggles the selection,
 * and each toggle reports the full selectedList to the listener from setSelectionListener, which
 * has to be set before the first tap. setMusicList replaces the shown rows but leaves the
 * selection state, still keyed by position, as it was.
 */
package com.cydalin.ui.mdb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.mdb.activity.MdbVoiceSelectActivity.MusicData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * @file MusicListAdapter
 * @brief 音乐选择列表适配器
 */

public class MusicListAdapter extends BaseAdapter {

    public interface MusicSelectionListener {
        void onSelectionChanged(ArrayList<MusicData> selectedList);
    }

    private LayoutInflater inflater;
    private MusicSelectionListener listener;
    private List<MusicData> allMusic;
    /**
     * Rows come from this list, not from allMusic. It starts empty, so getCount is 0 until
     * setMusicList is called.
     */
    private ArrayList<MusicData> musicList = new ArrayList<>();
    private ArrayList<MusicData> selectedList = new ArrayList<>();
    /**
     * Only whether a key is present is ever tested, and the stored values are always true.
     */
    private Map<Integer, Boolean> checkedStates = new HashMap<>();

    public MusicListAdapter(Context context, List<MusicData> mAll) {
        inflater = LayoutInflater.from(context);
        allMusic = mAll;
    }

    public void setMusicList(ArrayList<MusicData> mList) {
        musicList = mList;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so later toggles change what the caller holds.
     */
    public ArrayList<MusicData> getSelectedMusic() {
        return selectedList;
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MusicViewHolder holder;
        // Inflates the row and looks up its views only for a fresh row. A recycled convertView
        // brings its holder back through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mdb_music_list_item, parent, false);
            holder = new MusicViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name_view);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_check);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.music_layout);
            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }

        final MusicData music = (MusicData) getItem(position);
        holder.nameView.setText(music.getName());
        // The time is cast to long and passed to formatDuration, which treats it as milliseconds.
        holder.timeView.setText(formatDuration((long) music.getTime()));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = ((CheckBox) v);
                // By the time onClick runs the box has already flipped, so isChecked is the new
                // state.
                boolean isChecked = checkBox.isChecked();
                if (isChecked) {
                    // 选中了音乐，添加到选中列表
                    selectedList.add(music);
                    checkedStates.put(position, true);
                } else {
                    checkedStates.remove(position);
                    // 取消选中，从选中列表中删除
                    for (int i = 0; i < selectedList.size(); i++) {
                        if (selectedList.get(i).getUrl().equals(music.getUrl())) {
                            selectedList.remove(i);
                        }
                    }
                }
                listener.onSelectionChanged(selectedList);
            }
        });

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap decides from checkedStates rather than the box, then redraws so the
                // box shows the change. The box's own path skips the redraw because the box
                // already shows its new state.
                if (!checkedStates.containsKey(position)) {
                    selectedList.add(music);
                    checkedStates.put(position, true);
                    notifyDataSetChanged();
                } else {
                    checkedStates.remove(position);
                    // 取消选中，从选中列表中删除
                    for (int i = 0; i < selectedList.size(); i++) {
                        if (selectedList.get(i).getUrl().equals(music.getUrl())) {
                            selectedList.remove(i);
                        }
                    }
                    notifyDataSetChanged();
                }
                listener.onSelectionChanged(selectedList);
            }
        });

        // Set on every call because convertView may still carry another position's check.
        if (checkedStates != null && checkedStates.containsKey(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }

    public void setSelectionListener(MusicSelectionListener l) {
        this.listener = l;
    }

    /**
     * Formats in UTC so a millisecond span maps straight to minutes and seconds: 83000 gives
     * 01:23. Spans of an hour or more wrap around, so 3661000 gives 01:01.
     */
    public static String formatDuration(Long duration) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(duration);
        return sdf.format(date);
    }

    class MusicViewHolder {
        TextView nameView;
        TextView timeView;
        CheckBox checkBox;
        RelativeLayout layout;
    }
}
