package com.cydalin.ui.doorlock.setting.voice;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** G8: the lock's voice level is sent only when it changes, and a refused level is shown back as before. */
@RunWith(RobolectricTestRunner.class)
public class DoorlockVoicePresenterImplTest {

    /** The lock's answer to a level, given by the test. */
    static class Lock extends DoorlockVoiceModel {
        final List<Integer> sent = new ArrayList<>();
        int reply;

        Lock(DoorLockV4 lock) {
            super(new Intent());
            doorLock = lock;
        }

        @Override
        public void setVoiceLevel(int level, ResultCallback<JsonResult> callback) {
            sent.add(level);
            callback.onResultCallback(reply, null);
        }
    }

    static class Page implements DoorlockVoiceContract.DoorlockVoiceView {
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        int highlighted = -1;
        String toast;

        public void highlightLevel(int level) { highlighted = level; }
        public void showMessage(String msg) { }
        public void showError(String msg) { toast = msg; }
        public void showToast2(int resId) { toast = screen.getString(resId); }
        public void showLoading() { }
        public void hideLoading() { }
        public boolean isActive() { return true; }
        public Context getContext() { return screen; }
    }

    private static Lock lock;

    @Test
    public void onlyAChangedLevelIsSentAndARefusalRestoresTheShownLevel() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtil.init(app);
        lock = new Lock(new DoorLockV4("lock-3", 0, CategoryType.DoorLock));
        DoorlockVoicePresenterImpl presenter = new DoorlockVoicePresenterImpl(new Intent()) {
            @Override
            protected DoorlockVoiceModel createVoiceModel(Intent intent) {
                return lock;
            }
        };
        Page page = new Page();
        presenter.setView(page);
        LockStatusResPayload status = new LockStatusResPayload();
        status.voice = 2;
        presenter.onDeviceStatusChanged(status, null);

        presenter.onLevelSelected(2);
        assertEquals(0, lock.sent.size());

        lock.reply = 515; // the lock is frozen
        presenter.onLevelSelected(3);
        assertEquals(3, (int) lock.sent.get(0));
        assertEquals(2, page.highlighted);
        assertEquals(app.getString(R.string.doorlock_already_freezed), page.toast);

        lock.reply = 200;
        presenter.onLevelSelected(0);
        assertEquals(true, page.screen.isFinishing());
    }
}
