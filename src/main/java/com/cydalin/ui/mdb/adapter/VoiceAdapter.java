/*
 * Lists voices as single-select rows and marks the one that is playing. Tapping a row selects it
 * and asks the shared VoiceManager to play that voice, or to stop recording for the entry with id
 * -100. The manager reports back through onStatusChanged, which sets the playing flag only when
 * the report is for the selected voice, then redraws. The selected row shows a low-sound icon for
 * the -100 entry, a loud-sound icon while playing, and no icon otherwise. The constructor
 * registers this adapter as a playback listener with the singleton.
 */
package com.cydalin.ui.mdb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.listener.VoicePlayerListener;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.SettingItemView;

import java.util.List;

/**
 * @file VoiceAdapter
 * @brief 声音列表适配器
 */

public class VoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements VoicePlayerListener {
    private List<VoiceData> voices;
    private Context context;
    /**
     * True while the selected voice's last reported status is 0 or 1. Only onStatusChanged changes
     * it.
     */
    private boolean playing;
    /**
     * Replaced by the constructor's value. When it lies outside the list, getSelectedVoice returns
     * null and status callbacks are ignored.
     */
    private int selectedIndex = 0;

    /**
     * @param context   上下文
     * @param voices    声音列表
     * @param selectedId 选中项的位置
     */
    public VoiceAdapter(Context context, List<VoiceData> voices, int selectedId) {
        this.context = context;
        this.voices = voices;
        this.selectedIndex = selectedId;
        VoiceManager.getInstance().addPlaybackListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.mdb_local_tones_item, parent, false);
        return new VoiceHolder(context, itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final VoiceData voice = voices.get(position);
        final VoiceHolder voiceHolder = (VoiceHolder) holder;
        voiceHolder.settingItem.getTitleTextView().setText(voice.getName());
        // The -100 check comes first, so a selected -100 entry shows the low icon whatever the
        // playing flag says.
        if (voice.getId() == -100L && selectedIndex == position){
            voiceHolder.settingItem.getTitleTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ipc_icon_sound_low, 0);
        }else if (selectedIndex == position && playing) {
            voiceHolder.settingItem.getTitleTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ipc_icon_sound_loud, 0);
        } else {
            // Clears the icon explicitly because a recycled row may still carry one.
            voiceHolder.settingItem.getTitleTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        voiceHolder.settingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection changes before playback is requested, so the status reports that
                // follow are compared against the new selection.
                selectedIndex = position;
                //点击播放声音
                if (voice.getId() != -100L){
                    VoiceManager.getInstance().playVoice(voice);
                }else {
                    VoiceManager.getInstance().stopRecording();
                }
                notifyDataSetChanged();
            }
        });

        // 是否选中
        voiceHolder.settingItem.setCheck(selectedIndex == position);
    }

    @Override
    public void onProgressChanged(VoiceData voiceData, int progress) {
    }

    @Override
    public void onStatusChanged(VoiceData voiceData, int status) {
        // Ignores reports when no valid row is selected, for example with a starting index of -1.
        if (selectedIndex < 0 || selectedIndex >= voices.size()) {
            return;
        }

        VoiceData data = voices.get(selectedIndex);
        // Reports for any other voice are dropped. The match goes through VoiceData.equals.
        if (data != null && data.equals(voiceData)) {
            switch (status) {
                // Statuses 0 and 1 count as playing. Every other value, including unknown ones,
                // counts as stopped.
                case 0:
                case 1:
                    playing = true;
                    break;

                default:
                    playing = false;
                    break;
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return voices != null ? voices.size() : 0;
    }

    public VoiceData getSelectedVoice() {
        // Returns null for a null or empty list or an index out of range, such as 3 in a
        // three-item list.
        if (voices != null && voices.size() > 0 && selectedIndex >= 0 && voices.size() > selectedIndex) {
            return voices.get(selectedIndex);
        }
        return null;
    }

    public static class VoiceHolder extends RecyclerView.ViewHolder {
        SettingItemView settingItem;

        public VoiceHolder(Context context, View itemView) {
            super(itemView);
            // The root of mdb_local_tones_item has to be a SettingItemView for this cast to
            // succeed.
            settingItem = (SettingItemView) itemView;
            settingItem.getTitleTextView().setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.public_list_margin_without_shade));
            settingItem.getTitleTextView().setMaxEms(10); /// 设置视图能显示的字符数
            settingItem.getTitleTextView().setSingleLine();
            settingItem.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
