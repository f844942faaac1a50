/*
 * Draws a single-choice list of voices where the checked row is the one whose id equals
 * selectedVoiceId. A tap stores that voice's id and redraws every row so only one stays checked.
 * getSelectedVoice turns the id back into a voice, falling back to the first entry, and is what
 * the picker screen returns.
 */
package com.cydalin.ui.onekey.execute.device;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;

/**
 * 选择语音
 */

public class VoiceAdapter  extends RecyclerView.Adapter<VoiceAdapter.VoiceViewHolder> {
    private BaseSpotmauActivity activity;
    private ArrayList<VoiceData> voices;
    /**
     * Starts as the caller's id; if no voice has it, no row is checked, yet getSelectedVoice still
     * returns the first voice.
     */
    private long selectedVoiceId;
    /**
     * Starts at 0 and changes only on a tap; getSelectedVoice looks the voice up by id instead.
     */
    private int selectedPosition;

    public VoiceAdapter(BaseSpotmauActivity activity, long defaultVoiceId) {
        this.selectedVoiceId = defaultVoiceId;
        this.activity = activity;
    }

    @Override
    public VoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.adapter_onekey_select_voice, parent, false);
        VoiceViewHolder holder = new VoiceViewHolder(view);
        holder.switchItem = (SettingItemView) view.findViewById(R.id.item_onekey_select_voice);
        return holder;
    }

    @Override
    public void onBindViewHolder(VoiceViewHolder holder, final int position) {
        final VoiceData voice = voices.get(position);

        // Selection is decided by id, not by position, so it survives the list being refilled in a
        // different order.
        if (selectedVoiceId == voice.getId()) {
            holder.switchItem.setCheck(true);

        } else {
            holder.switchItem.setCheck(false);
        }

        // The top row has no divider line above it.
        if (position == 0) {
            holder.switchItem.setItemLine(false);
        } else {
            holder.switchItem.setItemLine(true);
        }

        holder.switchItem.getTitleTextView().setText(voice.getName());

        // The voice is captured at bind time; notifyDataSetChanged rebinds every row, so each
        // listener is replaced along with the check marks.
        holder.switchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedVoiceId = voice.getId();
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is null until setVoices is first called.
        if (voices == null) {
            return 0;
        }
        return voices.size();
    }

    public void setVoices(ArrayList<VoiceData> voices) {
        // The given list itself is kept, not a copy, so changes the caller makes to it show after
        // the next notify.
        this.voices = voices;
        notifyDataSetChanged();
    }

    public VoiceData getSelectedVoice() {
        if (voices == null || voices.isEmpty()) {
            return null;
        }
        for (VoiceData voice : voices) {
            if (voice.getId() == selectedVoiceId) {
                return voice;
            }
        }
        // No voice matched the id, for example the default 0 when no voice has id 0, so the first
        // voice is returned.
        return voices.get(0);
    }


    class VoiceViewHolder extends RecyclerView.ViewHolder {
        public SettingItemView switchItem;

        public VoiceViewHolder(View itemView) {
            super(itemView);
        }
    }
}
