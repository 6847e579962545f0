package app.device.oaid;

import app.fix.Logger;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the identifier service that OaidInitializer connected to for the OAID, then releases the
 * connection. Returns {"oaid": id}, or null where there is no service or no id.
 */
public class OaidReader {

    public static Map<String, String> read(Context context) {
        ContentProviderClient client = OaidInitializer.client;
        if (client == null) {
            return null;
        }
        OaidInitializer.client = null;
        Cursor cursor = null;
        try {
            cursor = client.query(Uri.parse("content://" + OaidInitializer.AUTHORITY + "/IdentifierId/OAID"), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("oaid", cursor.getString(cursor.getColumnIndex("value")));
                return map;
            }
        } catch (Exception e) {
            Logger.logException("read oaid error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            client.release();
        }
        return null;
    }
}
