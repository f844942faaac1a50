/*
 * Shows the stranger categories loaded from FaceRecogManager as a vertical list and returns the
 * tapped one to the caller. initData sets up the views and starts loadCategories. On success the
 * loaded items are added to categories and a new CategoryAdapter is set over that list, while on
 * failure the empty view is shown and tapping it retries the load. Selecting a row returns the
 * category as the "result_data" extra with RESULT_OK and closes the screen, which is the key
 * FaceSignActivity reads in onActivityResult.
 */
package com.cydalin.ui.facerecog.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.facerecog.FaceRecogManager;
import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择陌生人人脸归档分类
 */

public class StrangerCategorySelectActivity extends BaseSpotmauActivity {

    private CustomTitlebar titlebar;
    private RecyclerView categoryList;
    private View emptyView;

    /**
     * Backing list read directly by CategoryAdapter; loadCategories adds to it and does not clear
     * it first.
     */
    private List<FaceCategoryInfo> categories = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_stranger_category_select;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.ct_title);
        titlebar.showBackAndTitle(getString(R.string.facerecord_stranger_category_select_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                finish();
            }
        });

        emptyView = findViewById(R.id.ll_no_data_layout);
        // Tapping the empty view re-runs the same load, so it doubles as a retry after a failed or
        // empty response.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCategories();
            }
        });
        categoryList = (RecyclerView) findViewById(R.id.rv_stranger_category_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        categoryList.setLayoutManager(layoutManager);

        loadCategories();
    }

    private void loadCategories() {
        showLoading(getString(R.string.facerecord_stranger_category_loading), false);
        FaceRecogManager.getInstance().loadCategories(new ResultCallback<List<FaceCategoryInfo>>() {
            @Override
            public void onResultCallback(int code, List<FaceCategoryInfo> data) {
                handleResult(code, data);
            }

            public void handleResult(int code, List<FaceCategoryInfo> data) {
                showLoading();
                // Both a non-200 code and a null list count as failure and show the empty view
                // instead of the list.
                if (200 == code && data != null) {
                    showEmptyView(false);

                    categories.addAll(data);
                    // A new adapter is set after each successful load, so the list redraws from
                    // the current contents of categories.
                    categoryList.setAdapter(new CategoryAdapter(StrangerCategorySelectActivity.this));
                } else {
                    showEmptyView(true);
                }
            }
        });
    }

    /**
     * The empty view and the list are shown in turn, never both at once.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            categoryList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            categoryList.setVisibility(View.VISIBLE);
        }
    }

    private void selectCategory(FaceCategoryInfo category) {
        Intent result = new Intent();
        // The key and RESULT_OK must match what the caller checks, or the selection is ignored
        // there.
        result.putExtra("result_data", category);

        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Binds rows by position straight from the outer categories list, so its count and items
     * follow that list.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;

        public CategoryAdapter(Context context) {
            this.context = context;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_stranger_category, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FaceCategoryInfo category = categories.get(position);
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            categoryViewHolder.nameText.setText(category.getName());
            // The listener captures this row's category, so a rebound view always returns the item
            // it now shows.
            categoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectCategory(category);
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories != null ? categories.size() : 0;
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tv_category_name);
        }
    }
}
