/*
 * Lists the home's stranger-face categories three to a row and handles the picture picking that
 * the grid's adapter starts. initData wires the title bar's back button, binds FaceCategoryAdapter
 * to the category list it shares with this activity, and then loads. Each load replaces the list
 * and appends one extra tile. The adapter's permission request (code 1) and album pick (code 2)
 * come back here: a granted permission reopens the picker through the adapter, and a picked
 * picture is decoded and passed on.
 */
package com.cydalin.ui.mdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.facerecog.FaceRecogManager;
import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.facerecog.activity.FaceSignActivity;
import com.cydalin.ui.mdb.adapter.FaceCategoryAdapter;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * The home's face library: the stranger-face categories in a grid. A category opens its faces
 * (MdbStrangeFaceActivity); the last tile adds a stranger from a picture of the album, which
 * FaceSignActivity then labels.
 */
public class MdbFaceLibraryActivity extends BaseSpotmauActivity {
    private static final String TAG = "MdbFaceLibraryActivity";

    private CustomTitlebar titlebar;
    private FaceCategoryAdapter adapter;
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private final List<FaceCategoryInfo> categories = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_face_library;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_face_library);
        titlebar.showBackAndTitle(getString(R.string.mdb_face_library_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    // Only the left image button closes the screen; other title-bar buttons are
                    // ignored.
                    finish();
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_face_library);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new FaceCategoryAdapter(this, categories);
        recyclerView.setAdapter(adapter);

        loadCategories();
    }

    private void loadCategories() {
        showLoading(getString(R.string.facerecord_stranger_category_loading), false);
        FaceRecogManager.getInstance().loadCategories(new ResultCallback<List<FaceCategoryInfo>>() {
            @Override
            public void onResultCallback(int code, List<FaceCategoryInfo> result) {
                hideLoading();
                // Cleared before adding, so each load replaces the earlier categories instead of
                // appending to them; on a code other than 200 or a null result only the extra tile
                // is left.
                categories.clear();
                if (code == 200 && result != null) {
                    categories.addAll(result);
                }
                // The adapter opens the album for the tile named like facerecog_msg_select_pic.
                categories.add(new FaceCategoryInfo(0, getString(R.string.facerecog_msg_select_pic), null));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Request code 1 is the adapter's storage permission request for the album.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked, and an empty array, as when the request is cancelled,
        // leaves the picker closed.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            adapter.openImagePicker();
        }
    }

    /**
     * Request code 2 is the adapter's album pick; the picture goes to FaceSignActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick and a result without a picture Uri are all
        // ignored.
        if (requestCode != 2 || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            // getBitmap decodes the full picture in memory; any failure to read or decode it is
            // logged and no screen opens.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            startActivity(FaceSignActivity.createIntent(this, bitmap));
        } catch (Exception e) {
            Logs.error(TAG, "picture not readable: " + uri + " " + e);
        }
    }
}
