/*
 * Root component contract that hands out the LogUploader and starts uploading.
 */
package com.cydalin.spotmau.Log.upload;

import com.cydalin.spotmau.corecomponent.api.RootComponent;

public interface LogComponent extends RootComponent {

    LogUploader getUploader();

    void startUpload();
}
