/*
 * Callback invoked with the view that was clicked.
 */
package com.cydalin.common;

import android.view.View;

public interface ViewClickCallback {
	void onViewClick(View view);
}
