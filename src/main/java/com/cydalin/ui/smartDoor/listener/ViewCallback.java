/*
 * Declares a single callback that receives the view a click happened on.
 */
package com.cydalin.ui.smartDoor.listener;

import android.view.View;

public interface ViewCallback {

    void onViewClick(View view);
}
