package com.cydalin.ui.usr.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.user.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** B1/B3: login input checks, server result codes, and the home chosen after login. */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {

    static class Model extends LoginModel {
        int code = 200;
        List<FamilyInfo> families = new ArrayList<>();
        boolean cleared;
        @Override public void login(String a, String p, boolean auto, ResultCallback<UserInfo> cb) { cb.onResultCallback(code, new UserInfo()); }
        @Override public boolean checkNetwork(Context c) { return true; }
        @Override public void loadHomeZoneItems(ResultCallback cb) { }
        @Override public FamilyInfo getCurrentFamily() { return null; }
        @Override public void loadFamilies(ResultCallback<List<FamilyInfo>> cb) { cb.onResultCallback(200, families); }
        @Override public void clearLoginInfo() { cleared = true; }
    }

    static class View implements LoginContract.LoginView {
        List<Integer> errors = new ArrayList<>();
        FamilyInfo selected;
        List<FamilyInfo> shown;
        int familyId;
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        @Override public boolean canLogin() { return false; }
        @Override public void login(String a, String p, boolean auto) { }
        @Override public void showLoggingIn() { }
        @Override public void showError(int what) { errors.add(what); }
        @Override public void fillAccount(String a, String p) { }
        @Override public int getFamilyId() { return familyId; }
        @Override public void onFamilySelected(FamilyInfo f) { selected = f; }
        @Override public void showFamilyList(List<FamilyInfo> f) { shown = f; }
    }

    private final View view = new View();
    private final Model model = new Model();
    private final LoginPresenterImpl presenter = new LoginPresenterImpl(view, model);

    private int errorFor(String account, String pwd, boolean auto) {
        view.errors.clear();
        presenter.login(account, pwd, auto);
        return view.errors.get(0);
    }

    private static FamilyInfo family(int id) {
        FamilyInfo f = new FamilyInfo();
        f.id = id;
        return f;
    }

    @Test
    public void badInputIsRejectedBeforeAnyRequest() {
        model.code = 505; // a request would show -2
        assertEquals(-8, errorFor("", "secret1", false));
        assertEquals(-9, errorFor("a@b.co" + new String(new char[60]).replace('\0', 'x'), "secret1", false));
        assertEquals(-10, errorFor("12345", "secret1", false));
        assertEquals(-11, errorFor("13800138000", "", false));
        assertEquals(-12, errorFor("13800138000", "12345", false));
        assertEquals(-13, errorFor("user@example.com", "sec ret1", false));
        // a saved password (auto login) skips the length and character checks
        assertEquals(-2, errorFor("user@example.com", "123", true));
    }

    @Test
    public void serverCodesMapToViewErrorsAndAWrongPasswordIsForgotten() {
        int[][] cases = {{505, -2}, {1004, -3}, {1003, -4}, {1002, -4}, {507, -5}, {404, -6}, {202, -7}, {500, -14}};
        for (int[] c : cases) {
            model.code = c[0];
            assertEquals(c[1], errorFor("13800138000", "secret1", false));
        }
        assertTrue(model.cleared);
    }

    @Test
    public void afterLoginTheOnlyOrTheRequestedHomeIsEnteredElseTheListIsShown() {
        model.families = new ArrayList<>(Arrays.asList(family(7)));
        presenter.login("13800138000", "secret1", false);
        assertEquals(7, view.selected.id);

        view.selected = null;
        model.families = new ArrayList<>(Arrays.asList(family(7), family(9)));
        view.familyId = 9;
        presenter.login("13800138000", "secret1", false);
        assertEquals(9, view.selected.id);

        view.selected = null;
        view.familyId = 5;
        presenter.login("13800138000", "secret1", false);
        assertNull(view.selected);
        assertEquals(2, view.shown.size());
    }
}
