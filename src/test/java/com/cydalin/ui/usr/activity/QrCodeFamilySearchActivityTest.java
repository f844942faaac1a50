/*
 * Builds the scanner page on a host with a back camera and the camera permission, then feeds
 * decoded text straight into onDecodeResult instead of scanning an image. The type extra sets
 * which kind of code the page accepts: with 0 a user code is refused, with 1 it is taken. Each
 * accepted code makes a base-info request whose canned answer decides which page opens next.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.settings.activity.ApplyJoinFamilyActivity;
import com.cydalin.ui.settings.activity.SearchMemInfoActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

/** C3: a scanned home code opens that home's page, a user code opens that user's card; the wrong kind is told. */
public class QrCodeFamilySearchActivityTest extends ShellTest {

    private QrCodeFamilySearchActivity scanner(int type) {
        signIn(7, 3, "family_head");
        // a phone with a back camera
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Registers camera 0 as back-facing so the page finds a back camera when it opens.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Grants the camera permission before setup so the page already holds it when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(QrCodeFamilySearchActivity.class,
                new Intent(app, QrCodeFamilySearchActivity.class).putExtra("type", type)).setup().get();
    }

    private static void scanned(QrCodeFamilySearchActivity page, String text) {
        // Only the text and the QR_CODE format are given; the raw bytes, the result points and the
        // second argument of onDecodeResult are null.
        page.onDecodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null); // as the decoder hands it on
    }

    @Test
    public void homeCodeOpensTheHomeAndAUserCodeIsTheWrongKind() {
        final QrCodeFamilySearchActivity page = scanner(0);
        // With type 0 a user code such as 8#userid#x must be refused with the wrong-result toast.
        scanned(page, "8#userid#x");
        assertEquals(page.getString(R.string.qr_family_search_scan_wrong_result), toast());
        reply("/home/get_base_info/", "{\"status\":200,\"result\":{\"id\":12,\"name\":\"Flat\"}}");
        scanned(page, "12#homeid");
        final Intent[] opened = {null};
        // Polls until the page starts an activity, keeping that intent for the checks below.
        assertTrue(until(() -> (opened[0] = shadowOf(page).getNextStartedActivity()) != null));
        assertEquals(ApplyJoinFamilyActivity.class.getName(), opened[0].getComponent().getClassName());
        // The home id 12 must come from the get_base_info answer, handed on as the family
        // parcelable.
        assertEquals(12, ((FamilyInfo) opened[0].getParcelableExtra("family")).id);
        assertTrue(sent("/home/get_base_info/").contains("12"));
    }

    @Test
    public void userCodeOpensTheUsersCard() {
        final QrCodeFamilySearchActivity page = scanner(1);
        reply("/user/get_base_info/", "{\"status\":200,\"result\":{\"user_id\":8,\"name\":\"Bob\"}}");
        scanned(page, "8#userid#x");
        final Intent[] opened = {null};
        assertTrue(until(() -> (opened[0] = shadowOf(page).getNextStartedActivity()) != null));
        assertEquals(SearchMemInfoActivity.class.getName(), opened[0].getComponent().getClassName());
        assertTrue(sent("/user/get_base_info/").contains("8"));
    }
}
