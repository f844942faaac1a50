/*
 * RecyclerView adapter for user search results. Each row shows an avatar, name, phone and email,
 * with labelled placeholder text for missing values, and a tap opens the user's detail screen for
 * a result. Data arrives through addUsers, which appends and refreshes, or through setUsers, which
 * swaps the list reference without refreshing.
 */
package com.cydalin.ui.settings.family;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.bean.UserBaseInfo;
import com.cydalin.ui.settings.activity.SearchMemInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchMemberAdapter extends RecyclerView.Adapter<SearchMemberAdapter.SearchMemberViewHolder>{
    private List<UserBaseInfo> userList;
    private ImageOptions imageOptions;
    private Activity activity;

    public SearchMemberAdapter(Activity activity){
        // One drawable serves as the placeholder, fallback and error image, with the full radius
        // dimension applied to the corners.
        imageOptions = new ImageOptions.Builder()
                .placeholder(R.drawable.chcd_headimage_logged)
                .fallback(R.drawable.chcd_headimage_logged)
                .error(R.drawable.chcd_headimage_logged)
                .radius(ResourceUtil.getDimension(R.dimen.public_radius_full))
                .build();
        this.activity = activity;
    }

    /**
     * children must not be null, because addAll throws on null. If setUsers was called earlier,
     * this appends into the caller's own list object.
     */
    public void addUsers(List<UserBaseInfo> children){
        if(userList == null)
            userList = new ArrayList<UserBaseInfo>();
        userList.addAll(children);
        notifyDataSetChanged();
    }

    /**
     * Stores the reference without calling notifyDataSetChanged, so the caller must refresh the
     * adapter.
     */
    public void setUsers(List<UserBaseInfo> children){
        this.userList = children;
    }

    @Override
    public SearchMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.adapter_search_member_listitem, parent, false);
        SearchMemberViewHolder viewHolder = new SearchMemberViewHolder(itemView);
        viewHolder.avatarView = (ImageView) itemView.findViewById(R.id.iv_searchmem_avatar);
        // selectView is looked up here but never bound in onBindViewHolder.
        viewHolder.selectView = (ImageView) itemView.findViewById(R.id.iv_searchmem_select);
        viewHolder.nameView = (TextView) itemView.findViewById(R.id.tv_searchmem_name);
        viewHolder.phoneView = (TextView) itemView.findViewById(R.id.tv_searchmem_phone);
        viewHolder.emailView = (TextView) itemView.findViewById(R.id.tv_searchmem_email);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SearchMemberViewHolder holder,int position) {
        final UserBaseInfo user = userList.get(position);
        ImageLoader.showWithOptions(activity, user.avatar, holder.avatarView, imageOptions);
        // Empty fields show a labelled placeholder, while filled fields show the raw value without
        // any label.
        if(StringUtils.isEmpty(user.name))
            holder.nameView.setText("昵称：" + "未设置");
        else
            holder.nameView.setText(user.name);
        if(StringUtils.isEmpty(user.phone))
            holder.phoneView.setText("手机：" + "未绑定");
        else
            holder.phoneView.setText(user.phone);
        if(StringUtils.isEmpty(user.email))
            holder.emailView.setText("邮箱：" + "未绑定");
        else
            holder.emailView.setText(user.email);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMemberInfo(user);
            }
        });
    }

    /**
     * Started for result with request code 1001, so the outcome arrives in the hosting activity's
     * onActivityResult.
     */
    private void openMemberInfo(UserBaseInfo user){
        Intent intent = new Intent(activity, SearchMemInfoActivity.class);
        intent.putExtra("user",user);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list has been set or the list is empty.
        if(userList ==null||userList.isEmpty())
            return 0;
        return userList.size();
    }

    public static class SearchMemberViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public ImageView selectView;
        public TextView nameView;
        public TextView phoneView;
        public TextView emailView;

        public SearchMemberViewHolder(View itemView) {
            super(itemView);
        }
    }
}
