package com.cydalin.ui.ipc.setting.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cydalin.business.home.HomeComponent;
import com.cydalin.business.home.api.HomeModule;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.dev.ipc.bean.IpcDeviceInfo;
import com.cydalin.spotmau.dev.ipc.mdb.CameraDevice;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ipc.CameraTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** SD card (job H4): only the home owner or the camera's room manager may format; a format the camera confirms empties the card on screen. */
@RunWith(RobolectricTestRunner.class)
public class StorageFormatTest {

    static class Camera extends CameraDevice {
        int commands;

        Camera() {
            super("cam1", 2601);
        }

        @Override
        public boolean isRemoteConnected() {
            return true;
        }

        @Override
        public void sendCommand(Command command) {
            commands++;
            command.handleReply(new Reply(200, 0));
        }
    }

    static class Screen implements StorageSettingContract.StorageView {
        final List<String> shown = new ArrayList<>();

        @Override public void showNoPermission() { shown.add("no permission"); }
        @Override public void showOffline() { shown.add("offline"); }
        @Override public void showDeviceClosed() { shown.add("closed"); }
        @Override public void showStorage(int total, int used, boolean visible, boolean clickable) { shown.add(total + "/" + used + " " + visible + " " + clickable); }
        @Override public void showFormatResult(boolean result) { shown.add("formatted " + result); }
        @Override public void showFormatConfirm() { shown.add("confirm"); }
        @Override public void showFormatting(boolean show) { }
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
    }

    private final Camera camera = new Camera();
    private final Screen screen = new Screen();
    private StorageSettingPresenter presenter;

    @Before
    public void setUp() {
        CameraTestEnv.init();
        ComponentHub.register(HomeModule.class, new HomeComponent());
        ((IpcDeviceInfo) camera.deviceInfo).sd_total_cap = 2048;
        ((IpcDeviceInfo) camera.deviceInfo).sd_used_cap = 512;
        presenter = new StorageSettingPresenter(screen, new StorageSettingModel(camera));
    }

    @After
    public void tearDown() {
        presenter.showLoading();
    }

    @Test
    public void ownerFormatsAndTheCardShowsEmpty() {
        FamilyManager.setRole("family_head");
        presenter.refreshView();
        presenter.onFormatClick();
        presenter.confirmFormat();
        assertEquals(1, camera.commands);
        assertEquals("[2048/512 true true, confirm, 2048/0 true true, formatted true]", screen.shown.toString());
    }

    @Test
    public void aMemberOutsideTheRoomIsRefused() {
        FamilyManager.setRole("family_member");
        presenter.onFormatClick();
        ((IpcDeviceInfo) camera.deviceInfo).run_status = 0;
        FamilyManager.setRole("family_head");
        presenter.onFormatClick();
        assertEquals("[no permission, closed]", screen.shown.toString());
        assertEquals(0, camera.commands);
    }
}
