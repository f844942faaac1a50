/*
 * Callback for taps on a face slot, passing the face and a numeric click type.
 */
package com.cydalin.ui.facerecog.listener;

import com.cydalin.business.facerecog.bean.FaceInfo;

public interface FaceItemClickListener {
    void onFaceItemClick(FaceInfo faceInfo, int clickType);
}
