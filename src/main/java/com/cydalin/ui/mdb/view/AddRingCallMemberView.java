/*
 * Shows the family members selected for ring calls as removable rows, next to an add button
 * supplied from outside. members is a private copy filled by setMembers, and refreshMemberViews
 * rebuilds one row for each member whose isMsgSelect is set, hiding the add button once four rows
 * are shown. Taps on delete and add go to the OnOperateListener together with the whole list. The
 * view changes the selection itself only in removeMember. setAddButton must be called before
 * members are set or the state is changed, since both use the button.
 */
package com.cydalin.ui.mdb.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;

import java.util.ArrayList;
import java.util.List;

public class AddRingCallMemberView extends LinearLayout implements View.OnClickListener {
    /**
     * This is the view's own copy of the caller's list; rows show only the entries with
     * isMsgSelect set.
     */
    private List<FamilyMemberInfo> members = new ArrayList<>();

    /**
     * Number of rows now shown; each refresh resets it and counts again.
     */
    private int selectedCount = 0;

    private LinearLayout itemContainer;
    private ImageView addButton;

    private OnOperateListener<List<FamilyMemberInfo>> operateListener;

    /**
     * Gates only deletes; the add button is disabled directly instead.
     */
    private boolean operable = true;

    public AddRingCallMemberView(Context context) {
        this(context, null);
    }

    public AddRingCallMemberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddRingCallMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_add_ring_call_member, this, true);
        itemContainer = view.findViewById(R.id.ll_item_container);
        setBackgroundResource(R.color.public_color_bg_protrude);
    }

    public void setAddButton(ImageButton addButton) {
        this.addButton = addButton;
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares ids, so only the button given to setAddButton triggers onAddClicked.
        if (v.getId() == addButton.getId()) {
            if (operateListener != null) {
                operateListener.onAddClicked(members);
            }
        }
    }

    public void setOperateState(boolean clickable, boolean fillColor) {
        operable = clickable;
        // fillColor sets only the alpha, apart from clickable; e.g. (false, true) blocks taps but
        // keeps full opacity.
        float alpha = fillColor ? 1.0f : 0.4f;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(alpha);
        }
        itemContainer.setEnabled(clickable);
        addButton.setEnabled(clickable);
    }

    public void setOnOperateListener(OnOperateListener<List<FamilyMemberInfo>> listener) {
        this.operateListener = listener;
    }

    public void setMembers(List<FamilyMemberInfo> members) {
        // A null list is ignored, and the previous members and rows stay.
        if (members == null) {
            return;
        }
        this.members.clear();
        this.members.addAll(members);
        refreshMemberViews();
    }

    public void refreshMemberViews() {
        // Rows are rebuilt from scratch, so the positions they hold always match the current list.
        itemContainer.removeAllViews();
        selectedCount = 0;
        for (int i = 0; i < members.size(); i++) {
            FamilyMemberInfo info = members.get(i);
            if (info.isMsgSelect) {
                // Passes the index in the full list, not the index among selected rows; e.g. if
                // only entries 1 and 3 are selected, the rows carry 1 and 3.
                addMemberView(i, info, itemContainer);
                selectedCount++;
            }
        }
        updateAddButton();
    }

    public void removeMember(final int position) {
        // position is an index into members and must be in range.
        members.get(position).isMsgSelect = false;
        refreshMemberViews();
    }

    private void updateAddButton() {
        // Four shown rows hide the add button; three or fewer show it.
        if (selectedCount >= 4) {
            addButton.setVisibility(GONE);
        } else {
            addButton.setVisibility(VISIBLE);
        }
    }

    private void addMemberView(final int position, FamilyMemberInfo member, ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_add_ring_call_member_view_item, parent, false);
        TextView content = view.findViewById(R.id.tv_item_content);
        content.setText(getMemberText(member));
        ImageView delete = view.findViewById(R.id.iv_image_delete);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is built, and refreshMemberViews rebuilds the
                // rows, so it stays current.
                onDeleteClicked(position);
            }
        });
        parent.addView(view);
    }

    private void onDeleteClicked(int position) {
        if (!operable) {
            return;
        }
        // The last shown row cannot be deleted; a toast says so instead.
        if (selectedCount <= 1) {
            ToastUtils.showShort(getContext(), R.string.mdb_visitor_ring_at_least_one);
            return;
        }
        if (operateListener != null) {
            // Only notifies the listener; the row stays until removeMember or setMembers rebuilds
            // the rows.
            operateListener.onMemberRemoved(position, members);
        }
    }

    public String getMemberText(FamilyMemberInfo members) {
        String name = TextUtils.isEmpty(members.name) ? ResourceUtil.getString(R.string.settings_no_nickname) : members.name;
        // The phone number is used when present; the email is used only when the phone is empty.
        String email = TextUtils.isEmpty(members.phone) ? members.email : members.phone;
        return String.format(ResourceUtil.getString(R.string.string_with_bracket), name, email);
    }

    public List<FamilyMemberInfo> getMemberInfos() {
        // Returns the internal list itself, so changes made through it appear only after
        // refreshMemberViews.
        return members;
    }

    public interface OnOperateListener<T> {
        void onMemberRemoved(int position, T members);

        void onAddClicked(T members);
    }
}
