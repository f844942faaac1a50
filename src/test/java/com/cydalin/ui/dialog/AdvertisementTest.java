/*
 * Opens the main screen with a signed-in session and feeds adverts to the push listener the GPB
 * client holds, then reads the shown dialogs back from Robolectric's dialog record. open must run
 * first: it signs in, sets the GPB user, takes the listener before the screen is built, and waits
 * until the home request has gone out. The GPB user is cleared after each test, so the singleton
 * carries no session into the next one.
 */
package com.cydalin.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.gpb.GpbClient;
import com.cydalin.spotmau.coredev.gpb.GpbLibManager;
import com.cydalin.spotmau.coredev.gpb.api.GpbApi;
import com.cydalin.spotmau.coredev.gpb.bean.UserInfo;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.group.activity.GroupListManageActivity;
import com.cydalin.ui.settings.activity.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** L8: pop-up adverts pushed over the GPB link show on the main screen until they expire; the Me tab's banner leads on. */
public class AdvertisementTest extends ShellTest {
    /**
     * Path of the Me tab's banner request; only the first test sets a reply for it.
     */
    private static final String AD = "/v1/advertisement/advertisement/get-recommend-ad/";
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    /**
     * Push listener taken from the GPB client singleton; it is set by open.
     */
    private GpbApi.EventListener push;

    private void open() {
        signIn(7, 3, "family_head");
        UserInfo session = new UserInfo("13800138000", "pw", null, 0);
        session.setUserId("7");
        ReflectionHelpers.setField(GpbLibManager.getInstance(), "userInfo", session); // as the GPB login leaves it
        push = ReflectionHelpers.getField(GpbClient.getInstance(), "pushListener");
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        assertTrue(until(() -> sent("/aqi/homeenvinfo/") != null)); // the home is loaded, listeners are on
    }

    @After
    public void gpbGone() {
        ReflectionHelpers.setField(GpbLibManager.getInstance(), "userInfo", null);
    }

    /**
     * Builds one popup push as JSON: the id also names its image, expires is the expiry time text,
     * and target is the activity class a click opens.
     */
    private static String popup(int id, String expires, String target) {
        return "{\"id\":" + id + ",\"t\":\"cst\",\"act\":\"popup\",\"et\":\"" + expires + "\",\"ex\":{\"images\":[\"/p" + id
                + ".png\"],\"click\":\"activity\",\"activity_android\":\"" + target + "\"}}";
    }

    /**
     * Collects every shown dialog that is an advert, in the order Robolectric recorded them.
     */
    private static List<AdvertisementDialog> adverts() {
        List<AdvertisementDialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AdvertisementDialog) shown.add((AdvertisementDialog) d);
        return shown;
    }

    @Test
    public void pushedPopupShowsAndLeadsOnAndTheMeTabBannerLeadsOn() {
        open();
        // An expiry far in the future keeps this popup live.
        push.onEvent(popup(11, "2099-01-01T00:00:00+08:00", GroupListManageActivity.class.getName()), "7", "1");
        assertTrue(until(() -> adverts().size() == 1));
        final ViewGroup pages = (ViewGroup) adverts().get(0).findViewById(R.id.pager_advertisement_pictures);
        // The pager is filled after the dialog shows, so the test waits for a page before tapping
        // it.
        assertTrue(until(() -> pages.getChildCount() > 0));
        pages.getChildAt(0).performClick();
        assertEquals(GroupListManageActivity.class.getName(), next(main));
        // Tapping the picture opens the target and closes the advert.
        assertFalse(adverts().get(0).isShowing());

        reply(AD, "{\"status\":200,\"result\":[{\"id\":4,\"go\":\"activity\",\"image\":\"/b4.png\","
                + "\"activity_android\":\"" + SettingActivity.class.getName() + "\"}]}");
        main.selectTab(3);
        // The banner request goes out when the Me tab is selected, so it is checked without
        // waiting.
        assertTrue(sent(AD).contains("\"channel\":\"msgcenter\""));
        final ViewGroup banner = (ViewGroup) ((ViewGroup) main.findViewById(R.id.view_tab_center_advert)).getChildAt(0); // its pages
        // The tap is repeated on each check until the settings screen is the one started, which
        // happens once the cloud's banner has replaced the default one.
        assertTrue(until(() -> { // the default banner, until the cloud's comes, leads elsewhere
            if (banner.getChildCount() > 0) banner.getChildAt(0).performClick();
            return SettingActivity.class.getName().equals(next(main));
        }));
    }

    @Test
    public void anExpiredPopupIsDroppedUnshownAndNoneShowsTwice() {
        open();
        // Both popups arrive in one batch through onDevicesChanged; one has already expired and
        // the other has not.
        push.onDevicesChanged(new ArrayList<>(Arrays.asList(
                popup(21, "2000-01-01T00:00:00+08:00", SettingActivity.class.getName()),
                popup(22, "2099-01-01T00:00:00+08:00", SettingActivity.class.getName()))), 0, false);
        // Only the popup that has not expired is shown.
        assertTrue(until(() -> adverts().size() == 1));
        screen.pause().resume(); // the main screen checks again for pop-ups not dealt with
        // There is still one advert after pause and resume: the popup already shown does not show
        // again and the expired one stays dropped.
        assertEquals(1, adverts().size());
    }
}
