package app.device.oaid;

import android.content.ContentProviderClient;
import android.content.Context;

/**
 * Prepares the connection to the phone vendor's identifier service, which the device exposes as
 * a content provider. The client is null where the device has no such service.
 */
public class OaidInitializer {

    public static final String AUTHORITY = "com.vivo.vms.IdProvider";

    public static volatile ContentProviderClient client;

    public static void init(Context context) {
        client = context.getContentResolver().acquireContentProviderClient(AUTHORITY);
    }
}
