/*
 * Lets the user pick the current scene's delay from a fixed list of display strings and stores the
 * choice as seconds. The scene's delay is turned into display text to preselect an entry. The
 * picked text is parsed back into seconds, stored on the scene held by SceneManager, and passed to
 * the registered callback with action 0.
 */
package com.cydalin.ui.onekey.add;

import android.view.View;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.view.NumberPickerDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class DelayPickerDialog extends NumberPickerDialog implements View.OnClickListener {

    //------------------------动作延迟------------------------------------------------------
    private static final String noDelayText = ResourceUtil.getString(R.string.onekey_edit_run_nodelay);
    /**
     * The unit strings are read once, when the class loads. formatDelay appends them and
     * parseDelay strips them, so both must match the list entries in R.array.delay_disp.
     */
    private static final String secondUnit = ResourceUtil.getString(R.string.second);
    private static final String minuteUnit = ResourceUtil.getString(R.string.minute);

    private ResultCallback<ControlScene> callback;

    @Override
    protected String getSelectedItem() {
        return formatDelay(SceneManager.getInstance().getCurrentScene().delay);
    }

    @Override
    protected ArrayList<String> getItems() {
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.delay_disp)));
    }

    /**
     * 用户的选中结果
     */
    @Override
    protected void onSelected(String value) {
        ControlScene scene = SceneManager.getInstance().getCurrentScene();
        scene.delay = parseDelay(value);
        SceneManager.getInstance().setCurrentScene(scene);
        notifyResult(0, scene);
    }

    /**
     * Zero or less gives the no-delay text, 1 to 59 gives seconds, and 60 or more gives whole
     * minutes by integer division. For example, 45 gives 45 plus secondUnit, and 90 shows as 1
     * minute.
     */
    private String formatDelay(int delaySeconds) {

        return delaySeconds <= 0 ? noDelayText :
                delaySeconds < 60 ? delaySeconds + secondUnit :
                        (delaySeconds / 60) + minuteUnit;
    }
    //将显示的延迟文本解析为秒数
    private int parseDelay(String delayDisp) {
        int delayInt=0;
        // Seconds are tested before minutes. Text with neither unit, such as the no-delay entry,
        // leaves 0. Minute text is multiplied by 60, so the 1-minute entry parses to 60.
        if (delayDisp.contains(secondUnit))
            delayInt = Integer.parseInt(delayDisp.replace(secondUnit, ""));
        else if (delayDisp.contains(minuteUnit)) {
            delayInt = Integer.parseInt(delayDisp.replace(minuteUnit, "")) * 60;
        }
        Logs.info(tag, "getDelayInt:" + delayInt);
        return delayInt;
    }

    protected void notifyResult(int action, ControlScene data) {
        if (callback != null)
            callback.onResultCallback(action, data);
    }

    public void setCallback(ResultCallback<ControlScene> callback) {
        this.callback = callback;
    }
}
