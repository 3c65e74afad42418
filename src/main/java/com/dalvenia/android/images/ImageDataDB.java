/*
 * Keeps an SQLite table that maps each image url to a last-update text and shares it through a
 * lazily created singleton. A private SQLiteOpenHelper creates the table, with url as the primary
 * key, the first time the database is opened. add inserts a row, set changes last_update for a url
 * that is already stored, and isExists and get read the first matching row through readFromCursor.
 * Every method except clear catches exceptions and returns false, null or 0 instead.
 */
package com.dalvenia.android.images;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvenia.android.Utilities;

public class ImageDataDB {

    public static final int DATABASE_VERSION = 1;

    /**
     * Lock object guarding creation of the singleton in getInstance.
     */
    private static final Integer myMutex = new Integer(1);

    public static String DATABASE_NAME = new String("image_data_db.db");
    public static String IMAGE_DATA_TABLE = new String("image_data_table");
    public static String URL = new String("url_key");
    public static String LAST_UPDATE = new String("last_update");

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ImageDataDB instance = null;
    private DatabaseHelper mOpenHelper = null;

    public ImageDataDB(Context context) {
        mOpenHelper = new DatabaseHelper(context);
    }

    /**
     * Only the context passed on the first call is used; later calls return that instance whatever
     * context they pass.
     */
    public static ImageDataDB getInstance(Context context) {
        if (instance == null) {
            synchronized (myMutex) {
                if (instance == null) {
                    instance = new ImageDataDB(context);
                }
            }
        }
        return instance;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql ;
            // Because url is the primary key, a second row for the same url is rejected.
            sql = "CREATE TABLE " + IMAGE_DATA_TABLE +
                    " ( "  + URL + " TEXT PRIMARY KEY, " + LAST_UPDATE + " TEXT );";
            db.execSQL( sql );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {}
    }

    public void clear(){
        // No exception is caught here, so a failure to open or delete reaches the caller.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String sql = "delete from " + IMAGE_DATA_TABLE + ";";
        db.execSQL( sql );
    }

    public boolean add(ImageData data) {
        boolean res = false;
        try{
            ContentValues initialValues = new ContentValues();

            initialValues.put(URL,data.getUrl());
            initialValues.put(LAST_UPDATE,data.getLastUpdate());

            SQLiteDatabase db = mOpenHelper.getWritableDatabase();

            // insert returns -1 when the row cannot be stored, including when the url already
            // exists, which makes add return false; changing a stored url goes through set
            // instead.
            long rowId = db.insert(IMAGE_DATA_TABLE, null, initialValues);

            Utilities.logCat("ImageDataDB add rowId: " + rowId);

            if(rowId>0) res = true;

        }catch (Exception e){
            Utilities.logCat("ImageDataDB add",e);
        }
        return res;
    }

    public boolean set(ImageData data) {
        boolean res = false;
        try{
            ContentValues initialValues = new ContentValues();

            initialValues.put(LAST_UPDATE,data.getLastUpdate());

            SQLiteDatabase db = mOpenHelper.getWritableDatabase();

            // update returns the number of rows changed, despite the variable name, so a url that
            // is not yet stored gives 0 and set returns false.
            long rowId = db.update(IMAGE_DATA_TABLE, initialValues, URL + "=?", new String[]{data.getUrl()});

            Utilities.logCat("ImageDataDB set rowId: " + rowId);

            if(rowId>0) res = true;

        }catch (Exception e){
            Utilities.logCat("ImageDataDB set",e);
        }
        return res;
    }

    public boolean isExists(String url) {
        boolean res = false;
        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            Cursor c = db.query(IMAGE_DATA_TABLE, null, URL + "=?", new String[]{url}, null, null, null);
            ImageData data = readFromCursor(c);

            // A url is reported as present only when a row was read and its stored url is
            // non-empty.
            if(data!=null && Utilities.isNotEmpty(data.getUrl())) res = true;
            c.close();
        }catch (Exception e){
            Utilities.logCat("ImageDataDB isExists",e);
        }
        return res;
    }

    public boolean delete(String url) {
        boolean res = false;
        try{
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // The url is logged even when no row matched; the return value is true only when at
            // least one row was removed.
            long rowId = db.delete(IMAGE_DATA_TABLE, URL + "=?", new String[]{url});
            Utilities.logCat("ImageDataDB delete: " + url);
            if(rowId>0) res = true;
        } catch(Exception e) {
            Utilities.logCat("ImageDataDB delete",e);
        }
        return res;
    }

    public ImageData readFromCursor(Cursor c){
        ImageData data = null;
        try{
            // An empty cursor makes moveToFirst false and the result null; only the first row is
            // read, and since url is the primary key there is at most one.
            if (c.moveToFirst()){
                data = new ImageData();
                // If reading a column fails, the ImageData is still returned with the fields that
                // were not set, rather than null.
                try{
                    int urlIndx = c.getColumnIndex(URL);
                    int lastUpdateIndx = c.getColumnIndex(LAST_UPDATE);
                    data.setUrl(c.getString(urlIndx));
                    data.setLastUpdate(c.getString(lastUpdateIndx));
                }catch(Exception e){}
            }
        }catch(Exception e){}
        return data;
    }

    public ImageData get(String url) {
        ImageData data = null;
        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            Cursor c = db.query(IMAGE_DATA_TABLE, null, URL + "=?", new String[]{url}, null, null, null);
            // Returns null both when the url is not stored and when the query fails.
            data = readFromCursor(c);
            c.close();
        }catch (Exception e){}
        return data;
    }

    public int getDBSize() {
        int res = 0;
        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            // Every row is fetched only to count it, and a failed query yields 0.
            Cursor c = db.query(IMAGE_DATA_TABLE, null, null, null, null, null, null);
            res = c.getCount();
            c.close();
        }catch (Exception e){}
        return res;
    }
}
