/*
 * Reads the advertising id and the limit-ad-tracking flag from Google Play services over a raw
 * binder connection. getAdvertisingIdInfo binds to the identifier service. A BinderConnection
 * passes the binder from the connection callback to the calling thread through a one-slot queue.
 * IdServiceProxy then sends two transactions on that binder, and their results are packed into an
 * AdIdInfo. The call blocks until the service connects, so it must run off the main thread, and
 * the service is unbound once both reads finish or fail.
 */
package a.a.a.a.device;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdClient {
    public static final class AdIdInfo {
        public final String advertisingId;
        public final boolean limitAdTrackingEnabled;

        public AdIdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        /**
         * Renders a JSON-style object with the flag as a quoted "1" or "0"; for id abc with
         * tracking limited the result is {"aaid":"abc","lat":"1"}.
         */
        public String toString() {
            return "{\"aaid\":\"" + this.advertisingId + "\",\"lat\":\"" + (this.limitAdTrackingEnabled ? "1" : "0") + "\"}";
        }
    }

    // Hands the binder of the connected service over to the waiting thread.
    private static final class BinderConnection implements ServiceConnection {
        /**
         * Set by the first getBinder call, so a second call on the same connection throws
         * IllegalStateException and each connection hands out its binder only once.
         */
        public boolean bound;
        public final LinkedBlockingQueue<IBinder> binderQueue;

        private BinderConnection() {
            this.bound = false;
            // Capacity one: the single binder delivered by onServiceConnected waits here until
            // getBinder takes it.
            this.binderQueue = new LinkedBlockingQueue<IBinder>(1);
        }

        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // Blocks only while the slot is still full; if the thread is interrupted while
                // waiting, the binder is dropped without notice.
                this.binderQueue.put(iBinder);
            } catch (InterruptedException e) {
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
        }

        public IBinder getBinder() throws InterruptedException {
            if (this.bound) {
                throw new IllegalStateException();
            }
            this.bound = true;
            // Blocks the caller until onServiceConnected has queued the binder.
            return this.binderQueue.take();
        }
    }

    private static final class IdServiceProxy implements IInterface {
        public IBinder binder;

        public IdServiceProxy(IBinder iBinder) {
            this.binder = iBinder;
        }

        public IBinder asBinder() {
            return this.binder;
        }

        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Transaction 1 carries only the interface token; readException rethrows any
                // exception the service wrote into the reply before the string is read.
                this.binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                // Both parcels go back to the pool whether or not the transaction throws.
                reply.recycle();
                data.recycle();
            }
        }

        public boolean isAdTrackingLimited(boolean flag) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The flag is sent as an int, 1 for true, and any non-zero int in the reply counts
                // as limited.
                data.writeInt(flag ? 1 : 0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    public AdvertisingIdClient() {

    }

    @TargetApi(4)
    public static AdIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // getBinder below blocks until the service connects, so a call on the main thread is
        // refused.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        PackageManager pm = context.getPackageManager();
        // getPackageInfo throws NameNotFoundException when this package is absent, which ends the
        // call before any binding; the returned info is not used.
        pm.getPackageInfo("com.android.vending", 0);
        BinderConnection connection = new BinderConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // When bindService returns false, execution falls through to the IOException.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                IdServiceProxy proxy = new IdServiceProxy(connection.getBinder());
                return new AdIdInfo(proxy.getId(), proxy.isAdTrackingLimited(true));
            } finally {
                // Unbinding in finally releases the connection even when a transaction throws
                // RemoteException.
                context.unbindService(connection);
            }
        }
        throw new IOException("Google Play connection failed");
    }
}
