/*
 * Supplies FamilyMemberHolder rows to the shared BaseFamilyAdapter for the family member list.
 */
package com.cydalin.ui.settings.family;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.spotmau.family.bean.FamilyMemberInfo;

public class FamilyMemberAdapter extends BaseFamilyAdapter<FamilyMemberInfo> {
    public FamilyMemberAdapter(Context context) {
        super(context);
    }
  
    @Override
    public BaseFamilyHolder<FamilyMemberInfo> createHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        return new FamilyMemberHolder(context,itemView);
    }
}
