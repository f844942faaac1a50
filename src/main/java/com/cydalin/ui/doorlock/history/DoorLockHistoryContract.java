/*
 * Defines how the history screen and its presenter talk: the view asks for a lock name, more
 * records, a refresh or a new filter, and the presenter answers with a whole list or with a page.
 */
package com.cydalin.ui.doorlock.history;

import com.cydalin.spotmau.dev.door.bean.DoorlockRecord;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

import java.util.ArrayList;

public interface DoorLockHistoryContract {

	interface Presenter extends DoorlockPresenter<View> {
		String getLockName();

		void loadMore();

		void refresh();

		/**
		 * When isNewTimeSlot is true, the times give no fixed range and paging stays open-ended;
		 * when it is false, startTime and endTime bound the query.
		 */
		void setFilter(ArrayList<Integer> privileges, boolean isNewTimeSlot, long startTime, long endTime);
	}

	interface View extends MvpView {
		void showRecords(boolean isSuccess, ArrayList<DoorlockRecord> data);

		void showPagedRecords(boolean isSuccess, ArrayList<DoorlockRecord> data, boolean isPre);
	}
}
