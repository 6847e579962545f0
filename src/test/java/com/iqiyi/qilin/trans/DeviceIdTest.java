/*
 * Checks how the device identifiers get into what the SDK sends. An OAID from the vendor provider
 * is polled for, stored in SessionPrefs, and then appears in uploads and "ev" ping backs. An OAID
 * passed to init is sent as given, and nothing is stored. With no provider, an empty OAID goes
 * out. The advertising id loads in the background, so it only reaches uploads made after a second
 * init.
 */
package com.iqiyi.qilin.trans;

import a.a.a.a.device.DeviceInfo;
import app.prefs.SessionPrefs;
import app.sdk.trans.TransSdk;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;

import stubs.StubAdvertisingIdService;
import stubs.StubOaidProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceIdTest extends SdkTestBase {

    @Test
    public void theVendorServicesOaidIsFetchedStoredAndSent() throws Exception {
        StubOaidProvider provider = StubOaidProvider.install();
        initWithConf("{\"c\":0,\"m\":\"ok\"}");
        // The OAID fetch ends off the test thread, so this polls for up to 250 × 20 ms = 5 s until
        // the stored value is no longer empty.
        for (int i = 0; i < 250 && SessionPrefs.getInstance().getOAID().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(provider.oaid, SessionPrefs.getInstance().getOAID());
        QiLinTrans.uploadTrans("with_oaid");
        assertEquals(provider.oaid, upload("with_oaid", null).getString("oaid"));
        assertEquals(provider.oaid, pingBack("ev", "with_oaid").getString("oaid"));
    }

    @Test
    public void aGivenOaidIsUsedWithoutAFetch() throws Exception {
        StubOaidProvider.install();
        QiLinTrans.init(app, KEY, "channel-1", "given-oaid");
        JSONObject start = upload("start_app", null);
        assertEquals("given-oaid", start.getString("oaid"));
        assertEquals("channel-1", start.getString("cid"));
        assertNotNull(pingBack("cc", null));
        // An OAID passed to init is never written to SessionPrefs.
        assertEquals("", SessionPrefs.getInstance().getOAID());
    }

    @Test
    public void withoutTheVendorServiceInitStillUploads() throws Exception {
        initWithConf("{\"c\":0,\"m\":\"ok\"}");
        assertEquals("", upload("start_app", null).getString("oaid"));
        assertEquals("", SessionPrefs.getInstance().getOAID());
    }

    @Test
    public void theAdvertisingIdGoesOutWithTheUploadsOfTheNextStart() throws Exception {
        StubAdvertisingIdService service = StubAdvertisingIdService.install(app);
        initWithConf("{\"c\":0,\"m\":\"ok\"}");
        for (int i = 0; i < 250 && !DeviceInfo.aaidLoaded; i++) {
            // The test runs on the main looper's thread, so work posted to that looper runs only
            // when idled here, not during the sleep.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Clearing the flag lets the next init run as a new start; while the flag is set, a
        // repeated init sends nothing.
        TransSdk.initialized = false;
        QiLinTrans.init(app, KEY);
        QiLinTrans.uploadTrans("with_aaid");
        // The "aaid" field is itself a JSON string that holds the id and the "lat" flag; "0"
        // matches the stub's default limitAdTracking of false.
        JSONObject aaid = new JSONObject(upload("with_aaid", null).getString("aaid"));
        assertEquals(service.advertisingId, aaid.getString("aaid"));
        assertEquals("0", aaid.getString("lat"));
    }
}
