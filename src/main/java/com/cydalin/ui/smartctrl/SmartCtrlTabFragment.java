/*
 * Shows the user's scenes in a RecyclerView tab, building the adapter's rows from the scene list
 * sorted by DeviceSortHelper plus a block of recommended scenes. When there is nothing to show, a
 * refresh view or an add-device view appears instead. Lifecycle order matters: onViewCreated reads
 * the column preference and finds the views, then onActivityCreated builds the layout manager and
 * adapter, creates the loading dialog, registers with SceneManager and DeviceCenter and does the
 * first build. SceneManager events rebuild the rows through refreshSceneList, while device-list
 * changes post a scene verification; the adapter is paused whenever the fragment is stopped or
 * hidden.
 */
package com.cydalin.ui.smartctrl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.view.AddDeviceView;
import com.cydalin.ui.entrance.activity.CommonSortActivity;
import com.cydalin.ui.entrance.fragment.SplashBaseFragment;
import com.cydalin.ui.smartctrl.addscene.AddSceneDialog;
import com.cydalin.ui.smartctrl.adapter.RecommendSceneManager;
import com.cydalin.ui.smartctrl.adapter.SceneAdapter;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.ListMenuPopup;
import com.cydalin.util.DeviceSortHelper;

import java.util.ArrayList;
import java.util.List;

public class SmartCtrlTabFragment extends SplashBaseFragment
        implements IDeviceSourceOperation.ListChangeListener, SceneManager.SceneListener {

    private View refreshView;
    private CustomTitlebar titlebar;
    private RecyclerView sceneList;
    private SceneAdapter sceneAdapter;
    private AddDeviceView addDeviceView;
    private ProgressDialogHelper loadingDialog;
    /**
     * Row model handed to the adapter: ControlScene entries, one List of recommended scenes held
     * as a single element, and HEADER or FOOTER enum markers. It is cleared and refilled on each
     * refreshSceneList call.
     */
    private List<Object> items = new ArrayList<>();
    private GridLayoutManager layoutManager;

    /**
     * True selects a two-span grid; set only in initSceneShowPref and read when the layout
     * manager, adapter mode and span lookup are built.
     */
    private boolean twoColumn = false;
    private JsonConfig sharedPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_tab_fragment_smartctrl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupRecyclerView();

        // Created before the listeners are registered and the first build runs; requestSceneList,
        // reached from the refresh view's click, relies on it.
        this.loadingDialog = new ProgressDialogHelper(getActivity());
        registerListeners();
        // The first build passes true, so rows come from SceneManager.copySceneList without
        // calling loadScene.
        refreshSceneList(true);
    }

    /**
     * 读取并保存情景列表的显示模式
     */
    private void initSceneShowPref() {
        sharedPrefs = JsonConfig.getInstance("scene_show");
        // A result of -1 means nothing is stored for this user; a stored 0 means two columns and 1
        // means one column.
        int preValue = sharedPrefs.getInt(getUserIdKey(), -1);
        if (preValue == -1) {
            // With no stored value, eight or fewer devices would choose the grid; for example, 5
            // devices gives true and 9 gives false.
            twoColumn = DeviceCenter.getInstance().getDevices().size() <= 8;
        } else {
            twoColumn = preValue == 0;
        }
        // This assignment overrides both branches above, so twoColumn always ends false and 1 is
        // saved under the user's key.
        twoColumn = false;//默认采用单列显示模式
        sharedPrefs.putInt(getUserIdKey(), twoColumn ? 0 : 1);
        sharedPrefs.save();
    }

    /**
     * 获取当前用户ID，用作显示模式配置的键
     *
     * @return 用户ID，无有效用户则返回none
     */
    private String getUserIdKey() {
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        UserInfo userInfo = userSession.getUserInfo();
        // Users without a positive user_id all share the key none, so they share one stored
        // display mode.
        if (userInfo != null && userInfo.user_id > 0) {
            return String.valueOf(userInfo.user_id);
        } else {
            return "none";
        }
    }

    /**
     * 设定情景列表的布局方式（网格或列表）
     */
    private void setupRecyclerView() {
        // Span count is 2 in grid mode and 1 otherwise; the adapter is given the same flag through
        // setGridMode.
        layoutManager = new GridLayoutManager(getActivity(), twoColumn ? 2 : 1);
        sceneList.setLayoutManager(layoutManager);
        sceneAdapter = new SceneAdapter(getActivity());
        sceneAdapter.setGridMode(twoColumn);
        sceneList.setAdapter(sceneAdapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header, footer and recommended rows take the full width; scene rows take one
                // span. With twoColumn true a scene fills half a row and the footer takes 2 of 2
                // spans; in single-column mode every row returns 1. The comparison relies on the
                // adapter reporting view types as ItemType ordinals.
                int itemViewType = sceneAdapter.getItemViewType(position);
                return itemViewType == SceneAdapter.ItemType.FOOTER.ordinal() || itemViewType == SceneAdapter.ItemType.HEADER.ordinal()
                        || itemViewType == SceneAdapter.ItemType.RECOMMEND.ordinal() ? (twoColumn ? 2 : 1) : 1;
            }
        });
    }

    @Override
    public void onDestroyView() {
        unregisterListeners();
        super.onDestroyView();
    }

    /**
     * 获取情景列表
     */
    private void requestSceneList() {
        // The callback cancels the dialog whatever the status and leaves the rows alone, so any
        // list change must arrive through this class's SceneListener methods.
        loadingDialog.show(ResourceUtil.getString(R.string.smartctrl_getscenelist_ing));
        SceneManager.getInstance().loadScene("requetsScene", new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean data) {
                loadingDialog.cancel();
                Logs.debug("SmartCtrlTabFragment", "status:" + status + "data:" + data);
            }
        });
    }

    private void initViews(View view) {
        // Must run before setupRecyclerView, which is called later from onActivityCreated and
        // reads twoColumn.
        initSceneShowPref();
        initTitlebar(view);
        sceneList = (RecyclerView) view.findViewById(R.id.lv_smartctrltab);
        refreshView = view.findViewById(R.id.ll_smartctrl_refresh);
        addDeviceView = (AddDeviceView) view.findViewById(R.id.ll_smartctrl_add);

        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSceneList();
            }
        });

        // Refreshes the stored home info when the view is created, and again whenever
        // refreshSceneList shows the add-device view.
        syncFamilyState();
        addDeviceView.setAddBtnVisibility(View.VISIBLE);
        addDeviceView.getAddButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddSceneDialog addSceneDialog = new AddSceneDialog();
                addSceneDialog.show(getFragmentManager(), "SelectAddSceneDialog");
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initTitlebar(View rootView) {
        titlebar = (CustomTitlebar) rootView.findViewById(R.id.tb_smartctrl_titlebar);
        titlebar.showTitleAndTwoIcons(ResourceUtil.getString(R.string.smartctrl_title),
                R.drawable.select_hometap_dlock_change,
                R.drawable.btn_title_icon_add_selector);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                // Only the two right-hand icon types are handled; any other button type does
                // nothing.
                switch (buttonType) {
                    case AlRightimgBtn:
                        openSortActivity();
                        break;
                    case RightimgBtn://添加和一键智能
                        showAddMenu(v);
                        break;
                }
            }
        });
    }

    /**
     * 打开排序页面
     */
    private void openSortActivity() {
        Intent intent = new Intent(getActivity(), CommonSortActivity.class);
        intent.putExtra("from_type", false);
        // Request code 12121 is matched in onActivityResult to rebuild the rows after sorting;
        // this call goes through the override at the bottom, which adds a fade transition.
        startActivityForResult(intent, 12121);
    }

    /**
     * 显示添加的弹出菜单（添加一键智能和普通情景）
     *
     * @param v 添加按钮
     */
    private void showAddMenu(View v) {
        // This local array shadows the items field. Only positions 0 and 1 open the editor; they
        // differ in the boolean passed and in the logged event label.
        final String[] items = ResourceUtil.getStringArray(R.array.onekey_add_new);
        final ListMenuPopup popup = new ListMenuPopup(getActivity(), items);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        ActivityLauncher.openOnekeyAdvancedEdit(getActivity(), false);
                        UsageLogger.uploadBehaviorEvent("changjing-ck", "changjing-ck-tianjia"
                                , "changjing-ck-tianjia", 1, null);
                        break;
                    case 1:
                        ActivityLauncher.openOnekeyAdvancedEdit(getActivity(), true);
                        UsageLogger.uploadBehaviorEvent("changjing-ck", "changjing-ck-tianjia"
                                , "changjing-ck-tianjia-gj", 1, null);
                        break;
                }

                // Dismissed for every position, including any without a case.
                popup.dismiss();
            }
        });
        // The negative y offset raises the popup by the list margin relative to the anchor.
        popup.showAsDropDown(v, ResourceUtil.getDimensionPixelSize(R.dimen.list_menu_show_x),
                -ResourceUtil.getDimensionPixelSize(R.dimen.public_list_margin));
    }

    /**
     * Reloads the current home from the cloud and stores it, so the role read by the add button
     * and the scene permissions is current.
     */
    private void syncFamilyState() {
        FamilyServiceHolder.getService().getFamilyById(null, FamilyManager.getId(), new ResultCallback<FamilyInfo>() {
            @Override
            public void onResultCallback(int code, FamilyInfo info) {
                // A null result leaves the stored home info as it was.
                if (info != null) {
                    FamilyManager.saveFamilyInfo(info);
                }
            }
        });
    }

    /**
     * Paired with registerListeners and called from onDestroyView, so this fragment is removed
     * from both managers when its view is destroyed.
     */
    public void unregisterListeners() {
        DeviceCenter.getInstance().removeSourceListener(this);
        SceneManager.getInstance().removeListener(this);
    }

    public void registerListeners() {
        SceneManager.getInstance().addListener(this);
        DeviceCenter.getInstance().addSourceListener(this);
    }

    /**
     * 刷新已配置情景列表
     */
    private void refreshSceneList(final boolean bInit) {
        // The same list object is cleared and refilled on each call. With bInit true, 3 scenes and
        // 2 recommendations, it becomes [s1, s2, s3, recommendation list, FOOTER], 5 rows; with no
        // scenes but some recommendations, it becomes [HEADER, recommendation list, FOOTER].
        items.clear();
        if (bInit) {
            sceneList.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
            addDeviceView.setVisibility(View.GONE);
            titlebar.setRightIV2Visible(true);

            // Passes false as isAscending to the sort in loadScenes.
            List<ControlScene> scenes = loadScenes(false);
            Logs.debug("SmartCtrlTabFragment", "scenes: " + scenes.size());
            List<ControlScene> recommendScenes = RecommendSceneManager.getInstance().buildRecommendScenes();
            if (!scenes.isEmpty()) {
                // The second right icon shows only for two or more scenes, since a single scene
                // has nothing to reorder.
                titlebar.setAlRightIV2Visible(scenes.size() > 1);
                items.addAll(scenes);
                if (!recommendScenes.isEmpty()) {
                    items.add(recommendScenes);
                }
                items.add(SceneAdapter.ItemType.FOOTER);
                sceneAdapter.setItems(items);
            } else {
                titlebar.setAlRightIV2Visible(false);
                if (!recommendScenes.isEmpty()) {
                    items.add(0,SceneAdapter.ItemType.HEADER);
                    items.add(recommendScenes);
                    items.add(SceneAdapter.ItemType.FOOTER);
                    sceneAdapter.setItems(items);
                } else {
                    // With neither scenes nor recommendations, the list is hidden, setItems is not
                    // called and the add-device view takes its place.
                    addDeviceView.setVisibility(View.VISIBLE);
                    syncFamilyState();
                    addDeviceView.setAddBtnVisibility(View.VISIBLE);
                    sceneList.setVisibility(View.GONE);
                }
            }
        } else {
            // bInit is false only when onSceneListChanged reports a failed request. The emptied
            // rows go to the adapter, and the refresh view is shown so the user can retry through
            // requestSceneList.
            refreshView.setVisibility(View.VISIBLE);
            sceneList.setVisibility(View.GONE);
            addDeviceView.setVisibility(View.GONE);
            titlebar.setRightIV2Visible(false);
            titlebar.setAlRightIV2Visible(false);
            sceneAdapter.setItems(items);
        }
    }

    /**
     * 加载情景列表并排序
     *
     * @return 排序后的情景列表
     */
    private List<ControlScene> loadScenes(boolean isAscending) {
        // The returned list is sorted in place; when DeviceSortHelper has no instance, the order
        // is left as returned.
        List<ControlScene> tmpList = SceneManager.getInstance().copySceneList();
        if (DeviceSortHelper.getInstance() != null) {
            DeviceSortHelper.getInstance().sortList(tmpList, isAscending);
        }
        return tmpList;
    }

    /**
     * Single-scene add, remove and update events each rebuild all rows as if a load had succeeded.
     */
    @Override
    public void onSceneAdded(ControlScene scene) {
        refreshSceneList(true);
    }

    @Override
    public void onSceneRemoved(ControlScene scene) {
        refreshSceneList(true);
    }

    @Override
    public void onSceneUpdated(ControlScene oldScene, ControlScene newScene) {
        refreshSceneList(true);
    }

    @Override
    public void onSceneListChanged(boolean isRequestSucceed, List<ControlScene> addedScenes, List<ControlScene> removedScenes) {
        // A failed request passes false and switches the tab to the refresh view.
        refreshSceneList(isRequestSucceed);
    }

    @Override
    public void onListChanged(List<DeviceBase> newList, List<DeviceBase> changedList, IDeviceSourceOperation.ListChangeType changeType) {
        Logs.debug("SmartCtrlTabFragment", "onDeviceListChanged:" + changeType);
        // verifyScenes is posted rather than run inside the device-list callback; the device lists
        // passed in are not used.
        AppContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SceneManager.getInstance().verifyScenes();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 12121:
                // Only a RESULT_OK return from the sort page rebuilds the rows; any other result
                // keeps the current order.
                if (resultCode == Activity.RESULT_OK) {
                    refreshSceneList(true);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fragment that starts while hidden stays paused until onHiddenChanged reports it
        // visible.
        if (!isHidden()) {
            sceneAdapter.setPaused(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        sceneAdapter.setPaused(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        sceneAdapter.setPaused(hidden);
        if (hidden) {
            // Schedules the list's layout animation so it plays on the next layout pass.
            sceneList.scheduleLayoutAnimation();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Applies to every start-for-result from this fragment, including the sort page;
        // getActivity() must not be null here.
        getActivity().overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }
}
