/*
 * Shows the locks a user can choose from, one row per LockUser. Each row has an avatar, a nickname
 * followed by a dimmed suffix, a head or member role badge and a tick. The selection is held as a
 * lock ID: setData sorts the list by lock_id and sets the ID, binding ticks the matching row, and
 * a row click stores its lock_id and rebinds everything. When no ID of 1 or more is known, the
 * head user's lock is the default, both while binding and in getSelectedLock, which the host calls
 * to read the result.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.trigger.model.LockUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LockSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseSpotmauActivity activity;
    private ArrayList<LockUser> items;
    /**
     * Avatars skip both the disk and the memory cache, so each bind loads the image again; all
     * three fallback states use the same default head image.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.chcd_headimage_logged)
            .fallback(R.drawable.chcd_headimage_logged)
            .error(R.drawable.chcd_headimage_logged)
            .cacheOnDisk(false)
            .skipMemoryCache(true)
            .radius(ResourceUtil.getDimen(R.dimen.public_radius_full)) //设置圆角
            .build();

    private int selectedPosition; // 记录item中选中的item
    /**
     * Values below 1 mean that no lock is chosen yet; the head fallback in bindLockItem and
     * getSelectedLock depends on this.
     */
    private int selectedLockId; // 由外部传递过来的选中的锁id

    public LockSelectAdapter(BaseSpotmauActivity activity, int selectedLockId) {
        this.activity = activity;
        this.selectedLockId = selectedLockId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createLockHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindLockItem((LockViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public LockViewHolder createLockHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout_ attributes from the XML are not
        // applied; viewType is ignored because every row uses the same layout.
        View convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_item_trigger_lock, null);
        return new LockViewHolder(convertView);
    }

    public void bindLockItem(LockViewHolder holder, int position) {
        final LockUser user = items.get(position);
        ImageLoader.showWithOptions(activity, user.icon, holder.iconView, imageOptions);

        // The text is nickname directly followed by other, and only the second part is dimmed and
        // shrunk to 80%. For nickname "Lock" and other "(2)", both spans cover characters 4 to 7.
        SpannableString spannableString = new SpannableString(user.nickname + user.other);
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_text_explain)),
                user.nickname.length(), user.nickname.length() + user.other.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.8f),
                user.nickname.length(), user.nickname.length() + user.other.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        holder.nameView.setText(spannableString);
        // Text, colour and badge icon are all set in both branches because recycled rows move
        // between head and member users.
        if (user.isHead) {
            holder.roleView.setText(ResourceUtil.getString(R.string.onekey_select_lock_head));
            holder.roleView.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
            holder.roleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_parent_n, 0, 0, 0);

            // 针对上一个页面没有加锁id的情况
            if (selectedLockId < 1) {
                // The default is picked lazily: the first head row that gets bound claims the
                // selection, and once the ID is 1 or more this branch no longer changes it.
                selectedLockId = user.lock_id;
            }

        } else {
            holder.roleView.setText(ResourceUtil.getString(R.string.onekey_select_lock_member));
            holder.roleView.setTextColor(ResourceUtil.getColor(R.color.public_color_text_explain));
            holder.roleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_member_n, 0, 0, 0);
        }

        // Matching is by lock_id, so every row that shares the selected ID is ticked.
        if (selectedLockId == user.lock_id) {
            holder.tickView.setVisibility(View.VISIBLE);
            selectedPosition = position;
        } else {
            // INVISIBLE rather than GONE keeps the tick's space in the row layout.
            holder.tickView.setVisibility(View.INVISIBLE);
        }

        // 最后一项没有线
        if (position == items.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 选中后刷新，不选中不刷新
                if (user.lock_id != selectedLockId) {
                    selectedLockId = user.lock_id;
                    // A full rebind is needed because both the old row and the new row change
                    // their tick.
                    notifyDataSetChanged();
                }
            }
        });
    }

    class LockViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView roleView;
        ImageView iconView;
        ImageView tickView;
        View lineView;

        LockViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_trigger_lock_name);
            roleView = (TextView) view.findViewById(R.id.tv_trigger_lock_role);
            iconView = (ImageView) view.findViewById(R.id.iv_trigger_lock_icon);
            tickView = (ImageView) view.findViewById(R.id.iv_trigger_lock_tick);
            lineView = view.findViewById(R.id.view_line);
        }
    }

    public void setData(ArrayList<LockUser> items, int selectedLockId) {
        // Null or empty input returns early, keeping both the old list and the old selected ID.
        if (items == null || items.isEmpty()) {
            return;
        }
        this.selectedLockId = selectedLockId;

        // 升序排序（例如 门锁1 门锁2 ）
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                LockUser user1 = (LockUser) object1;
                LockUser user2 = (LockUser) object2;
                return compareByLockId(user1, user2);
            }

            public int compareByLockId(LockUser user1, LockUser user2) {
                return user1.lock_id - user2.lock_id;
            }
        });

        // Stored by reference, so later changes to the caller's list reach the adapter.
        this.items = items;
        notifyDataSetChanged();
    }

    // 返回当前被选中的锁
    public LockUser getSelectedLock() {
        // Returns the first match in sorted order: the row with the selected lock_id or, while no
        // ID of 1 or more is set, the first head user. Returns null when neither exists. Because
        // this repeats the bind-time default, the head's lock is returned even if its row was
        // never bound.
        for (LockUser user : this.items) {
            if (user.lock_id == selectedLockId || (selectedLockId < 1 && user.isHead)) {
                return user;
            }
        }
        return null;
    }
}
