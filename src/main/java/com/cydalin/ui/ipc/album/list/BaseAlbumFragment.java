/*
 * Base list screen for one device's album. Once the activity exists it builds a data provider and
 * an adapter, then loads pages through the provider on pull-to-refresh and load-more, replacing
 * the shown list with each returned list. The first load waits until storage permission is
 * settled, then sets the swipe layout refreshing after a 500 ms delay. In edit mode swiping is
 * disabled, selection counts are pushed to the host activity, and deletion goes through the
 * provider's loadAll. Entries deleted in another screen come back as a list of URLs in
 * onActivityResult.
 */
package com.cydalin.ui.ipc.album.list;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.ipc.album.data.AlbumDataProvider;
import com.cydalin.ui.ipc.detail.bean.IPCAlbumEntry;
import com.cydalin.ui.support.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseAlbumFragment<TData> extends BaseStoragePermissionFragment implements BaseAlbumAdapter.OnSelectionChangedListener, AlbumListController{
    protected boolean editMode = false;
    protected DeviceBase device;
    protected String deviceId;
    protected SwipeToLoadLayout swipeLayout;
    protected ListView listView;
    protected LinearLayout noDataLayout;
    protected TextView failHintView;
    protected ImageView noDataImage;
    protected Handler handler = new Handler();
    protected BaseAlbumAdapter<TData> adapter;
    /**
     * The shown list. It is always replaced whole from provider results and is never merged here.
     */
    protected List<TData> items = new LinkedList<TData>();
    protected BaseSpotmauActivity activity;
    protected AlbumSelectionView selectionListener;

    private ProgressDialogHelper loadingDialog;
    /**
     * Created in onActivityCreated; loadData, deleteSelected, onActivityResult and the selection
     * counts all rely on it being set.
     */
    private AlbumDataProvider<TData> dataProvider;

    /**
     * Subclasses pass this bundle so that onCreate can look up the device by its id.
     */
    protected static Bundle createArguments(String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("device", deviceId);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, bindDevice is never called.
        if (getArguments() != null) {
            deviceId = getArguments().getString("device");
            bindDevice(DeviceCenter.getInstance().getDevice(deviceId));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ipcalbum, container, false);
        initViews(view);
        return view;
    }

    protected void initViews(View view) {
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        listView = (ListView) view.findViewById(R.id.swipe_target);

        // Pulling down loads newer records, and pulling up loads older ones.
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        noDataLayout = (LinearLayout) view.findViewById(R.id.ll_photoalbum_no_data_layout);
        // Tapping the empty view retries the start-up load, including the permission check.
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOnStart();
            }
        });

        failHintView = (TextView) view.findViewById(R.id.tv_photoalbum_fail_hint);
        noDataImage = (ImageView) view.findViewById(R.id.iv_photoalbum_no_data);
        // The default hint stays until a load reports an error.
        showEmptyTip();
    }

    protected void showEmptyTip() {
        setHintText(R.string.visitor_empty_tip);
    }

    private void setHintText(int resId) {
        failHintView.setText(resId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseSpotmauActivity) getActivity();
        // The host activity must implement AlbumSelectionView, and must be a BaseSpotmauActivity
        // for the cast above, or these casts throw ClassCastException.
        selectionListener = ((AlbumSelectionView) getActivity());
        // Must exist before loadOnStart runs, since a load can follow it.
        dataProvider = createDataProvider();

        loadingDialog = new ProgressDialogHelper(activity);

        adapter = createAdapter();
        adapter.setSelectionListener(this);
        listView.setAdapter(adapter);
        loadOnStart();
    }

    protected abstract AlbumDataProvider<TData> createDataProvider();

    protected abstract void bindDevice(DeviceBase device);

    protected abstract BaseAlbumAdapter<TData> createAdapter();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries data is checked, whatever the request or result code. The
        // deleted URLs are expected under the entrie_ids extra.
        if (data != null) {
            List<String> deletedIds = data.getStringArrayListExtra("entrie_ids");
            List<IPCAlbumEntry> deleteEntries = new ArrayList<>();
            if (deletedIds != null && deletedIds.size() > 0) {
                for (String url : deletedIds) {
                    // These entries carry only the URL, which is all that removeEntries uses to
                    // match.
                    IPCAlbumEntry item = new IPCAlbumEntry();
                    item.setUrl(url);
                    deleteEntries.add(item);
                }
            }
            if (!deleteEntries.isEmpty()) {
                items.clear();
                // Returns the rebuilt list synchronously, on the UI thread.
                items.addAll(dataProvider.removeEntries(deleteEntries));
                adapter.notifyDataSetChanged();
                setListVisible(!items.isEmpty());
                setHintText(R.string.visitor_empty_tip);
            }
        }
    }

    public void loadData(final boolean refresh) {
        if (device != null) {
            dataProvider.loadPage(refresh, new ResultCallback<List<TData>>() {
                @Override
                public void onResultCallback(int result, List<TData> data) {
                    // On failure the items are left as they were, so the list still shows the
                    // earlier results.
                    if (result == 200 && data != null) {
                        items.clear();
                        items.addAll(data);
                        adapter.notifyDataSetChanged();
                    }
                    // The hint is only seen when the list is empty, because setListVisible hides
                    // it otherwise.
                    setHintText(result == 200 ? R.string.visitor_empty_tip : R.string.visitor_net_error);
                    setListVisible(!items.isEmpty());
                    // Only the indicator that started this load is stopped.
                    if (refresh) {
                        swipeLayout.setRefreshing(false);
                    } else {
                        swipeLayout.setLoadingMore(false);
                    }
                    if (!items.isEmpty() && !refresh) {

                    }
                }
            });
        } else {
            // With no device, the list is hidden and the swipe indicators are reset in a posted
            // task.
            setListVisible(false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (refresh) {
                        swipeLayout.setRefreshing(false);
                    } else {
                        swipeLayout.setLoadingMore(false);
                    }
                }
            });

            ToastUtils.showShort(activity, R.string.playback_list_invalid_dev);
        }
    }

    public void setListVisible(boolean b) {
        // false shows the empty or error layout in place of the list.
        if (!b) {
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isSelectable() {
        // Selection is refused while the swipe layout is refreshing or loading more, or while the empty
        // layout is on screen.
        return !swipeLayout.isRefreshing() && !swipeLayout.isLoadingMore() && !noDataLayout.isShown();
    }

    @Override
    public void deleteSelected() {
        // The dialog is cancelled in the callback whether the deletion succeeded or not.
        loadingDialog.show(activity.getString(R.string.album_deleting));
        dataProvider.loadAll(new ResultCallback<List<TData>>() {
            @Override
            public void onResultCallback(int result, List<TData> data) {
                // The data is still applied after a failure, so batches that did succeed vanish
                // from the list.
                if (result != 200) {
                    ToastUtils.showLong(activity, R.string.del_fail);
                }
                if (data != null) {
                    items.clear();
                    items.addAll(data);
                    adapter.notifyDataSetChanged();

                    updateSelectedCount();

                    // Emptying the list ends edit mode and brings back the empty layout.
                    if (items.isEmpty()) {
                        selectionListener.exitEditMode();
                        setListVisible(!items.isEmpty());
                        setHintText(R.string.visitor_empty_tip);
                    }
                }
                loadingDialog.cancel();
            }
        });
    }

    @Override
    public void setEditMode(boolean mode) {
        editMode = mode;
        onEditModeChanged(mode);
        // The adapter may not exist yet if this runs before onActivityCreated.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.setSelectMode(mode);
        }
        // If the views are not built yet, the swipe settings are skipped.
        if (listView == null) {
            return;
        }

        if (editMode) {
            // Paging is disabled while editing. isSelectable also refuses selection while a load
            // is running.
            swipeLayout.setLoadMoreEnabled(false);
            swipeLayout.setRefreshEnabled(false);
            updateSelectedCount();
        } else {
            swipeLayout.setLoadMoreEnabled(true);
            swipeLayout.setRefreshEnabled(true);
        }
    }

    protected abstract void onEditModeChanged(boolean mode);

    private boolean isAllSelected() {
        // Compares the selected count with the total. With an empty list, 0 equals 0, so this
        // reports all selected.
        return getSelectedCount() == dataProvider.countAll(items);
    }

    private int getSelectedCount() {
        return dataProvider.countSelected(items);
    }

    public void updateSelectedCount() {
        // Only a BaseAlbumListActivity host receives the count.
        if (getActivity() instanceof BaseAlbumListActivity) {
            ((BaseAlbumListActivity) getActivity()).updateSelectCount(getSelectedCount());
        }
    }

    private void loadOnStart() {
        // true means a permission request was raised, and the load then waits for
        // onStoragePermissionResult.
        if (!requestStoragePermissions()) {
            showRefreshingDelayed();
        }
    }

    @Override
    protected void onStoragePermissionResult(boolean granted) {
        // Loads whether permission was granted or not.
        showRefreshingDelayed();
    }

    private void showRefreshingDelayed() {
        // No start-up refresh is started while in edit mode.
        if (editMode) {
            return;
        }
        // After 500 ms the list is shown in place of the empty view, and the swipe layout is set
        // refreshing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noDataLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                swipeLayout.setRefreshing(true);
            }
        }, 500);
    }

    @Override
    public void onSelectionChanged() {
        updateSelectedCount();
        selectionListener.updateSelectAllText(isAllSelected());
    }

    @Override
    public void toggleSelectAll(boolean isSelected) {
        setSelectMode(isSelected);
        // Follows with onSelectionChanged so the count and the select-all label are recomputed.
        onSelectionChanged();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
