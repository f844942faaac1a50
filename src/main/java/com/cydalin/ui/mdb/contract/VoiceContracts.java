/*
 * Pairs a voice presenter with its view. The presenter loads, syncs, renames and deletes voices,
 * stops, and refreshes voice status. The view receives the results: voice lists, given either as
 * separate ring and alert lists or as one list; ring and alert setting names with a success flag;
 * messages and toasts; and loading and header changes.
 */
package com.cydalin.ui.mdb.contract;

import com.cydalin.base.MvpContract;
import com.cydalin.business.voice.bean.VoiceData;

import java.util.List;

public interface VoiceContracts {

    interface VoicePresenter extends MvpContract.ViewHoldingPresenter<VoiceView> {

        void deleteVoice(int position);

        String getVoiceName(int type);

        void renameVoice(int type, String name);

        void loadVoices();

        void syncVoices();

        void stop();

        void refreshVoiceStatus();
    }

    interface VoiceView extends MvpContract.HasContext<VoicePresenter> {

        void showVoices(List<VoiceData> rings, List<VoiceData> alerts);

        void showRingSetting(String name, boolean success);

        void showVoiceList(boolean recording);

        void showAlertSetting(String name, boolean success);

        void showMessage(String name);

        void showVoices(List<VoiceData> voices);

        void hideLoading();

        void showToast(int index);

        void showHeader();
    }
}
