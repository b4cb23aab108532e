/*
 * Serves report files read-only through content uris whose last segment is a file name inside
 * folder(ctx). uriFor builds such a uri, and fileFor maps it back and rejects anything outside
 * that folder. openFile and query both go through fileFor; getType looks only at the name's
 * extension. Writes are refused: insert returns null, and delete and update return 0.
 */
package app.core;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Hands a report that ReportExportTask saved in the app's own Downloads/TrueTrace folder to the
 * app picked in the share sheet, which can't open a file uri: content://<package>.reports/<name>,
 * read-only, for files directly in that folder.
 */
public final class ReportFileProvider extends ContentProvider {

    /**
     * Only the file's name goes into the uri, so fileFor resolves it directly inside folder(ctx);
     * a file in a subfolder would not be found.
     */
    public static Uri uriFor(android.content.Context ctx, File file) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(ctx.getPackageName() + ".reports")
                .appendPath(file.getName()).build();
    }

    /** The folder ReportExportTask saves to when MediaStore can't take a report. */
    public static File folder(android.content.Context ctx) {
        return new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "TrueTrace");
    }

    /**
     * The canonical parent must equal the canonical folder, so a decoded segment such as
     * "../x.pdf" resolves one level up and is rejected. A null segment becomes the name "null",
     * and a canonicalisation IOException also ends in the FileNotFoundException.
     */
    public final File fileFor(Uri uri) throws FileNotFoundException {
        File dir = folder(getContext());
        File file = new File(dir, String.valueOf(uri.getLastPathSegment()));
        try {
            if (dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
                return file;
            }
        } catch (IOException ignored) {
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public final boolean onCreate() {
        // There is nothing to set up, because the folder is derived from the context on each call.
        return true;
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored; the descriptor is opened read-only whatever the caller
        // asks for.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The name and size that the receiving app shows. */
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            // A rejected uri gives no row rather than an exception.
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public final String getType(Uri uri) {
        String name = String.valueOf(uri.getLastPathSegment());
        // The check is case-sensitive: "a.pdf" gives application/pdf, while "a.PDF" or any other
        // ending gives null.
        return name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf" : null;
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
