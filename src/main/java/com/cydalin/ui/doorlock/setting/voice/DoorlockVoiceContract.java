package com.cydalin.ui.doorlock.setting.voice;

import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

/**
 * Pairs the voice-level screen with its presenter. The screen passes levels 0 to 3.
 */
public interface DoorlockVoiceContract {
    interface DoorlockVoiceView extends MvpView {
        void highlightLevel(int level);
    }

    interface DoorlockVoicePresenter extends DoorlockPresenter<DoorlockVoiceView> {
        void showVoiceSetting(int requestCode);

        void onLevelSelected(int level);

        int getVoiceLevel();

        /** Bluetooth locks validate when a level is sent; others before the page is used. */
        boolean needsUserValidation();
    }
}
