/*
 * Shows the cloud store screen for one device, whose id comes from the deviceId intent extra; the
 * activity closes at once if DeviceCenter does not know that id. The presenter fills a header with
 * the current and pending packages and fills the list of purchasable packages below it. Tapping a
 * package moves the selection flag, updates the price line and stores the choice in
 * DeviceCommodityManager. The buy button hands control to the presenter, which shows either a hint
 * or the buy page.
 */
package com.cydalin.ui.cloudstore.dev;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.MvpContract;
import com.cydalin.business.cloudstore.DeviceCommodityManager;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.CommodityPackage;
import com.cydalin.business.cloudstore.model.DevCloudStoreInfo;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.Presenter;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BasePresenterActivity;
import com.cydalin.ui.cloudstore.common.PackageAdapter;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.LoadingLayout;
import com.cydalin.ui.view.SimpleCollapseItemView;
import com.cydalin.ui.view.adapter.BaseRecyclerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CloudStoreDeviceActivity extends BasePresenterActivity implements View
        .OnClickListener, CloudStoreDeviceContract.View {
    private RecyclerView packageList;
    private PackageAdapter packageAdapter;
    /**
     * Backing list shared with the adapter; showPackageList appends to it, and the item click
     * handler indexes into it by adapter position.
     */
    private List<CloudStorePackageInfo> packages = new ArrayList<>();


    private SimpleCollapseItemView pendingContainer;
    private TextView pendingText;

    private ImageView iconView;
    private TextView priceText, titleText, dayText, timeText;

    private Button buyButton;
    /**
     * Index into packages of the entry flagged isSelect. It starts at 0, which matches the
     * presenter's default selection of the first loaded package.
     */
    private int selectedIndex;
    private LoadingLayout loadingLayout;
    private DeviceBase device;

    @Override
    protected Presenter initPresenter() {
        return createPresenter();
    }

    protected CloudStoreDevicePresenter createPresenter() {
        // The model reads device.id on every query, so device must already be set when the
        // presenter's requests run.
        return new CloudStoreDevicePresenter(this, new CloudStoreDeviceModel(device));
    }

    @Override
    public void initData() {
        String deviceId = getIntent().getStringExtra("deviceId");
        device = DeviceCenter.getInstance().getDevice(deviceId);
        // For an unknown id the screen finishes and skips view setup, because the title bar and
        // openBuyPage both use device.
        if (device == null) {
            finish();
            return;
        }
        setupTitlebar();
        initRecyclerView();
        initBuyButton();
        setListeners();
    }

    private void setupTitlebar(){
        CustomTitlebar ctTitle =
                (CustomTitlebar) findViewById(R.id.ct_cloud_store_title);
        ctTitle.setTitleTxt(DeviceMenuHelper.getDeviceName(device));
        ctTitle.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                // Only the left image button is handled, and it closes the screen.
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
    }

    private void initRecyclerView() {
        packageList = (RecyclerView) findViewById(R.id.rv_cloud_store_list);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_cloud_store_loading_layout);
        packageAdapter = new PackageAdapter(R.layout.view_cloud_store_package_item, packages);
        packageList.setLayoutManager(new LinearLayoutManager(this));
        packageList.setAdapter(packageAdapter);
        // The header holds the current-package and pending views, so it must exist before the
        // presenter calls showCurrentPackage, showPackageSummary or showPendingPackages.
        View headerView = createHeaderView();
        packageAdapter.addHeaderView(headerView);
        // The loading state stays on screen until showPackageList switches to content or to an
        // error.
        loadingLayout.showLoading();
    }

    private View createHeaderView() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.view_cloud_store_dev_header, null, false);
        iconView = (ImageView) view.findViewById(R.id.iv_cloudssel_now_icon);
        titleText = (TextView) view.findViewById(R.id.tv_cloudssel_now_title);
        dayText = (TextView) view.findViewById(R.id.tv_cloudssel_now_day);
        timeText = (TextView) view.findViewById(R.id.tv_cloudssel_now_time);
        pendingText = (TextView) view.findViewById(R.id.tv_pending_effect_storage_package);
        pendingContainer = (SimpleCollapseItemView) view.findViewById(R.id.ll_current_storage_package_container);
        return view;
    }

    private void initBuyButton() {
        buyButton = (Button) findViewById(R.id.btn_cloud_store_buy);
        // Users who are not the family head get a different button background. The button still
        // responds, and the presenter then shows a hint.
        if (!FamilyManager.isFamilyHead()){
            buyButton.setBackgroundResource(R.drawable.shape_btn_solid_main_g);
        }
        priceText = (TextView) findViewById(R.id.tv_cloud_store_total_price);
    }

    private void setListeners() {
        buyButton.setOnClickListener(this);
        packageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                CloudStorePackageInfo item = packages.get(position);
                // Clears the flag at selectedIndex before it flags the tapped entry. Tapping the
                // item that is already selected clears and then resets the same entry, so it stays
                // selected.
                CloudStorePackageInfo lastSel = packages.get(selectedIndex);
                lastSel.isSelect = false;
                item.isSelect = true;
                selectedIndex = position;
                packageAdapter.refresh();
                showSelectedPackage(item);
                // Stored so that reportBuyClick logs the tapped package instead of the default
                // chosen on load.
                DeviceCommodityManager.instance().setCommodity(packages.get(position));
            }
        });
    }

    @Override
    public void showSelectedPackage(CloudStorePackageInfo commodity) {
        String total;
        // A zero or negative price shows the free label. Otherwise the label is formatted with
        // prom_price, not price, so a package with price 30 and prom_price 20 shows 20.
        if (commodity.price <= 0){
            total = ResourceUtil.getString(R.string.clouds_select_free_cost);
        }else{
            total = ResourceUtil.formatString(R.string.clouds_select_period_cost_only,
                    commodity.prom_price);
        }
        priceText.setText(total);
    }

    @Override
    public void showPackageList(List<CloudStorePackageInfo> templates) {
        // An empty result switches to the error state and sets a retry listener. On a tap, that
        // listener shows loading again and asks the presenter to reload.
        if (CollectionUtils.isEmpty(templates)){
            loadingLayout.showError();
            loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingLayout.showLoading();
                    ((CloudStoreDeviceContract.Presenter)presenter).reload();
                }
            });
        }else{
            loadingLayout.showContent();
            // Loaded packages are appended to the shared backing list, and the adapter is
            // refreshed to show them.
            packages.addAll(templates);
            packageAdapter.refresh();
        }
    }

    @Override
    public void showSelectHint() {
        ToastUtils.showShort(this, ResourceUtil.getString(R.string.clouds_select_not_header_hint));
    }

    /**
     * Passes only the device id; the chosen package is held by DeviceCommodityManager.
     */
    @Override
    public void openBuyPage() {
        ActivityLauncher.openCloudStoreBuy(this, device.id);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cloud_store_buy){
            ((CloudStoreDeviceContract.Presenter)presenter).buy();
        }
    }

    @Override
    public void showCurrentPackage(CommodityPackage commodityEntity) {
        // A null package leaves the header unchanged. The type string picks the vip layout, the
        // gift layout, or the free layout for any other value.
        if (commodityEntity != null) {
            dayText.setText(ResourceUtil.formatString(R.string.clouds_select_period_title,
                    commodityEntity.getPeriod()));
            timeText.setVisibility(View.VISIBLE);
            if ("vip".equals(commodityEntity.getType())) {
                showVipCommodity(commodityEntity);
            } else if ("gift".equals(commodityEntity.getType())) {
                showGiftCommodity(commodityEntity);
            } else {
                showFreeInfo();
            }
        }
    }

    @Override
    public void showPackageSummary(DevCloudStoreInfo commodityEntity) {
        if (commodityEntity != null){
            dayText.setText(ResourceUtil.formatString(R.string.clouds_select_period_title,
                    commodityEntity.period));
            // Uses the same three-way split as showCurrentPackage, but decided by
            // DevCloudStoreInfo's own checks. Here the time line is made visible only in the vip
            // and gift branches, and showFreeInfo hides it.
            if (commodityEntity.isVIPPackage()) {
                showVipDevInfo(commodityEntity);
            } else if (commodityEntity.isGiftPackage()) {
                showGiftDevInfo(commodityEntity);
            } else {
                showFreeInfo();
            }
        }
    }

    private void showGiftDevInfo(DevCloudStoreInfo info) {
        timeText.setVisibility(View.VISIBLE);
        titleText.setText(ResourceUtil.getString(R.string.clouds_select_gift_package));
        titleText.setTextColor(ResourceUtil.getColor(R.color.public_color_main));

        // Keeps the text before the first T of each timestamp, so an ISO-style date-time shows
        // only its date part, in the form (start/end).
        timeText.setText("(" + info.start_time.split("T")[0] + "/" +
                info.end_time.split("T")[0] + ")");
        titleText.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
        iconView.setImageResource(R.drawable.personal_cloudstore_service);
    }

    private void showVipDevInfo(DevCloudStoreInfo info) {
        timeText.setVisibility(View.VISIBLE);
        titleText.setText(ResourceUtil.getString(R.string.clouds_select_cur_pay));
        timeText.setText("(" + info.start_time.split("T")[0] + "/" +
                info.end_time.split("T")[0] + ")");
        titleText.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
        iconView.setImageResource(R.drawable.personal_cloudstore_service_vip);
    }

    private void showFreeInfo() {
        titleText.setText(ResourceUtil.getString(R.string.clouds_select_cur_free));
        // The free layout has no period, so the time line is hidden rather than cleared.
        timeText.setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.personal_cloudstore_service);
    }

    private void showVipCommodity(CommodityPackage commodity) {
        // The title shows the price and the validity name. The time line shows the always hint for
        // packages that never expire; otherwise it shows the validity name and the end date taken
        // by DateUtils.extractDate.
        titleText.setText(ResourceUtil.formatString(R.string.clouds_select_period_cost,
                commodity.getPrice(), commodity.getValid_time_name()));
        if (commodity.isForeverEffect()) {
            timeText.setText("(" + ResourceUtil.getString(R.string.clouds_select_always_hint) + ")");
        } else {
            String effectText = ResourceUtil.formatString(R.string.clouds_effect_end_time,
                    commodity.getValid_time_name(),
                    DateUtils.extractDate(commodity.getEnd_time()));
            timeText.setText("(" + effectText + ")");
        }
        titleText.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
        iconView.setImageResource(R.drawable.personal_cloudstore_service_vip);
    }

    /**
     * Uses the same time-line logic as showVipCommodity; only the title text and the icon differ.
     */
    private void showGiftCommodity(CommodityPackage commodity) {
        titleText.setText(ResourceUtil.getString(R.string.clouds_select_gift_package));
        titleText.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
        if (commodity.isForeverEffect()) {
            timeText.setText("(" + ResourceUtil.getString(R.string.clouds_select_always_hint) + ")");
        } else {
            String effectText = ResourceUtil.formatString(R.string.clouds_effect_end_time,
                    commodity.getValid_time_name(),
                    DateUtils.extractDate(commodity.getEnd_time()));
            timeText.setText("(" + effectText + ")");
        }
        iconView.setImageResource(R.drawable.personal_cloudstore_service);
    }

    @Override
    public void showPendingPackages(List<CommodityPackage> packages) {
        List<SimpleCollapseItemView.PackageInfo> pendingItem = buildPendingItems(packages);
        boolean noPendingStorage = CollectionUtils.isEmpty(pendingItem);
        // Hides both the caption and the collapsible container when nothing is pending, so no
        // empty section is shown.
        if (noPendingStorage) {
            pendingText.setVisibility(View.GONE);
            pendingContainer.setVisibility(View.GONE);
        }else{
            pendingText.setVisibility(View.VISIBLE);
            pendingContainer.setVisibility(View.VISIBLE);
            pendingContainer.setData(pendingItem);
        }
    }

    private List<SimpleCollapseItemView.PackageInfo> buildPendingItems(
            List<CommodityPackage> packages) {
        List<SimpleCollapseItemView.PackageInfo> items = new ArrayList<>();
        if (!CollectionUtils.isEmpty(packages)){
            for (CommodityPackage p : packages){
                // Each pending package becomes one entry with its formatted text and a null second
                // argument.
                items.add(new SimpleCollapseItemView.PackageInfo(formatPendingText(p), null));
            }
        }
        return items;
    }

    private String formatPendingText(CommodityPackage p) {
        // A new formatter is created on each call. The start time is parsed by DateUtils and
        // written as year/month/day in the device locale, then combined with the period, validity
        // name and count in the string resource.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        String date = df.format(DateUtils.parseDate(p.getStart_time()));
        return ResourceUtil.formatString(R.string.pending_effective_package_content, date,
                p.getPeriod(), p.getValid_time_name(), p.getNums());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_cloud_store;
    }
}
