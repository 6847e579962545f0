/*
 * Runs the SDK's public calls in the order an app makes them: init, two event uploads, then a
 * background/foreground switch and onDestroy. Each call's return value is printed, and the run
 * then waits for late requests before stopping the server.
 */
package example;

import com.iqiyi.qilin.trans.QiLinTrans;
import com.iqiyi.qilin.trans.TransParam;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * How an app calls the SDK, run under Robolectric (the Android host here) against the stand-in
 * server. It prints each call's result; the server prints each request it gets. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class QiLinTransExample {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer();
        server.pointSdkHere();
        // The JSON the server answers the cloud conf request with. CloudConfTask parses it and
        // reports its code in the cloud-conf ping back.
        server.cloudConf = "{\"c\":0,\"m\":\"ok\",\"sv\":\"1.0.6\",\"mbi\":60,\"uli\":120}";

        Application app = RuntimeEnvironment.getApplication();
        // DebugLogTest shows that without this permission setDebug writes no log file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File log = new File(app.getFilesDir(), "qilin.log");
        QiLinTrans.setDebug(TransParam.LogLevel.LOG_INFO, false, log.getPath());
        System.out.println("SDK version " + QiLinTrans.getSdkVersion());

        QiLinTrans.init(app, "example-app-key");
        // Waits up to 5 s for the cloud-conf ping back, whose body holds "t":["cc"]. The uploads
        // below then run after init has stored the conf.
        server.await(r -> r.body.contains("\"t\":[\"cc\"]"), 5000);

        // Mixes two TransParam keys with a free-form "coupon" entry.
        JSONObject order = new JSONObject().put(TransParam.GOODS_ID, "g-42").put(TransParam.MONEY, 12.5).put("coupon", "spring sale");
        System.out.println("uploadTrans(\"pay_ok\", " + order + ") = " + QiLinTrans.uploadTrans("pay_ok", order));
        // DebugLogTest uses this same name to get lines written at the error level.
        System.out.println("uploadTrans(\"1abc\") = " + QiLinTrans.uploadTrans("1abc"));

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.stop();
        // onResume is called while the activity is stopped, so its result shows what the SDK
        // returns for a call made in the background.
        System.out.println("activity in background; onResume() = " + QiLinTrans.onResume());
        activity.start();
        System.out.println("onDestroy() = " + QiLinTrans.onDestroy());

        // The predicate never matches, so this is a plain 2 s wait that lets late ping backs reach
        // the server before the count.
        server.await(r -> false, 2000);
        System.out.println(server.requests.size() + " requests reached the stand-in server");
        server.stop();
    }
}
