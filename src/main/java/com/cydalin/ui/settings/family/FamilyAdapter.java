/*
 * Adapter for the own-family list, which mixes two kinds of item on the shared base row layout.
 * HomeApplyInfo items (join applications to review) get FamilyApplyHolder rows. FamilyApply items
 * (applications the user can cancel) get FamilyCurHolder rows.
 */
package com.cydalin.ui.settings.family;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.HomeApplyInfo;

/**
 * 自定义描述：我的家庭数据适配器
 */
public class FamilyAdapter extends BaseFamilyAdapter<Object>
{
    public FamilyAdapter(Context context)
    {
        super(context);
    }

    @Override
    public int getItemViewType(int position)
    {
        if (items.get(position) instanceof HomeApplyInfo)
        {
            return 1;
        }
        else if (items.get(position) instanceof FamilyApply)
        {
            return 2;
        }
        // Any other item type falls back to type 1, the FamilyApplyHolder row.
        return 1;
    }

    @Override
    public BaseFamilyHolder createHolder(ViewGroup parent, int viewType)
    {
        if (viewType == 1)
        {
            return new FamilyApplyHolder(context, LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
        }
        return new FamilyCurHolder(context, LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
    }

}
