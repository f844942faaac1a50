/*
 * Each banner is parsed from JSON with Gson, and handleBannerAction acts on its "go" value.
 * "activity" starts the named class, "url" opens CustomWebActivity, and "browser" sends a VIEW
 * intent, or shows a toast when nothing can handle it. One test walks through each case in turn
 * from the same starting screen.
 */
package com.cydalin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cydalin.business.advert.bean.Banner;
import com.cydalin.spotmau.R;
import com.cydalin.ui.settings.activity.CustomWebActivity;
import com.cydalin.ui.usr.activity.AboutActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

/** O6: a banner opens a screen of the app by name, a page in the app, or the browser (and says so when there is none). */
public class ActivityLauncherTest extends ShellTest {

    private static Banner banner(String json) {
        return new Gson().fromJson(json, Banner.class);
    }

    @Test
    public void bannersGoWhereTheySay() {
        AboutActivity from = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ActivityLauncher.handleBannerAction(from, banner("{\"go\":\"activity\",\"activity_android\":\"" + AboutActivity.class.getName() + "\"}"));
        assertEquals(AboutActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        // A class name that does not exist starts nothing, and the call does not throw.
        ActivityLauncher.handleBannerAction(from, banner("{\"go\":\"activity\",\"activity_android\":\"com.cydalin.ui.NoSuchActivity\"}"));
        assertNull(shadowOf(from).getNextStartedActivity());

        ActivityLauncher.handleBannerAction(from, banner("{\"go\":\"url\",\"url\":\"https://shop.example/a\"}"));
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), web.getComponent().getClassName());
        // The address reaches CustomWebActivity in the "key_web_url" extra.
        assertEquals("https://shop.example/a", web.getStringExtra("key_web_url"));

        ActivityLauncher.handleBannerAction(from, banner("{\"go\":\"browser\",\"url\":\"https://shop.example/b\"}"));
        // Before any browser is registered, nothing resolves the intent, so only the warning toast
        // appears.
        assertEquals(from.getString(R.string.browser_cannot_find_wran), toast());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // This registers a browsable activity for VIEW on http, which makes the same banner
        // resolve on the next try.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")).addCategory(Intent.CATEGORY_BROWSABLE), browser);
        ActivityLauncher.handleBannerAction(from, banner("{\"go\":\"browser\",\"url\":\"https://shop.example/b\"}"));
        Intent view = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent keeps the banner's address as its data.
        assertEquals("https://shop.example/b", view.getDataString());
    }
}
