package com.cydalin.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
  Fragment tab page management class, associated with a RadioGroup.
  Checking a RadioButton hides the current fragment and shows (or adds) the fragment at the same index.
 */
public class FragmentTabController implements RadioGroup.OnCheckedChangeListener {

	/**  fragment all tabs */
	private List<Fragment> fragments;

	/**  fragment container id */
	private int containerId;

	private RadioGroup radioGroup;

	/**  fragment tab changing listener */
	private OnTabChangeListener listener;

	/**  The current index tab page */
	private int currentIndex;

	private FragmentManager fragmentManager;

	/**
	 constructor
	 @param fragmentManager fragment manager used for the tab transactions
	 @param list All the tab page of the fragment.
	 @param containerId Tab page fragment containing the container's resource id
	 @param radioGroup tab bar RadioGroup
	*/
	public FragmentTabController(FragmentManager fragmentManager,
			List<Fragment> list, int containerId, RadioGroup radioGroup) {
		super();

		this.fragments = list;
		this.radioGroup = radioGroup;
		this.fragmentManager = fragmentManager;
		this.containerId = containerId;

		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

		// Tab index is the position among RadioButton children only, so other child views in the
		// group do not shift indices.
		for (int index = 0; index < getRadioButtonCount(); index++) {
			View view = getRadioButton(index);
			if (view != null && view.getId() == checkedId) {
				switchToTab(index);
				break;
			}
		}
	}

	/**
	  Get the number of RadioButtons in the tab bar.
	  
	 @return number of RadioButtons in the tab bar
	*/
	private int getRadioButtonCount() {
		int count = 0;
		for (int index = 0; index < radioGroup.getChildCount(); index++) {
			if (radioGroup.getChildAt(index) instanceof RadioButton) {
				count++;
			}
		}
		return count;
	}

	/**
	  Get the RadioButton of a particular tab page.
	  
	 @param index Specify tab page, start from 0
	 @return the RadioButton, or null if the index is out of range
	*/
	private View getRadioButton(int index) {

		List<View> radioButtons = new ArrayList<View>();

		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			if (radioGroup.getChildAt(i) instanceof RadioButton) {
				radioButtons.add(radioGroup.getChildAt(i));
			}
		}

		if (index >= 0 && index < radioButtons.size()) {
			return radioButtons.get(index);
		}

		return null;
	}

	/**
	  Settings selected to the current tab page.
	  
	 @param index The index of tab page that needs to be showed.
	*/
	public void setCurrentTab(int index) {

		// Out-of-range indices are ignored. Checking the button fires onCheckedChanged, which
		// performs the actual switch.
		if (index < 0 || index >= getRadioButtonCount()) {
			return;
		}

		RadioButton button = (RadioButton) getRadioButton(index);
		if (button != null) {
			button.setChecked(true);
		}
	}

	/**
	  By index, switching to specifying fragment.
	*/
	private void switchToTab(int index) {

		if (index < 0 || index >= getRadioButtonCount()) {
			return;
		}

		// The listener hears the old and new index before any transaction runs.
		if (listener != null) {
			listener.onFragmentSwitched(getCurrentIndex(), index);
		}

		//Gets the current fragment
		Fragment currentFragment = getCurrentFragment();
		// The hide is committed and executed at once, so it completes before the new tab is shown
		// or added.
		if (currentFragment != null && currentFragment.isAdded()) {
			FragmentTransaction currentTransaction = startTransaction();

			//Hides the fragment that currently need to hide.
			currentTransaction.hide(currentFragment);
			currentTransaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}

		// Expects one fragment per RadioButton, in the same order as the buttons.
		Fragment fragment = fragments.get(index);

		if (fragment != null) {

			FragmentTransaction fragmentTransaction = startTransaction();

			//Show the fragment if it was already added, otherwise add it.
			if (fragment.isAdded()) {
				fragmentTransaction.show(fragment);
			} else {
				// Fragments are added only on first selection and then kept, so later switches
				// just show them again.
				fragmentTransaction.add(containerId, fragment, getTabTag(index));
			}

			// currentIndex changes only when a fragment exists at this index; a null entry leaves
			// it unchanged.
			currentIndex = index;
			fragmentTransaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}

		if (listener != null) {
			int id = getRadioButton(currentIndex).getId();
			listener.onTabItemSelected(radioGroup, id, currentIndex);
		}
	}

	/**
	 * For example, index 2 gives the tag "tab2".
	 */
	public static String getTabTag(int index) {
		return "tab" + index;
	}

	private FragmentTransaction startTransaction() {
		return fragmentManager.beginTransaction();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	  Get the currently displayed fragment.
	  
	 @return Currently displayed fragment
	*/
	public Fragment getCurrentFragment() {
		// Before any switch currentIndex is 0, so this returns the first fragment.
		return fragments.get(currentIndex);
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		this.listener = listener;
	}

	public interface OnTabChangeListener {
		/**
		 Fragment changes
		 @param oldIndex Start index of fragment before switch from.
		 @param newIndex New fragment index after switch
		*/
		void onFragmentSwitched(int oldIndex, int newIndex);
		/**  select tab item */
		void onTabItemSelected(RadioGroup radioGroup, int id, int currentIndex);
	}

}
