// Stand-in for the device's media store, which the host (Robolectric) does not have. The start and
// the tests register it for MediaStore.AUTHORITY. It answers a query with one row per image file
// that it finds under external storage, the file's path in MediaStore.Images.Media.DATA. Hidden
// folders (a name starting with ".") are left out, as the device's scanner leaves them out.
package com.melsano.air.call.manager.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;

public class MediaStoreProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        addImages(Environment.getExternalStorageDirectory(), cursor);
        return cursor;
    }

    private void addImages(File directory, MatrixCursor cursor) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            if (file.getName().startsWith(".")) {
                continue;
            } else if (file.isDirectory()) {
                addImages(file, cursor);
            } else if (contentType != null && contentType.startsWith("image/")) {
                cursor.addRow(new Object[] {file.getPath()});
            }
        }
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
