/*
 * The guide screen is built twice. The first launch finds no cached advert, opens login at once
 * and fetches one advert in the background. The second launch shows that advert with a "Skip 3"
 * countdown and opens login only after the looper has been advanced four seconds.
 */
package com.cydalin.ui.entrance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cydalin.business.advert.helper.AdvertHelper;
import com.cydalin.spotmau.R;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.usr.activity.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

/** A3: the advert fetched on one launch is shown on the next, counts down from 3, then login opens. */
public class GuideActivityTest extends ShellTest {

    @Test
    public void advertFetchedOnOneLaunchIsShownOnTheNext() {
        // One advert, id 5, is enough to be cached and shown.
        reply("/v1/advertisement/advertisement/get-recommend-ad/", "{\"status\":200,\"result\":[{\"id\":5}]}");
        GuideActivity first = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(UserLoginActivity.class.getName(), next(first)); // nothing cached yet
        // The fetch and caching finish off the main thread, so the test waits until loadCachedAds
        // returns something.
        assertTrue(until(() -> new AdvertHelper().loadCachedAds() != null));

        GuideActivity second = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertNotNull(second.getSupportFragmentManager().findFragmentByTag("advert"));
        assertEquals("Skip 3", ((TextView) second.findViewById(R.id.tv_ad_time)).getText().toString());
        // While the countdown runs, nothing has been started yet.
        assertNull(next(second));
        // Four seconds of looper time covers the three-second countdown, after which login is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals(UserLoginActivity.class.getName(), next(second));
    }
}
