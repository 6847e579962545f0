/*
 * Answers every transaction code other than 1 as the ad-tracking query, and always reports
 * tracking as not limited unless a test sets limitAdTracking.
 */
package stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for Google Play services' advertising-id service, a device service these machines
 * lack: a Binder that answers AdvertisingIdClient's two transactions (1: the id, 2: whether ad
 * tracking is limited). Installed through Robolectric with the com.android.vending package.
 */
public class StubAdvertisingIdService extends Binder {

    public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public final String advertisingId = UUID.randomUUID().toString();
    public boolean limitAdTracking = false;

    public static StubAdvertisingIdService install(Application application) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(application.getPackageManager()).installPackage(store);
        StubAdvertisingIdService service = new StubAdvertisingIdService();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
        return service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        if (code == 1) {
            reply.writeString(advertisingId);
        } else {
            data.readInt();
            reply.writeInt(limitAdTracking ? 1 : 0);
        }
        return true;
    }
}
