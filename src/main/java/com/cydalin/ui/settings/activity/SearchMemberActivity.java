/*
 * Searches users by keyword and shows the pages of results in a RecyclerView, and the title bar
 * also offers a QR scan. The search button clears the list and asks for page 1. Reaching the last
 * fully visible item asks for the next page, while hasMore is true and no request is pending. Each
 * reply adds its page to the list, and hasMore stays true while the reported total is larger than
 * the number of items shown. Any RESULT_OK passed to onActivityResult sets resultChanged, and both
 * back paths then return RESULT_OK.
 */
package com.cydalin.ui.settings.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.search.bean.UserSearchResult;
import com.cydalin.business.search.manager.UserSearchManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ListDividerDecoration;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.bean.UserBaseInfo;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.settings.family.SearchMemberAdapter;
import com.cydalin.ui.usr.activity.QrCodeFamilySearchActivity;
import com.cydalin.ui.usr.utils.DialogHelper;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.List;

/**
 *  搜索用户
 * @className SearchMemberActivity
 */
public class SearchMemberActivity extends BaseSpotmauActivity implements View.OnClickListener {

    private CustomTitlebar titlebar;
    private RecyclerView resultList;
    private Button searchButton;
    private EditText keywordInput; // 搜索
    private SearchMemberAdapter resultAdapter;

    /**
     * Set true by startSearch and recomputed from each reply. It blocks doSearch once the server's
     * total has been reached.
     */
    private boolean hasMore = false;
    /**
     * One-based after startSearch. loadMore increments it before doSearch checks hasMore, so it
     * can drift past the last page until the next search resets it to 1.
     */
    private int page = 0;
    /**
     * True while a page request is pending, so scrolling does not start another one.
     */
    private boolean loading = false;
    /**
     * Captured when the search button is tapped, so later pages use the same keyword even if the
     * input is edited.
     */
    private String keyword;
    /**
     * Set from onActivityResult and read by both back paths.
     */
    private boolean resultChanged = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_member;
    }

    @Override
    public void initData() {
        bindView();
    }

    private void bindView() {
        // 标题栏
        titlebar = (CustomTitlebar) findViewById(R.id.tb_searchmem_titlebar);
        titlebar.showBackTitleAndRightIcon(ResourceUtil.getString(R.string.searchmem_title),
                R.drawable.btn_title_icon_scan);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType){
                    case LeftimgBtn:
                        // Mirrors onBackPressed, so the title back button and system back return
                        // the same result.
                        if (resultChanged){
                            setResult(RESULT_OK);
                        }
                        finish();
                        break;
                    case RightimgBtn:
                        requestScan();
                        break;
                }
            }
        });
        resultList = (RecyclerView) findViewById(R.id.lv_searchmem);
        searchButton = (Button) findViewById(R.id.btn_searchmem_search);
        keywordInput = (EditText) findViewById(R.id.et_searchmem);

        searchButton.setOnClickListener(this);
        initList();
    }

    private void initList(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(linearLayoutManager);
        ListDividerDecoration listDividerDecoration = new ListDividerDecoration(
                0,
                ResourceUtil.getColor(R.color.public_color_line),
                ResourceUtil.getDimension(R.dimen.public_line_normal)
        );
        resultList.addItemDecoration(listDividerDecoration);
        // resultAdapter is assigned below before the list can scroll. onScrolled can fire many
        // times at the bottom, and the loading flag keeps this to one request in flight.
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) resultList.getLayoutManager();
                // With an empty list, both sides are -1 and loadMore runs. doSearch then returns
                // early, because hasMore is false.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == resultAdapter.getItemCount() - 1){
                    Logs.debug("SearchMemberActivity", "loadMore");
                    loadMore();
                }
            }
        });
        resultAdapter = new SearchMemberAdapter(this);
        resultList.setAdapter(resultAdapter);
    }

    private void requestScan(){
        // The runtime camera permission applies from API 23. Request code 1000 is matched in
        // onRequestPermissionsResult, which opens the scanner once access is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        1000);
            } else {
                openQrScan();
            }
        } else {
            openQrScan();
        }
    }

    private void openQrScan() {
        // A device without a camera gets a message instead of the scanner screen.
        if (!DialogHelper.hasCamera(this)) {
            showError(ResourceUtil.getString(R.string.camera_not_use));
        } else {
            Intent intent = new Intent(this, QrCodeFamilySearchActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_searchmem_search){
            // The text is not trimmed, so leading or trailing spaces reach the search as typed.
            keyword = keywordInput.getText().toString();
            clearResults();
            startSearch();
        }
    }

    private void startSearch(){
        // Resets paging and forces hasMore true, so a new search runs even after the previous one
        // reached its last page.
        page = 1;
        hasMore = true;
        doSearch();
    }

    private void loadMore(){
        // Stops overlapping page requests that scroll events would otherwise start.
        if (loading){
            return;
        }
        page++;
        doSearch();
    }

    private void doSearch(){
        if (!hasMore){
            return;
        }
        // Set before the request and cleared when the reply arrives, whatever the status.
        loading = true;
        showMessage(ResourceUtil.getString(R.string.family_search_loading));
        // 业务层 搜索
        UserSearchManager.getInstance().search("searchUser", keyword, page, -1, new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object data) {
                handleSearchResult(status, (UserSearchResult) data);
            }

            private void handleSearchResult(int status, UserSearchResult searchResult) {
                Logs.verbose("SearchMemberActivity", "status:" + status + " data:" + searchResult);
                loading = false;
                showLoading();
                // A 200 reply with a result object appends its page. Anything else stops paging
                // and hides the list only when no results were shown before.
                if (200 == status && null != searchResult) {
                    int total = searchResult.total;
                    // A zero total shows the empty-result message, but showResults still runs and
                    // hides the list when it has no items.
                    if (total == 0) {
                        showError(ResourceUtil.getString(R.string.familymag_searchmem_empty));
                    }
                    List<UserBaseInfo> results = searchResult.data;
                    showResults(results);
                    if (results != null){
                        // For example, with a total of 25, a first page of 20 items leaves hasMore
                        // true. After a second page of 5, the count reaches 25 and hasMore becomes
                        // false. A null data list leaves hasMore unchanged.
                        if (total > resultAdapter.getItemCount()){
                            hasMore = true;
                        }else {
                            hasMore = false;
                        }
                    }
                } else {
                    showResults(null);
                    hasMore = false;
                }
            }

        });
    }

    private void showResults(List<UserBaseInfo> results){
        // A null or empty page appends nothing and hides the list only when it holds no results.
        if (results == null || results.isEmpty()){
            if (resultAdapter.getItemCount() == 0){
                resultList.setVisibility(View.GONE);
            }
        }else {
            resultList.setVisibility(View.VISIBLE);
            resultAdapter.addUsers(results);
        }
    }

    private void clearResults(){
        // Hides the list and resets the adapter's users before a new search, so page 1 is not
        // added after old results.
        resultList.setVisibility(View.GONE);
        resultAdapter.setUsers(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1000) {
            // Only the first grant result is checked, since only CAMERA is requested. A denial
            // shows a hint toast.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openQrScan();
            } else {
                showToast(R.string.permission_req_deny_camera_hint);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity that returns RESULT_OK here marks the results as changed, whatever its
        // request code.
        if (resultCode == RESULT_OK){
            resultChanged = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK to the caller only when a started activity reported a change.
        // Otherwise the default back handling runs.
        if (resultChanged){
            setResult(RESULT_OK);
            finish();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
