/*
 * RecyclerView adapter for the device tab. It binds DeviceItem rows and, on early visits, runs a
 * two-step guide: one dialog points at the first row's status area, then another at its settings
 * button. The guide is driven by messages 1 and 2 on a main-thread Handler. It starts only after
 * position 0 is first bound and laid out, and setSuspended pauses or resumes it. When both guides
 * were already shown at construction, no handler is created and the guide code stays inactive.
 */
package com.cydalin.ui.device.tab;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.bean.DeviceItem;
import com.cydalin.ui.guide.CommonGuideDialog;
import com.cydalin.ui.view.BaseDialogFragment;

import java.util.LinkedList;
import java.util.List;

/**
 * 设备tab适配器
 */
public class DeviceTabAdapter extends RecyclerView.Adapter {
    /**
     * getItemViewType returns these ordinals; onCreateViewHolder inflates the same device row
     * layout whatever the type.
     */
    public enum ItemType {
        FOOTER,
        LIST,
        GRID, ADD_GRID, ADD_LIST
    }

    private List<Object> items;
    private boolean gridMode;
    /**
     * True until position 0 is bound for the first time; that bind resumes the guide once.
     */
    private boolean pendingFirstBind = true;

    private Context context;
    /**
     * The holder most recently bound at position 0; the guides anchor to its views, and it is
     * cleared when the list becomes empty.
     */
    private DeviceItemViewHolder firstHolder;
    private Handler guideHandler;
    private CommonGuideDialog guideDialog;
    /**
     * While true, incoming guide messages are ignored and queued ones are removed.
     */
    private boolean suspended;

    public DeviceTabAdapter(Context context) {
        this.context = context;
        this.items = new LinkedList<>();

        if (UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.DEV_TAB_ITEM)
                && UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.DEV_TAB_SET)) {
            // 都显示过就不显示了了
            return;
        }

        guideDialog = new CommonGuideDialog();
        // Message 1 shows the item guide and, when it is dismissed, queues message 2 after 50 ms;
        // message 2 shows the settings guide and clears the queue. Messages are dropped while
        // suspended or while the dialog is already added, so the single dialog instance shows one
        // guide at a time. context must be a BaseSpotmauActivity for the fragment manager cast.
        guideHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (suspended || guideDialog.isAdded()) {
                    return true;
                }

                switch (msg.what) {
                    case 1:
                        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.DEV_TAB_ITEM)) {
                            guideDialog.showGuide(UserShowGuideUtils.GuideKey.DEV_TAB_ITEM, firstHolder.statusLayout);
                            guideDialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
                                @Override
                                public void onDismissed(BaseDialogFragment dialog) {
                                    if (guideHandler != null) guideHandler.sendEmptyMessageDelayed(2, 50);
                                }
                            });
                            guideDialog.show(((BaseSpotmauActivity) context).getSupportFragmentManager(), UserShowGuideUtils.GuideKey.DEV_TAB_ITEM.name());
                        }
                        break;
                    case 2:
                        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.DEV_TAB_SET)) {
                            guideDialog.showGuide(UserShowGuideUtils.GuideKey.DEV_TAB_SET, firstHolder.settingButton);
                            // The dismiss listener is cleared so that closing the second guide
                            // queues nothing further.
                            guideDialog.setOnDismissListener(null);
                            guideDialog.show(((BaseSpotmauActivity) context).getSupportFragmentManager(), UserShowGuideUtils.GuideKey.DEV_TAB_SET.name());
                            guideHandler.removeCallbacksAndMessages(null);
                        }
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Replaces all entries. An empty list also drops firstHolder, so a pending layout callback
     * returns instead of anchoring to a stale row.
     */
    public void setItems(List<DeviceItem> items) {
        this.items.clear();
        this.items.addAll(items);
        if (this.items.isEmpty()) {
            firstHolder = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceItemViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.view_device_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = items.get(position);

        DeviceItemViewHolder vh = (DeviceItemViewHolder) holder;

        vh.bind((DeviceItem) object, position == 0, position == this.items.size() - 1);
        // firstHolder is tracked only when the guide handler exists.
        if (position == 0 && guideHandler != null) {
            firstHolder = vh;
            if (pendingFirstBind) {
                pendingFirstBind = false;
                // 首次绑定后才开始显示引导
                setSuspended(false);
            }
        }
    }

    public void setSuspended(boolean suspend) {
        this.suspended = suspend;
        if (guideHandler != null) {
            if (suspended) {
                guideHandler.removeCallbacksAndMessages(null);
            } else if (this.firstHolder != null) {
                final DeviceItemViewHolder holder = firstHolder;
                // Waits for the next global layout so the anchor views have positions before a
                // dialog opens. The listener removes itself after one call and rechecks
                // firstHolder, which setItems may have cleared in the meantime.
                holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (firstHolder == null) {
                            return;
                        }
                        // Sends the message for the first guide not yet shown; when both have been
                        // shown, pending messages are cleared instead.
                        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.DEV_TAB_ITEM)) {
                            guideHandler.sendEmptyMessage(1);
                        } else if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.DEV_TAB_SET)) {
                            guideHandler.sendEmptyMessage(2);
                        } else {
                            guideHandler.removeCallbacksAndMessages(null);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is neither a DeviceItem nor ADD_LIST maps to FOOTER.
        Object object = items.get(position);
        if (object instanceof DeviceItem) {
            ItemType itemType = gridMode ? ItemType.GRID : ItemType.LIST;
            return itemType.ordinal();
        } else if (object == ItemType.ADD_LIST) {
            ItemType itemType = gridMode ? ItemType.ADD_GRID : ItemType.ADD_LIST;
            return itemType.ordinal();
        }
        return ItemType.FOOTER.ordinal();
    }

}
