/*
 * Presenter for the open-method fragment that holds the fragment and its device. The constructor
 * casts the fragment's activity to SmartDoorBaseActivity for BasePresenter, so the fragment must
 * be attached to such an activity. initHandler and attachActivity do nothing.
 */
package com.cydalin.ui.smartDoor.presenter;

import com.cydalin.base.BasePresenter;
import com.cydalin.base.BaseActivity;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.ui.smartDoor.activity.SmartDoorBaseActivity;
import com.cydalin.ui.smartDoor.fragment.OpenMethodFragment;

public class SmartDoorPresenter extends BasePresenter {

	private OpenMethodFragment view;
	private SmartDoorDevice device;

	public SmartDoorPresenter(OpenMethodFragment smartDoorOpenMethodFragment,
			SmartDoorDevice device) {
		super((SmartDoorBaseActivity) smartDoorOpenMethodFragment
				.getActivity());
		this.view = smartDoorOpenMethodFragment;
		this.device = device;
	}

	@Override
	public void initHandler() {

	}

	@Override
	public void attachActivity(BaseActivity activity) {

	}
}
