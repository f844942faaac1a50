/*
 * Walks the user through a category-specific sequence of guide fragments before adding a device.
 * The category comes in through the launching intent and picks which step fragments fill
 * guideSteps. It also builds the title from the category name. Step fragments report next and back
 * through GuideActionListener, which move currentStep through showStep. Finishing the last step,
 * or tapping skip, hands off to a QR scan or manual-add screen and closes this activity.
 */
package com.cydalin.ui.device.scan.guide;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.scan.QrCodeScanActivity;
import com.cydalin.ui.device.scan.guide.callback.GuideActionListener;
import com.cydalin.ui.device.scan.guide.steps.BaseGuideFragment;
import com.cydalin.ui.device.scan.guide.steps.DoorLockFirstGuideFragment;
import com.cydalin.ui.device.scan.guide.steps.DoorLockSecondGuideFragment;
import com.cydalin.ui.device.scan.guide.steps.DoorLockThirdGuideFragment;
import com.cydalin.ui.device.scan.guide.steps.GasDetectorFirstGuideFragment;
import com.cydalin.ui.device.scan.guide.steps.GasDetectorSecondGuideFragment;
import com.cydalin.ui.device.scan.guide.steps.DoorbellFirstGuideFragment;
import com.cydalin.ui.device.scan.guide.steps.DoorbellSecondGuideFragment;
import com.cydalin.ui.device.scan.guide.steps.SmartDoorFirstGuideFragment;
import com.cydalin.ui.device.scan.guide.steps.SmartDoorSecondGuideFragment;
import com.cydalin.ui.device.scan.guide.steps.SmokeDetectorFirstGuideFragment;
import com.cydalin.ui.device.scan.guide.steps.SmokeDetectorSecondGuideFragment;
import com.cydalin.ui.device.scan.guide.steps.WaterDetectorFirstGuideFragment;
import com.cydalin.ui.device.scan.guide.steps.WaterDetectorSecondGuideFragment;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceDetailActivity;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class MadAddDevGuideActivity extends BaseSpotmauActivity implements GuideActionListener {
    private CategoryType category;
    private List<BaseGuideFragment> guideSteps;
    private int currentStep;

    /**
     * The category travels as a Serializable extra; initData reads it back and dereferences it, so
     * the intent must carry one.
     */
    public static Intent createIntent(Context context, CategoryType category) {
        Intent intent = new Intent(context, MadAddDevGuideActivity.class);
        intent.putExtra("category", category);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mad_add_dev_guide;
    }

    @Override
    public void initData() {
        category = (CategoryType) getIntent().getSerializableExtra("category");

        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.ct_title);
        String title = String.format(getString(R.string.mad_add_guide_title_s), ProductManager.DeviceFactory.getInstance().getCategoryName(category.id));
        // isSkippable always returns true, so the skip text is always shown.
        if (isSkippable()) {
            titlebar.showTitleWithRightText(title, getString(R.string.global_skip));
        } else {
            titlebar.showTitle(title);
        }

        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttontype, View v) {
                switch (buttontype) {
                    case RighttvBtn: {
                        continueToAddDevice();
                        break;
                    }
                    // Any button other than the right text, including back, closes the guide.
                    default: {//返回按钮
                        finish();
                        break;
                    }
                }
            }
        });

        guideSteps = new ArrayList<>();
        // Categories not listed leave guideSteps empty. showStep(0) then shows nothing, and the
        // first next or the skip goes straight to adding the device.
        switch (category) {
            case MDB: {
                guideSteps.add(new DoorbellFirstGuideFragment());
                guideSteps.add(new DoorbellSecondGuideFragment());
                break;
            }

            case DoorLock: {
                guideSteps.add(new DoorLockFirstGuideFragment());
                guideSteps.add(new DoorLockSecondGuideFragment());
                guideSteps.add(new DoorLockThirdGuideFragment());
                break;
            }

            case SmartDoor: {
                guideSteps.add(new SmartDoorFirstGuideFragment());
                guideSteps.add(new SmartDoorSecondGuideFragment());
                break;
            }

            case SmokeSensor: {
                guideSteps.add(new SmokeDetectorFirstGuideFragment());
                guideSteps.add(new SmokeDetectorSecondGuideFragment());
                break;
            }

            case GasSensor: {
                guideSteps.add(new GasDetectorFirstGuideFragment());
                guideSteps.add(new GasDetectorSecondGuideFragment());
                break;
            }

            case WaterSensor: {
                guideSteps.add(new WaterDetectorFirstGuideFragment());
                guideSteps.add(new WaterDetectorSecondGuideFragment());
                break;
            }

            default:
                break;
        }

        showStep(0);
    }

    private void showStep(int step) {
        // Out-of-range steps are ignored and currentStep stays unchanged.
        if (step >= 0 && step < guideSteps.size()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Replaced without a back stack, so system Back leaves the guide; stepping back is
            // done through onSetCountClicked instead.
            ft.replace(R.id.layout_fragment, guideSteps.get(step));
            ft.commit();
            currentStep = step;
        }
    }

    @Override
    public void onNextClicked() {
        // For DoorLock's three steps, at currentStep 2 nextStep is 3, which is not below 3, so the
        // device-add screen opens.
        int nextStep = currentStep + 1;
        if (nextStep < guideSteps.size()) {
            showStep(nextStep);
        } else {//已是最后一步
            continueToAddDevice();
        }
    }

    @Override
    public void onSetCountClicked() {
        // At the first step, going back does nothing.
        if (currentStep > 0) {
            showStep(currentStep - 1);
        }
    }

    private void continueToAddDevice() {
        // Doorbell and smart-door categories go to the QR scanner with the category attached; the
        // rest go to manual add with the category passed twice. Both routes finish this activity
        // so Back does not return to the guide.
        if (CategoryType.MDB.equals(category) || CategoryType.SmartDoor.equals(category)) {
            //借用扫一扫的跳转方式
            Intent intent = new Intent(this, QrCodeScanActivity.class);
            intent.putExtra("category", category);
            startActivity(intent);
            finish();
        } else {
            startActivity(ManuallyAddDeviceDetailActivity.createIntent(this, category, category));
            finish();
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private boolean isSkippable() {
        // Constant true; the title bar setup depends on it.
        return true;
    }
}
