package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.UserModule;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.spotmau.user.utils.UserTokenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** C9/C10: what the member page offers by role — the head manages others, a member sees only their own privileges. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMemberRolesTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().loaded = true; // as SplashActivity does; other screens exit the process otherwise
        server.start();
        for (int i = 0; i < 4; i++) server.enqueue(new MockResponse().setBody("[]"));
        HttpHelper.setServerOverride(server.url("/").toString());
        ComponentHub.register(UserSession.class, new UserModule());
        UserManager.getInstance().init(RuntimeEnvironment.getApplication(), new UserTokenHelper(),
                AppContext.getInstance().getAppConfig());
        UserInfo me = new UserInfo();
        me.user_id = 7;
        UserLocalStore.saveUser(me);
    }

    @After
    public void tearDown() throws Exception {
        HttpHelper.setServerOverride(null);
        server.shutdown();
    }

    /** Returns {operations, privileges} visibility for viewing the member as the given role. */
    private int[] open(String myRole, int userId, String role) {
        FamilyManager.setRole(myRole);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyMemInfoActivity.class)
                .putExtra("member", new FamilyMemberInfo(userId, "m", role, "13800138000", null));
        FamilyMemInfoActivity a = Robolectric.buildActivity(FamilyMemInfoActivity.class, intent).setup().get();
        return new int[]{a.findViewById(R.id.ll_familymeminfo_op).getVisibility(),
                a.findViewById(R.id.siv_familymeminfo_privilege).getVisibility()};
    }

    @Test
    public void headManagesOthersAndMembersSeeOnlyTheirOwnPrivileges() {
        assertEquals(View.VISIBLE, open("family_head", 8, "family_member")[0]);
        assertEquals(View.VISIBLE, open("family_head", 8, "family_member")[1]);
        int[] self = open("family_head", 7, "family_head");
        assertEquals(View.GONE, self[0]);
        assertEquals(View.GONE, self[1]); // the head's own privileges are never shown
        int[] other = open("family_member", 8, "family_member");
        assertEquals(View.GONE, other[0]);
        assertEquals(View.GONE, other[1]);
        assertEquals(View.VISIBLE, open("family_member", 7, "family_member")[1]);
    }
}
