/*
 * Checks that a stored cloud conf changes later behaviour. Its "u"."ul" redirects uploads, "edp"
 * is copied into each body and "ps":0 stops the ping backs. After a restart, its "u"."cc" receives
 * the control request and its "u"."pb" the ping backs, with "cpc" inside the encoded "e" and "cpp"
 * in the ping back.
 */
package com.iqiyi.qilin.trans;

import app.sdk.trans.TransSdk;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

import stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class CloudSwitchesTest extends SdkTestBase {

    @Test
    public void theStoredConfRedirectsUploadsAddsEdpAndCanStopPingBacks() throws Exception {
        initWithConf("{\"c\":0,\"m\":\"ok\",\"ps\":0,\"edp\":\"e1\",\"u\":{\"ul\":\"" + server.url("/other") + "\"}}");
        assertTrue(QiLinTrans.uploadTrans("moved"));
        StandInServer.Request sent = server.await(r -> r.body.contains("\"e\":\"moved\""), WAIT);
        assertEquals("/other", sent.path);
        assertEquals("e1", new JSONObject(sent.body).getString("edp"));
        // With "ps" at 0, no ping back mentions the event.
        assertTrue(nothingSent(".*\"ev\":\"moved\".*"));
    }

    @Test
    public void theNextStartAsksTheConfsControlUrlAndPingsItsPingBackUrl() throws Exception {
        initWithConf("{\"c\":0,\"m\":\"ok\",\"cpp\":\"p1\",\"cpc\":\"c1\",\"u\":{\"cc\":\""
                + server.url("/cc2") + "\",\"pb\":\"" + server.url("/pb2") + "\"}}");
        // Resetting the flag lets init run again as a new start that reads the conf stored by the
        // first one.
        TransSdk.initialized = false;
        QiLinTrans.init(app, KEY);

        StandInServer.Request control = server.await(r -> "/cc2".equals(r.path), WAIT);
        // Takes the sid from the start of the query, then undoes the XOR using the sid's last 20
        // characters as the key.
        String sid = control.query.replaceAll("^sid=([^&]*).*$", "$1");
        byte[] e = Base64.decode(control.query.replaceAll("^.*&e=", ""), Base64.URL_SAFE);
        byte[] key = sid.substring(sid.length() - 20).getBytes("UTF-8");
        for (int i = 0; i < e.length; i++) {
            e[i] ^= key[i % key.length];
        }
        assertTrue(new String(e, "UTF-8").contains("cpc=c1"));

        StandInServer.Request cc = server.await(r -> "/pb2".equals(r.path) && r.body.contains("\"t\":[\"cc\"]"), WAIT);
        assertNotNull(cc);
        assertTrue(cc.body.contains("\"cpp\":\"p1\""));
    }
}
