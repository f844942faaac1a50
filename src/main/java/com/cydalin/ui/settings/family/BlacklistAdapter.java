/*
 * ListView adapter for the blacklist. Each row shows a member's name and, in parentheses, the
 * phone or else the email. Its move-out button hands a text label and the member's user_id to
 * FamilyBlackController.confirmDelete. Rows reuse inflated views through a view holder kept in the
 * view's tag.
 */
package com.cydalin.ui.settings.family;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.settings.presenter.FamilyBlackController;

import java.util.List;

public class BlacklistAdapter extends BaseAdapter
{

    private FamilyBlackController callback;
    private Context context;
    private List<FamilyMemberInfo> members;

    public BlacklistAdapter(Context context, List<FamilyMemberInfo> members, FamilyBlackController controller)
    {
        this.context = context;
        this.members = members;
        this.callback = controller;
    }

    public void setMembers(List<FamilyMemberInfo> members)
    {
        // The list is replaced by reference and every row is redrawn; a null list counts as empty.
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        if (members != null && members.size() > 0)
        {
            return members.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Positions at or past the end return null instead of throwing.
        if (members != null && members.size() > 0 && position < members.size())
        {
            return members.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (members != null && members.size() > 0)
        {
            final FamilyMemberInfo member = members.get(position);
            // A null entry returns the recycled view unchanged, so that view may still show an
            // earlier member.
            if (member == null) return convertView;

            final BlacklistViewHolder holder;

            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_blacklist_listitem, null);
                holder = new BlacklistViewHolder();
                holder.moveOutView = (TextView) convertView.findViewById(R.id.tv_blacklist_moveout);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_blacklist_name);
                holder.phoneView = (TextView) convertView.findViewById(R.id.tv_blacklist_phone);
                convertView.setTag(holder);
            }
            else
            {
                holder = (BlacklistViewHolder) convertView.getTag();
            }

            holder.nameView.setText(member.name);

            // Phone is used when non-empty; e.g. phone 123 shows (123), and an empty phone falls
            // back to the email in the same brackets.
            if (!StringUtils.isEmpty(member.phone))
            {
                holder.phoneView.setText("("+member.phone+")");
            }
            else
            {
                holder.phoneView.setText("("+member.email+")");
            }

            // The label is read back from the two views, so it is the name followed directly by
            // the bracketed contact; e.g. name N and phone 123 give N(123).
            final String label = holder.nameView.getText().toString()+holder.phoneView.getText().toString();

            // Each bind installs a new listener over the recycled view's old one, so the button
            // acts on the member bound last.
            holder.moveOutView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    callback.confirmDelete(label, member.user_id);
                }
            });

            return convertView;
        }
        return convertView;
    }

    private class BlacklistViewHolder
    {
        public TextView moveOutView;
        public TextView nameView;
        public TextView phoneView;
    }
}
