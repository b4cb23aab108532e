package app.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the phone's MediaStore (authority "media"), which Robolectric does not back: an
 * insert into a collection makes an empty file at its RELATIVE_PATH/DISPLAY_NAME under
 * {@link #root} and returns a content uri for it, whose output stream (Robolectric's content
 * resolver hands out registered streams) writes that file. Register it with
 * Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
 */
public final class MediaStoreStandIn extends ContentProvider {
    /** Where the phone's shared storage lies on this machine. */
    public static File root = new File(System.getProperty("java.io.tmpdir"), "mediastore");
    static final ArrayList<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri collection, ContentValues values) {
        File dir = new File(root, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        dir.mkdirs();
        File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        Uri uri;
        synchronized (files) {
            files.add(file);
            uri = collection.buildUpon().appendPath(String.valueOf(files.size() - 1)).build();
        }
        org.robolectric.Shadows.shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
