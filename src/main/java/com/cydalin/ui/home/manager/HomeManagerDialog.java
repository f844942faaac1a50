/*
 * Shows a top-anchored dialog that lists the user's families with the current family first, and
 * lets the user switch family, open family management, or close the dialog. The list is drawn at
 * once from the service's cached families and drawn again after a successful fetch of the user's
 * homes. Choosing a row saves that family through FamilyManager, cancels the quick notification
 * and starts MainActivity with the chosen id under "family_id".
 */
package com.cydalin.ui.home.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.doorlock.notify.QuickNotificationManager;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.home.adapter.HomeFamilyAdapter;
import com.cydalin.ui.settings.activity.FamilyCurActivity;
import com.cydalin.ui.view.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeManagerDialog extends BaseDialogFragment {

    private RecyclerView homeList;
    private HomeFamilyAdapter adapter;
    private View managerView;
    private View managerContainer;
    private Context context;

    /**
     * Both onAttach overloads store the context so it is set whichever one the platform calls. The
     * click handlers below use it to start activities.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP;
    }

    @Override
    protected double getWidthRatio() {
        return -1;
    }

    @Override
    protected double getHeightRatio() {
        return -2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_home_manager;
    }

    @Override
    protected void initContentView(View dialogView) {
        setCancelable(true);
        homeList = (RecyclerView)dialogView.findViewById(R.id.rcv_home_list);
        managerView = dialogView.findViewById(R.id.layout_home_manager);
        // The manager row opens FamilyCurActivity and then logs a usage event. It does not dismiss
        // the dialog itself.
        managerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, FamilyCurActivity.class));
                UsageLogger.uploadBehaviorEvent("sy", "sy-jiating", "sy-jiating-guanli", 1, "");
            }
        });
        managerContainer = dialogView.findViewById(R.id.layout_home_manager_container);
        // Tapping the container around the content closes the dialog.
        managerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Runs last because it needs homeList, which is bound above.
        initHomeList();
    }

    /**
     * 初始化家庭列表
     */
    private void initHomeList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        FamilyServiceHolder.getService().listFamilies();
        adapter = new HomeFamilyAdapter(context);
        homeList.setLayoutManager(layoutManager);
        homeList.setAdapter(adapter);
        // The dialog closes after any tap. When getItem returns null, it closes without switching
        // family.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FamilyInfo familyInfo = adapter.getItem(i);
                if (familyInfo != null) {
                    // The choice is saved before MainActivity starts, so the new activity can load
                    // it. The id is also passed in the intent.
                    switchFamily(familyInfo);
                    QuickNotificationManager.getInstance().cancelNotification();
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("family_id", familyInfo.id);
                    context.startActivity(intent);
                }
                dismiss();
            }
        });
        // Fills the adapter from cached data at once, so the list is not empty while the fetch
        // below runs.
        updateFamilyList();
        FamilyServiceHolder.getService().getHomesByUser("", new ResultCallback<List<FamilyInfo>>() {
            @Override
            public void onResultCallback(int rc, List<FamilyInfo> data) {
                onFamilyResult(rc, data);
            }
            // Only a success code redraws the list, and it redraws from listFamilies() rather than
            // from the returned infos. A failed fetch leaves the cached list on screen.
            public void onFamilyResult(int rc, List<FamilyInfo> infos) {
                if (ResponseCodes.isSuccessCode(rc)) {
                    updateFamilyList();
                }
            }
        });
    }

    /**
     * 切换家庭
     */
    private void switchFamily(FamilyInfo familyInfo) {
        FamilyManager.saveFamilyInfo(familyInfo);
    }

    /**
     * 修正家庭数据
     */
    private void updateFamilyList() {
        // Builds the display order: the saved current family first, then every listed family whose
        // id differs from FamilyManager.getId(). For example, with families 5, 7 and 9 and current
        // id 7, the rows are 7, 5, 9, so the current family is not shown twice.
        List<FamilyInfo> newFamilyInfos = new ArrayList<>();
        List<FamilyInfo> familyInfos = FamilyServiceHolder.getService().listFamilies();
        newFamilyInfos.add(FamilyManager.loadFamilyInfo());
        if (familyInfos != null && familyInfos.size() > 0) {
            for (FamilyInfo familyInfo : familyInfos) {
                if (familyInfo.id != FamilyManager.getId()) {
                    newFamilyInfos.add(familyInfo);
                }
            }
        }
        adapter.setData(newFamilyInfos);
    }
}
