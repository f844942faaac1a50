/*
 * Store page listing purchasable packages. A presenter from the overridable createPresenter drives
 * the page through the CloudStoreContract.View callbacks. The RecyclerView uses PackageAdapter
 * over the activity's own packages list, with a banner pager as header and a customer-service link
 * as footer. Tapping a package moves the isSelect flag, updates the total price and stores the
 * choice in DeviceCommodityManager for the later order. The buy button goes only to the
 * presenter's buySelected.
 */
package com.cydalin.ui.cloudstore.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.MvpContract;
import com.cydalin.business.advert.bean.Banner;
import com.cydalin.business.cloudstore.DeviceCommodityManager;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.common.view.autoscrollpager.AutoScrollBase;
import com.cydalin.common.view.autoscrollpager.BannerPagerAdapter;
import com.cydalin.common.view.autoscrollpager.QuickAutoScrollViewPager;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.core.url.UrlBuilder;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.Presenter;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BasePresenterActivity;
import com.cydalin.ui.support.SpannableStyler;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.LoadingLayout;
import com.cydalin.ui.view.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Store page listing purchasable packages, with a banner header and a customer-service footer.
 * Loading and buying go through the presenter via CloudStoreContract.View.
 */
public class CommonCloudStoreActivity
        extends BasePresenterActivity
        implements View.OnClickListener, CloudStoreContract.View {
    private RecyclerView packageList;
    private Button buyButton;
    private LoadingLayout loadingLayout;

    private PackageAdapter packageAdapter;
    /**
     * Starts at 0, so the first tap clears isSelect on the first package even if it was never
     * selected.
     */
    private int selectedIndex;
    private QuickAutoScrollViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;

    /**
     * The same list instance is given to the adapter, so adding to it and calling
     * notifyDataChanged is enough to refresh. It is never cleared, so a second showPackages
     * appends.
     */
    private List<CloudStorePackageInfo> packages = new ArrayList<>();
    /**
     * Indexed by the pager's click position; filled only in showBanners.
     */
    private List<Banner> banners = new ArrayList<>();

    private TextView totalPriceText;
    /**
     * Banner images get a placeholder and rounded corners.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder().
            placeholder(R.drawable.personal_cloudstore_banner).
            radius(ResourceUtil.getDimension(R.dimen.public_radius_10px)).build();

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_cloud_store;
    }

    @Override
    protected Presenter initPresenter() {
        // Goes through createPresenter so a subclass can return a different presenter.
        return createPresenter();
    }

    @Override
    public void initData() {
        initTitlebar();
        initPackageList();
        initBuyButton();

        bindListeners();
    }

    protected CloudStoreCommonPresenter createPresenter() {
        return new CloudStoreCommonPresenter(this, new CloudStoreCommonModel());
    }

    private void initTitlebar() {
        CustomTitlebar titleBar = (CustomTitlebar) findViewById(R.id.ct_cloud_store_title);
        titleBar.setTitleTxt(getResources().getString(R.string.settings_cloud_store));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType id, View view) {
                switch (id) {
                    case LeftimgBtn:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initPackageList() {
        packageList = (RecyclerView) findViewById(R.id.rv_cloud_store_list);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_cloud_store_loading_layout);

        packageAdapter = new PackageAdapter(R.layout.view_cloud_store_package_item, packages);
        packageList.setLayoutManager(new LinearLayoutManager(this));
        packageList.setAdapter(packageAdapter);

        packageAdapter.addHeaderView(createBannerHeader());
        packageAdapter.addFooterView(createFooterView());
        // The list shows a loading state until showPackages swaps it for content or error.
        loadingLayout.showLoading();
    }

    private View createFooterView() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_cloud_store_buy_footer, null, false);
        TextView customServiceView = (TextView) footerView.findViewById(R.id.tv_cloud_store_custom_service);

        // 提示语中第6到10个字符为可点击的客服入口
        String content = getResources().getString(R.string.clouds_select_package_custom_service_tips);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Gives the link text the main theme colour.
                ds.setColor(getResources().getColor(R.color.public_color_main));
            }

            @Override
            public void onClick(View widget) {
                ActivityLauncher.openFeedback((Context) CommonCloudStoreActivity.this);
                UsageLogger.uploadBehaviorEvent("c-store", "c-store-service", "", 1, null);
            }
        };
        // Needs the tip to be at least 10 characters, or substring throws. For a 20-character tip,
        // characters 0 to 5 stay plain, 6 to 9 become the link and 10 to 19 stay plain.
        SpannableStringBuilder stringBuilder = SpannableStyler.newBuilder(content.substring(0, 6))
                .setText(content.substring(6, 10))
                .setClickableSpan(span)
                .setText(content.substring(10))
                .build();
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        customServiceView.setMovementMethod(LinkMovementMethod.getInstance());
        customServiceView.setText(stringBuilder);
        return footerView;
    }

    private View createBannerHeader() {
        View bannerHeader = LayoutInflater.from(this).inflate(R.layout.view_common_cloud_advertise_header, null, false);
        bannerPager = (QuickAutoScrollViewPager) bannerHeader.findViewById(R.id.asvp_cloud_store_pager);
        bannerPager.setOnItemClickListener(new AutoScrollBase.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                Logs.debug("CommonCloudStoreActivity", "onItemClick: " + position);
                // When showBanners had no data, this is the empty placeholder Banner.
                openBanner(banners.get(position));
                UsageLogger.uploadBehaviorEvent("c-store", "c-store-banner",
                        String.valueOf(banners.get(position).getId()), 1, null);
            }
        });

        return bannerHeader;
    }

    private void openBanner(Banner banner) {
        ActivityLauncher.handleBannerAction(this, banner);
    }

    private void initBuyButton() {
        buyButton = (Button) findViewById(R.id.btn_cloud_store_buy);
        // Only the look changes for non-heads; the button still sends buy taps to the presenter.
        if(!FamilyManager.isFamilyHead()){
            buyButton.setBackgroundResource(R.drawable.shape_btn_solid_main_g);
        }
        totalPriceText = (TextView) findViewById(R.id.tv_cloud_store_total_price);
    }

    private void bindListeners() {
        buyButton.setOnClickListener(this);
        packageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter baseRecyclerAdapter, View targetView, int position) {
                CloudStorePackageInfo selectePackage = packages.get(position);
                // The old selection is cleared before the new one is set, so at most one package
                // is flagged after each tap.
                packages.get(selectedIndex).isSelect = false;
                selectePackage.isSelect = true;
                selectedIndex = position;
                packageAdapter.notifyDataChanged();

                showSelectedPackage(selectePackage);

                //记录下来当前选择的套餐,后续进行下单购买
                DeviceCommodityManager.instance().setCommodity(packages.get(position));
            }
        });
    }

    @Override
    public void showPackages(List<CloudStorePackageInfo> newPackages) {
        // A null or empty list shows the error view. Retry goes back to loading and asks the
        // presenter to load again, and packages arrive again through this method.
        if (CollectionUtils.isEmpty(newPackages)) {
            loadingLayout.showError();
            loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingLayout.showLoading();
                    ((CloudStoreContract.Presenter) presenter).retryLoad();
                }
            });
        } else {
            loadingLayout.showContent();
            packages.addAll(newPackages);
            packageAdapter.notifyDataChanged();
        }
    }

    @Override
    public void showSelectedPackage(CloudStorePackageInfo newPackage) {
        // A price of 0 or less shows the free text; otherwise prom_price is shown, the same rule
        // PackageAdapter uses per item.
        String costText = newPackage.price <= 0 ? ResourceUtil.getString(R.string.clouds_select_free_cost) :
                ResourceUtil.formatString(R.string.clouds_select_period_cost_only, newPackage.prom_price);
        totalPriceText.setText(costText);
    }

    @Override
    public void showNoHeaderHint() {
        ToastUtils.showShort(this, ResourceUtil.getString(R.string.clouds_select_not_header_hint));
    }

    @Override
    public void openBuyPage() {
        // The buy page is opened with no extra argument; the chosen package was already stored in
        // DeviceCommodityManager on tap.
        ActivityLauncher.openCloudStoreBuy(this, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cloud_store_buy:
                ((CloudStoreContract.Presenter) presenter).buySelected();
                break;
            default:
                break;
        }
    }

    @Override
    public void showNoMdbDialog() {
        final CustomDialog noMdbDialog = new CustomDialog(this);
        // Message-only dialog whose single right button just dismisses it.
        noMdbDialog.hideTitle();
        noMdbDialog.setMessage(getString(R.string.clouds_select_no_mdb_tips));
        noMdbDialog.setButtonTexts(null, getResources().getString(R.string.global_i_know));
        noMdbDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                switch (buttonType) {
                    case rightButton:
                        noMdbDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        noMdbDialog.show();
    }

    @Override
    public void showBanners(List<Banner> newBanners) {
        // An empty result still gives the pager one default Banner to show the placeholder image.
        // Repeat calls append to the list and build a new adapter.
        if (CollectionUtils.isEmpty(newBanners)) {
            banners.add(new Banner());
        } else {
            banners.addAll(newBanners);
        }
        bannerAdapter = new BannerPagerAdapter<Banner>(banners) {
            @Override
            public void bindImage(ImageView imageView, int position, Banner banner) {
                // The URL comes from the banner's image field, so the default Banner relies on the
                // placeholder from imageOptions.
                String url = UrlBuilder.buildHttpUrl(true, banner.getImage());
                ImageLoader.showWithOptions(CommonCloudStoreActivity.this, url, imageView, imageOptions);
            }
        };
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.startAutoScroll();
    }
}
