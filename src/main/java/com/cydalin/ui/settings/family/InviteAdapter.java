/*
 * Adapter for the invitation list, choosing a holder class per item type on the shared base row
 * layout. FamilyUserInvite rows use FamilyJoinRequestHolder, FamilyInviteInfo rows use
 * FamilyInviteHolder, and FamilyUnregisterInviteInfo rows use FamilyUnregisteredInviteHolder.
 */
package com.cydalin.ui.settings.family;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyUnregisterInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;

/**
 * 自定义描述：邀请数据适配器
 */
public class InviteAdapter extends BaseFamilyAdapter<Object>
{
    public InviteAdapter(Context context)
    {
        super(context);
    }

    @Override
    public int getItemViewType(int position)
    {
        Object item = items.get(position);
        if (item instanceof FamilyUserInvite)
        {
            return 1;
        }
        else if (item instanceof FamilyInviteInfo)
        {
            return 2;
        }
        else if (item instanceof FamilyUnregisterInviteInfo)
        {
            return 3;
        }
        // Unmatched item types fall back to 1, the FamilyJoinRequestHolder row.
        return 1;
    }

    @Override
    public BaseFamilyHolder createHolder(ViewGroup parent, int viewType)
    {
        if (1 == viewType)
        {
            return new FamilyJoinRequestHolder(context, LayoutInflater.from(context).inflate(this.getLayoutId(), parent, false));
        }
        else if (2 == viewType)
        {
            return new FamilyInviteHolder(context, LayoutInflater.from(context).inflate(this.getLayoutId(), parent, false));
        }
        // Every view type other than 1 and 2, which here means 3, gets this holder.
        return new FamilyUnregisteredInviteHolder(context, LayoutInflater.from(context).inflate(this.getLayoutId(), parent, false));
    }
}
