// Stand-in for Android's media provider (MediaStore, authority "media"), which the phone's system runs: a scanned
// file gets a row with its path, MIME type (from its name) and the time it was added; its content Uri reads the row.
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED};
    private final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        File f = new File(arg);
        if (!"scan_file".equals(method) || !f.isFile()) {
            return out;
        }
        int id = 0;
        while (id < rows.size() && !rows.get(id)[1].equals(f.getPath())) {
            id++;
        }
        Object[] row = {id + 1, f.getPath(), URLConnection.guessContentTypeFromName(f.getName()), f.lastModified() / 1000};
        if (id < rows.size()) {
            rows.set(id, row);
        } else {
            rows.add(row);
        }
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id + 1));
        return out;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        int id = (int) ContentUris.parseId(uri);
        if (id < 1 || id > rows.size()) {
            return null;
        }
        MatrixCursor c = new MatrixCursor(COLUMNS);
        c.addRow(rows.get(id - 1));
        return c;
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
