package com.cydalin.ui.usr.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.user.UserModule;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** B4: register input checks, captcha request by account type, and server error codes. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPresenterTest {

    static class Model extends RegisterModel {
        boolean online = true;
        int code = 200;
        String sentType;
        boolean cacheCleared;
        @Override public boolean checkNetwork(Context c) { return online; }
        @Override public long getCodeRemainingTime(String a) { return 0; }
        @Override public void requestVerCode(String a, String type, ResultCallback<String> cb) { sentType = type; cb.onResultCallback(code, null); }
        @Override public void registerAccount(String a, String p, String t, String c, ResultCallback<UserInfo> cb) { cb.onResultCallback(code, new UserInfo()); }
        @Override public void saveAccount(String a) { }
        @Override public void clearCache(String a) { cacheCleared = true; }
    }

    static class View implements RegisterContract.View2 {
        List<Integer> registerErrors = new ArrayList<>();
        List<Integer> codeResults = new ArrayList<>();
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        @Override public void onLoginError(int e) { }
        @Override public void onBindSuccess(FamilyInfo f) { }
        @Override public void onFamilyListLoaded(List<FamilyInfo> f) { }
        @Override public void onGetCodeStart() { }
        @Override public void onGetCodeResult(int r) { codeResults.add(r); }
        @Override public void onCountdownTick(int s) { }
        @Override public void onCountdownFinish() { }
        @Override public void onRegisterStart() { }
        @Override public void onRegisterError(int e) { registerErrors.add(e); }
        @Override public void onLoginStart() { }
    }

    private final View view = new View();
    private Model model;
    private RegisterPresenter presenter;

    @Before
    public void setUp() {
        ComponentHub.register(UserSession.class, new UserModule()); // as AppBootstrap.afterInit does
        model = new Model();
        presenter = new RegisterPresenter(view, model);
    }

    private int register(String account, String code, String pwd) {
        view.registerErrors.clear();
        presenter.register(account, code, pwd);
        return view.registerErrors.get(0);
    }

    @Test
    public void badInputIsRejectedInOrder() {
        model.online = false;
        assertEquals(-1, register("13800138000", "1234", "secret1"));
        model.online = true;
        assertEquals(-2, register("", "1234", "secret1"));
        assertEquals(-3, register(new String(new char[61]).replace('\0', '1'), "1234", "secret1"));
        assertEquals(-4, register("user@", "1234", "secret1"));
        assertEquals(-5, register("12ab", "1234", "secret1"));
        assertEquals(-6, register("13800138000", "", "secret1"));
        assertEquals(-7, register("13800138000", "1234", ""));
        assertEquals(-8, register("13800138000", "1234", "12345"));
        assertEquals(-9, register("13800138000", "1234", "sec ret1"));
    }

    @Test
    public void serverRefusalsMapToViewErrors() {
        int[][] cases = {{403, -10}, {406, -11}, {500, -12}};
        for (int[] c : cases) {
            model.code = c[0];
            assertEquals(c[1], register("user@example.com", "1234", "secret1"));
        }
    }

    @Test
    public void captchaGoesByPhoneOrMailAndAnUsedAccountIsReported() {
        presenter.getVerCode("13800138000");
        presenter.getVerCode("user@example.com");
        assertEquals("email", model.sentType);
        model.code = 406;
        presenter.getVerCode("user@example.com");
        presenter.getVerCode("");
        assertEquals(1, (int) view.codeResults.get(0));
        assertEquals(0, (int) view.codeResults.get(1));
        assertEquals(-6, (int) view.codeResults.get(2));
        assertEquals(-2, (int) view.codeResults.get(3));
        assertTrue(model.cacheCleared);
    }
}
