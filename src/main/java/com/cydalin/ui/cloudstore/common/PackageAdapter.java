/*
 * Binds CloudStorePackageInfo items to store rows. Each row shows a name·unit title and the
 * current price. A struck-through original price appears only when a discount exists, and a tag
 * icon appears for known promotion values. The row background follows isSelect, which the activity
 * flips on tap before calling notifyDataChanged. A per-row help button opens a popup with the
 * package period.
 */
package com.cydalin.ui.cloudstore.common;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.cloudstore.view.HelpPopupWindow;
import com.cydalin.ui.view.adapter.BaseRecyclerAdapter;
import com.cydalin.ui.view.adapter.BaseViewHolder;

import java.util.List;

public class PackageAdapter extends BaseRecyclerAdapter<CloudStorePackageInfo, BaseViewHolder> {
    /**
     * Holds only the most recent popup; each tap replaces it with a new one.
     */
    private HelpPopupWindow helpPopup;

    public PackageAdapter(int layoutResId, List<CloudStorePackageInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final CloudStorePackageInfo packageInfo) {
        // Null items are left unbound, so the row keeps whatever its recycled views last showed.
        if (packageInfo == null) {
            return;
        }
        helper.setText(R.id.tv_cloud_store_package_title, packageInfo.name + "·" + packageInfo.attrs.getUnitChar());
        helper.setText(R.id.tv_cloud_store_package_price, buildPriceText(packageInfo));

        // The span is built twice, once for the test and once for the text. A null result hides
        // the view.
        if (buildPromotionPrice(packageInfo) != null) {
            helper.setVisible(R.id.tv_cloud_store_package_prom, true);
            helper.setText(R.id.tv_cloud_store_package_prom, buildPromotionPrice(packageInfo));
        } else {
            helper.setVisible(R.id.tv_cloud_store_package_prom, false);
        }

        // A null drawable from getPromotionIcon clears the tag image.
        helper.setImageDrawable(R.id.tv_cloud_store_package_tag, getPromotionIcon(packageInfo));
        helper.setBackgroundRes(R.id.layout_cloud_store_item,
                packageInfo.isSelect ? R.drawable.bg_cloud_store_item_selected : R.drawable.bg_cloud_store_item);
        helper.setOnClickListener(R.id.btn_cloud_store_helper, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpPopup(v, packageInfo);
            }
        });
    }

    private void showHelpPopup(View v, CloudStorePackageInfo packageInfo) {
        helpPopup = new HelpPopupWindow(v.getContext());
        String text = ResourceUtil.formatString(R.string.clouds_select_period_hint, packageInfo.attrs.period);
        helpPopup.setHelpText(text);
        // The popup is offset horizontally by a dimension resource and opens below the help
        // button.
        helpPopup.showAsDropDown(v,
                v.getContext().getResources().getDimensionPixelOffset(R.dimen.cloud_store_helper_xoff), 0
        );
    }

    private Drawable getPromotionIcon(CloudStorePackageInfo packageInfo) {
        String promotion = packageInfo.attrs.promotion;
        // Only these two promotion values get an icon; any other value, or null, gives none.
        if ("cost-effective".equals(promotion)) {
            return ResourceUtil.getDrawable(R.drawable.personal_cloudstore_activity1);
        } else if ("recommend".equals(promotion)) {
            return ResourceUtil.getDrawable(R.drawable.personal_cloudstore_activity2);
        }
        return null;
    }

    private SpannableStringBuilder buildPriceText(CloudStorePackageInfo packageInfo) {
        String text = getPriceText(packageInfo);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        return builder;
    }

    private String getPriceText(CloudStorePackageInfo packageInfo) {
        // A price of 0 gives the free text. A price of 30 with a prom_price of 20 formats 20, so
        // the discounted price is the one shown as current.
        return packageInfo.price <= 0 ?
                ResourceUtil.getString(R.string.clouds_select_free_cost) :
                ResourceUtil.formatString(R.string.clouds_select_period_cost_only, packageInfo.prom_price);

    }

    private SpannableString buildPromotionPrice(CloudStorePackageInfo packageInfo) {
        // Returns null for free packages and for undiscounted ones. With a price of 30 and a
        // prom_price of 20, 30 is formatted with the unit character, then restyled and struck
        // through.
        if (!(packageInfo.price > 0 && packageInfo.price != packageInfo.prom_price)) {
            return null;
        }

        String promotionPrice = ResourceUtil.formatString(R.string.clouds_select_period_cost, packageInfo.price, packageInfo.attrs.getUnitChar());
        SpannableString ss = new SpannableString(promotionPrice);
        // The text appearance comes from a style resource through the application context, and the
        // strike-through covers the whole string.
        ss.setSpan(new TextAppearanceSpan(AppContext.getInstance().getAppContext(), R.style.cloudstore_package_prom),
                0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }
}
