/*
 * The home-page frequently used list. It shows HomeZoneUtils' visible items in a draggable
 * RecyclerView: door locks come first under their own header, then other devices and scenes under
 * a second header, then trailing ZoneListItem rows. Dragging goes through ZoneSwipeCallback to
 * onItemMove. onItemMove keeps the first row, the last two rows and the boundary between locks and
 * other items fixed, and marks the list dirty. hasChanges combines that flag with the adapter's
 * changed flag, and getSelectedItems returns only the devices and scenes in their current order.
 * setupRecycler must run before loadData because showItems uses the adapter.
 */
package com.cydalin.ui.zone.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.homezone.HomeZoneUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.zone.adapter.ItemMoveListener;
import com.cydalin.ui.zone.adapter.ZoneDetailAdapter;
import com.cydalin.ui.zone.adapter.ZoneSwipeCallback;
import com.cydalin.ui.zone.bean.ZoneGroupItem;
import com.cydalin.ui.zone.bean.ZoneListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 首页常用设置.
 */
public class ZoneDefaultFragment extends BaseZoneFragment {

    private RecyclerView recyclerView;
    private ZoneDetailAdapter adapter;

    private ItemTouchHelper touchHelper;

    private boolean dirty = false;
    /**
     * Bound to the looper of the thread creating the fragment; used to post the refresh after a
     * drag ends.
     */
    private Handler handler = new Handler(Looper.myLooper());

    public ZoneDefaultFragment() {
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_zone_default, container, false);
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_zonedefault_often);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupRecycler();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the adapter's flag is cleared here; dirty from earlier drags is kept.
        adapter.setChanged(false);
    }

    private void setupRecycler() {

        ZoneSwipeCallback callback = new ZoneSwipeCallback(new ItemMoveListener() {
            @Override
            public void onItemMove(int fromPosition, int toPosition) {

                if (adapter == null) {
                    return;
                }
                List<Object> items = adapter.getItems();

                // Position 0 is the first header and the last two positions are trailing rows. For
                // example, with 6 rows, moves onto 0, 4 or 5 are ignored.
                if (items == null || items.size() <= 0 || toPosition >= items.size() - 2 || toPosition <= 0) {
                    return;
                }

                // This count is treated as the lock boundary: rows 1 to fixedCount are locks and
                // fixedCount+1 is the second header. For example, with fixedCount 2, a move from 5
                // to 3 and one from 1 to 3 are both refused, while one from 1 to 2 is allowed.
                int fixedCount = adapter.countDeletable();
                if (fixedCount > 0 && fromPosition > fixedCount + 1 && toPosition <= fixedCount + 1) {
                    // 指定位置以下的设备/场景不能移到指定位置以上
                    return;
                }

                if (fixedCount > 0 && fromPosition < fixedCount + 1 && toPosition >= fixedCount + 1) {
                    // 指定位置以上的设备不能移到指定位置以下
                    return;
                }

                dirty = true;

                // ItemTouchHelper reports drags step by step between neighbouring positions, so
                // swapping keeps the rest of the order.
                Collections.swap(items, fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onClearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (adapter == null) {
                    return;
                }

                // Posted so the full refresh runs after ItemTouchHelper has finished clearing the
                // dragged view, not inside that callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        adapter = new ZoneDetailAdapter(getActivity(), null, null, touchHelper);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {

            @Override
            public boolean canScrollVertically() {
                // Always allows vertical scrolling, as the default manager already does for a
                // vertical list.
                return true;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        showItems(HomeZoneUtils.getVisibleItems());
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showItems(List<Object> items) {

        if (items == null) {
            items = new ArrayList<>();
        }
        if (items.isEmpty()) {
            // With no items, a placeholder header and one ZoneListItem(5) row are shown.
            items.add(new ZoneGroupItem("当前无常用项"));
            items.add(new ZoneListItem(5));
        } else {
            int fixItems = 0;
            int normalItems = 0;

            // Moves locks to the front while keeping their relative order. Moving a lock down to
            // position fixItems shifts the skipped items up by one, so the loop still visits each
            // one once. For example, [s1,L1,d1,L2] becomes [L1,L2,s1,d1] with fixItems 2 and
            // normalItems 2.
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof DoorLock || item instanceof SmartDoorDevice) {
                    if (i != fixItems) {
                        items.remove(item);
                        items.add(fixItems, item);
                    }
                    fixItems++;
                } else {
                    normalItems++;
                }
            }

            if (fixItems > 0) {
                items.add(0, new ZoneGroupItem("首页常用门锁"));
                if (normalItems > 0) {
                    // After the lock header is added at 0, the locks fill 1 to fixItems, so the
                    // second header goes at fixItems+1. This matches the boundary used in
                    // onItemMove.
                    items.add(fixItems + 1, new ZoneGroupItem("首页常用设备/场景"));
                }
            } else {
                items.add(0, new ZoneGroupItem("首页常用设备/场景"));
            }

            // The two trailing rows here are the last two positions that onItemMove refuses as
            // targets.
            items.add(new ZoneListItem(5));
            items.add(new ZoneListItem(1));
        }
        adapter.setItems(items);
    }

    @Override
    public boolean hasChanges() {
        boolean changed = adapter.isChanged();
        return dirty || changed;
    }

    @Override
    public List<Object> getSelectedItems() {
        if (adapter == null || adapter.getItems() == null) {
            return null;
        }
        List<Object> selected = new ArrayList<>();
        for (Object obj : adapter.getItems()) {
            // Keeps only device and scene rows, dropping headers and trailing rows, in the order
            // left by any drags.
            if ((obj instanceof DeviceBase) || (obj instanceof ControlScene)) {
                selected.add(obj);
            }
        }
        return selected;
    }
}
