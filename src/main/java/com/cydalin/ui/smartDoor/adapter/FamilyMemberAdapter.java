package com.cydalin.ui.smartDoor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.core.images.ImageLoader;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;

import java.util.List;

/**
 * Family members a smart door privilege can be bound to. The member whose role is "bind" is the
 * one bound to the privilege and shows the marker.
 */
public class FamilyMemberAdapter extends BaseAdapter {
    private List<FamilyMemberInfo> members;
    private final LayoutInflater inflater;
    private final Context context;

    public FamilyMemberAdapter(List<FamilyMemberInfo> members, Context context) {
        this.members = members;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept, not copied; the rows are redrawn from it.
     */
    public void setItems(List<FamilyMemberInfo> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_item_doorlock_userbind, parent, false);
        }
        FamilyMemberInfo info = members.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_userbind_icon);
        TextView idText = (TextView) convertView.findViewById(R.id.item_userbind_id);
        ImageView limitIcon = (ImageView) convertView.findViewById(R.id.item_userbind_limit);
        ImageView lineView = (ImageView) convertView.findViewById(R.id.view_line);

        ImageLoader.showWithPlaceholder(context, info.avatar, icon, R.drawable.chcd_headimage_logged);
        idText.setText(TextUtils.isEmpty(info.name) ? (TextUtils.isEmpty(info.phone) ? info.email : info.phone) : info.name);
        limitIcon.setVisibility("bind".equals(info.role) ? View.VISIBLE : View.GONE);
        lineView.setVisibility(position == members.size() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
