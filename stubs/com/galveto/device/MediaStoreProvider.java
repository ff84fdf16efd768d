// Stand-in for the phone's media store (the MediaStore provider, a device part): an in-memory provider
// that the launcher installs. It keeps image rows (_id, _data, _display_name, date_added, mime_type),
// answers queries on MediaStore.Images.Media (all rows, one row by id, a "column >= ?" or "column = ?"
// selection, a "column [ASC|DESC]" order), and tells observers of each insert, as the phone does.
package com.galveto.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private final List<Map<String, Object>> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Map<String, Object> row = new HashMap<>();
        for (String key : values.keySet()) row.put(key, values.get(key));
        long id = nextId++;
        row.put(Media._ID, id);
        row.putIfAbsent(Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        rows.add(row);
        Uri added = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(added, null);
        return added;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (id != null && !id.equals(String.valueOf(row.get(Media._ID)))) continue;
            if (selection != null && !matches(row, selection, selectionArgs)) continue;
            found.add(row);
        }
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            found.sort((a, b) -> compare(a.get(order[0]), b.get(order[0])));
            if (order.length > 1 && order[1].equalsIgnoreCase("DESC")) Collections.reverse(found);
        }
        String[] columns = projection != null ? projection : new String[]{Media._ID, Media.DATA, Media.DISPLAY_NAME, Media.DATE_ADDED};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        String[] parts = selection.trim().split("\\s+");
        int compared = compare(row.get(parts[0]), args[0]);
        return parts[1].equals(">=") ? compared >= 0 : compared == 0;
    }

    private static int compare(Object value, Object other) {
        try {
            return Long.compare(Long.parseLong(String.valueOf(value)), Long.parseLong(String.valueOf(other)));
        } catch (NumberFormatException e) {
            return String.valueOf(value).compareTo(String.valueOf(other));
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri in this stub, whereas the phone's media store reports a MIME
        // type for image uris.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Ignores its arguments and removes no row, unlike the media store, which deletes the
        // matching rows and returns how many it deleted.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Ignores its arguments and changes no row, unlike the media store, which updates the
        // matching rows and returns their count.
        return 0;
    }
}
