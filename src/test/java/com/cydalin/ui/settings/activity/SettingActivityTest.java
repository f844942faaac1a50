/*
 * Opens the account page as signed-in user 7 of home 3, with a stored name and phone and cloud
 * answers for the profile and the faces set before the activity is built. One test checks the rows
 * drawn from local and cloud data and the intents the editors open with. Another checks that
 * logout starts login, clears the stored password and current user, posts to the passport logout
 * and sends LoginOut over the linked socket before it drops. The last checks that the upload-log
 * link, once its alarm fires and the started service runs, posts the earlier log and toasts
 * success.
 */
package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cydalin.spotmau.Log.LogUploadService;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.LinkedTest;
import com.cydalin.ui.entrance.broadcast.PeriodicUploadTest;
import com.cydalin.ui.usr.activity.ModifyContactActivity;
import com.cydalin.ui.usr.activity.ModifyUNameActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.usr.activity.UserQRCodeActivity;
import com.cydalin.ui.view.SettingItemView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** B6/B11: the account page shows the user, their faces and linked WeChat from the cloud, and opens its editors; logging out ends the cloud link. */
public class SettingActivityTest extends LinkedTest {
    private SettingActivity page;

    @Before
    public void open() {
        loggedIn(7, 3, "family_head");
        UserInfo me = UserLocalStore.loadUser();
        me.name = "Ann";
        me.phone = "13800138000";
        UserLocalStore.updateUser(me);
        // The profile names one linked account whose host is the configured WeChat host; the
        // WeChat row is then expected to show the bind guide text.
        reply("/apis/v5/preference/profile", "{\"name\":\"Ann\",\"linked_accounts\":[{\"host\":\""
                + AppContext.getInstance().getAppConfig().getWechatHost() + "\"}]}");
        // Two faces in this answer give the count 2 shown in the face row.
        reply("/v5/facerecog/user/7/face", "[{\"id\":\"f1\"},{\"id\":\"f2\"}]");
        page = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private String row(int id) {
        return ((SettingItemView) page.findViewById(id)).getContentTextView().getText().toString();
    }

    /**
     * Clicks a view and returns the next activity the page started, which Robolectric gives as
     * null when none was started.
     */
    private Intent tap(int id) {
        page.findViewById(id).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void showsTheUserAndOpensTheEditors() {
        assertEquals("Ann", row(R.id.siv_userinfo_name));
        assertEquals("13800138000", row(R.id.siv_userinfo_phone));
        assertEquals(page.getString(R.string.userinfo_default_bind_text), row(R.id.siv_userinfo_eamil));
        // the faces and the linked WeChat account come from the cloud
        assertTrue(until(() -> page.getString(R.string.facerecord_recordalready, 2).equals(row(R.id.siv_userinfo_facepic))));
        assertTrue(until(() -> page.getString(R.string.submsg_wx_guide_bind).equals(
                ((SettingItemView) page.findViewById(R.id.include_wechat).findViewById(R.id.siv_submsg_wx)).getContentTextView().getText().toString())));
        Intent name = tap(R.id.siv_userinfo_name);
        assertEquals(ModifyUNameActivity.class.getName(), name.getComponent().getClassName());
        // modify_type tells the editors what they change: 0 for the name on the name editor, 3 for
        // the email on the contact editor.
        assertEquals(0, name.getIntExtra("modify_type", -1));
        Intent email = tap(R.id.siv_userinfo_eamil);
        assertEquals(ModifyContactActivity.class.getName(), email.getComponent().getClassName());
        assertEquals(3, email.getIntExtra("modify_type", -1));
        assertEquals(UserQRCodeActivity.class.getName(), tap(R.id.siv_userinfo_qrcode).getComponent().getClassName());
    }

    @Test
    public void logoutTellsTheCloudForgetsThePasswordAndOpensLogin() throws Exception {
        // A password is saved first so that its clearing on logout can be seen.
        TokenUtils.saveLoginPassword("secret1");
        Intent next = tap(R.id.iv_titlebar_right);
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertNull(TokenUtils.getLoginPassword());
        assertNull(TokenUtils.getCurrentUser());
        assertNotNull(sent("/passport/logout/"));
        assertTrue(until(() -> socket.received("ezAppApp.LoginOut", 1, 0) == 1)); // over the cloud socket, then the link closes
        assertTrue(until(() -> !socket.linked(0)));
    }

    @Test
    public void uploadingTheLogsEndsWithItsResult() throws Exception {
        AppSettings.getInstance().setUserId("7"); // as the login leaves it, on an app the cloud registered
        AppContext.getInstance().getAppConfig().setAppId("app1");
        PeriodicUploadTest.earlierLog();
        TextView link = (TextView) page.findViewById(R.id.tv_upload_log);
        ((Spanned) link.getText()).getSpans(0, link.getText().length(), ClickableSpan.class)[0].onClick(link);
        // The upload runs through the receiver's alarm and then the service it starts, so both are
        // fired by hand in that order.
        PeriodicUploadTest.fireAlarm("com.cydalin.spotmau.Log.LogUploadReceiver");
        PeriodicUploadTest.runStartedService(LogUploadService.class);
        assertTrue(sent("/applog/upload/").contains("2020-01-01.log"));
        assertTrue(until(() -> page.getString(R.string.settings_log_upload_success).equals(toast())));
        // The loading indicator shown during the upload must be gone once the result is toasted.
        assertFalse(page.isLoadingShowing());
    }
}
