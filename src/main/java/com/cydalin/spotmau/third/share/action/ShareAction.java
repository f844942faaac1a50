/*
 * Contract for sharing ShareParams content from a given Activity.
 */
package com.cydalin.spotmau.third.share.action;

import android.app.Activity;

import com.cydalin.spotmau.third.share.bean.ShareParams;

public interface ShareAction {


    void share(Activity activity, ShareParams params);


}
