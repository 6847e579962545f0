package stubs;

import app.device.oaid.OaidInitializer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.UUID;

/**
 * Stand-in for the phone vendor's identifier service, a device service these machines lack: a
 * content provider that makes one random OAID when the device starts and answers it to every
 * query. Installed through Robolectric.
 */
public class StubOaidProvider extends ContentProvider {

    public String oaid;

    public static StubOaidProvider install() {
        return Robolectric.setupContentProvider(StubOaidProvider.class, OaidInitializer.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        oaid = UUID.randomUUID().toString();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        cursor.addRow(new Object[]{oaid});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
