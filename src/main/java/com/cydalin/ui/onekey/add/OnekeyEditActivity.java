/*
 * Screen for viewing and editing one scene. It splits the scene across an info view, an enable
 * switch, an execute view, a trigger view and a time rule view. A SceneInfoContract presenter
 * built from the launch intent drives it by calling back view methods such as showScene,
 * showToast, setButtonsEnabled and the dialog methods. The activity listens to the trigger and
 * time views and passes scene changes between them. Both leaving paths, back and finishView, clear
 * SceneManager's current scene before closing.
 */
package com.cydalin.ui.onekey.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.PresenterActivity;
import com.cydalin.ui.Presenter;
import com.cydalin.ui.onekey.add.TriggerView.SceneTriggerView;
import com.cydalin.ui.onekey.time.SceneTimeAdapter;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

public class OnekeyEditActivity extends PresenterActivity implements SceneTriggerView.TriggerChangeListener, SceneInfoContract.View
		, SceneTimeAdapter.OnSceneChangeListener
{
	// View -----------------------------
	private CustomTitlebar titlebar;
	private SceneInfoView infoView;
	private SettingItemView enableSwitch; // 设置开关
	private SceneExecuteView executeView; // 执行动作
	private SceneTriggerView triggerView; // 触发动作
	private TimeRuleView timeRuleView; // 时间规则


	@Override
	protected Presenter createPresenter()
	{
		return getScenePresenter();
	}

	@Override
	protected boolean checkReady()
	{
		// createPresenter and getScenePresenter return this same field cast to
		// SceneInfoContract.Presenter, so they yield nothing useful until this assignment has run.
		this.presenter = new OneKeyEditPresenter(getIntent());

		return super.checkReady();
	}

	protected SceneInfoContract.Presenter getScenePresenter()
	{
		return (SceneInfoContract.Presenter) presenter;
	}

	@Override
	public void initData()
	{
		initTitlebar();

		infoView = (SceneInfoView) findViewById(R.id.layout_scene_info);
		enableSwitch = (SettingItemView) findViewById(R.id.siv_onekey_edit_enable);
		executeView = (SceneExecuteView) findViewById(R.id.layout_scene_execute_view);
		triggerView = (SceneTriggerView) findViewById(R.id.layout_trigger_view);
		// The activity receives trigger changes and forwards them to timeRuleView through
		// onTriggerChanged.
		triggerView.setOnTriggerDelete(this);
		timeRuleView = (TimeRuleView) findViewById(R.id.layout_scene_time_view);
		timeRuleView.setOnTimeRuleDeleteListener(this);
	}

	private void initTitlebar()
	{
		titlebar = (CustomTitlebar) findViewById(R.id.tb_onekey_edit_titlebarview);
		titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
			@Override
			public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
				switch (type) {
					case LeftimgBtn:
						finishView();
						break;
					case RighttvBtn:
						// The switch's checked state at the moment of the click is what the
						// presenter receives as the enabled value to save.
						showMessage(getString(R.string.onekey_edit_start_save));
						((SceneInfoContract.Presenter)presenter).setSaving(enableSwitch.getSwitchToggleButton().isChecked());
						break;
				}
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		((SceneInfoContract.Presenter)presenter).onSave();
	}

	@Override
	public void onBackPressed()
	{
		showLoading();
		// Clears the shared current scene so that later screens do not keep editing this one.
		SceneManager.getInstance().clearCurrentScene();
		super.onBackPressed();
	}

	/**
	 *	显示标题，标题为空时使用默认名称
	 */
	@Override
	public void showToast(String message, boolean isAdd)
	{
        if (TextUtils.isEmpty(message))
        {
            // An empty or null title falls back to the default scene name string.
            message = ResourceUtil.getString(R.string.onekey_edit_default_name);
        }
		// isAdd shows the title with a save button; otherwise only back and title are shown.
		if(isAdd)
		{
			titlebar.showTitleAndRight(message, ResourceUtil.getString(R.string.str_gobal_save));
		}
		else
		{
			titlebar.showBackAndTitle(message);
		}
	}

	/*
     * 开关按钮enable,checked
     */
	@Override
	public void setButtonsEnabled(boolean switchEnabled, boolean checked, boolean enabled)
	{
		// The three flags are independent: switchEnabled hides the row with GONE, enabled dims and
		// disables it, and checked sets the toggle.
		enableSwitch.setVisibility(switchEnabled ? View.VISIBLE : View.GONE);
		enableSwitch.setItemEnabledWithAlpha(enabled, true);
		enableSwitch.getSwitchToggleButton().setChecked(checked);
	}

	@Override
	public void showScene(ControlScene scene, boolean isTimer)
	{
		// The same scene object is handed to all four section views.
		infoView.setScene(scene);
		triggerView.setOldTrigger(scene.isOldTrigger());
		triggerView.setScene(scene);
		executeView.setScene(scene);
		timeRuleView.setScene(scene);
	}

	@Override
	public void showError(boolean showLoadingDilaog, String notice)
	{
		if (showLoadingDilaog)
		{
			showLoading();
		}
		// Empty or null notices are not shown, so passing only the loading flag just shows
		// loading.
		if (!TextUtils.isEmpty(notice))
		{
			showError(notice);
		}
	}

    @Override
    public void finishView()
    {
        showLoading();
        SceneManager.getInstance().clearCurrentScene();
        finish();
    }

    /*
     * action 触发 增加 删除 修改 监听器
     */
	@Override
	public void onSceneChanged(ControlScene scene)
	{
		triggerView.setScene(scene);
		// After a change from the time adapter, the trigger view is refreshed and the time view
		// only updates its hint.
		timeRuleView.refreshHintVisibility();
	}

	@Override
	public void onOneKeyCleared(ControlScene scene)
	{
		timeRuleView.setScene(scene);
	}

	@Override
	public void onTriggerChanged(ControlScene scene)
	{
		timeRuleView.setScene(scene);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1001 with RESULT_OK is handled here.
		if (resultCode == Activity.RESULT_OK && 	//回调删除子触发
				requestCode == 1001 )
		{
			if (data != null)
			{
				boolean isDel = data.getBooleanExtra("isDel", false);
				if (isDel)
				{
					// Missing extras default to -1 for both types before they are passed to
					// deleteTrigger.
					int parentType = data.getIntExtra("trigger_root", -1);
					int childType = data.getIntExtra("trigger_child", -1);
					triggerView.deleteTrigger(parentType, childType);
				}
			}
		}
	}

    @Override
    public void showName(String deviceName)
    {
        showLoading();
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(deviceName);
        // An empty left text plus showSingleButton leaves one OK button, and the dialog cannot be
        // dismissed any other way.
        dialog.setButtonTexts("", ResourceUtil.getString(R.string.common_ok));
        dialog.showSingleButton();
        dialog.setCancelable(false);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType index, CustomDialog dial) {

                // OK only closes the dialog; the screen stays open.
                dial.cancel();

            }
        });
        dialog.show();
    }

    @Override
    public void showFaceEmptyDialog()
    {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(ResourceUtil.getString(R.string.onekey_edit_request_face_empty));
        dialog.setButtonTexts(ResourceUtil.getString(R.string.onekey_edit_request_face_empty_cancel), ResourceUtil.getString(R.string.onekey_edit_request_face_empty_sure));
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType index, CustomDialog dial) {
                switch (index) {
                    case leftButton:

                        // Both buttons close the dialog and call onDelete on the presenter; the
                        // right button first opens face management.
                        dial.cancel();
						((SceneInfoContract.Presenter)presenter).onDelete();
                        break;
                    case rightButton:

						ActivityLauncher.openFaceManager(OnekeyEditActivity.this);
                        dial.cancel();
						((SceneInfoContract.Presenter)presenter).onDelete();
                        break;
                }

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_onekey_edit_n;
	}

	@Override
    public BasePresenter getPresenter()
    {
        return null;
    }

	@Override
    public Context getContext()
    {
        return this;
    }

	/**
	 * name is final because the dialog callback uses it.
	 */
	@Override
	public void showNameAndDesc(final String name, String desc) {

		CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage(desc);
		dialog.setButtonTexts(ResourceUtil.getString(R.string.onekey_edit_not_open), ResourceUtil.getString(R.string.onekey_edit_open));
		dialog.setCallback(new CustomDialog.DialogCallback() {
			@Override
			public void DialogsCallBack(CustomDialog.ButtonType index, CustomDialog dial) {
				switch (index) {
					case leftButton:
						// Both choices close the dialog and this screen through finishView. The
						// right choice first opens face recognition with the scene name.
						dial.cancel();
						finishView();
						break;
					case rightButton:

						ActivityLauncher.openMdbFaceRecog(OnekeyEditActivity.this,name);
						dial.cancel();
						finishView();

						break;
				}

			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
}
