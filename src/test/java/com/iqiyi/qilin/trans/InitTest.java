/*
 * Checks what init does. It fetches the cloud conf with a GET to the control path and stores that
 * conf encrypted with the app key. It then sends a "cc" ping back carrying the request's rid and
 * sid, followed by the active_app and start_app uploads, each with an "ev" ping back. It refuses
 * an empty key or a null context, and a repeated init while initialized sends nothing. Bad control
 * answers give the "cc" ping back error codes 1801 or 1803. Tests that init more than once clear
 * TransSdk.initialized between the calls.
 */
package com.iqiyi.qilin.trans;

import a.a.a.a.c.crypto.CipherUtil;
import app.fix.Config;
import app.prefs.SessionPrefs;
import app.sdk.trans.TransSdk;

import android.Manifest;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;

import stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class InitTest extends SdkTestBase {

    @Test
    public void initFetchesAndStoresTheCloudConfThenReportsStartup() throws Exception {
        assertEquals("1.0.6", QiLinTrans.getSdkVersion());
        String conf = "{\"c\":0,\"m\":\"ok\",\"sv\":\"1.0.6\"}";
        initWithConf(conf);

        StandInServer.Request control = server.await(r -> StandInServer.CONTROL_PATH.equals(r.path), 0);
        assertEquals("GET", control.method);
        // This keeps the sid value only when sid is the first query parameter; otherwise the regex
        // leaves the whole query, and the length check says nothing.
        String sid = control.query.replaceAll("^sid=([^&]*).*$", "$1");
        assertTrue(sid.length() >= 20);
        // Requires rid, ts and e in that order, with e last; ts is digits only, and e may hold
        // word characters and dashes.
        assertTrue(control.query.matches(".*&rid=\\w+.*&ts=\\d+.*&e=[\\w-]+$"));
        // The served text comes back when decrypted with KEY, which shows the stored conf is that
        // exact answer.
        assertEquals(conf, CipherUtil.decrypt(SessionPrefs.getInstance().getCloudConf(), KEY).trim());

        JSONObject cc = pingBack("cc", null);
        assertEquals("0", cc.getString("ec"));
        assertEquals(TransSdk.config.getRequestId(), cc.getString("rid"));
        assertEquals(sid, cc.getString("sid"));

        assertNotNull(upload("active_app", null));
        assertEquals("1", upload("start_app", null).getString("u_cold_start"));
        assertNotNull(pingBack("ev", "\"ev\":\"active_app\""));
        assertNotNull(pingBack("ev", "\"ev\":\"start_app\""));
        // Any request from a second init would arrive within the 300 ms sleep and raise the count.
        int sent = server.requests.size();
        QiLinTrans.init(app, KEY);
        Thread.sleep(300);
        assertEquals(sent, server.requests.size());
    }

    @Test
    public void aLaterStartWithAnImeiRetriesAnActivationThatNeverSucceeded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("123456789012345");
        // A session id exists before init, as after an earlier start. The test still expects an
        // active_app upload, now with the IMEI set above.
        SessionPrefs.getInstance().setContext(app);
        SessionPrefs.getInstance().generateSessionId();
        QiLinTrans.init(app, KEY);
        assertNotNull(upload("start_app", null));
        assertFalse(upload("active_app", null).getString("imei").isEmpty());
    }

    @Test
    public void initRefusesAnEmptyKeyAndANullContext() throws Exception {
        // An empty key returns quietly without initializing, while a null context throws.
        QiLinTrans.init(app, "");
        assertFalse(TransSdk.getInstance().isInitialized());
        try {
            QiLinTrans.init(null, KEY);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(TransSdk.getInstance().isInitialized());
        // Waits 300 ms for any request at all; null means neither call reached the server.
        assertNull(server.await(r -> true, 300));
    }

    @Test
    public void aFailedOrUnparsableControlAnswerIsPingedBackAsSuch() throws Exception {
        server.controlStatus = 404;
        QiLinTrans.init(app, KEY);
        assertEquals("1801", ccPingBackOfThisStart().getString("ec"));
        // Lets this start's cloud conf request end before the next start, since those requests run
        // one at a time.
        awaitCloudConfRequests();

        TransSdk.initialized = false;
        server.controlStatus = 500;
        QiLinTrans.init(app, KEY);
        assertEquals("1801", ccPingBackOfThisStart().getString("ec"));
        awaitCloudConfRequests();

        TransSdk.initialized = false;
        server.controlStatus = 200;
        // A 200 answer whose JSON lacks the c and m fields that the other answers carry.
        server.cloudConf = "{\"d\":0}";
        QiLinTrans.init(app, KEY);
        assertEquals("1803", ccPingBackOfThisStart().getString("ec"));
    }

    private JSONObject ccPingBackOfThisStart() throws Exception {
        // server.requests keeps the "cc" ping backs of earlier starts, so this matches only the
        // one carrying the sid Config holds now.
        return pingBack("cc", "\"sid\":\"" + Config.getSid() + "\"");
    }
}
