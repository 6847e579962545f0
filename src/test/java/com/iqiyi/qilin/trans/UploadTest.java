/*
 * Checks uploadTrans and the lifecycle uploads. Event properties go out as "u_"-prefixed fields,
 * plus a URL-encoded "u_extra" JSON, and "realtime" is set to "1". Each upload is followed by an
 * "ev" ping back with the same rid. Bad names, bad property keys, mixed-type arrays, blocked
 * events and calls made before init return false and send nothing. With the upload switch off, the
 * call returns true but nothing goes out. A periodic "duration" upload comes while in the
 * foreground and another on stop. Coming back from the background gives a start_app with
 * "u_cold_start" "0".
 */
package com.iqiyi.qilin.trans;

import app.fixs.AppUsageTracker;

import android.app.Activity;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class UploadTest extends SdkTestBase {

    @Test
    public void uploadTransPostsTheEventAndPingsBackItsOutcome() throws Exception {
        initWithConf("{\"c\":0,\"m\":\"ok\"}");
        JSONObject properties = new JSONObject().put("money", 12.5).put("goods_id", "g1").put("note", "a b");
        assertTrue(QiLinTrans.uploadTrans("pay_ok", properties));

        JSONObject sent = upload("pay_ok", null);
        assertEquals("12.5", sent.getString("u_money"));
        assertEquals("g1", sent.getString("u_goods_id"));
        // Properties also travel together, URL-encoded, in "u_extra", and the space in "a b"
        // survives the round trip.
        assertEquals("a b", new JSONObject(URLDecoder.decode(sent.getString("u_extra"), "UTF-8")).getString("note"));
        assertEquals("1", sent.getString("realtime"));
        JSONObject ev = pingBack("ev", "\"ev\":\"pay_ok\"");
        assertEquals("0", ev.getString("ec"));
        // The ping back reports the upload's outcome under the upload's own rid.
        assertEquals(sent.getString("rid"), ev.getString("rid"));

        assertTrue(QiLinTrans.uploadTrans("open"));
        assertNotNull(upload("open", null));
    }

    @Test
    public void invalidOrBlockedEventsAreRefusedAndSendNothing() throws Exception {
        // Before init, uploadTrans refuses every event.
        assertFalse(QiLinTrans.uploadTrans("early"));
        initWithConf("{\"c\":0,\"m\":\"ok\",\"ebl\":[\"blocked\"]}");
        assertFalse(QiLinTrans.uploadTrans(""));
        assertFalse(QiLinTrans.uploadTrans("1abc"));
        assertFalse(QiLinTrans.uploadTrans("bad_key", new JSONObject().put("9x", 1)));
        // An array mixing a number and a string is refused, while the all-number array [1,2.5]
        // below is accepted.
        assertFalse(QiLinTrans.uploadTrans("mixed", new JSONObject().put("a", new JSONArray("[1,\"b\"]"))));
        assertFalse(QiLinTrans.uploadTrans("blocked"));
        assertTrue(QiLinTrans.uploadTrans("sent", new JSONObject().put("a", new JSONArray("[1,2.5]"))));
        assertNotNull(upload("sent", null));
        // "e(v)?" covers both the "e" field of uploads and the "ev" field of ping backs, so
        // neither kind may name a refused event.
        assertTrue(nothingSent(".*\"e(v)?\":\"(early|1abc|bad_key|mixed|blocked)\".*"));
    }

    @Test
    public void theUploadSwitchOffStopsUploads() throws Exception {
        initWithConf("{\"c\":0,\"m\":\"ok\",\"us\":0}");
        // The call still returns true although the switch keeps the upload from going out.
        assertTrue(QiLinTrans.uploadTrans("kept_back"));
        assertTrue(nothingSent(".*kept_back.*"));
    }

    @Test
    public void comingBackFromBackgroundIsAHotStartAndALongForegroundADuration() throws Exception {
        initWithConf("{\"c\":0,\"m\":\"ok\",\"mbi\":1}");
        long earlier = 30L * 24 * 3600 * 1000; // 30 days in foreground before, more than an int holds
        AppUsageTracker.totalForegroundTime = earlier;
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // This waits for a periodic "duration" upload made while the activity stays in the
        // foreground; its total is at least the seeded time plus 30 000 ms.
        StandInServer.Request tick = server.await(r -> r.body.contains("\"e\":\"duration\""), 40000);
        assertTrue(Long.parseLong(new JSONObject(tick.body).getString("u_total_time")) >= earlier + 30000);
        Thread.sleep(1100);
        activity.stop();
        // Excluding the periodic tick picks the "duration" upload sent on stop, after at least
        // 1100 ms more in the foreground.
        JSONObject duration = new JSONObject(server.await(r -> r != tick && r.body.contains("\"e\":\"duration\""), WAIT).body);
        assertTrue(Long.parseLong(duration.getString("u_interval_time")) >= 1000);
        assertTrue(Long.parseLong(duration.getString("u_total_time")) >= earlier + 31000);

        // The last upload is backdated by 31 s before the activity restarts, and the test then
        // expects a hot start.
        AppUsageTracker.lastUploadTime = System.currentTimeMillis() - 31000;
        activity.start();
        assertNotNull(upload("start_app", "\"u_cold_start\":\"0\""));
    }

    @Test
    public void onResumeReportsAHotStartOnlyFromBackground() throws Exception {
        initWithConf("{\"c\":0,\"m\":\"ok\"}");
        // Without a stay in the background, onResume succeeds but sends no realtime upload within
        // half a second.
        assertTrue(QiLinTrans.onResume());
        assertTrue(nothingSent(".*\"realtime\":\"1\".*"));

        AppUsageTracker.inBackground = true;
        assertTrue(QiLinTrans.onResume());
        assertNotNull(upload("start_app", "\"u_cold_start\":\"0\""));
        // Both checks may match the same request: one hot start_app carrying "u_cold_start" "0"
        // and "realtime" "1".
        assertNotNull(upload("start_app", "\"realtime\":\"1\""));
        assertTrue(QiLinTrans.onDestroy());
    }
}
