/*
 * Base row holder for the family lists. It looks up the shared row views once and routes the
 * operate button, the long press and the row click to overridable hooks. bindItem then fills the
 * avatar, name, message, status, contact text and operate button from hook methods the subclass
 * supplies. The item is stored before any hook is called, so subclass getters read the current
 * item through the item field. The same FamilyManager head check gates both the long-press hook
 * and the arrow.
 */
package com.cydalin.ui.settings.family;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.support.ProgressDialogHelper;

public abstract class BaseFamilyHolder<T> extends RecyclerView.ViewHolder
{
    protected T item;
    protected Context context;
    protected ProgressDialogHelper loadingDialog;

    protected ImageView logoView;
    protected ImageView arrowView;
    protected ImageView bottomLine;
    protected TextView nameView;
    protected TextView phoneView;
    protected TextView statusView;
    protected TextView operateView;
    protected TextView msgView;

    protected LinearLayout baseLayout;

    public BaseFamilyHolder(Context context, View itemView)
    {
        super(itemView);
        this.context = context;
        // The context is cast to Activity, so building a holder with any other kind of Context
        // fails here.
        loadingDialog = new ProgressDialogHelper((Activity) this.context);
        bindViews(itemView);
    }

    //绑定视图
    private void bindViews(View itemView)
    {
        arrowView = (ImageView) itemView.findViewById(R.id.iv_familybase_arrow);
        logoView = (ImageView) itemView.findViewById(R.id.iv_familybase_logo);
        bottomLine = (ImageView) itemView.findViewById(R.id.iv_familybase_botline);
        nameView = (TextView) itemView.findViewById(R.id.tv_familybase_name);
        msgView = (TextView) itemView.findViewById(R.id.tv_familybase_msg);
        phoneView = (TextView) itemView.findViewById(R.id.tv_familybase_phone);
        operateView = (TextView) itemView.findViewById(R.id.tv_familybase_operate);
        statusView = (TextView) itemView.findViewById(R.id.tv_familybase_status);
        baseLayout = (LinearLayout) itemView.findViewById(R.id.ll_familybase_base);

        operateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOperateClick(v);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // The event is consumed even for non-heads, so a long press never also triggers
                // the click listener.
                if (FamilyManager.isFamilyHead()) onLongPress(v);
                return true;
            }
        });
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onItemClick(v);
            }
        });

        // This runs inside the base constructor, so a subclass override (such as
        // FamilyCurHolder's) runs before the subclass constructor body.
        applyLineRule(false);
    }

    //item被点击
    protected void onItemClick(View v)
    {

    }

    //长按指定项
    protected void onLongPress(View v)
    {

    }

    //线条规则
    protected void applyLineRule(boolean isMsg)
    {
        // Both branches cast to RelativeLayout.LayoutParams, so both views must sit directly in a
        // RelativeLayout. True places the base block below the message; false places the message
        // below the base block.
        if (isMsg)
        {
            ((RelativeLayout.LayoutParams) baseLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.tv_familybase_msg);
        }
        else
        {
            ((RelativeLayout.LayoutParams) msgView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.ll_familybase_base);
        }
    }

    //绑定数据
    public void bindItem(T item, boolean isLast)
    {
        // A null item leaves the row showing whatever it was last bound to.
        if (item == null) return;
        this.item = item;

        // This is only the first decision: a visible operate button hides the arrow again further
        // down.
        arrowView.setVisibility(FamilyManager.isFamilyHead() ? View.VISIBLE : View.GONE);

        // Loading, a null URL and a load error all show the same default people drawable, rounded
        // by the full radius dimension. The signature is null unless a subclass supplies one.
        ImageOptions options = new ImageOptions.Builder()
                .placeholder(R.drawable.personal_fammage_people)
                .fallback(R.drawable.personal_fammage_people)
                .error(R.drawable.personal_fammage_people)
                .radius(ResourceUtil.getDimension(R.dimen.public_radius_full))
                .signature(getSignature())
                .build();
        ImageLoader.showWithOptions(context, getAvatarUrl(), logoView, options);

        nameView.setText(getName());

        // A blank message hides the view, so with the default empty message it stays hidden.
        if (StringUtils.isBlank(getMessage()))
        {
            msgView.setVisibility(View.GONE);
        }
        else
        {
            msgView.setVisibility(View.VISIBLE);
            msgView.setText(getMessage());
        }

        statusView.setText(getStatusText());
        statusView.setTextColor(ResourceUtil.getColor(getStatusColor()));

        phoneView.setText(getPhoneText());
        // isOperateVisible is called twice per bind, so any side effect an override puts there
        // runs twice.
        operateView.setVisibility(isOperateVisible() ? View.VISIBLE : View.GONE);
        if (isOperateVisible()) arrowView.setVisibility(View.GONE);
        bottomLine.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }

    protected CharSequence getPhoneText()
    {
        return "";
    }

    protected String getMessage()
    {
        return "";
    }

    protected int getStatusColor()
    {
        return R.color.public_color_text_explain;
    }

    protected String getStatusText()
    {
        return "";
    }

    /**
     * By default rows show no operate button and so keep the head-dependent arrow.
     */
    protected boolean isOperateVisible()
    {
        return false;
    }

    protected String getSignature(){return null;}


    protected abstract String getName();

    protected abstract String getAvatarUrl();

    protected void onOperateClick(View v)
    {

    }
}
