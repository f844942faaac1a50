/*
 * Plugs the log module into the component framework: starting an upload goes to LogUploadReceiver,
 * the uploader handed out is the FaultReportManager singleton, and the lifecycle hooks do nothing.
 */
package com.cydalin.spotmau.Log;

import com.cydalin.spotmau.Log.upload.LogComponent;
import com.cydalin.spotmau.Log.upload.LogUploader;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;

public class LogModuleImpl implements LogComponent {

    @Override
    public void startUpload() {
        LogUploadReceiver.startLogUpload();
    }

    @Override
    public LogUploader getUploader() {
        return FaultReportManager.getInstance();
    }

    @Override
    public void onStart(ComponentContext context) {

    }

    @Override
    public void onInit(ComponentContext context) {

    }

    @Override
    public void onCollectDependencies() {

    }
}
