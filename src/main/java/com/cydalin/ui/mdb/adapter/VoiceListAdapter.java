/*
 * Builds a synthesized-voice list in HeaderFooterAdapter's content area from three kinds of row:
 * one default row first, then one row per voice, and an add row only when there are no voices.
 * setVoices stores the synthesized list shown in the default row and rebuilds items through
 * setItems. getContentItemType maps each position to a row kind, and onCreateContentViewHolder
 * inflates the matching layout. The add buttons on the default row and the add row both go through
 * getContentCount, which opens the add-voice page only while there are fewer than twenty voices.
 * In editable mode, voice rows report long presses and their position to the listener from
 * setOnVoiceLongClickListener.
 */
package com.cydalin.ui.mdb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.view.HeaderFooterAdapter;
import com.cydalin.ui.view.VoiceItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * @file VoiceListAdapter
 * @brief 合成语音列表适配器
 */

public class VoiceListAdapter extends HeaderFooterAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * A mixed list: index 0 holds the boxed TYPE_DEFAULT as a marker, then VoiceData objects
     * follow, and the boxed TYPE_ADD may come last. Only the VoiceData entries count as voices.
     */
    private List<Object> items;
    /**
     * These view type ids are also boxed into items as row markers.
     */
    private int TYPE_DEFAULT = 1;
    private int TYPE_VOICE = 2;
    private int TYPE_ADD = 3;
    /**
     * The adapter's own list, filled by setVoices. Only its first element is ever shown.
     */
    private List<VoiceData> synthesizedVoices;
    private String title;
    private boolean editable = false;
    private VoiceLongClickListener listener;
    ArrayList<VoiceItemHolder> voiceHolders = new ArrayList<>();

    public VoiceListAdapter(Context context, String title) {
        this.context = context;
        this.title = title;
        inflater = LayoutInflater.from(this.context);
        synthesizedVoices = new ArrayList<>();
        items = new ArrayList<>();
    }

    /**
     * Takes effect on the next bind, so rows already on screen keep their old mode until they are
     * rebound.
     */
    public void setEditable(boolean edit) {
        editable = edit;
    }

    public void setVoices(List<VoiceData> voices, List<VoiceData> synthesizedVoices) {
        // Copied into the adapter's own list, so later changes to the caller's list are not seen.
        // A null or empty list clears it, which hides the default row's content.
        this.synthesizedVoices.clear();
        if (synthesizedVoices != null && !synthesizedVoices.isEmpty()) {
            this.synthesizedVoices.addAll(synthesizedVoices);
        }
        setItems(voices);
    }

    public void setItems(List<VoiceData> voices) {
        items.clear();
        // The default marker always comes first. Null voices give [default, add], and three voices
        // give [default, v1, v2, v3].
        items.add(TYPE_DEFAULT);
        if (voices != null) {
            items.addAll(voices);
        }
        if (voices == null || voices.size() == 0) {
            items.add(TYPE_ADD);
        }
        notifyDataSetChanged();

    }

    @Override
    public int getContentItemType(int position) {
        Object item = items.get(position);
        // Position 0 is typed by its index, not its content. Any later entry that is not a
        // VoiceData is an add row.
        if (position == 0) {
            return TYPE_DEFAULT;
        } else if (item instanceof VoiceData) {
            return TYPE_VOICE;
        }
        return TYPE_ADD;
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DefaultVoiceHolder) {
            DefaultVoiceHolder dfHolder = (DefaultVoiceHolder) holder;

            dfHolder.statusText.setVisibility(View.GONE);
            // With no synthesized voice, the title and item are hidden but the row itself still
            // holds position 0.
            if (synthesizedVoices == null || synthesizedVoices.size() == 0) {
                dfHolder.title.setVisibility(View.GONE);
                dfHolder.defaultVoiceItem.setVisibility(View.GONE);
                return;
            }
            dfHolder.title.setVisibility(View.VISIBLE);
            dfHolder.defaultVoiceItem.setVisibility(View.VISIBLE);
            VoiceData voiceData = synthesizedVoices.get(0);
            dfHolder.defaultVoiceItem.setContent(voiceData);
            // The default item is drawn without synthesis status, divider or add time.
            dfHolder.defaultVoiceItem.setSynStatus(false);
            dfHolder.defaultVoiceItem.setLineVisible(false);
            dfHolder.defaultVoiceItem.setIsShowAddTimeTV(false);
            dfHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContentCount();
                }
            });

            // The button is shown only in edit mode, though its listener is set either way.
            dfHolder.addButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        } else if (holder instanceof VoiceItemHolder) {
            Object item = items.get(position);
            VoiceData voiceData = (VoiceData) item;
            // Position 1 is the first voice row, directly under the default row, so it drops its
            // divider. The position indexes items directly.
            if (position == 1) {
                ((VoiceItemHolder) holder).voiceItem.setLineVisible(false);
            } else {
                ((VoiceItemHolder) holder).voiceItem.setLineVisible(true);
            }
            VoiceItemHolder vHolder = (VoiceItemHolder) holder;
            vHolder.voiceItem.setTag(voiceData.getId());
            vHolder.voiceItem.setContent(voiceData);
            // The long-press handler is set or cleared on every bind because holders are recycled
            // between edit mode and view mode.
            if (editable) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Passes the position captured at bind time. The listener has to be set
                        // before edit mode is used.
                        listener.onVoiceLongClick(v, position);
                        // Returning false marks the long press as not consumed.
                        return false;
                    }
                });
            } else {
                holder.itemView.setOnLongClickListener(null);
                holder.itemView.setLongClickable(false);
            }
        } else {
            AddVoiceHolder addHolder = (AddVoiceHolder) holder;
            addHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContentCount();
                }
            });
        }
    }

    // 声音数量未达上限时打开添加声音页面，否则提示
    private void getContentCount() {
        // Counts only VoiceData, so the default and add markers are left out: 20 voices shows the
        // limit toast, and 19 opens the page.
        int num = 0;
        for (Object object : items) {
            if (object instanceof VoiceData) {
                num++;
            }
        }
        if (num >= 20) {
            ToastUtils.showLong(context, R.string.voice_synthetic_save_fail_limit);
        } else {
            // Hands the adapter's title on to the add-voice page.
            ActivityLauncher.openMdbAddVoice(context, title);
        }
    }

    @Override
    public int getContentItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {

        // Each known view type gets its own layout, and any other type returns null.
        if (viewType == TYPE_DEFAULT) {
            View view = inflater.inflate(R.layout.mdb_defaul_voice_item, parent, false);
            return new DefaultVoiceHolder(view);
        } else if (viewType == TYPE_VOICE) {
            View view = inflater.inflate(R.layout.mdb_list_voice_item, parent, false);
            VoiceItemHolder voiceItemHolder = new VoiceItemHolder(view);
            voiceHolders.add(voiceItemHolder);
            return new VoiceItemHolder(view);
        } else if (viewType == TYPE_ADD) {
            View view = inflater.inflate(R.layout.view_add_voice_item, parent, false);
            return new AddVoiceHolder(view);
        }
        return null;
    }

    private class DefaultVoiceHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;
        TextView statusText;
        VoiceItemView defaultVoiceItem;
        ImageButton addButton;

        public DefaultVoiceHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.title2);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            defaultVoiceItem = (VoiceItemView) itemView.findViewById(R.id.mdb_voice_defaul);
            addButton = (ImageButton) itemView.findViewById(R.id.btn_add);
        }
    }

    public class VoiceItemHolder extends RecyclerView.ViewHolder {
        public VoiceItemView voiceItem;
        TextView statusText;

        public VoiceItemHolder(View itemView) {
            super(itemView);
            voiceItem = (VoiceItemView) itemView.findViewById(R.id.mdb_voice_list);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            // Stores the holder as the view's tag so code that holds only the view can reach its
            // voiceItem.
            itemView.setTag(this);
        }
    }

    private class AddVoiceHolder extends RecyclerView.ViewHolder {
        View addButton;

        public AddVoiceHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.add_voice_btn);
        }
    }

    public void setOnVoiceLongClickListener(VoiceLongClickListener l) {
        listener = l;
    }

    public interface VoiceLongClickListener {
        void onVoiceLongClick(View view, int position);
    }
}
