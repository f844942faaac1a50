/*
 * Checks the add-device guide for three categories on the plain Robolectric runner, without the
 * DeviceTest base. Each test marks the app loaded, starts the guide for one category and drives it
 * through onNextClicked and onSetCountClicked, reading the current step from R.id.layout_fragment.
 * The door lock guide has three steps, stays put on the first when onSetCountClicked is called,
 * and on its third Next starts ManuallyAddDeviceDetailActivity and finishes. The MDB guide's
 * second Next starts QrCodeScanActivity with its category, and the smoke sensor's second step
 * shows its own tip text.
 */
package com.cydalin.ui.device.scan.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.device.scan.QrCodeScanActivity;
import com.cydalin.ui.device.scan.guide.steps.DoorLockFirstGuideFragment;
import com.cydalin.ui.device.scan.guide.steps.DoorLockSecondGuideFragment;
import com.cydalin.ui.device.scan.guide.steps.DoorLockThirdGuideFragment;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** E1: the add guide walks its category's steps, back and forth, and then hands over to the add flow. */
@RunWith(RobolectricTestRunner.class)
public class MadAddDevGuideActivityTest {

    /**
     * Runs before each test, so every guide activity is built with AppContext marked loaded and
     * ResourceUtil given the application.
     */
    @Before
    public void appReady() {
        AppContext.getInstance().loaded = true;
        ResourceUtil.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the guide from its createIntent factory for the given category and takes it through
     * Robolectric's setup to the resumed state.
     */
    private static MadAddDevGuideActivity open(CategoryType category) {
        Intent intent = MadAddDevGuideActivity.createIntent(RuntimeEnvironment.getApplication(), category);
        return Robolectric.buildActivity(MadAddDevGuideActivity.class, intent).setup().get();
    }

    /**
     * Runs queued fragment transactions first, since a step swap from a click is committed
     * asynchronously and findFragmentById would otherwise still return the previous step.
     */
    private static Fragment step(MadAddDevGuideActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    @Test
    public void doorLockGuideWalksThreeStepsThenOpensTheAddScreen() {
        MadAddDevGuideActivity guide = open(CategoryType.DoorLock);
        assertTrue(step(guide) instanceof DoorLockFirstGuideFragment);

        guide.onSetCountClicked(); // back on the first step stays there
        assertTrue(step(guide) instanceof DoorLockFirstGuideFragment);
        guide.onNextClicked();
        assertTrue(step(guide) instanceof DoorLockSecondGuideFragment);
        guide.onSetCountClicked();
        assertTrue(step(guide) instanceof DoorLockFirstGuideFragment);
        // From the first step, two Next taps reach the third.
        guide.onNextClicked();
        guide.onNextClicked();
        assertTrue(step(guide) instanceof DoorLockThirdGuideFragment);

        // Next on the last step leaves the guide: it starts the add screen and finishes itself.
        guide.onNextClicked();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(ManuallyAddDeviceDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void doorbellGuideEndsInTheQrScanner() {
        MadAddDevGuideActivity guide = open(CategoryType.MDB);
        // After two Next taps from the first step, the guide has started the QR scanner.
        guide.onNextClicked();
        guide.onNextClicked();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(QrCodeScanActivity.class.getName(), next.getComponent().getClassName());
        // The category travels as a serializable extra under the key category, the same extra
        // QrCodeScanActivityTest sets by hand.
        assertEquals(CategoryType.MDB, next.getSerializableExtra("category"));
    }

    @Test
    public void smokeDetectorsSecondStepIsTitledForTheSmokeDetector() {
        MadAddDevGuideActivity guide = open(CategoryType.SmokeSensor);
        guide.onNextClicked();
        // The title is the step fragment's tv_tips text, read from its view once the transaction
        // has run.
        TextView title = step(guide).getView().findViewById(R.id.tv_tips);
        assertEquals(guide.getString(R.string.mad_add_guide_smoke_second_tips), title.getText().toString());
    }
}
