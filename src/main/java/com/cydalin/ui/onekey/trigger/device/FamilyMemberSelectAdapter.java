/*
 * Lists family members in a RecyclerView as single-choice rows, each a CustomUserSelectView with
 * an avatar, a display name and a parent tag for the family header. The chosen member is tracked
 * by user ID rather than by position. A row click stores its member's ID and rebinds the whole
 * list, and binding ticks whichever row matches that ID. The host creates the adapter with an
 * initial ID, fills it through setMembers, and later reads the choice back through
 * getSelectedUserId and getSelectedName.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomUserSelectView;

import java.util.List;

public class FamilyMemberSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseSpotmauActivity activity;
    private List<FamilyMemberInfo> members;
    /**
     * Shared by every row: the same logged-in head image covers loading, missing and failed
     * avatars, and the full radius makes the avatars round.
     */
    private ImageOptions avatarOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.chcd_headimage_logged)
            .fallback(R.drawable.chcd_headimage_logged)
            .error(R.drawable.chcd_headimage_logged)
            .radius(ResourceUtil.getDimen(R.dimen.public_radius_full)) //设置圆角
            .build();
    /**
     * Single source of truth for the selection; a value that matches no member's user_id leaves
     * every row unticked.
     */
    private int selectedUserId;
    /**
     * Filled only while binding the row whose user_id equals selectedUserId, so it stays null
     * until that row has been bound at least once.
     */
    private String selectedName;

    public FamilyMemberSelectAdapter(BaseSpotmauActivity activity, int selectedUserId) {
        this.activity = activity;
        this.selectedUserId = selectedUserId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMember((MemberViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Members stay null until setMembers receives a non-empty list, so the list shows nothing
        // before then.
        if (members == null) {
            return 0;
        }
        return members.size();
    }

    public MemberViewHolder createMemberHolder(ViewGroup parent, int viewType) {
        // Rows are built in code rather than inflated; viewType is ignored because every row has
        // the same form.
        CustomUserSelectView itemView = new CustomUserSelectView(activity);
        return new MemberViewHolder(itemView);
    }

    public void bindMember(MemberViewHolder holder, int position) {
        final FamilyMemberInfo member = members.get(position);
        holder.memberView.getTvContent().setText(getDisplayName(member));
        if (member.isFamilyHeader())
            holder.memberView.getTvSubContent().setText("(家长)");
        else
            holder.memberView.getTvSubContent().setText("");
        // The tick is recomputed on every bind, so the full rebind after a click unticks the old
        // choice and ticks the new one.
        holder.memberView.setIsSelect(member.user_id == selectedUserId);
        if (member.user_id == selectedUserId) {
            selectedName = getDisplayName(member);
        }
        holder.memberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the row that is already chosen does nothing, so a selection can only be
                // moved, never cleared.
                if (member.user_id != selectedUserId) {
                    selectedUserId = member.user_id;
                    notifyDataSetChanged();
                }
            }
        });

        ImageLoader.showWithOptions(activity, member.avatar, holder.memberView.getIvIcon(), avatarOptions);
        // 最后一项没有线
        if (position == members.size() - 1) {
            holder.memberView.getPartLine().setVisibility(View.GONE);
        } else {
            // Rows are recycled, so a row that was last before must get its line shown again.
            holder.memberView.getPartLine().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Falls back from name to phone to email, taking the first one that is neither null nor empty.
     * For example, an empty name with a set phone shows the phone. Returns null when all three are
     * empty.
     */
    private String getDisplayName(FamilyMemberInfo member) {

        if (!TextUtils.isEmpty(member.name)) {
            return member.name;
        } else if (!TextUtils.isEmpty(member.phone)) {
            return member.phone;

        } else if (!TextUtils.isEmpty(member.email)) {
            return member.email;
        }
        return null;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        CustomUserSelectView memberView;

        MemberViewHolder(CustomUserSelectView itemView) {
            super(itemView);
            memberView = itemView;
            // The explain text is hidden once, when the holder is created, and no bind shows it
            // again.
            memberView.getTvExplain().setVisibility(View.GONE);
        }
    }

    public void setMembers(List<FamilyMemberInfo> members) {
        // Null or empty input is ignored, which keeps any previous list on screen; a non-empty
        // list is kept by reference, not copied.
        if (members == null || members.isEmpty()) {
            return;
        }
        this.members = members;
        notifyDataSetChanged();
    }

    public int getSelectedUserId() {
        return selectedUserId;
    }

    public String getSelectedName() {
        return selectedName;
    }
}
