package com.cydalin.ui.mdb.contract;

import com.cydalin.base.MvpContract;
import com.cydalin.business.voice.bean.VoiceData;

import java.util.List;

public interface VoiceContracts {

    interface VoicePresenter extends MvpContract.View2<VoiceView> {

        void removeVoice(int position);

        String getVoiceName(int type);

        void setVoiceName(int type, String name);

        void playVoice();

        void startRecording();

        void stopRecording();

        void cancelRecording();
    }

    interface VoiceView extends MvpContract.HasContext<VoicePresenter> {

        void showVoices(List<VoiceData> rings, List<VoiceData> alerts);

        void showVoiceProgress(String name, boolean success);

        void setRecording(boolean recording);

        void showVoiceState(String name, boolean success);

        void showVoiceName(String name);

        void showVoices(List<VoiceData> voices);

        void hideVoiceList();

        void showSelectedIndex(int index);

        void showVoiceList();
    }
}
