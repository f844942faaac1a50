/*
 * Lets the user pick a video duration for a scene's camera action and returns it to the caller in
 * the "time" extra with RESULT_OK. The list adapter is given the incoming duration to display.
 * Choosing a preset, confirming the custom dialog or pressing the title bar's back button all end
 * the screen through returnResult. The screen closes with an error when SceneManager has no
 * current scene.
 */
package com.cydalin.ui.onekey.execute.device;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ListDividerDecoration;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.smartctrl.scene.SceneDialogs;
import com.cydalin.ui.view.CustomTitlebar;

public class OnekeyIPCRecordTimeActivity extends BaseSpotmauActivity implements IpcRecordTimeAdapter.OnItemSelectListener {

    private CustomTitlebar titleBar;
    private RecyclerView recordList;
    private IpcRecordTimeAdapter timeAdapter;
    /**
     * Duration in seconds. It is -1 when the caller passed none, and it is returned as it stands
     * if the user backs out without choosing.
     */
    private long selectedTime;
    /**
     * Built the first time a custom duration is chosen and reused afterwards.
     */
    private Dialog pickerDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_ipcrecordtime;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        titleBar = (CustomTitlebar) findViewById(R.id.tb_ipcrecordtime_titlebar);
        titleBar.showBackAndTitle("录像时长");
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                // Back also returns RESULT_OK, so the caller receives the unchanged duration
                // instead of a cancellation.
                if (type == CustomTitlebar.ButtonType.LeftimgBtn) {
                    returnResult();
                }
            }
        });

        recordList = (RecyclerView) findViewById(R.id.rv_ipcrecordtime_listview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recordList.setLayoutManager(layoutManager);
        ListDividerDecoration divider = new ListDividerDecoration(
                0, ResourceUtil.getColor(R.color.public_color_line),
                ResourceUtil.getDimension(R.dimen.public_line_normal));
        recordList.addItemDecoration(divider);
        timeAdapter = new IpcRecordTimeAdapter(OnekeyIPCRecordTimeActivity.this);
        timeAdapter.setOnItemSelectListener(this);
        recordList.setAdapter(timeAdapter);

        readIntent();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        selectedTime = intent.getLongExtra("time", -1);

        if (SceneManager.getInstance().getCurrentScene() == null) {
            showError(ResourceUtil.getString(R.string.onekey_editexecutemsg_error_scene));
            finish();
            return;
        }

        // Runs only after both checks pass, so the adapter is shown the incoming duration.
        applyTime();
    }

    private void applyTime() {
        timeAdapter.setRecordTime(selectedTime);
    }

    // Last item opens a custom duration dialog, the one before it means 45 seconds
    @Override
    public void onItemSelected(int position) {
        if (position == timeAdapter.getItemCount() - 1) {
            // The dialog's callback delivers the result later, so nothing is returned yet.
            showCustomTimeDialog();
            return;
        } else if (position == timeAdapter.getItemCount() - 2) {
            selectedTime = 45;
        } else {
            // Other positions map to multiples of ten: position 0 gives 10 and position 2 gives
            // 30.
            selectedTime = (position + 1) * 10;
        }

        returnResult();
    }

    private void showCustomTimeDialog() {
        if (pickerDialog == null) {
            // selectedTime is passed only when the dialog is first built; later openings reuse
            // that same dialog.
            pickerDialog = SceneDialogs.createRecordTimeDialog(OnekeyIPCRecordTimeActivity.this,
                    selectedTime, new ResultCallback() {
                        @Override
                        public void onResultCallback(int resultCode, Object result) {
                            onTimeSelected(resultCode, (Long) result);
                        }

                        public void onTimeSelected(int resultCode, Long result) {
                            // The dialog's result replaces the selection and ends the screen at
                            // once.
                            selectedTime = result;
                            returnResult();
                        }
                    });
        }
        pickerDialog.show();
    }

    private void returnResult() {
        // The intent only carries the extra back through setResult; the caller reads "time" from
        // it.
        Intent intent = new Intent(this, OnekeyAddIPCExecuteActivity.class);
        intent.putExtra("time", selectedTime);
        setResult(RESULT_OK, intent);

        finish();
    }
}
