package com.cydalin.ui.usr.d.a;

import static org.junit.Assert.assertEquals;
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
import java.util.List;

/** B2: fingerprint login gives up after five misses, locks out for 30 s, and logs in on a match. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginPresenterTest {

    static class Model extends LoginModel {
        ResultCallback<Integer> sensor;
        Runnable delayed;
        int loginCode = 505;
        boolean cleared;
        @Override public void setCallback(ResultCallback<Integer> cb) { sensor = cb; }
        @Override public void stopListening() { }
        @Override public void startListening() { }
        @Override public void setFingerprintEnabled(boolean e) { }
        @Override public boolean runDelayed(Runnable r, long delay) { delayed = r; return true; }
        @Override public boolean checkNetwork(Context c) { return true; }
        @Override public void login(String a, String p, boolean auto, ResultCallback<UserInfo> cb) { cb.onResultCallback(loginCode, null); }
        @Override public void clearLoginInfo() { cleared = true; }
    }

    static class View implements LoginContract.LoginView {
        List<Integer> status = new ArrayList<>();
        List<Integer> errors = new ArrayList<>();
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        @Override public void showFingerprintStatus(int s) { status.add(s); }
        @Override public void showLoginError(int e) { errors.add(e); }
        @Override public void showWaiting() { }
        @Override public boolean isFingerprintSupported() { return false; }
        @Override public int getFamilyIdFromIntent() { return 0; }
        @Override public void onFamilySelected(FamilyInfo f) { }
        @Override public void showFamilyChoices(List<FamilyInfo> f) { }
        @Override public void showProgressDialog(boolean show) { }
        @Override public void ensureUnlocked() { }
    }

    @Test
    public void missesLockoutAndMatch() {
        View view = new View();
        Model model = new Model();
        FingerprintLoginPresenter presenter = new FingerprintLoginPresenter(view, model);
        presenter.start();

        for (int i = 0; i < 5; i++) model.sensor.onResultCallback(1003, 0);
        assertEquals(-1, (int) view.status.get(3));
        assertEquals(-2, (int) view.status.get(4)); // back to the password

        model.sensor.onResultCallback(1000, 7); // lockout after the limit: nothing more shown
        assertEquals(5, view.status.size());
        model.delayed = null;
        presenter = new FingerprintLoginPresenter(view, model);
        presenter.start();
        model.sensor.onResultCallback(1000, 7);
        assertEquals(-3, (int) view.status.get(5));
        model.delayed.run(); // 30 s later the count starts again
        model.sensor.onResultCallback(1003, 0);
        assertEquals(-1, (int) view.status.get(6));

        model.sensor.onResultCallback(1002, 0); // a match logs in with the saved password
        assertEquals(0, (int) view.status.get(7));
        assertEquals(-2, (int) view.errors.get(0));
        assertTrue(model.cleared);
    }
}
