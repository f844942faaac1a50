/*
 * Pairs a view for the scene info screen with an abstract presenter bound to it. The view shows a
 * scene, its texts, errors, button states, toasts and loading, and can close itself. The presenter
 * accepts a saving flag and carries out save and delete.
 */
package com.cydalin.ui.onekey.add;

import com.cydalin.base.HasContext;
import com.cydalin.spotmau.scene.bean.ControlScene;

public interface SceneInfoContract {
    interface View extends HasContext {
        void showScene(ControlScene scene, boolean isSure);

        void showName(String name);

        void showNameAndDesc(String name, String desc);

        void showError(boolean isMax, String error);

        void setButtonsEnabled(boolean enableSave, boolean enableTest, boolean enableDelete);

        void showToast(String text, boolean longToast);

        void finishView();

        void showLoading();

        /**
         * Asks the user to add a face first (a face condition has no face to match yet).
         */
        void showFaceEmptyDialog();
    }

    abstract class Presenter extends com.cydalin.ui.Presenter<View> {
        public abstract void setSaving(boolean saving);

        public abstract void onSave();

        public abstract void onDelete();
    }
}
