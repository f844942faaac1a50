/*
 * Screen for buying a cloud storage package for one or more devices. onCreate binds views through
 * initData, and then loadDevices runs, followed by loadCommodity, queryCommodities and
 * queryPackagePrices; each step can finish the screen early. Once the per-device package data
 * arrives, one selectable device view is built per device, and the counter and selection changes
 * keep the cost summary current. Submitting checks the legal agreement and the selection, warns
 * about packages that would be replaced, and then sends the order and opens the order page.
 */
package com.cydalin.ui.cloudstore.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.cloudstore.DeviceCommodityManager;
import com.cydalin.business.cloudstore.model.CloudStoreAddOrderReq;
import com.cydalin.business.cloudstore.model.CloudStoreCommodity;
import com.cydalin.business.cloudstore.model.CloudStoreOrder;
import com.cydalin.business.cloudstore.model.CloudStoreOrderInfo;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.CommodityPackage;
import com.cydalin.business.cloudstore.model.DevCloudStoreInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.cloudstore.view.CloudStoreDeviceView;
import com.cydalin.ui.view.CounterView;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as click listener for the legal checkbox and the submit button, and as listener for the
 * year counter.
 */
public class CloudStoreBuyActivity extends BaseSpotmauActivity implements View.OnClickListener, CounterView.OnAmountChangeListener {

    private TextView typeText;
    private TextView priceText;
    private LinearLayout deviceContainer;
    /**
     * Built in the same order as deviceIds; the selection helpers pair the view at position i with
     * the id at position i.
     */
    private List<CloudStoreDeviceView> deviceViews = new ArrayList<>();
    private Button submitButton;

    /**
     * Per-device quantity from the counter; starts at 1. The order's num is this value times the
     * number of selected devices.
     */
    private int quantity = 1;

    private CounterView counter;

    /**
     * Promotional unit price copied from the commodity in showCommodityInfo and used for every
     * cost figure.
     */
    private float promPrice;

    private CloudStorePackageInfo commodity;
    private TextView costText;
    private TextView deviceText;
    private MdbDevice selectedDevice;

    private List<DeviceBase> devices;

    /**
     * Ids of the devices list in its reordered order, so a preselected device comes first.
     */
    private List<String> deviceIds;
    /**
     * Starts as agreed, so submitting works until the user unticks the checkbox.
     */
    private boolean legalAgreed = true;
    private ImageView legalCheck;

    private List<String> orderDevices = new ArrayList<>();
    private SettingItemView priceItem;
    private SettingItemView yearsItem;
    private SettingItemView deviceCountItem;

    @Override
    public void initData() {
        initTitlebar();

        counter = (CounterView) findViewById(R.id.cv_cloud_store_counter);
        typeText = (TextView) findViewSafely(R.id.tv_clouds_sub_type);
        priceText = (TextView) findViewSafely(R.id.tv_clouds_sub_price);
        costText = (TextView) findViewSafely(R.id.siv_clouds_sub_cost);
        deviceContainer = (LinearLayout) findViewSafely(R.id.ll_clouds_sub_device);
        submitButton = (Button) findViewSafely(R.id.btn_clouds_sub_submit);
        submitButton.setOnClickListener(this);
        deviceText = (TextView) findViewSafely(R.id.tv_clouds_sub_device);

        priceItem = (SettingItemView) findViewSafely(R.id.siv_clouds_buy_price);
        yearsItem = (SettingItemView) findViewSafely(R.id.siv_clouds_buy_years);
        deviceCountItem = (SettingItemView) findViewSafely(R.id.siv_clouds_buy_devcount);
        priceItem.getContentTextView().setTextColor(ResourceUtil.getColor(R.color.color_text_main));
        yearsItem.getContentTextView().setTextColor(ResourceUtil.getColor(R.color.color_text_main));
        deviceCountItem.getContentTextView().setTextColor(ResourceUtil.getColor(R.color.color_text_main));
        counter.setOnAmountChangeListener(this);

        // Runs last, after the submit button is bound, because the checkbox click handler recolors
        // that button.
        initLegalStatement();
    }

    private void initTitlebar() {
        final CustomTitlebar titlebar = (CustomTitlebar) findViewSafely(R.id.tb_clouds_sub);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.clouds_sub_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttontype, View v) {
                if (buttontype == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });
    }

    private void initLegalStatement() {
        legalCheck = (ImageView) findViewById(R.id.iv_cloud_store_sub_legal_select);
        TextView legalStatement = (TextView) findViewById(R.id.tv_cloud_store_sub_legal_statement);
        legalCheck.setOnClickListener(this);
        String txt = ResourceUtil.getString(R.string.agree_legal_notice);
        SpannableString ss = new SpannableString(txt);
        // The click span is set on this copy, and the copy is what the TextView shows.
        SpannableString spn = new SpannableString(ss);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.public_color_main));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                ActivityLauncher.openCustomWeb(CloudStoreBuyActivity.this, AppContext.getInstance().getAppConfig().getLegalNoticeUrl());
            }
        };
        // The link covers the text from index 2 to the end, so the first two characters of the
        // notice stay plain.
        int startIndex = 2;
        spn.setSpan(clickableSpan, startIndex, txt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the ClickableSpan would not reach its onClick.
        legalStatement.setMovementMethod(LinkMovementMethod.getInstance());
        legalStatement.setText(spn);
    }

    /**
     * loadDevices runs after super.onCreate. It relies on views being bound already, because
     * buildDeviceIds and showCommodityInfo write to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDevices();
    }

    private void loadDevices() {
        // With no MdbDevice at all there is nothing to buy for, so the screen closes.
        devices = DeviceCenter.getInstance().getDevicesByClass(MdbDevice.class);
        if (devices == null || devices.isEmpty()) {
            finish();
            return;
        }
        String deviceId = getIntent().getStringExtra("deviceId");
        if (!TextUtils.isEmpty(deviceId)) {
            DeviceBase temp = DeviceCenter.getInstance().getDevice(deviceId);
            // A device id from the intent that does not resolve to an MdbDevice also closes the
            // screen.
            if (!(temp instanceof MdbDevice)) {
                finish();
                return;
            }
            selectedDevice = (MdbDevice) temp;
            // Moves the requested device to the front of the list. For example, [A, B, C] with C
            // requested becomes [C, A, B]. The loop breaks right after the move, so the shifted
            // list is never iterated again.
            for (int i = devices.size() - 1; i >= 0; i--) {
                DeviceBase tmp = devices.get(i);
                if (temp.id.equals(tmp.id)) {
                    devices.remove(tmp);
                    devices.add(0, tmp);
                    break;
                }
            }
        }
        loadCommodity();
    }

    private void loadCommodity() {
        commodity = DeviceCommodityManager.instance().getCommodity();
        showCommodityInfo();
        // Must come after devices is final, because deviceIds copies its order.
        buildDeviceIds();
        if (CollectionUtils.isEmpty(deviceIds)) {
            finish();
            return;
        }
        // For a forever-type commodity the counter's buttons are disabled, so quantity keeps its
        // current value.
        if (commodity.isForeverType()) {
            counter.disableButtons();
        }

        if (!isActive()) {
            showMessage(ResourceUtil.getString(R.string.clouds_select_package_ing));
        }
        queryCommodities();
    }

    // 获取设备云存储信息
    private void queryCommodities() {
        // Package lookup starts only when this device query answers 200.
        DeviceCommodityManager.instance().fetchDevices(new ResultCallback<List<DevCloudStoreInfo>>() {
            @Override
            public void onResultCallback(int resultId, List<DevCloudStoreInfo> data) {
                if (resultId == 200) {
                    queryPackagePrices();
                } else {
                    showLoading();
                }
            }
        });
    }

    // 查询各设备的套餐信息
    private void queryPackagePrices() {
        DeviceCommodityManager.instance().fetchEffectsForDevices(deviceIds,
                new ResultCallback<Map<String, List<CommodityPackage>>>() {
                    @Override
                    public void onResultCallback(int resultId, Map<String, List<CommodityPackage>> data) {
                        // Runs for any result code, and an entry missing from data is passed on as
                        // a null package list.
                        showLoading();
                        populateDevices(data);
                        updateSummary();
                    }
                });
    }

    private void buildDeviceIds() {
        deviceIds = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            DeviceBase temp = devices.get(i);
            deviceIds.add(temp.id);
        }
        submitButton.setText(ResourceUtil.getString(R.string.clouds_sub_make_order));
    }

    private void showCommodityInfo() {
        promPrice = commodity.prom_price;
        String serviceMsg = ResourceUtil.formatString(R.string.clouds_sub_service_msg, commodity.attrs.period);
        typeText.setText(serviceMsg);
        String price = ResourceUtil.formatString(R.string.clouds_sub_service_price, promPrice,
                commodity.attrs.getUnitChar());

        SpannableString spannableString = new SpannableString(price);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_main));
        // Color is applied from index 5 to the end of the formatted price string, leaving the
        // first five characters in the default color.
        spannableString.setSpan(colorSpan, 5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(spannableString);
    }

    private void populateDevices(Map<String, List<CommodityPackage>> capackageMap) {
        for (int i = 0; i < deviceIds.size(); i++) {
            DeviceBase device = DeviceCenter.getInstance().getDevice(deviceIds.get(i));
            // Ids whose device or cloud info cannot be found get no view, and the loop moves on to
            // the next id.
            if (device == null) {
                continue;
            }
            DevCloudStoreInfo cloudInfo = DeviceCommodityManager.instance().getDevice(device.id);
            if (cloudInfo == null) {
                continue;
            }
            List<CommodityPackage> packageList = capackageMap.get(deviceIds.get(i));
            // The latest end time is reduced to its date part before it is shown on the device
            // view.
            String firstEffect = DeviceCommodityManager.instance().getLatestEndTime(cloudInfo, packageList);
            firstEffect = DateUtils.extractDate(firstEffect);
            CloudStoreDeviceView deviceView = createDeviceView(i, device, cloudInfo, firstEffect);
            deviceViews.add(deviceView);
            deviceContainer.addView(deviceView);
        }
        // With exactly one device, its view is preselected even when no device was passed in.
        if (CollectionUtils.isNotEmpty(deviceIds) && deviceIds.size() == 1) {
            CloudStoreDeviceView deviceView = deviceViews.get(0);
            deviceView.setPackageSelected(true);
        }
    }

    private CloudStoreDeviceView createDeviceView(int index, DeviceBase device, DevCloudStoreInfo cloudInfo, String effectTime) {
        CloudStoreDeviceView deviceView = new CloudStoreDeviceView(this);
        deviceView.setupDevice(device.name, cloudInfo, effectTime);
        // A view starts selected only when it belongs to the device requested through the intent,
        // which loadDevices placed at index 0.
        if (selectedDevice != null && devices.get(index).id.equals(selectedDevice.id)) {
            deviceView.setPackageSelected(true);
        } else {
            deviceView.setPackageSelected(false);
        }
        // Every selection toggle recomputes the device count and the cost.
        deviceView.setOnSelectListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSummary();
            }
        });
        return deviceView;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloudstore_buy;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cloud_store_sub_legal_select: {
                // The checkbox recolors the button from agreement alone; updateSummary later also
                // requires at least one selected device.
                legalAgreed = !legalAgreed;
                legalCheck.setImageResource(legalAgreed ? R.drawable.share_check_n : R.drawable.share_uncheck_n);
                submitButton.setBackgroundResource(legalAgreed ? R.drawable.style_btn_bg_solid_main_normal : R.drawable.shape_btn_solid_main_g);
            }
            break;
            case R.id.btn_clouds_sub_submit:
                submitOrder();
                break;
        }
    }

    @Override
    public void onAmountChanged(View view, int amount) {
        quantity = amount;
        updateSummary();
    }

    private void submitOrder() {
        if (!legalAgreed) {
            ToastUtils.showShort(this, R.string.please_agree_legal_notice);
            return;
        }
        // The usage event below is uploaded even when confirmSelection stops because no device is
        // selected.
        confirmSelection();
        //行为日志收集
        UsageLogger.uploadBehaviorEvent("order-send","order-pay-click", String.valueOf(commodity.commodity_entity_id),1,null);

    }



    private void showErrorDialog() {
        CustomDialog errorDialog = new CustomDialog(this);
        errorDialog.setMessage(R.string.clouds_sub_err_hint);
        errorDialog.showSingleButton();
        errorDialog.setButtonTexts(null, getResources().getString(R.string.str_gobal_ok));
        errorDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        errorDialog.show();
    }

    /**
     * Cost is the unit price times quantity times the selected device count. For example, 9.9 × 2
     * years × 3 devices = 59.4. With no device selected, the cost is 0 and the device label is
     * hidden while keeping its space.
     */
    private void updateSummary() {
        int deviceCount = getSelectedCount();
        float cost = multiplyPrice(promPrice, quantity * deviceCount);
        costText.setText(ResourceUtil.formatString(R.string.clouds_sub_cost_money, cost));
        if (deviceCount <= 0) {
            deviceText.setVisibility(View.INVISIBLE);
        } else {
            deviceText.setVisibility(View.VISIBLE);
            deviceText.setText(ResourceUtil.formatString(R.string.clouds_sub_dev_count, deviceCount));
        }

        priceItem.getContentTextView().setText(ResourceUtil.formatString(R.string.clouds_sub_buy_price_hint, promPrice, commodity.attrs.getUnitChar()));
        yearsItem.getContentTextView().setText(ResourceUtil.formatString(R.string.clouds_sub_count, quantity));
        deviceCountItem.getContentTextView().setText(String.valueOf(deviceCount));
        // The button gets the active background only when the notice is agreed and at least one
        // device is selected.
        submitButton.setBackgroundResource((legalAgreed && deviceCount > 0)
                ? R.drawable.style_btn_bg_solid_main_normal
                : R.drawable.shape_btn_solid_main_g);
    }

    private int getSelectedCount() {
        int count = 0;
        for (CloudStoreDeviceView item : deviceViews) {
            if (item.isPackageSelected()) {
                count++;
            }
        }
        return count;
    }

    private void confirmSelection() {
        List<String> showDeviceIds = getSelectedDeviceIds();
        if (showDeviceIds.isEmpty()) {
            ToastUtils.showShort(this, R.string.please_select_device);
            return;
        }
        // An empty selection stops here with a toast, so checkPendingPackages always receives at
        // least one id.
        checkPendingPackages(showDeviceIds);
    }

    private void createOrder() {
        showMessage(ResourceUtil.getString(R.string.creating_order));
        // The selection is read again at send time, so a dialog in between sees the current
        // choice.
        List<String> orderIds = getSelectedDeviceIds();
        CloudStoreAddOrderReq order = new CloudStoreAddOrderReq();
        order.commodity = new ArrayList<>();
        final CloudStoreCommodity commodity = new CloudStoreCommodity();
        // For example, quantity 2 with 3 selected devices gives num 6.
        commodity.num = quantity * orderIds.size();
        commodity.commodity_entity_id = this.commodity.commodity_entity_id;
        commodity.add_params = new HashMap<>();
        commodity.add_params.put("devices", orderIds);
        // Each selected device gets its own single-entry map of id to immediate-effect flag.
        commodity.add_params.put("in_effect", getEffectParams());
        order.commodity.add(commodity);
        UserInfo userInfo = ComponentHub.getComponent(UserSession.class).getUserInfo();
        // Uses the phone number when it is set and the name otherwise; the fixed "unknow" is used
        // when there is no user info.
        order.customer_nickname = userInfo != null ? StringUtils.isEmpty(userInfo.phone) ? userInfo.name : userInfo.phone : "unknow";
        order.devices = orderDevices;
        DeviceCommodityManager.instance().submitOrder(order, new ResultCallback<CloudStoreOrderInfo>() {
            @Override
            public void onResultCallback(int resultId, CloudStoreOrderInfo data) {
                showLoading();
                // Success needs both code 200 and a body. Code 406 shows the explanatory dialog,
                // and every other result shows a retry toast.
                if (200 == resultId && data != null) {
                    recordOrder(data, commodity);
                    ActivityLauncher.openOrderPage((Context) CloudStoreBuyActivity.this);
                    finish();
                } else if (resultId == 406) {
                    showErrorDialog();
                } else {
                    ToastUtils.showShort(CloudStoreBuyActivity.this, R.string.create_order_fail_please_retry);
                }
            }
        });

    }

    private List<String> getSelectedDeviceIds() {
        List<String> orderIds = new ArrayList<>();
        for (int i = 0; i < deviceViews.size(); i++) {
            CloudStoreDeviceView deviceView = deviceViews.get(i);
            if (deviceView.isPackageSelected()) {
                orderIds.add(deviceIds.get(i));
            }
        }
        return orderIds;
    }

    /**
     * Same pairing as getSelectedDeviceIds, but it returns one map keyed by device id for the
     * replacement check.
     */
    private Map<String, Boolean> getDeviceAgreements() {
        Map<String, Boolean> deviceIfEffects = new HashMap<>();
        for (int i = 0; i < deviceViews.size(); i++) {
            CloudStoreDeviceView deviceView = deviceViews.get(i);
            if (deviceView.isPackageSelected()) {
                deviceIfEffects.put(deviceIds.get(i), deviceView.isEffectImmediately());
            }
        }
        return deviceIfEffects;
    }

    /**
     * Same data as getDeviceAgreements, but shaped as a list of one-entry maps for the order's
     * in_effect parameter.
     */
    private List<Map<String, Boolean>> getEffectParams() {
        List<Map<String, Boolean>> inEffects = new ArrayList<>();
        for (int i = 0; i < deviceViews.size(); i++) {
            CloudStoreDeviceView deviceView = deviceViews.get(i);
            if (deviceView.isPackageSelected()) {
                String deviceId = deviceIds.get(i);
                Map<String, Boolean> item = new HashMap<>(1);
                item.put(deviceId, deviceView.isEffectImmediately());
                inEffects.add(item);
            }
        }
        return inEffects;
    }

    private void checkPendingPackages(final List<String> ids) {
        // Only forever-type commodities are checked for conflicts; every other commodity goes
        // straight to createOrder.
        if (commodity.isForeverType()) {
            Map<String, Boolean> deviceIfEffects = getDeviceAgreements();
            Map<String, List<CommodityPackage>> toReplacePackages = new HashMap<>();
            for (Map.Entry<String, Boolean> item : deviceIfEffects.entrySet()) {
                // Devices set to take effect immediately are checked for pending packages; the
                // others are checked for existing forever packages.
                if (item.getValue()) {
                    List<CommodityPackage> replacePackages = DeviceCommodityManager.instance().getPendingEffects(item.getKey());
                    if (CollectionUtils.isNotEmpty(replacePackages)) {
                        toReplacePackages.put(item.getKey(), replacePackages);
                    }
                } else {
                    List<CommodityPackage> replacePackages = DeviceCommodityManager.instance().getForeverEffects(item.getKey());
                    if (CollectionUtils.isNotEmpty(replacePackages)) {
                        toReplacePackages.put(item.getKey(), replacePackages);
                    }
                }
            }
            // Any conflict hands control to the dialog, and the order is then sent only when the
            // user confirms.
            if (toReplacePackages.size() > 0) {
                showReplaceDialog(toReplacePackages);
                return;
            }

        }
        createOrder();
    }

    /**
     * Merges the server's order id, number and amount with the request's parameters and the
     * commodity's catalog fields, then hands the result to the commodity manager.
     */
    private void recordOrder(CloudStoreOrderInfo order, CloudStoreCommodity commodity) {
        CloudStoreOrder cloudOrder = new CloudStoreOrder();
        cloudOrder.id = order.order_id;
        cloudOrder.order_no = order.order_no;
        cloudOrder.amount = order.amount;
        cloudOrder.add_params = commodity.add_params;
        cloudOrder.num = commodity.num;
        cloudOrder.commodity_name = this.commodity.name;
        cloudOrder.commodity_entity_id = this.commodity.commodity_entity_id;
        cloudOrder.price = this.commodity.price;
        cloudOrder.prom_price = this.commodity.prom_price;
        cloudOrder.commodity_attrs = this.commodity.attrs;
        DeviceCommodityManager.instance().setQuery(cloudOrder);
    }

    private float multiplyPrice(float n1, int n2) {
        // Going through Float.toString keeps the decimal digits as displayed. For example, 9.9f
        // becomes exactly 9.9 before it is multiplied, so float binary error does not compound.
        BigDecimal bigDecimal1 = new BigDecimal(Float.toString(n1));
        BigDecimal bigDecimal2 = new BigDecimal(Integer.toString(n2));
        return bigDecimal1.multiply(bigDecimal2).floatValue();
    }

    private void showReplaceDialog(Map<String, List<CommodityPackage>> packages) {
        showLoading();
        final CustomDialog dialog = new CustomDialog(this);
        // The dialog cannot be dismissed by tapping outside, so the user has to choose one of the
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.msg_warning_dialog_title);
        dialog.setMessage(buildReplaceMessage(packages));
        dialog.setButtonTexts(R.string.cancel, R.string.confirm);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog clickedDialog) {
                switch (buttontype) {
                    // Only the confirm button places the order, and either button closes the
                    // dialog.
                    case rightButton:
                        createOrder();
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private String buildReplaceMessage(Map<String, List<CommodityPackage>> packages) {
        StringBuilder message = new StringBuilder(ResourceUtil.getString(R.string.confirm_package_replace_order));
        if (packages != null && packages.size() > 0) {
            for (Map.Entry<String, List<CommodityPackage>> item : packages.entrySet()) {
                message.append(buildPackageMessage(item.getKey(), item.getValue()));
            }
            // The trailing sentence is added only when at least one device has a conflict.
            message.append(ResourceUtil.getString(R.string.replace_current_package_after_buy));
        }
        return message.toString();
    }

    private String buildPackageMessage(String deviceId, List<CommodityPackage> packages) {
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        if (device == null) {
            // A device that can no longer be found adds nothing to the message.
            return "";
        }
        String name = device.name;
        StringBuilder packageType = new StringBuilder();
        for (CommodityPackage item : packages) {
            // One formatted period and validity entry is added for each conflicting package of the
            // device.
            packageType.append(ResourceUtil.formatString(R.string.cloud_package_and_effect_date, item.getPeriod(), item.getValid_time_name()));
        }
        return ResourceUtil.formatString(R.string.have_pending_effect_packages, name, packageType.toString());
    }

}
