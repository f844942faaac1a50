/*
 * Declares the callbacks the door-bell presenter uses to push restored or changed trigger state
 * back into the screen, plus the presenter base bound to that view.
 */
package com.cydalin.ui.onekey.trigger.device.doorbell;

import com.cydalin.base.MvpContract;
import com.cydalin.ui.Presenter;
import com.cydalin.ui.onekey.trigger.SceneTrigger;

public interface DoorBellContract {
    interface DoorBellView extends MvpContract.HasContext {
        void setTriggerChecked(SceneTrigger trigger);

        void refreshContent();
    }


    abstract class DoorBellPresenterBase extends Presenter<DoorBellView> {

    }
}
