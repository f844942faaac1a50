/*
 * Shows the current scene's icon, name and description and routes edits to them. For an unsaved
 * scene, name and description are typed inline and written into the scene as the user types. For a
 * saved scene they appear as shortened labels, and tapping a row opens a separate editor screen;
 * tapping the icon does so in both cases. Permission, read once at inflation from SceneManager's
 * current scene, hides the arrows, disables the inline fields and turns taps into a toast.
 * Inflation needs SceneManager to have a current scene already, and setScene must follow
 * inflation.
 */
package com.cydalin.ui.onekey.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.smartctrl.view.SceneIconView;
import com.cydalin.ui.zone.activiy.SceneZoneSettingActivity;

/**
 * 智能场景名称信息选择
 */
public class SceneInfoView extends LinearLayout implements View.OnClickListener {

    /**
     * Scene set by setScene; the inline text watchers write into this object.
     */
    private ControlScene scene;

    private LinearLayout iconLayout;
    private LinearLayout nameLayout;        //名称
    private LinearLayout descLayout;        //描述

    private TextView nameText;
    private TextView descText;

    private View nameArrow;
    private View iconArrow;
    private View detailArrow;

    private SceneIconView iconView;
    private EditText nameEdit;
    private EditText descEdit;

    /**
     * Computed once at inflation and not refreshed afterwards.
     */
    private boolean hasPermission;

    public SceneInfoView(Context context) {
        this(context, null, 0);
    }

    public SceneInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SceneInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout editor preview stops here, before any lookup in SceneManager.
        if (isInEditMode())
            return;

        hasPermission = computePermission();

        nameLayout = (LinearLayout) findViewById(R.id.llName);
        iconLayout = (LinearLayout) findViewById(R.id.llIcon);
        descLayout = (LinearLayout) findViewById(R.id.llDesc);

        nameText = (TextView) findViewById(R.id.tvName);
        descText = (TextView) findViewById(R.id.tvDesc);
        iconView = (SceneIconView) findViewById(R.id.iv_onekey_icon);
        nameArrow = findViewById(R.id.image_name_arrow);
        iconArrow = findViewById(R.id.image_icon_arrow);
        detailArrow = findViewById(R.id.image_detail_arrow);

        nameEdit = (EditText) findViewById(R.id.edit_scene_info_name);
        descEdit = (EditText) findViewById(R.id.edit_scene_info_desc);
        iconLayout.setOnClickListener(this);

        // A sceneId of 0 or less means the scene is not saved yet (SceneEditHelper gives new
        // scenes -1). Here the static rows are swapped for inline edit fields, which are disabled
        // without permission.
        if (SceneManager.getInstance().getCurrentScene().sceneId <= 0) {
            nameLayout.setVisibility(GONE);
            descLayout.setVisibility(GONE);
            nameEdit.setVisibility(VISIBLE);
            descEdit.setVisibility(VISIBLE);
            if (!hasPermission) {
                //无权限
                nameEdit.setEnabled(false);
                descEdit.setEnabled(false);
            }
        } else {
            // Saved scenes edit name and description in separate screens, which are reached by
            // tapping these rows.
            nameLayout.setOnClickListener(this);
            descLayout.setOnClickListener(this);

        }

        // The arrows follow only the permission, whether or not the scene is saved.
        nameArrow.setVisibility(hasPermission ? VISIBLE : GONE);
        iconArrow.setVisibility(hasPermission ? VISIBLE : GONE);
        detailArrow.setVisibility(hasPermission ? VISIBLE : GONE);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Writes straight into the scene, so setScene must run before any text change, or
                // scene is still null. The setText calls in setScene also land here and store the
                // same value back.
                scene.name = String.valueOf(s);
            }
        });

        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                scene.desc = String.valueOf(s);
            }
        });
    }

    /**
     * Call this after inflation. The icon is always shown. Saved scenes get shortened labels,
     * while new scenes prefill the edit fields and skip empty values.
     */
    public void setScene(ControlScene scene) {
        this.scene = scene;
        iconView.setSceneIcon(this.scene, false);
        if (this.scene.sceneId > 0) {
            nameText.setText(ellipsize(this.scene.name));
            descText.setText(ellipsize(this.scene.desc));
        } else {
            if (!TextUtils.isEmpty(this.scene.name))
                nameEdit.setText(this.scene.name);
            if (!TextUtils.isEmpty(this.scene.desc))
                descEdit.setText(this.scene.desc);
        }
    }

    /**
     * A null or empty string gives "". Beyond 15 characters, the first 15 go into the
     * common_ellipsis_string format, so a 20-character name is cut to 15; exactly 15 characters
     * are kept as they are.
     */
    private String ellipsize(String string) {
        if (TextUtils.isEmpty(string))
            return "";
        if (string.length() > 15) {
            return String.format(getResources().getString(R.string.common_ellipsis_string), string.substring(0, 15));
        }

        return string;
    }

    @Override
    public void onClick(View v) {
        // Without permission, every tap only shows a toast.
        if (hasPermission) {
            switch (v.getId()) {
                case R.id.llName:
                    editName();
                    break;
                case R.id.llDesc:
                    editDesc();
                    break;
                case R.id.llIcon:
                    selectIcon();
                    break;
                case R.id.lllocation:
                    openZoneSetting();
                    break;
            }
        } else {
            Toast.makeText(getContext(), R.string.scene_not_permission, Toast.LENGTH_SHORT).show();
        }
    }

    private void openZoneSetting() {
        Intent intent = new Intent(getContext(), SceneZoneSettingActivity.class);
        // Uses the same "sscene_id" key that SceneEditHelper reads from its intent.
        intent.putExtra("sscene_id", scene.sceneId);
        getContext().startActivity(intent);
    }

    private void editName() {
        // The context is cast to Activity, so this view must live in one; editName passes 1 and
        // editDesc passes 2 to the same info launcher.
        ActivityLauncher.openOneKeyInfo((Activity) getContext(), 1);
    }

    private void selectIcon() {
        ActivityLauncher.openOneKeyIconSelect((Activity) getContext());
    }

    private void editDesc() {
        ActivityLauncher.openOneKeyInfo((Activity) getContext(), 2);
    }

    /**
     * True for the family head, for an unsaved scene (sceneId < 0) when the user manages any zone,
     * or when the user manages the scene's zone. A sceneId of exactly 0 gets the inline layout but
     * only the last check.
     */
    private boolean computePermission() {
        ControlScene scene = SceneManager.getInstance().getCurrentScene();
        return FamilyManager.isFamilyHead()||
                (scene.sceneId < 0 && ComponentLocator.getDeviceSceneManager().hasManagedZone()) ||
                ComponentLocator.getDeviceSceneManager().isZoneManager(ComponentLocator.getDeviceSceneManager().getZoneOfScene(scene.sceneId));
    }
}
