package com.cydalin.ui;

import com.cydalin.spotmau.coredev.gpb.GpbLibManager;
import com.cydalin.spotmau.coredev.gpb.bean.AsAddressInfo;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.standin.cloud.CloudSocket;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * {@link ShellTest} with the cloud socket: a {@link CloudSocket} stand-in on loopback, its certificate trusted
 * (javax.net.ssl.trustStore), the app's own cached login-server address (as_address_info) pointing at it.
 * The link is closed after each test.
 */
public abstract class LinkedTest extends ShellTest {
    protected static CloudSocket socket;

    @BeforeClass
    public static void socketHere() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", CloudSocket.TRUST_STORE.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", CloudSocket.STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        socket = new CloudSocket();
    }

    @AfterClass
    public static void socketGone() throws Exception {
        socket.close();
    }

    @Before
    public void pointAppAtSocket() {
        pointApp();
    }

    @After
    public void linkClosed() throws Exception {
        GpbLibManager.getInstance().resetConnection();
        GpbLibManager.getInstance().closeSession();
        socket.dropLink();
    }

    /** The app's cached login-server address (the lookup's answer it keeps for 7 days) set to the stand-in. */
    protected static void pointApp() {
        AppSettings.getInstance().putObject(0, IAppSettingManager.ModuleType.APP, "as_address_info",
                new AsAddressInfo("127.0.0.1", socket.port(), System.currentTimeMillis() - 1000, true));
    }
}
