/*
 * SQLite-backed country lookup table kept behind one process-wide helper from getInstance. Rows
 * are written one at a time with insertCountry and read back by the single-value lookups. Each
 * lookup matches one column exactly through a bound parameter and returns the first row's value,
 * or an empty string when nothing matches. isCached reports whether any row exists, which lets
 * callers decide whether the table still needs filling; a schema version change empties it. Every
 * method reassigns the shared dbCountry field before querying.
 */
package com.galveto.inviand.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galveto.inviand.utility.AppControl;

import java.util.ArrayList;

public class CountryDB extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "country.db";
    public static final String TABLE_NAME = "country";
    public static final String COLUMN_PK = "primary_id";
    public static final String COLUMN_SORT_LANG = "sort";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PHONE_CODE = "phone_code";
    public static final String COLUMN_ID = "country_id";
    /**
     * Only primary_id is constrained; the other four columns accept duplicates, so inserting the
     * same country twice yields two rows and lookups return whichever comes first.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            " (" + COLUMN_PK + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_SORT_LANG + " STRING, " + COLUMN_NAME + " STRING, "
            + COLUMN_PHONE_CODE + " STRING," + COLUMN_ID + " STRING)";
    private static CountryDB sInstance;
    /**
     * Each method assigns this before using it, so no call depends on what an earlier call left
     * here.
     */
    SQLiteDatabase dbCountry;

    /**
     * Returns the shared instance of the database helper.
     */
    public static synchronized CountryDB getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            // Because the method is synchronized, concurrent first calls still create only one
            // helper; later calls return it regardless of the context passed.
            sInstance = new CountryDB(context.getApplicationContext());
        }
        return sInstance;
    }

    private CountryDB(Context context) {
        // The version constant decides when onUpgrade runs; raising it wipes the cached countries.
        super(context, DATABASE_NAME, null, AppControl.COUNTRY_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating discards every stored country, so isCached returns false
        // afterwards and the table must be filled again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * insert country into storage.
     *
     * @param countryModel country to be inserted into storage.
     * @return inserted row id.
     */
    public long insertCountry(CountryModel countryModel) {

        dbCountry = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_SORT_LANG, countryModel.getSort());
        values.put(COLUMN_NAME, countryModel.getName());
        values.put(COLUMN_PHONE_CODE, countryModel.getPhoneCode());
        values.put(COLUMN_ID, countryModel.getId());
        // Returns the new primary_id, or -1 when SQLite rejects the row.
        return dbCountry.insert(TABLE_NAME, null, values);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }

    public String getPhoneCode(String name) {
        dbCountry = this.getReadableDatabase();

        // Exact, case-sensitive match on name; the value is bound through whereArgs, not
        // concatenated into the SQL.
        String query = "SELECT " + COLUMN_PHONE_CODE + " FROM " + TABLE_NAME + " WHERE " +
                COLUMN_NAME + "=?";

        String[] whereArgs = new String[]{
                name
        };
        Cursor cursor = dbCountry.rawQuery(query, whereArgs);

        // With no ORDER BY, duplicate names resolve to whichever row SQLite returns first; no
        // match falls through to the empty string.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                String phoneCode = cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_CODE));
                cursor.close();
                return phoneCode;
            }
            cursor.close();
        }
        return "";
    }

    public String getCountryId(String name) {
        dbCountry = this.getReadableDatabase();

        String query = "SELECT " + COLUMN_ID + " FROM " + TABLE_NAME + " WHERE " +
                COLUMN_NAME + "=?";

        String[] whereArgs = new String[]{
                name
        };
        Cursor cursor = dbCountry.rawQuery(query, whereArgs);

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                String countryId = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                cursor.close();
                return countryId;
            }
            cursor.close();
        }
        return "";
    }

    public String getLanguageCode(String name) {
        dbCountry = this.getReadableDatabase();

        // The sort column is returned here as the language code, and getName and
        // getCountryIdFromShortName query by that same column.
        String query = "SELECT " + COLUMN_SORT_LANG + " FROM " + TABLE_NAME + " WHERE " +
                COLUMN_NAME + "=?";

        String[] whereArgs = new String[]{
                name
        };
        Cursor cursor = dbCountry.rawQuery(query, whereArgs);

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                String languageCode = cursor.getString(cursor.getColumnIndex(COLUMN_SORT_LANG));
                cursor.close();
                return languageCode;
            }
            cursor.close();
        }
        return "";
    }

    public String getName(String languageCode) {
        dbCountry = this.getReadableDatabase();

        String query = "SELECT " + COLUMN_NAME + " FROM " + TABLE_NAME + " WHERE " +
                COLUMN_SORT_LANG + "=?";

        String[] whereArgs = new String[]{
                languageCode
        };

        Cursor cursor = dbCountry.rawQuery(query, whereArgs);
        // name keeps "" unless the first row can be read, so callers get an empty string for an
        // unknown code.
        String name = "";
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
        }
        cursor.close();

        return name;
    }


    public String getNameFromCode(String countryId) {
        dbCountry = this.getReadableDatabase();

        // Reverse of getCountryId: maps a stored country id back to its name.
        String query = "SELECT " + COLUMN_NAME + " FROM " + TABLE_NAME + " WHERE " +
                COLUMN_ID + "=?";

        String[] whereArgs = new String[]{
                countryId
        };

        Cursor cursor = dbCountry.rawQuery(query, whereArgs);
        String name = "";
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
        }
        cursor.close();

        return name;
    }

    public String getCountryIdFromShortName(String shortName) {
        dbCountry = this.getReadableDatabase();

        // Looks up by the sort column, the same value getLanguageCode returns for a name, so a
        // name's language code leads back to its country id.
        String query = "SELECT " + COLUMN_ID + " FROM " + TABLE_NAME + " WHERE " +
                COLUMN_SORT_LANG + "=?";

        String[] whereArgs = new String[]{
                shortName
        };

        Cursor cursor = dbCountry.rawQuery(query, whereArgs);
        String id = "";
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
        }
        cursor.close();

        return id;
    }

    public ArrayList<String> getAllName() {
        dbCountry = this.getReadableDatabase();
        ArrayList<String> name = new ArrayList<>();
        // No ORDER BY, so names come back in whatever order SQLite scans them.
        String query = "SELECT " + COLUMN_NAME + " FROM " + TABLE_NAME;
        Cursor cursor = dbCountry.rawQuery(query, null);
        // The count check guards the do-while, which would otherwise read a row before knowing one
        // exists; an empty table yields an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                name.add(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return name;
    }

    public boolean isCached() {
        dbCountry = this.getReadableDatabase();
        boolean cached = false;
        String selectQuery = "SELECT " + " * " + " FROM " + TABLE_NAME;
        Cursor c = dbCountry.rawQuery(selectQuery, null);
        // True as soon as one row exists; the moveToFirst result is not needed for the answer.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            cached = true;
        }
        c.close();
        return cached;
    }
}
