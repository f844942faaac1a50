package com.cydalin.common.util;

import android.content.Context;
import android.content.res.Configuration;

public class DisplayUtil {

    /**
     * Whether on-screen controls hide themselves after a while: on a landscape (full screen) view.
     */
    public static boolean isAutoHideEnabled(Context context) {
        return context != null && context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
