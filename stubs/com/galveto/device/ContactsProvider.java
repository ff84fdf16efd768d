// Stand-in for the phone's address book (the ContactsContract provider, a device part): an in-memory
// provider that the launcher installs. It keeps raw contacts with their name, phone and photo rows,
// takes the inserts of an applyBatch, and answers queries on Contacts, Phone and Data.
package com.galveto.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsProvider extends ContentProvider {

    private final List<Map<String, Object>> data = new ArrayList<>();
    private long nextRawId = 1;
    private long nextDataId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Adds a contact as a user would in the phone's address book. */
    public synchronized void addContact(String name, String number) {
        long raw = nextRawId++;
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        insertData(values);
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        insertData(values);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // A raw-contact insert ignores its values and stores no row here; it only hands out the
        // next raw id.
        if (uri.toString().startsWith(ContactsContract.RawContacts.CONTENT_URI.toString())) {
            return Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, String.valueOf(nextRawId++));
        }
        return Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, String.valueOf(insertData(values)));
    }

    private long insertData(ContentValues values) {
        Map<String, Object> row = new HashMap<>();
        for (String key : values.keySet()) row.put(key, values.get(key));
        long id = nextDataId++;
        row.put(ContactsContract.Data._ID, id);
        data.add(row);
        return id;
    }

    private Object nameOf(Object rawId) {
        for (Map<String, Object> row : data) {
            if (StructuredName.CONTENT_ITEM_TYPE.equals(row.get(ContactsContract.Data.MIMETYPE))
                    && String.valueOf(rawId).equals(String.valueOf(row.get(ContactsContract.Data.RAW_CONTACT_ID)))) {
                return row.get(StructuredName.DISPLAY_NAME);
            }
        }
        return null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.toString();
        boolean phones = path.startsWith(Phone.CONTENT_URI.toString());
        boolean contacts = path.startsWith(ContactsContract.Contacts.CONTENT_URI.toString());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : data) {
            boolean phone = Phone.CONTENT_ITEM_TYPE.equals(row.get(ContactsContract.Data.MIMETYPE));
            if ((phones || contacts) && !phone) continue;
            Map<String, Object> out = new HashMap<>(row);
            Object raw = row.get(ContactsContract.Data.RAW_CONTACT_ID);
            out.put(ContactsContract.Data.CONTACT_ID, raw);
            out.put(ContactsContract.Data.DISPLAY_NAME, nameOf(raw));
            out.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
            if (contacts) out.put(ContactsContract.Contacts._ID, raw);
            if (selection != null && selection.matches("\\s*\\w+\\s*=\\s*\\?\\s*") && selectionArgs != null) {
                String column = selection.split("=")[0].trim();
                if (!selectionArgs[0].equals(String.valueOf(out.get(column)))) continue;
            }
            rows.add(out);
        }
        String[] columns = projection != null ? projection : new String[]{ContactsContract.Data._ID,
                ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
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
