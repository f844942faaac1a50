/*
 * Turns one flat mixed list into RecyclerView rows. String items become section titles, while
 * FamilyInfo, FamilyApply and FamilyUserInvite items each get their own row layout, picked from
 * the item's runtime class. setItems records where each bean group ends so that row can hide its
 * divider. Each row binds its bean and passes taps to the matching listener, and invitation rows
 * open a popup menu whose first row approves and second rejects. setAdmin and the listener setters
 * trigger no refresh, so their values reach rows only at the next bind.
 */
package com.cydalin.ui.usr.family;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.core.url.UrlBuilder;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.utils.ListPopupMenu;

import java.util.List;

/**
 * View types 0 to 3 are shared by getItemViewType, onCreateViewHolder and setItems, and all three
 * must stay in step.
 */
public class FamilyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflating rows and loading images. For invitation rows it must also be a
     * BaseSpotmauActivity, because building the popup casts it.
     */
    private Context context;
    /**
     * Held by reference, not copied. A caller that changes it afterwards must call setItems again
     * so rows and divider positions are recomputed.
     */
    private List<Object> items;
    // last position of each item type; the divider is hidden there
    private int selectPosition = 0, applyPosition = 0, invitePosition = 0;
    /**
     * Read only when binding family rows; the current-family hint needs both this flag and a
     * matching id.
     */
    private boolean isAdmin;
    private FamilySelectListener selectListener;
    private FamilyApplyListener applyListener;
    private FamilyInviteListener inviteListener;

    public FamilyListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Assigns the list before scanning because getItemViewType reads this.items. A later index of
     * a type overwrites an earlier one, so each field ends at the last index of its type; for
     * ["Families", f1, f2, "Applies", a1], selectPosition becomes 2 and applyPosition 4.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        // A null or empty list skips the scan and leaves the positions as they were, but still
        // refreshes so the rows clear.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                int dataType = getItemViewType(i);
                if (1 == dataType) {
                    selectPosition = i;
                } else if (2 == dataType) {
                    applyPosition = i;
                } else if (3 == dataType) {
                    invitePosition = i;
                }
            }
        }
        // Rebinds every row, because the divider flag of an earlier row may change with the new
        // last positions.
        notifyDataSetChanged();
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setApplyListener(FamilyApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    public void setInviteListener(FamilyInviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    public void setSelectListener(FamilySelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * getItemViewType yields only 0 to 3, so one of the four holders is always created; 0 uses the
     * section title layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new FamilySectionViewHolder(inflateItem(R.layout.adapter_item_family_section, parent));
                break;
            case 1:
                holder = new FamilySelectViewHolder(inflateItem(R.layout.adapter_item_family_select_list, parent));
                break;
            case 2:
                holder = new FamilyApplyViewHolder(inflateItem(R.layout.adapter_item_family_apply, parent));
                break;
            case 3:
                holder = new FamilyInviteViewHolder(inflateItem(R.layout.adapter_item_family_invite, parent));
                break;
        }

        return holder;
    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
     * layout params.
     */
    private View inflateItem(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    /**
     * Dispatches by holder class. Each cast of the item holds because the holder and the item type
     * both come from getItemViewType for the same position. The boolean passed is true for every
     * row except the last of its group, so only that row hides its divider.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (holder instanceof FamilySectionViewHolder) {
            ((FamilySectionViewHolder) holder).setTitle(((String) item));
        } else if (holder instanceof FamilySelectViewHolder) {
            ((FamilySelectViewHolder) holder).bind(context, (FamilyInfo) item, isAdmin, selectPosition != position, selectListener);
        } else if (holder instanceof FamilyApplyViewHolder) {
            ((FamilyApplyViewHolder) holder).bind(context, (FamilyApply) item, applyPosition != position, applyListener);
        } else if (holder instanceof FamilyInviteViewHolder) {
            ((FamilyInviteViewHolder) holder).bind(context, (FamilyUserInvite) item, invitePosition != position, inviteListener);
        }
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so no bind reaches items.get.
        return items != null ? items.size() : 0;
    }

    /**
     * Anything that is not a FamilyInfo, FamilyApply or FamilyUserInvite maps to 0 and is bound as
     * a section title by casting to String, so such items must be Strings.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        int dataType = 0;
        if (item instanceof FamilyInfo) {
            dataType = 1;
        } else if (item instanceof FamilyApply) {
            dataType = 2;
        } else if (item instanceof FamilyUserInvite) {
            dataType = 3;
        }
        return dataType;
    }

    /**
     * Called with the tapped family row's bean, which is null when the row was bound without one.
     */
    public interface FamilySelectListener {
        void onSelect(FamilyInfo familyInfo);
    }

    /**
     * Fired by InviteMenuPopup when its first or second menu row is chosen.
     */
    public interface FamilyInviteListener {
        void onApprove(FamilyUserInvite invite);

        void onReject(FamilyUserInvite invite);
    }

    /**
     * onCancel fires from the cancel button of a "new" application, and onReject from the deny
     * icon of a "reject" one.
     */
    public interface FamilyApplyListener {
        void onCancel(FamilyApply familyApply);

        void onReject(FamilyApply familyApply);
    }

    /**
     * The section layout's root view is itself the TextView, so the constructor casts itemView
     * instead of looking up a child.
     */
    private static class FamilySectionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        private FamilySectionViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView;
        }

        private void setTitle(String title) {
            titleView.setText(title);
        }
    }

    private abstract static class BaseFamilyViewHolder extends RecyclerView.ViewHolder {
        public BaseFamilyViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * A non-empty path becomes a full URL through UrlBuilder.buildHttpUrl(true, ...), while a
         * null or empty one is passed unchanged. The same family drawable serves as placeholder,
         * fallback and error image, and public_radius_full rounds the result.
         */
        protected void loadImage(Context context, ImageView imageView, String imageUrl) {
            ImageLoader.showWithOptions(context, !TextUtils.isEmpty(imageUrl) ? UrlBuilder.buildHttpUrl(true, imageUrl) : imageUrl,
                    imageView, new ImageOptions.Builder()
                            .placeholder(R.drawable.personal_fammage_family)
                            .fallback(R.drawable.personal_fammage_family)
                            .error(R.drawable.personal_fammage_family)
                            .radius(ResourceUtil.getDimension(R.dimen.public_radius_full))
                            .build());
        }
    }

    private static class FamilySelectViewHolder extends BaseFamilyViewHolder {
        private ImageView icon;
        private TextView nameView, currentTag, roleView;
        private View  divider;

        private FamilySelectViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.iv_family_select_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_family_select_name);
            currentTag = (TextView) itemView.findViewById(R.id.tv_cur_family);
            roleView = (TextView) itemView.findViewById(R.id.tv_family_select_role);
            divider = itemView.findViewById(R.id.family_select_list_devider);
        }

        /**
         * visible controls the divider, and admin matters only for the current-family hint. With a
         * null familyInfo, the texts and image keep whatever an earlier bind left.
         */
        private void bind(Context context, FamilyInfo familyInfo, boolean admin, boolean visible, FamilySelectListener listener) {
            if (familyInfo != null) {
                String imageUrl = familyInfo.image;
                loadImage(context, icon, imageUrl);
                nameView.setText(familyInfo.getFamilyNameWithPhone());

                // The hint appears only for the current family (FamilyManager.getId) and only when
                // admin is set. Every other row shows a right arrow with empty text instead.
                if (familyInfo.id == FamilyManager.getId() && admin) {
                    currentTag.setText(ResourceUtil.getString(R.string.family_cur_hint));
                    currentTag.setCompoundDrawables(null, null, null, null);
                } else {
                    currentTag.setText(null);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first; otherwise the arrow would have zero size.
                    Drawable drawable = context.getResources().getDrawable(R.drawable.select_arrow_right);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    currentTag.setCompoundDrawables(null, null, drawable, null);
                }
                setRole(familyInfo.isFamilyHeader());
            }

            // INVISIBLE keeps the divider's space, so the row has the same height with or without
            // it.
            divider.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            // A new listener on each bind captures the current bean, so a recycled row never
            // reports the family it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelect(familyInfo);
                    }
                }
            });
        }

        /**
         * setCompoundDrawablesWithIntrinsicBounds sizes the icon itself, unlike the arrow drawable
         * in bind.
         */
        private void setRole(boolean isHeader) {
            if (isHeader) {
                roleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_parent_n, 0, 0, 0);
                roleView.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
                roleView.setText(R.string.family_selection_role_header);
            } else {
                roleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_member_n, 0, 0, 0);
                roleView.setTextColor(ResourceUtil.getColor(R.color.public_color_text_explain));
                roleView.setText(R.string.family_selection_role_member);
            }
        }
    }

    private static class FamilyApplyViewHolder extends BaseFamilyViewHolder {
        private ImageView icon, denyIcon;
        private TextView nameView;
        private Button cancelButton;
        private View divider;

        private FamilyApplyViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.iv_family_apply_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_family_apply_name);
            cancelButton = (Button) itemView.findViewById(R.id.iv_family_apply_status_cancel);
            denyIcon = (ImageView) itemView.findViewById(R.id.iv_family_apply_status_deny);
            divider = itemView.findViewById(R.id.family_apply_list_devider);
        }

        /**
         * The status picks the one action shown: "new" shows the cancel button, "reject" shows the
         * deny icon, and any other status shows neither. A click listener is set only on the
         * control made visible.
         */
        private void bind(Context context, FamilyApply familyApply, boolean visible, FamilyApplyListener listener) {
            if (familyApply != null) {
                loadImage(context, icon, familyApply.image);
                nameView.setText(familyApply.name);

                //apply status: new/reject/approve
                if ("new".equals(familyApply.status)) {
                    cancelButton.setVisibility(View.VISIBLE);
                    denyIcon.setVisibility(View.GONE);
                    // Replaced on each bind, so a recycled row cancels the application it now
                    // shows.
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCancel(familyApply);
                            }
                        }
                    });
                } else if ("reject".equals(familyApply.status)) {
                    cancelButton.setVisibility(View.GONE);
                    denyIcon.setVisibility(View.VISIBLE);
                    denyIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onReject(familyApply);
                            }
                        }
                    });
                } else {
                    cancelButton.setVisibility(View.GONE);
                    denyIcon.setVisibility(View.GONE);
                }
            }

            // Set even when familyApply is null, so the divider always matches the row's position.
            divider.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private static class FamilyInviteViewHolder extends BaseFamilyViewHolder {
        private ImageView icon;
        private TextView nameView;
        private View divider;
        /**
         * Created on the first tap and reused for later taps while the same invitation stays
         * bound.
         */
        private InviteMenuPopup popup;

        private FamilyInviteViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.iv_family_invite_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_family_invite_name);
            divider = itemView.findViewById(R.id.family_invite_list_devider);
        }

        private void bind(Context context, FamilyUserInvite userInvite, boolean visible, FamilyInviteListener listener) {
            if (userInvite != null) {
                loadImage(context, icon, userInvite.image);
                nameView.setText(userInvite.name);
                // the holder may be rebound to another invite, so drop the menu of the previous one
                popup = null;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popup == null) {
                            // The adapter's context must be a BaseSpotmauActivity here; any other
                            // Context fails this cast when the row is tapped.
                            popup = new InviteMenuPopup((BaseSpotmauActivity) context, listener, userInvite);
                        }
                        popup.showAtBottom(v);
                    }
                });
            }

            divider.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A popup menu tied to one invitation. Its rows come from the family_invite_list_menu array,
     * and the first two map to approve and reject.
     */
    public static class InviteMenuPopup extends ListPopupMenu {
        private FamilyInviteListener inviteListener;
        private FamilyUserInvite invite;

        public InviteMenuPopup(Activity activity, FamilyInviteListener inviteListener, FamilyUserInvite invite) {
            super(activity);

            this.inviteListener = inviteListener;
            this.invite = invite;
            setupMenu();
        }

        /**
         * Rows beyond the second only close the menu. Choosing any row dismisses the menu after
         * the listener has been called.
         */
        private void setupMenu() {
            String[] array = mActivity.getResources().getStringArray(R.array.family_invite_list_menu);
            setData(array);
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            onApprove();
                            break;
                        case 1:
                            onReject();
                            break;
                    }
                    dismiss();
                }
            });
        }

        /**
         * With a null listener, choosing a row does nothing except dismiss the menu.
         */
        private void onApprove() {
            if (inviteListener != null) {
                inviteListener.onApprove(this.invite);
            }
        }

        private void onReject() {
            if (inviteListener != null) {
                inviteListener.onReject(this.invite);
            }
        }
    }
}
