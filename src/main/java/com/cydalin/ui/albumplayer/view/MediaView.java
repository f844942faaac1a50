/*
 * Base view contract; MediaPresenter forwards loading, error, control, fullscreen and context
 * calls here.
 */
package com.cydalin.ui.albumplayer.view;

import android.content.Context;

public interface MediaView {
    void setLoading(boolean b);

    void showError(int resId);

    void setControlsEnabled(boolean tipVideoPlay);

    void setFullscreen(boolean fullscreen);

    Context getContext();
}
