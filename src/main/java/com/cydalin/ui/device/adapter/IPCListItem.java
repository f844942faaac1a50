/*
 * A plain LinearLayout with no added behavior, which can be built from code or from an XML layout.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class IPCListItem extends LinearLayout {

    public IPCListItem(Context context) {
        super(context);
    }

    public IPCListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
