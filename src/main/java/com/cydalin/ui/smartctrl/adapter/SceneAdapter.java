/*
 * Feeds the scene RecyclerView from a mixed list of ControlScene items, ItemType markers for
 * header, footer and add-scene, and an ArrayList of recommended scenes. getItemViewType maps each
 * item to an ItemType ordinal, onCreateViewHolder turns that ordinal into a holder, and gridMode
 * picks list or grid layouts for scenes and the add button. When the scene-tab guide has not been
 * shown, it also shows that guide once, anchored on the list scene at position 0: the first bind
 * of that row records it and unpauses, setPaused posts message 1, and the handler shows the dialog
 * and then discards itself.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.guide.CommonGuideDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景列表适配器
 */
public class SceneAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Read only in getItemViewType; setGridMode does not notify, so a new mode applies once types
     * are queried again, for example after setItems.
     */
    private boolean gridMode = false;

    private List<Object> items;

    /**
     * While true, guide messages are ignored, and setting it to true also clears any queued
     * message.
     */
    private boolean paused;
    /**
     * Null when the guide was already shown or after it has been shown once; being non-null is
     * also what makes onBindViewHolder track headerHolder.
     */
    private Handler guideHandler;
    private CommonGuideDialog guideDialog;

    public SceneAdapter(Context context) {
        this.context = context;
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.SCENE_TAB_ITEM)){
            guideDialog = new CommonGuideDialog();
            guideHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    if(paused || guideDialog.isAdded()){
                        return true;
                    }
                    if (message.what == 1) {
                        // The shown flag is checked again because it can change after
                        // construction, and headerHolder is null when the list was emptied.
                        if(UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.SCENE_TAB_ITEM) || headerHolder == null){
                            return true;
                        }
                        guideDialog.showGuide(UserShowGuideUtils.GuideKey.SCENE_TAB_ITEM, headerHolder.itemContainer);
                        // The context must be a BaseSpotmauActivity for this cast to succeed.
                        guideDialog.show(((BaseSpotmauActivity) SceneAdapter.this.context).getSupportFragmentManager(), UserShowGuideUtils.GuideKey.SCENE_TAB_ITEM.name());
                        // Clearing and nulling the handler makes the guide show at most once per
                        // adapter.
                        guideHandler.removeCallbacksAndMessages(null);
                        guideHandler = null;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * A null or empty list drops the guide anchor, so a pending guide message cannot attach to a
     * stale row.
     */
    public void setItems(List<Object> items) {
        if(CollectionUtils.isEmpty(items)){
            headerHolder = null;
        }
        this.items = items;
        notifyDataSetChanged();
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vHolder;
        // View types are ItemType ordinals; SCENE_ADD_LIST has no branch of its own and is handled
        // by the final else.
        if (viewType == ItemType.SCENE_LIST.ordinal()) {
            vHolder = ListSceneHolder.create(viewGroup,context);
        } else if (viewType == ItemType.SCENE_GRID.ordinal()) {
            vHolder = GridSceneHolder.create(viewGroup,context);
        } else if (viewType == ItemType.HEADER.ordinal()){
            vHolder = HeaderHolder.create(viewGroup,context);
        }else if (viewType == ItemType.FOOTER.ordinal()){
            vHolder = FooterEmptyHolder.create(viewGroup,context);
        }else if (viewType == ItemType.RECOMMEND.ordinal()){
            vHolder = RecommendViewHolder.create(viewGroup,context);
        }else if (viewType == ItemType.SCENE_ADD_GRID.ordinal()){
            vHolder = AddSceneHolder.create(viewGroup, true,context);
            ((AddSceneHolder) vHolder).setGridMode(true);
        } else {
            vHolder = AddSceneHolder.create(viewGroup, false,context);
        }
        return vHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position) {
        if (vHolder instanceof ListSceneHolder) {
            ListSceneHolder sceneHolder = (ListSceneHolder) vHolder;
            sceneHolder.bindCompact(items.get(position), isGroupStart(position));
            // Only a list-mode scene at position 0 becomes the anchor, so in grid mode, or when
            // position 0 holds another item, the guide never fires.
            if (position == 0 && guideHandler != null){
                headerHolder = sceneHolder;
                // Only the first such bind unpauses and triggers the guide; later binds of
                // position 0 just refresh headerHolder.
                if (pendingFirstBind) {
                    pendingFirstBind = false;
                    setPaused(false);
                }
            }
        } else if (vHolder instanceof GridSceneHolder){
            ((GridSceneHolder) vHolder).bindWithPosition(items.get(position), position);
        } else if (vHolder instanceof AddSceneHolder){
            ((AddSceneHolder) vHolder).bindPosition(position);
        } else {
            ((SceneBaseHolder)vHolder).bind(items.get(position));
        }
    }

    public void setPaused(boolean paused){
        this.paused = paused;
        if (guideHandler != null){
            if (paused){
                guideHandler.removeCallbacksAndMessages(null);
            } else if (headerHolder != null) {
                // The message is posted through the anchor view's queue so it is sent after the
                // current bind pass; guideHandler is checked again because the guide may have been
                // shown in between.
                headerHolder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (guideHandler != null) {
                            guideHandler.sendEmptyMessage(1);
                        }
                    }
                });
            }
        }
    }

    /**
     * For items [HEADER, sceneA, sceneB], position 1 starts a group because its predecessor is not
     * a ControlScene, and position 2 does not.
     */
    private boolean isGroupStart(int position) {
        if (position == 0) {
            return true;
        }
        return !(items.get(position - 1) instanceof ControlScene);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Marker items and the recommendation list get their own types; every other item,
        // including a ControlScene, is a scene in list or grid form.
        if (CollectionUtils.isNotEmpty(items) && position<=getItemCount()-1){
            Object o = items.get(position);
            if (o instanceof ItemType && o == ItemType.HEADER){
                return ItemType.HEADER.ordinal();
            } else if (o instanceof ItemType && o == ItemType.FOOTER){
                return ItemType.FOOTER.ordinal();
            } else if (o instanceof ItemType && o == ItemType.SCENE_ADD_GRID) {
                // One SCENE_ADD_GRID marker serves both modes and becomes SCENE_ADD_LIST in list
                // mode.
                return gridMode ? ItemType.SCENE_ADD_GRID.ordinal() : ItemType.SCENE_ADD_LIST.ordinal();
            } else if (o instanceof ArrayList){
                return ItemType.RECOMMEND.ordinal();
            }
        }
        return gridMode ? ItemType.SCENE_GRID.ordinal() : ItemType.SCENE_LIST.ordinal();
    }

    /**
     * Ordinals serve as view type ids, used consistently by getItemViewType and
     * onCreateViewHolder.
     */
    public enum ItemType{
        HEADER, FOOTER, RECOMMEND, SCENE_LIST, SCENE_GRID, SCENE_ADD_GRID, SCENE_ADD_LIST;
    }

    /**
     * Set to false on the first bind of the anchor row so the guide is started only once.
     */
    private boolean pendingFirstBind = true;
    private ListSceneHolder headerHolder;
}
