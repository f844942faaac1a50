/*
 * Builds a vertical list with one row per trigger of the scene, read once in the constructor, so
 * later changes to the scene need a new TriggerView. Each row gets a position type for its
 * divider, and rootId-to-index entries let setSelectStatus find a row by trigger id. In selectable
 * mode rows are root or group views that can be highlighted; otherwise NewTriggerRootView rows are
 * used and selection calls are ignored.
 */
package com.cydalin.ui.onekey.add.TriggerView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.ui.onekey.add.TriggerView.old.TriggerGroupView;
import com.cydalin.ui.onekey.add.TriggerView.old.TriggerRootView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 触发规则列表视图
 **/
public class TriggerView extends LinearLayout {

    private final String groupType = "group";
    Context context;
    ControlScene scene;
    private TriggerOperateListener listener;
    ViewGroup.LayoutParams itemParams;
    ArrayList<IntelligentBean> triggers;
    private boolean selectable;
    //存储rootId与Index对应
    private Map<Integer, Integer> positionMap;

    public TriggerView(Context context, ControlScene scene, TriggerOperateListener listener, boolean selectable) {
        super(context);
        this.selectable = selectable;
        this.context = context;
        this.scene = scene;
        this.listener = listener;
        itemParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        triggers = scene.getTrigger();
        positionMap = new HashMap<>();
        initOrientation();
        addTriggerViews();
    }


    /**
     * Types run first 1, last 2, middle 3, with 4 replacing them when there is one item; e.g.
     * three triggers give 1, 3, 2. A null list adds no rows.
     */
    public void addTriggerViews() {
        if (triggers == null) return;

        int type;
        boolean isOneItem = triggers.size() == 1;
        for (int index = 0; index < triggers.size(); index++) {
            if (index == 0) {
                type = 1;
            } else {
                if (index == triggers.size() - 1) {
                    type = 2;
                } else {
                    type = 3;
                }
            }
            if (selectable) {
                //只有一项触发器
                addItem(triggers.get(index), isOneItem ? 4 : type, index);
            } else {
                addRootItem(triggers.get(index), isOneItem ? 4 : type, index);
            }
        }
    }

    private void initOrientation() {
        this.setOrientation(LinearLayout.VERTICAL);
    }

    private void addRootItem(IntelligentBean intelligentBean, int type,
                             int index) {
        addView(new NewTriggerRootView(context, intelligentBean, listener, type), index, itemParams);
        positionMap.put(intelligentBean.id, index);
    }


    private void addItem(IntelligentBean intelligentBean, int type,
                         int index) {
        // Triggers with dev_id "group" get a TriggerGroupView, added without itemParams; others
        // get a TriggerRootView.
        if (intelligentBean.dev_id.equals(groupType)) {
            addView(new TriggerGroupView(context, intelligentBean, listener, type), index);
        } else {
            addView(new TriggerRootView(context, intelligentBean, listener, type), index, itemParams);
        }
        // If two triggers share an id, the later index overwrites the earlier one.
        positionMap.put(intelligentBean.id, index);
    }


    /**
     * 设置选中状态
     */
    public void setSelectStatus(int rootId, int childId, boolean selected) {
        // Non-selectable rows have no highlight, and a pair of -1 ids means no selection; an
        // unknown rootId is ignored as well.
        if (!selectable) return;
        if (rootId == -1 && childId == -1) return;
        int index = positionMap.get(rootId) != null ? positionMap.get(rootId) : -1;
        if (index >= 0) {
            View view = getChildAt(positionMap.get(rootId));
            // A group row uses childId to highlight one child; a root row only takes the flag.
            if (view instanceof TriggerGroupView) {
                TriggerGroupView triggerGroupView = (TriggerGroupView) view;
                triggerGroupView.setSelectStatus(selected, childId);
            } else {
                TriggerRootView triggerRootView = (TriggerRootView) view;
                triggerRootView.setSelectStatus(selected);
            }
        }
    }

    public interface TriggerOperateListener {
        void onEdit(int rootId, int childId);

        void onDelete(int rootId, int childId);

        void onSelect(int rootId, int childId);
    }

}
