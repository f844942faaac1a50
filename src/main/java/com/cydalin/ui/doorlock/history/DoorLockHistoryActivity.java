/*
 * Shows a door lock's unlock history in a pull-to-refresh list and passes the user's gestures on
 * to a presenter. initData sets up the title bar, the RecyclerView with its adapter and the swipe
 * layout, then starts a refresh so the presenter fetches the first page. The presenter answers
 * through showRecords, which replaces the whole list, or showPagedRecords, which adds a page at
 * one end. Both calls stop the loading indicators and turn touch back on. The filter dialog hands
 * new filter values to the presenter and then starts another refresh.
 */
package com.cydalin.ui.doorlock.history;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecord;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.history.filter.DoorLockHistoryFilterFragment;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;

public class DoorLockHistoryActivity extends BaseMvpActivity implements DoorLockHistoryContract.View {

	private CustomSwipeToLoadLayout swipeLayout;
	private RecyclerView recyclerView;
	private DoorLockHistoryAdapter adapter;
	private LinearLayoutManager layoutManager;
	private View emptyView;

	private DoorLockHistoryFilterFragment filterDialog;

	/**
	 * Hands off to newPresenter, so a subclass can return a different presenter. Whatever it
	 * returns must implement DoorLockHistoryContract.Presenter, because every listener below casts
	 * the presenter field to that type.
	 */
	@Override
	protected DoorlockPresenter createPresenter() {
		return newPresenter();
	}

	protected DoorLockHistoryContract.Presenter newPresenter() {
		return new DoorLockHistoryPresenter(getIntent());
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_lock_history;
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public void initData() {
		CustomTitlebar mTitlebar = (CustomTitlebar) findViewById(R.id.title_bar);
		String title=(((DoorLockHistoryContract.Presenter) presenter).getLockName());
		mTitlebar.showBackTitleAndRightIcon(title, R.drawable.icon_filter);
		mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
			@Override
			public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
				// The left image button closes the screen. Any other button type, including the
				// right filter icon, opens the filter dialog.
				switch (type) {
					case LeftimgBtn:
						finish();
						break;
					default:
						showFilterDialog();
						break;
				}
			}
		});

		emptyView = findViewById(R.id.ll_no_data_layout);

		recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
		// Turning off change animations stops rows from cross-fading each time the adapter rebinds
		// everything after notifyDataSetChanged.
		SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
		if (animator != null) {
			animator.setSupportsChangeAnimations(false);
		}
		adapter = new DoorLockHistoryAdapter(this, ((DoorLockHistoryContract.Presenter) presenter).getLockName());
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		swipeLayout = (CustomSwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		// Touch stays off until the first result reaches showRecords or showPagedRecords, so the
		// user can't start another pull while the first load is still running.
		swipeLayout.setTouchAble(false);
		swipeLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				((DoorLockHistoryContract.Presenter) presenter).refresh();
			}
		});
		swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				((DoorLockHistoryContract.Presenter) presenter).loadMore();
			}
		});
		// Putting the layout into the refreshing state fires the refresh listener, and that
		// listener is what asks the presenter for the first page.
		swipeLayout.setRefreshing(true);
	}

	@Override
	public void showRecords(boolean isSuccess, ArrayList<DoorlockRecord> data) {
		if (!isSuccess)
			showTipToast(R.string.dlock_history_req_err);

		swipeLayout.setTouchAble(true);
		swipeLayout.setRefreshing(false);
		swipeLayout.setLoadingMore(false);

		adapter.setData(data);
		// The empty view appears only after a successful load that returned nothing. A failed load
		// keeps it hidden and relies on the error toast.
		emptyView.setVisibility(isSuccess && CollectionUtils.isEmpty(data) ? View.VISIBLE : View.GONE);

		// The presenter sorts records oldest first, so the last index holds the newest record.
		// Scrolling there opens the list on the most recent entry.
		layoutManager.scrollToPosition(data != null ? data.size() - 1 : 0);
	}

	@Override
	public void showPagedRecords(boolean isSuccess, ArrayList<DoorlockRecord> data, boolean isPre) {
		if (emptyView.getVisibility() == View.VISIBLE)
			emptyView.setVisibility(View.GONE);

		swipeLayout.setTouchAble(true);
		swipeLayout.setRefreshing(false);
		swipeLayout.setLoadingMore(false);

		// An empty page ends paging for this gesture with a toast. A successful empty page means
		// there is nothing more to load, and an unsuccessful one means the request failed.
		if (CollectionUtils.isEmpty(data)) {
			if (isSuccess)
				showTipToast(R.string.dlock_history_req_no_more);
			else
				showTipToast(R.string.dlock_history_req_err);
			return;
		}

		// The adapter reads this flag as isAddTail: true appends the page below the existing rows,
		// and false inserts it above them.
		adapter.addData(isPre, data);
	}

	private void showFilterDialog() {
		// The dialog and its listener are created once and reused every time the dialog opens, so
		// the fragment keeps its own state between openings.
		if (filterDialog == null) {
			filterDialog = DoorLockHistoryFilterFragment.newInstance();
			filterDialog.setFilterListener(new DoorLockHistoryFilterFragment.FilterListener() {
				@Override
				public void onFilter(ArrayList<Integer> privileges, long startTime, long endTime) {
					((DoorLockHistoryContract.Presenter) presenter).setFilter(privileges, startTime < 0 || endTime < 0, startTime, endTime);
					swipeLayout.setRefreshing(true);
				}
			});
		}
		// The isAdded check stops the same fragment from being shown twice when the icon is tapped
		// quickly.
		if (!filterDialog.isAdded())
			filterDialog.show(getSupportFragmentManager(), "DoorLockHistoryActivity");
	}
}
