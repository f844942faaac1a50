/*
 * Activity that lets the user find families to join by keyword, by QR code, or by scanning for
 * devices on the local network. On creation it asynchronously loads the user's bound families and
 * pending applications into familyLists, then runs a 3-second device scan. Each device found is
 * resolved to its family. When the scan ends, families already bound or applied to are dropped,
 * and the rest are offered in a dialog that can apply to join all of them. Keyword results fill
 * the list adapter, and tapping a row opens that family with a flag saying whether the user is
 * already bound to it. A successful join application makes back navigation return RESULT_OK.
 */
package com.cydalin.ui.usr.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.exception.BaseRuntimeException;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilySearchInfo;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.adapter.FamilySearchAdapter;
import com.cydalin.ui.usr.adapter.FamilySearchListItem;
import com.cydalin.ui.usr.utils.DialogHelper;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.util.AppPrefs;
import com.cydalin.util.ScreenMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 名称：搜索家庭界面
 */
public class FamilySearchActivity extends BaseSpotmauActivity implements FamilyService.FamilyEventListener {
    private EditText etSearch ;
    private Button btnSearch ;

    /** 家庭搜索结果适配器 */
    private FamilySearchAdapter searchAdapter ;
    private ListView familyListView ;
    private CustomDialog selectionDialog ;
    private CustomTitlebar titlebar;

    /**家庭管理服务 */
    private FamilyService familyManager = FamilyServiceHolder.getService() ;

    /**
     * Holds bound families under "bind" (FamilyInfo items) and pending applications under "apply"
     * (FamilyApply items). Each key appears only after its request returns status 200 with a
     * non-null list, so every reader must handle a missing key.
     */
    private ArrayMap<String, ArrayList> familyLists = new ArrayMap<>(2) ;

    /**
     * Read from the "from_guide" extra and forwarded to the QR scanner, to the apply-to-join
     * screen and to opened search rows.
     */
    private boolean fromGuide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both loads start before the local scan, whose end-of-scan filter reads the lists they
        // store. They are asynchronous, so a list may still be absent when the scan finishes.
        loadApplyFamilies();
        loadBoundFamilies();
        // Asks for the keyboard on etSearch 200 ms later instead of at once.
        showSoftInputDelayed();
        scanLocalFamilies();
        // The extra is read after the scan has started. fromGuide is only used later, in click
        // handlers and dialog actions.
        loadIntentExtras();
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        fromGuide = intent.getBooleanExtra("from_guide", false);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void initData() {
        // Registers this activity as a FamilyEventListener so service events reach
        // onResultCallback. It is unregistered in onDestroy.
        FamilyServiceHolder.getService().registerResultCallback(this);
        titlebar = (CustomTitlebar) findViewById(R.id.tb_family_search_titlebarview);
        titlebar.showBackTitleAndRightIcon(ResourceUtil.getString(R.string.family_join_title),
            R.drawable.btn_title_icon_scan);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                // The left image button goes through onBackPressed, so the RESULT_OK rule still
                // applies. The right image button starts the camera-permission and QR-scan flow.
                switch (buttonType) {
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                    case RightimgBtn:
                        onScanClick();
                        break;
                }
            }
        });
        etSearch = (EditText) findViewById(R.id.et_family_search) ;
        btnSearch = (Button) findViewById(R.id.btn_family_search) ;
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation. Because the emptiness check uses the
                // untrimmed text, input made only of spaces passes and is searched as an empty
                // key.
                hideSoftInput();
                String home = etSearch.getText().toString() ;
                if (TextUtils.isEmpty(home)) {
                    Toast.makeText(FamilySearchActivity.this, R.string.family_search_key_null, Toast.LENGTH_SHORT).show();
                    return ;
                }
                searchHome(home.trim());
            }
        });

        familyListView = (ListView) findViewById(R.id.family_search_list) ;
        // Starts with no data; searchHome fills it.
        searchAdapter = new FamilySearchAdapter(this, null) ;
        familyListView.setAdapter(searchAdapter);
        familyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row is cast to FamilySearchListItem. Bound status comes from the
                // "bind" list, so before that list arrives every row counts as not bound.
                if (view != null) {
                    FamilySearchInfo.SearchInfo info = (FamilySearchInfo.SearchInfo) searchAdapter.getItem(position);
                    ((FamilySearchListItem) view).openFamily(isBoundFamily(info.id), fromGuide);
                }
            }
        });
    }

    /**
     * Hides the keyboard using the decor view's window token. Any exception is logged and
     * swallowed.
     */
    private void hideSoftInput() {
        try {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                View v = getWindow().getDecorView();
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Logs.error("FamilySearchActivity", "fail to hide soft input!");
        }
    }

    private void showSoftInputDelayed() {
        // new Handler() binds to the calling thread's Looper, here the main thread, so the delayed
        // task runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(etSearch, 0);
                    }
                } catch (Exception e) {
                    Logs.error("FamilySearchActivity", "fail to show soft input!");
                }
            }
        }, 200);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_family;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void onScanClick() {
        // On API 23 and later, camera permission is checked at run time. If it is missing, it is
        // requested and the scanner opens later from onRequestPermissionsResult. Older versions
        // open the scanner directly.
        if (Build.VERSION.SDK_INT >= 23) {
            String permission = Manifest.permission.CAMERA;
            int hasPerm = ContextCompat.checkSelfPermission(this, permission);
            if (hasPerm != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION_CAMERA_CODE);
            } else {
                openQrScanner();
            }
        } else {
            openQrScanner();
        }
    }

    private static final int REQUEST_PERMISSION_CAMERA_CODE = 1000;

    private void openQrScanner() {
        // Opens QrCodeFamilySearchActivity only when DialogHelper.hasCamera reports a camera,
        // forwarding from_guide. Otherwise it shows the camera_not_use message.
        if (DialogHelper.hasCamera(this)) {
            Intent you = new Intent(this, QrCodeFamilySearchActivity.class);
            you.putExtra("from_guide", fromGuide);
            this.startActivity(you);
        } else {
            showError(ResourceUtil.getString(R.string.camera_not_use));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request code is handled here. An empty grantResults array, as Android
        // delivers for a cancelled request, counts as denial and shows the hint toast.
        if(requestCode == REQUEST_PERMISSION_CAMERA_CODE){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                openQrScanner();
            }else{
                showToast(R.string.permission_req_deny_camera_hint);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void searchHome(final String key) {
        Logs.debug("FamilySearchActivity", "searchHome:key" + key);
        showMessage(ResourceUtil.getString(R.string.family_search_loading));
        // When the callback runs it calls showLoading, then replaces the adapter contents only for
        // a non-null, non-empty result. A search with no hits therefore leaves the previous
        // results on screen.
        familyManager.searchHome("search_home", key, new ResultCallback<FamilySearchInfo>() {
            @Override
            public void onResultCallback(int i, FamilySearchInfo result) {
                Logs.debug("FamilySearchActivity", "searchHome:" + result);
                showLoading();
                if (result != null && result.data != null && !result.data.isEmpty()) {
                    searchAdapter.setSearchResult(result);
                }
            }
        });
    }

    private void loadBoundFamilies() {
        familyManager.getHomesByUser("getHomeByUser", new ResultCallback<List<FamilyInfo>>() {
            @Override
            public void onResultCallback(int status, List<FamilyInfo> result) {
                if (status == 200 && result != null) {
                    // The cast requires the service to hand back an ArrayList instance; any other
                    // List type would throw ClassCastException here.
                    familyLists.put("bind", (ArrayList) result);
                }
            }
        });
    }

    private void loadApplyFamilies() {
        familyManager.getUserApplies("getFamilyApplysOfUser", new ResultCallback<List<FamilyApply>>() {
            @Override
            public void onResultCallback(int status, List<FamilyApply> result) {
                if (status == 200 && result != null) {
                    // As with "bind", the result must be an ArrayList instance for this cast to
                    // succeed.
                    familyLists.put("apply", (ArrayList) result);
                }
            }
        });
    }

    /**
     * Linear search of the "bind" list by id. It returns false when that list has not arrived.
     * Example: with bound ids 3 and 9, id 9 gives true and id 4 gives false.
     */
    private boolean isBoundFamily(int id) {
        ArrayList lists =  familyLists.get("bind");
        if (lists != null) {
            Iterator iterator = lists.iterator();
            while (iterator.hasNext()) {
                FamilyInfo info = (FamilyInfo) iterator.next();
                if (info.id == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private void scanLocalFamilies() {
        // The first-enter flag is cleared before the network check, so it is cleared even when
        // offline. When offline, the method returns with no scan and no message.
        AppPrefs.setFirstEnterFamilySelect(false);
        //当网络不通畅时，直接返回不进行
        if(!NetworkUtil.isNetworkAvailable(this)){
            return;
        }

        showMessage(ResourceUtil.getString(R.string.family_selection_scan_local_family_loading));
        // Families found during this scan, kept distinct by id and shared by all the callbacks
        // below.
        final List<FamilyInfo> families = new ArrayList<>();
        final IDeviceFind deviceFinder = ServiceLocator.getDeviceFinder();
        // The scan is limited to 3000 ms before findByProductId starts it.
        deviceFinder.setFindTimeout(3000);
        deviceFinder.findByProductId("0");
        deviceFinder.registerCallback(new IDeviceFind.FindCallback() {
            @Override
            public void onDeviceFound(DeviceBase deviceBase) {
                Logs.debug("FamilySearchActivity", "onDeviceFound:" + deviceBase);
                if (deviceBase == null) {
                    return;
                }
                // Only a non-null result is used; the status is not checked. Example: two devices
                // that both belong to home 7 add a single entry.
                familyManager.getHomeInfo("get_Family_by_dev", deviceBase.id, new ResultCallback<FamilyInfo>() {
                    @Override
                    public void onResultCallback(int status, FamilyInfo result) {
                        if (result != null) {
                            boolean add = true;
                            for(FamilyInfo fi : families){
                                if(fi.id == result.id){
                                    add = false;
                                    break;
                                }
                            }
                            if(add) {
                                families.add(result);
                            }
                        }
                    }
                });
            }

            @Override
            public void onDevicesFound(List<DeviceBase> deviceBases) {
                Logs.debug("FamilySearchActivity", "found finish devs:" + deviceBases);

                // Runs when the scan finishes. Any getHomeInfo lookup that answers after this
                // point is not included in the dialog.
                showLoading();

                //查找结束后
                if (!families.isEmpty()) {
                    //过滤已加入的家庭和已申请加入的家庭后，进行提示弹窗
                    List<FamilyInfo> lastFilteredResult = new ArrayList<>();
                    // Drops families already bound or already applied to. Example: found ids 4, 5
                    // and 6, "bind" holds 4, and "apply" holds home_id 6, so the dialog lists only
                    // 5. If everything is dropped, the same no-result toast as an empty scan is
                    // shown.
                    if (familyLists != null) {
                        ArrayList boundFamilies = familyLists.get("bind");
                        ArrayList applyFamilies = familyLists.get("apply");
                        for (FamilyInfo fi : families) {
                            boolean needNotify = true;
                            if (boundFamilies != null) {
                                for (Object boundFamily : boundFamilies) {
                                    if (((FamilyInfo) boundFamily).id == fi.id) {
                                        needNotify = false;
                                        break;
                                    }
                                }
                            }

                            if (applyFamilies != null) {
                                for (Object applyFamily : applyFamilies) {
                                    if (((FamilyApply) applyFamily).home_id == fi.id) {
                                        needNotify = false;
                                        break;
                                    }
                                }
                            }

                            if (needNotify) {
                                lastFilteredResult.add(fi);
                            }
                        }
                    }

                    if (!lastFilteredResult.isEmpty()) {
                        showLocalFamilyDialog(lastFilteredResult);
                    } else {
                        showTipToast(R.string.family_selection_scan_local_family_no_result);
                    }
                } else {
                    showTipToast(R.string.family_selection_scan_local_family_no_result);
                }
            }

            @Override
            public void onFindError(BaseRuntimeException e) {
                Logs.error("FamilySearchActivity", "found finish err!" + e);
                // A scan error shows the same no-result toast as a scan that found nothing.
                showLoading();
                Toast.makeText(FamilySearchActivity.this,
                    R.string.family_selection_scan_local_family_no_result, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Set by a status-200 join application or by service event method 14; read by onBackPressed.
     */
    private boolean hasJoinedResult = false;
    /**
     * Builds a list with one row per family, showing its name with phone. SimpleAdapter binds the
     * "ItemText" key to local_family_name. Tapping a row opens the apply-to-join screen for that
     * single family.
     */
    private void showLocalFamilyDialog(final List<FamilyInfo> families) {
        ListView contentView = new ListView(this);
        contentView.setDivider(null);
        List<Map<String, String>> list = new ArrayList<>();
        for (FamilyInfo fi : families) {
            Map<String, String> map = new HashMap<>();
            map.put("ItemText", fi.getFamilyNameWithPhone());
            list.add(map);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(this, list,
            R.layout.adapter_dialog_item_local_family,
            new String[]{"ItemText"},
            new int[]{R.id.local_family_name});
        contentView.setAdapter(simpleAdapter);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a stale position outside the families list.
                if (families == null || position >= families.size()) {
                    return;
                }
                FamilyInfo fi = families.get(position);
                if (fi != null) {
                    ActivityLauncher.openApplyJoinFamily(FamilySearchActivity.this, fi, false, fromGuide);
                }
            }
        });

        // The dialog is built only on the first call. Later calls show the same dialog again: the
        // new contentView is not attached, and the right button still applies to the families from
        // the first call.
        if (selectionDialog == null) {
            selectionDialog = new CustomDialog(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Margins of 26 dp top and bottom and 48 dp at the sides, converted to pixels by
            // ScreenMetrics.dpToPxScaled.
            lp.topMargin = ScreenMetrics.dpToPxScaled(26);
            lp.bottomMargin = ScreenMetrics.dpToPxScaled(26);
            lp.leftMargin = ScreenMetrics.dpToPxScaled(48);
            lp.rightMargin = ScreenMetrics.dpToPxScaled(48);
            selectionDialog.setContentView(contentView, lp);
            selectionDialog.setTitle(R.string.family_selection_dialog_title);
            selectionDialog.setButtonTexts(R.string.family_selection_dialog_left_btn, R.string.family_selection_dialog_right_btn);
            selectionDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                    // Every button dismisses the dialog; only the right button does anything more.
                    customDialog.dismiss();
                    switch (buttonType) {
                        case rightButton:
                            //加入所有家庭
                            showMessage(ResourceUtil.getString(R.string.family_selection_scan_local_family_adding));
                            // Sends one applyToJoinHome request per family, all in flight at once,
                            // and each callback reports its own outcome. Status 200 marks a
                            // successful join. Statuses 406, 505 and 404 each show their own
                            // string. Status 407 opens the invite dialog. Any other status shows
                            // the generic failure message with the family name.
                            for (final FamilyInfo info : families) {
                                familyManager.applyToJoinHome("apply_join_home", info.id, new ResultCallback<String>() {
                                    @Override
                                    public void onResultCallback(int status, String result) {
                                        showLoading();
                                        if (status == 200) {
                                            hasJoinedResult = true;
                                            showError(ResourceUtil.formatString(R.string.family_selection_scan_local_family_adding_suc, info.name));
                                        } else if (status == 406) {
                                            showError(ResourceUtil.getString(R.string.applyjoin_family_alin));
                                        } else if (status == 505) {
                                            showError(ResourceUtil.getString(R.string.applyjoin_family_isblack));
                                        } else if (status == 404) {
                                            showError(ResourceUtil.getString(R.string.applyjoin_family_notfound));
                                        } else if (status == 407) {
                                            //提示邀请
                                            DialogHelper.showInviteDialog(FamilySearchActivity.this, info.getFamilyNameWithPhone(), 1).show();
                                        } else {
                                            showError(ResourceUtil.formatString(R.string.family_selection_scan_local_family_adding_fail, info.name));
                                        }
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        selectionDialog.show();
    }

    @Override
    public void onResultCallback(int method, Object result) {
        // Any other method value from the service is ignored.
        if (method == 14) {
            //加入家庭申请
            hasJoinedResult = true;
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only if at least one application succeeded; otherwise the activity
        // finishes with the default result.
        if (hasJoinedResult) {//有成功申请
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, which avoids Android's
        // leaked-window error. The service listener is then unregistered.
        if (selectionDialog != null) {
            selectionDialog.dismiss();
        }
        FamilyServiceHolder.getService().unregisterResultCallback(this);
        showLoading();
        super.onDestroy();
    }


}
