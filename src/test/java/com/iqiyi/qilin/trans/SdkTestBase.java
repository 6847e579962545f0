package com.iqiyi.qilin.trans;

import a.a.a.a.device.AppInfo;
import a.a.a.a.device.DeviceInfo;
import app.device.oaid.OaidInitializer;
import app.fix.Config;
import app.fix.Logger;
import app.fixs.AppUsageTracker;
import app.prefs.SessionPrefs;
import app.sdk.trans.TransSdk;

import android.app.Application;
import android.os.AsyncTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StandInServer;

import static org.junit.Assert.assertFalse;

/**
 * Runs each test against a fresh stand-in server, with the SDK's static state (which lives as
 * long as the sandbox) set back to its start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    public static final String KEY = "test-app-key";
    public static final long WAIT = 10000;

    protected Application app;
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        TransSdk.initialized = false;
        TransSdk.config = null;
        TransSdk.sdkParams = null;
        TransSdk.lifecycleCallbacks = null;
        SessionPrefs.instance = null;
        OaidInitializer.client = null;
        new Config();
        Config.pingBackUrl = null;
        Config.pingBackBase = null;
        Config.sid = "";
        Config.uploadUrl = null;
        Config.uploadSwitch = -1;
        Config.blockedTypes = null;
        Config.oaid = null;
        Config.channelId = null;
        Config.heartbeatInterval = 0;
        Config.minBackgroundInterval = 0;
        Config.uploadInterval = 0;
        Config.writeEnabled = false;
        Config.maxFileSizeKb = -1;
        Config.pingBackSwitch = 1;
        DeviceInfo.imei = "";
        DeviceInfo.aaid = "";
        DeviceInfo.aaidLoaded = false;
        DeviceInfo.writePermission = false;
        DeviceInfo.writePermissionChecked = false;
        AppInfo.packageName = "";
        AppInfo.packageNameLoaded = false;
        Logger.logLevel = 0;
        Logger.secondaryEnabled = false;
        Logger.secondaryPath = null;
        Logger.primaryPath = null;
        Logger.fileLogEnabled = false;
        AppUsageTracker.totalForegroundTime = 0;
        AppUsageTracker.uploadEnabled = false;
        AppUsageTracker.inBackground = false;
        AppUsageTracker.lastUploadTime = 0;

        app = RuntimeEnvironment.getApplication();
        server = new StandInServer();
        server.pointSdkHere();
    }

    /**
     * Lets the cloud conf request still under way end first, so that it can't hang on a stopped
     * server and hold up the next test's request.
     */
    @After
    public void stopServer() throws Exception {
        awaitCloudConfRequests();
        server.stop();
    }

    /** Waits until the cloud conf requests under way, which run one at a time, have ended. */
    protected void awaitCloudConfRequests() throws InterruptedException {
        CountDownLatch requestsDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(requestsDone::countDown);
        requestsDone.await(3 * WAIT, TimeUnit.MILLISECONDS);
    }

    /** init with the given cloud conf served, waiting until the conf is fetched and stored. */
    protected void initWithConf(String conf) throws Exception {
        server.cloudConf = conf;
        QiLinTrans.init(app, KEY);
        for (int i = 0; i < 500 && SessionPrefs.getInstance().getCloudConf().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertFalse(SessionPrefs.getInstance().getCloudConf().isEmpty());
    }

    /** The body of the first upload of this event with this value in its body, or null. */
    protected JSONObject upload(final String event, final String containing) throws Exception {
        StandInServer.Request request = server.await(r -> "POST".equals(r.method)
                && r.body.contains("\"e\":\"" + event + "\"")
                && (containing == null || r.body.contains(containing)), WAIT);
        return request == null ? null : new JSONObject(request.body);
    }

    /** True when no request whose body matches this pattern comes within half a second. */
    protected boolean nothingSent(final String bodyPattern) throws Exception {
        return server.await(r -> r.body.matches(bodyPattern), 500) == null;
    }

    /** The first ping back of this type ("cc" or "ev") with this value in its body, or null. */
    protected JSONObject pingBack(final String type, final String containing) throws Exception {
        StandInServer.Request request = server.await(r -> "POST".equals(r.method)
                && r.body.contains("\"t\":[\"" + type + "\"]")
                && (containing == null || r.body.contains(containing)), WAIT);
        return request == null ? null : new JSONObject(request.body).getJSONArray("trans").getJSONObject(0);
    }
}
