/*
 * Builds a trigger group: a row with its own connector and association icons, plus a container
 * holding one TriggerChildView per condition found in the group bean's nested lists. The
 * constructor takes the group id from bean.id, checks editability, inflates the layout, sets the
 * icons and then adds the children. Each child receives the group id as its index, so child
 * callbacks carry (groupId, childId). childPositions records where each child landed, so
 * setSelectStatus can later highlight one by bean id.
 */
package com.cydalin.ui.onekey.add.TriggerView.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.onekey.add.TriggerView.TriggerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TriggerGroupView extends LinearLayout implements View.OnClickListener {
    Context context;
    /**
     * A single MATCH_PARENT by WRAP_CONTENT instance, reused for the group's own root and for
     * every child added to childContainer.
     */
    ViewGroup.LayoutParams childLayoutParams;
    IntelligentBean bean;
    private TriggerView.TriggerOperateListener listener;

    private ImageView treeLineView;
    private ImageView assoView;
    private LinearLayout childContainer;
    /**
     * Maps a child bean id to its index within childContainer.
     */
    private Map<Integer, Integer> childPositions;
    private View topLine;
    private boolean editable;

    private int groupId;
    /**
     * A TriggerRootView position constant for the group as a whole.
     */
    private int viewType;

    public TriggerGroupView(Context context, IntelligentBean bean, TriggerView.TriggerOperateListener listener, int start) {
        super(context);
        this.context = context;
        this.bean = bean;
        this.listener = listener;
        this.viewType = start;

        groupId = bean.id;
        childPositions = new HashMap<>();
        editable = checkEditable();
        initViews();
        initData();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_trigger_group, null);
        // LayoutParams resolves to LinearLayout.LayoutParams because this class extends
        // LinearLayout.
        childLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        treeLineView = view.findViewById(R.id.ivTreeLine);
        assoView = view.findViewById(R.id.ivAssociate);
        // Only the association icon becomes clickable, and only with edit rights.
        if (editable) {
            assoView.setOnClickListener(this);
        }
        childContainer = view.findViewById(R.id.llChildContainer);
        topLine = view.findViewById(R.id.line_top);
        addView(view, childLayoutParams);
    }

    private void initData() {
        // For the first or lone group, the top line's margins are zeroed rather than the line
        // hidden; the cast assumes its parent is a LinearLayout.
        if (viewType == TriggerRootView.SINGLE_CHILD || viewType == TriggerRootView.START) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLine.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            topLine.setLayoutParams(params);
        }
        updateTreeLineIcon();
        updateAssoIcon();
        addChildViews();
    }

    private void updateAssoIcon() {
        assoView.setImageResource(bean.asso == IntelligentBean.OR ? R.drawable.scene_add_or : R.drawable.scene_add_and);
        assoView.setVisibility(viewType == TriggerRootView.START || viewType == TriggerRootView.SINGLE_CHILD ? INVISIBLE : VISIBLE);
    }

    private void updateTreeLineIcon() {
        int res;
        switch (viewType) {
            case TriggerRootView.START:
                res = R.drawable.icon_tree_first;
                break;

            case TriggerRootView.END:
                res = R.drawable.icon_tree_last;
                break;

            default:
            case TriggerRootView.MIDDLE:
                res = R.drawable.icon_tree_mid;
                break;
        }
        // Unlike in the rows, the connector drawable is set as the background; SINGLE_CHILD takes
        // the default middle icon and is then hidden.
        treeLineView.setBackgroundResource(res);
        if (viewType == TriggerRootView.SINGLE_CHILD) {
            treeLineView.setVisibility(INVISIBLE);
        }
    }

    private void addChildViews() {
        ArrayList<IntelligentBean> cnd;
        // Each entry of bean.cnd carries an ArrayList of condition beans in val; entries whose val
        // is null are skipped, and a val of any other type fails the cast.
        for (int i = 0; i < bean.cnd.size(); ++i) {
            cnd = (ArrayList<IntelligentBean>) bean.cnd.get(i).val;
            if (cnd == null) {
                continue;
            }
            // Positions are numbered per inner list: a list of three gives START, MIDDLE, END; a
            // list of two gives START, END; a list of one gives SINGLE_CHILD.
            boolean isChildSingle = cnd.size() == 1;
            for (int j = 0; j < cnd.size(); ++j) {
                // This local bean shadows the group's bean field inside the loop.
                IntelligentBean bean = cnd.get(j);
                int childPosition = j == 0 ? TriggerRootView.START : (j == cnd.size() - 1 ? TriggerRootView.END : TriggerRootView.MIDDLE);
                if (isChildSingle) {
                    childPosition = TriggerRootView.SINGLE_CHILD;
                }
                addChildView(bean, childPosition);
                // All inner lists share one container, so indices run on across lists: lists of 2
                // and 3 children map their ids to 0..1 and 2..4. A repeated id keeps only its last
                // index.
                childPositions.put(bean.id, childContainer.getChildCount() - 1);
            }
        }
    }

    /**
     * Does not record the child in childPositions, so a child added only through this method
     * cannot be reached by setSelectStatus.
     */
    public void addChildView(IntelligentBean bean, int position) {
        TriggerChildView childView = new TriggerChildView(context, groupId, bean, listener, position);
        childContainer.addView(childView, childLayoutParams);
    }

    public void setSelectStatus(boolean select, int id) {
        // A negative id highlights nothing; any other id must be one recorded by addChildViews.
        if (id < 0) {
            return;
        }

        TriggerChildView childView = (TriggerChildView) childContainer.getChildAt(childPositions.get(id));
        if (childView == null) {
            return;
        }
        childView.setSelectStatus(select);
    }

    private void onGroupClick() {
        // -1 in the child slot marks the group itself as the selection.
        listener.onSelect(groupId, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llView:
                onGroupClick();
                break;

            case R.id.ivAssociate:
                toggleAssoMode();
                break;
        }
    }

    private void toggleAssoMode() {
        int newMode = bean.asso == IntelligentBean.OR ? IntelligentBean.WITH : IntelligentBean.OR;
        bean.asso = newMode;
        updateAssoIcon();
    }

    private boolean checkEditable() {
        ControlScene scene = SceneManager.getInstance().getCurrentScene();
        return FamilyManager.isFamilyHead() || (scene.sceneId < 0 && ComponentLocator.getDeviceSceneManager().hasManagedZone()) ||
                ComponentLocator.getDeviceSceneManager().isZoneManager(ComponentLocator.getDeviceSceneManager().getZoneOfScene(scene.sceneId));
    }
}
