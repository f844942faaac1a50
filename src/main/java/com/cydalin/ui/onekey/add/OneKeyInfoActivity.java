/*
 * Edits either the name or the description of the scene held by SceneManager, chosen by the
 * "scene_type" extra: 1 for name, 2 for description. readIntent loads the type and the scene.
 * fillFields then sets the title, hint, length limit and existing text for that type. Save passes
 * the field's text to saveInput, which checks the network and writes the value into the scene
 * before finishing.
 */
package com.cydalin.ui.onekey.add;

import android.content.Intent;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.CustomTitlebar;

public class OneKeyInfoActivity extends BaseSpotmauActivity
{
	private static final int SCENE_NAME = 1;
	private static final int SCENE_DESC = 2;

	private CustomTitlebar titlebar;
	private CustomUserEditText nameEdit;

	/**
	 * -1 means no type was supplied; fillFields then leaves the field in its layout defaults.
	 */
	private int sceneType = -1;
	private ControlScene scene;

	@Override
	public void initData()
	{
        readIntent();

		titlebar = (CustomTitlebar) findViewById(R.id.tb_onekeyinfo_titlebar);
		titlebar.showTitleAndRight(ResourceUtil.getString(R.string.onekey_edit_scene_name_title), ResourceUtil.getString(R.string.str_gobal_save));
		titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
			@Override
			public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
				switch (type) {
					case LeftimgBtn:
						finish();
						break;
					case RighttvBtn:
						// nameEdit is read when the button is clicked, after initData has assigned
						// it.
						saveInput(nameEdit.getText());
						break;
				}
			}
		});

		nameEdit = (CustomUserEditText) findViewById(R.id.et_onekeyinfo_name);
		fillFields();
	}

	/**
	 *	读intent里面的数据
	 */
	private void readIntent()
    {
		Intent intent = getIntent();
		// With no intent, sceneType stays -1 and scene stays null.
		if (intent != null)
		{
            sceneType = intent.getIntExtra("scene_type", -1);

            //获取当前编辑的场景
			scene = SceneManager.getInstance().getCurrentScene();
		}
	}

	private void fillFields()
	{
		if (-1 == sceneType)
			return;

		if (scene == null)
		{
			return;
		}

		switch (sceneType)
		{
			case SCENE_NAME:
				titlebar.setTitleTxt(ResourceUtil.getString(R.string.onekey_edit_scene_name_title));
				// Names are limited to 20 characters, while descriptions get 50.
				nameEdit.setMaxLength(20);
				nameEdit.setHintMsg(ResourceUtil.getString(R.string.onekey_edit_scene_name_title));
				if (scene.name != null && !scene.name.isEmpty())
				{
					nameEdit.setTextMsg(scene.name);
				}
				break;
			case SCENE_DESC:
				titlebar.setTitleTxt(ResourceUtil.getString(R.string.onekey_edit_scene_desc_title));
				nameEdit.setMaxLength(50);
				nameEdit.setHintMsg(ResourceUtil.getString(R.string.onekey_edit_scene_desc_hint2));
				if (scene.desc != null && !scene.desc.isEmpty())
				{
					nameEdit.setTextMsg(scene.desc);
				}
				break;
		}
	}

	private void saveInput(String newName)
	{
		// Runs first, so without a network nothing is validated or stored and the screen stays
		// open.
		if (!NetworkUtil.isNetworkAvailable(this))
		{
			showTipToast(R.string.network_error);
			return;
		}

		// Only a name must be non-empty; an empty description is accepted and stored.
		if (SCENE_NAME == sceneType && StringUtils.isEmpty(newName))
		{
			showTipToast(R.string.onekey_name_info);
			return;
		}

		if (SCENE_NAME == sceneType)
		{
			scene.name = newName;
		}
		else if (SCENE_DESC == sceneType)
		{
			scene.desc = newName;
		}

		// Any other sceneType skips both assignments and just closes the screen.
		finish();
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_onekey_info;
	}

	@Override
	public BasePresenter getPresenter()
	{
		return null;
	}
}
