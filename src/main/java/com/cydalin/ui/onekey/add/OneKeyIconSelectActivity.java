/*
 * Lets the user pick an icon for the current scene from a three-column grid, with one entry per
 * SceneIcon value. loadData reads the scene from SceneManager and builds the state list, marking
 * the scene's current icon. initData then wires the title bar and the adapter, and setupList adds
 * the grid layout and click handling. Clicks update both selectedIndex and the adapter's
 * selection. Finish writes the icon at selectedIndex into the scene before closing.
 */
package com.cydalin.ui.onekey.add;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.home.util.GridSpacingDecoration;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class OneKeyIconSelectActivity extends BaseSpotmauActivity
{

	private List<SceneIconState> iconItems;
	private ControlScene scene;

	/**
	 * Index into iconItems, which equals a SceneIcon ordinal because loadData makes one entry per
	 * enum value in order.
	 */
	private int selectedIndex = 0;
	private RecyclerView iconList;
	private SceneIconAdapter iconAdapter;

	@Override
	public void initData()
	{
		// Must run before the adapter is built, because the adapter receives iconItems and the
		// selection flag set here.
		loadData();

		CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_onekeyiconsel);
		titlebar.showTitleAndRight(ResourceUtil.getString(R.string.onekey_edit_scene_icon_title), ResourceUtil.getString(R.string.str_gobal_finish));
		titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
			@Override
			public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
				switch (type) {
					case LeftimgBtn:
						finish();
						break;
					case RighttvBtn:
						// Stores the enum's icon string into the scene obtained from SceneManager
						// in loadData.
						scene.icon = SceneIcon.getSceneIcon(selectedIndex).getSceneIcon();
						finish();
						break;
				}
				finish();
			}
		});

		iconList = (RecyclerView) findViewById(R.id.gv_onekeyiconsel);
		iconAdapter = new SceneIconAdapter(this, iconItems, ResourceUtil.getDimension(R.dimen.public_line_select));
		iconList.setAdapter(iconAdapter);

		setupList();
	}

	private void setupList()
	{
		// Three icons per row.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		iconList.setLayoutManager(layoutManager);

		GridSpacingDecoration decoration = new GridSpacingDecoration(R.dimen.public_line_select, R.dimen.public_line_select, R.color.public_color_line);
		iconList.addItemDecoration(decoration);

		iconAdapter.setListener(new SceneIconAdapter.OnIconClickListener()
		{
			@Override
			public void onIconClick(int position)
			{
				// Ignores positions past the end of the list, so selectedIndex always stays a
				// valid SceneIcon ordinal.
				if (position < iconItems.size())
				{
					selectedIndex = position;
					iconAdapter.select(position);
				}
			}
		});
	}

	private void loadData()
	{
		scene = SceneManager.getInstance().getCurrentScene();
		// One state per SceneIcon value, so list index equals enum ordinal; selectCurrentIcon relies on
		// this.
		int count = SceneIcon.values().length;
		iconItems = new ArrayList<SceneIconState>();
		for (int i = 0; i < count; i++)
		{
			iconItems.add(i, new SceneIconState());
		}
		selectCurrentIcon();
	}

	private void selectCurrentIcon()
	{
        String iconName = scene.icon;
        if (StringUtils.isEmpty(iconName))
        {
            // A scene with no icon name defaults to the first enum value.
            selectedIndex = 0;
        }
        else
        {
            SceneIcon icon = SceneIcon.getSceneIconByName(iconName);
            selectedIndex = icon.ordinal();
        }
        // Only the flag of the matching entry is set; every other entry keeps the default state
        // made in loadData.
        iconItems.get(selectedIndex).selected = true;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_onekeyiconselect;
	}

	@Override
	public BasePresenter getPresenter()
	{
		return null;
	}
}
