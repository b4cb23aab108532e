package app.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Where Shizuku delivers its binder: it calls "sendBinder" on the provider with authority
 * {@code <package>.shizuku} when it starts, and the binder goes to ServiceBinding. Holds no
 * data.
 */
public final class ShizukuBinderProvider extends ContentProvider {

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final Bundle call(String method, String arg, Bundle extras) {
        if ("sendBinder".equals(method) && extras != null) {
            IBinder binder = extras.getBinder("moe.shizuku.privileged.api.intent.extra.BINDER");
            if (binder != null) {
                ServiceBinding.reconnect(binder, getContext().getPackageName());
            }
        }
        return new Bundle();
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
