/*
 * Keeps a local SQLite copy of site pages (kcms_pages) and id/name/value info rows (kcms_info).
 * SQLiteOpenHelper builds both tables in onCreate. When R.integer.db_version rises, onUpgrade
 * first saves a few info values into GC.minFields, then drops and recreates both tables and sets
 * GC.databaseUpdateStatus. checkDataBase opens the file read-only at DB_PATH, which the
 * constructor sets, and checks that info row 21 holds the current schema version. The page readers
 * return StickyPageItem lists sorted by page_order.
 */
package com.torsarel.janebi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    public static String DB_NAME = "site.db"; // Database name
    public static String DB_PATH;
    public static final String PAGES_TABLE_NAME = "kcms_pages";
    public static final String PAGE_ID = "page_id";
    public static final String PAGE_IMAGE = "page_image";
    public static final String PAGE_MODULE = "page_module";
    public static final String PAGE_ORDER = "page_order";
    public static final String PAGE_PARENT = "page_parent";
    public static final String PAGE_TITLE = "page_title";
    public static final String PAGE_MENUTITLE = "page_menutitle";

    /**
     * Rows are (id, name, value), so value sits at column index 2, which getInfoData and
     * getInfoDataInUpdateDB read by position.
     */
    public static final String INFO_TABLE_NAME = "kcms_info";
    public static final String INFO_ID = "id";

    public DBHelper(Context context) {
        // Raising R.integer.db_version makes SQLiteOpenHelper call onUpgrade the next time the
        // database is opened.
        super(context, DB_NAME, null, context.getResources().getInteger(R.integer.db_version));
        // DB_PATH is static and is overwritten by every construction. checkDataBase builds the
        // file path from it, so a DBHelper must exist before that call. It is the folder where
        // SQLiteOpenHelper keeps DB_NAME for this user, e.g. "/data/user/0/a.b/databases/".
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GC.monitorLog("OnCreate Database!!!");
        // Runs only when the database has just been created. page_parent is text, so getPages and
        // getPagesCount compare parent ids as strings.
        db.execSQL( "create table kcms_pages " +
                "(page_id integer primary key, page_image text,page_module text,page_order integer, page_parent text, page_title text, page_menutitle text)");
        db.execSQL( "create table kcms_info " +
                "(id integer primary key, name text, value text)");

    }
    /**
     * Check database file existence and that its stored version matches the current one.
     *
     * @return Boolean
     */
    public boolean checkDataBase() {
        SQLiteDatabase checkDb = null;
        GC.monitorLog("Check Database!!");
        try {
            final String checkDbPath = DB_PATH + DB_NAME;
            // If the file is absent or can't be opened, this throws a SQLiteException, which is an
            // android.database.SQLException. It is caught below, checkDb stays null and the method
            // returns false.
            checkDb = SQLiteDatabase.openDatabase(checkDbPath, null,
                    SQLiteDatabase.OPEN_READONLY);

            if(checkDb != null){

                try{
                    // getInfoData and getVersion go through the helper, not checkDb, so they may
                    // create or upgrade the database first. A missing row 21 yields "", and
                    // parseInt then throws. The catch below turns that into false. For example, a
                    // saved "3" against a current version of 4 also returns false.
                    int savedVersion = Integer.parseInt(getInfoData(21));
                    int currentVersion = getVersion();
                    if(savedVersion != currentVersion){
                        GC.monitorLog("Version Updates");
                        checkDb.close();
                        return false;
                    }
                }
                catch(Exception ex){
                    checkDb.close();
                    return false;
                }
            }

        } catch (SQLException e) {

            final String errMsg = "Error while checking db";
            Log.e(getClass().toString(), errMsg);

        }
        if (checkDb != null) {
            checkDb.close();
        }

        // True only when the file opened and, if the inner check ran, the saved version matched.
        return checkDb != null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GC.monitorLog("oldVersion: " + oldVersion + ", newVersion:" + newVersion);
        // An upgrade is the only case that rebuilds the tables; equal versions leave them
        // untouched.
        if (newVersion > oldVersion) {
            // Info ids 9, 11, 12, 14 and 15 must be read before the drop, because the tables are
            // emptied afterwards. The passed db is used because SQLiteOpenHelper does not allow
            // getReadableDatabase to be called from inside onUpgrade.
            GC.minFields = new GC.mimimumFields(getInfoDataInUpdateDB(db, 9), getInfoDataInUpdateDB(db, 11),
                    getInfoDataInUpdateDB(db, 12), getInfoDataInUpdateDB(db, 14), getInfoDataInUpdateDB(db, 15));
            // Every page and info row is lost here. Callers see GC.databaseUpdateStatus and must
            // reload the content.
            db.execSQL("DROP TABLE IF EXISTS " + INFO_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + PAGES_TABLE_NAME);
            onCreate(db);
            GC.databaseUpdateStatus = true;
        }
    }

    public boolean insertPage(Integer page_id, String page_image, String page_module,
                              Integer page_order, String page_parent, String page_title, String page_menutitle) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PAGE_ID, page_id);
        contentValues.put(PAGE_IMAGE, page_image);
        contentValues.put(PAGE_MODULE, page_module);
        contentValues.put(PAGE_ORDER, page_order);
        contentValues.put(PAGE_PARENT, page_parent);
        contentValues.put(PAGE_TITLE, page_title);
        contentValues.put(PAGE_MENUTITLE, page_menutitle);

        // The row id from insert is discarded. If page_id already exists, the primary key makes
        // insert return -1 and nothing is added, so existing ids need updatePage.
        db.insert(PAGES_TABLE_NAME, null, contentValues);
        return true;
    }
    public boolean insertInfo(Integer info_id, String name, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(INFO_ID, info_id);
        contentValues.put("name", name);
        contentValues.put("value", value);


        db.insert(INFO_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * Lets callers choose between insertInfo and updateInfo for an id.
     */
    public boolean existInfoId(Integer info_id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "SELECT *FROM " + INFO_TABLE_NAME + " WHERE " +
                INFO_ID + "=" + info_id, null );
        boolean result =  res.getCount() > 0;
        res.close();
        return result;
    }
    /**
     * Returns the open cursor unread; the caller must move it and close it.
     */
    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "SELECT *FROM " + PAGES_TABLE_NAME + " WHERE " +
                PAGE_ID + "=" + id, null );
        return res;
    }
    /**
     * Walks every matching row and keeps the last value. Because id is the primary key, there is
     * at most one row. A missing id and a stored empty value both return "".
     */
    public String getInfoData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "SELECT *FROM " + INFO_TABLE_NAME + " WHERE " +
                INFO_ID + "=" + id, null );
        String data = "";
        if (res.moveToFirst()) {
            do {
                data = res.getString(2);// value column
            } while(res.moveToNext());
        }
        res.close();

        return data;
    }
    /**
     * Same lookup as getInfoData but on the given handle, so it can run inside onUpgrade.
     */
    public String getInfoDataInUpdateDB(SQLiteDatabase db, int id) {
        Cursor res =  db.rawQuery( "SELECT *FROM " + INFO_TABLE_NAME + " WHERE " +
                INFO_ID + "=" + id, null );
        String data = "";
        if (res.moveToFirst()) {
            do {
                data = res.getString(2);// value column
            } while(res.moveToNext());
        }
        res.close();
        return data;
    }
    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, which is narrowed to int.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, PAGES_TABLE_NAME);
        return numRows;
    }

    public boolean updatePage (Integer page_id, String page_image, String page_module,
                               Integer page_order, String page_parent, String page_title, String page_menutitle) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(PAGE_ID, page_id);
        contentValues.put(PAGE_IMAGE, page_image);
        contentValues.put(PAGE_MODULE, page_module);
        contentValues.put(PAGE_ORDER, page_order);
        contentValues.put(PAGE_PARENT, page_parent);
        contentValues.put(PAGE_TITLE, page_title);
        contentValues.put(PAGE_MENUTITLE, page_menutitle);

        // The id is matched as a bound string argument. A null page_id throws when
        // Integer.toString unboxes it.
        db.update(PAGES_TABLE_NAME, contentValues, PAGE_ID + "= ? ", new String[]{Integer.toString(page_id)});
        return true;
    }
    public boolean updateInfo (Integer info_id, String name, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(INFO_ID, info_id);
        contentValues.put("name", name);
        contentValues.put("value", value);

        db.update(INFO_TABLE_NAME, contentValues, INFO_ID + " = ? ", new String[]{Integer.toString(info_id)});
        return true;
    }
    /**
     * Returns the number of rows deleted, which is 0 when no page has that id.
     */
    public Integer deletePage (Integer page_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(PAGES_TABLE_NAME,
                PAGE_ID + "= ? ",
                new String[]{Integer.toString(page_id)});
    }
    public void  removeAllPages () {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every page. kcms_info is not touched.
        db.delete(PAGES_TABLE_NAME, null, null);


    }

    public  ArrayList<StickyPageItem> getPages(String parentId) {
        ArrayList<StickyPageItem> array_list = new ArrayList<StickyPageItem>();

        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null parentId into the text "null", which is then matched
        // literally.
        Cursor res =  db.rawQuery( "SELECT *FROM " + PAGES_TABLE_NAME + " WHERE " +
                PAGE_PARENT + "=? ORDER BY " + PAGE_ORDER, new String[]{String.valueOf(parentId)} );
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and the list comes back empty.
        res.moveToFirst();

        while(res.isAfterLast() == false){
            StickyPageItem item = new StickyPageItem();
            // getString also returns the integer columns as text, for example page_order 5 becomes
            // "5".
            item.setPageId(res.getString(res.getColumnIndex(PAGE_ID)));
            item.setPageImage(res.getString(res.getColumnIndex(PAGE_IMAGE)));
            item.setPageModule(res.getString(res.getColumnIndex(PAGE_MODULE)));
            item.setPageOrder(res.getString(res.getColumnIndex(PAGE_ORDER)));
            item.setPageParent(res.getString(res.getColumnIndex(PAGE_PARENT)));
            item.setPageTitle(res.getString(res.getColumnIndex(PAGE_TITLE)));
            item.setMenuTitle(res.getString(res.getColumnIndex(PAGE_MENUTITLE)));
            array_list.add(item);
            res.moveToNext();
        }
        res.close();
        return array_list;

    }
    /**
     * page_id is the primary key, so the list holds at most one item and the ORDER BY has no
     * effect.
     */
    public  ArrayList<StickyPageItem> getPageByID(String pageId) {
        ArrayList<StickyPageItem> array_list = new ArrayList<StickyPageItem>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res =  db.rawQuery("SELECT *FROM " + PAGES_TABLE_NAME + " WHERE " +
                PAGE_ID + "=? ORDER BY " + PAGE_ORDER, new String[]{String.valueOf(pageId)});
        res.moveToFirst();

        while(res.isAfterLast() == false){
            StickyPageItem item = new StickyPageItem();
            item.setPageId(res.getString(res.getColumnIndex(PAGE_ID)));
            item.setPageImage(res.getString(res.getColumnIndex(PAGE_IMAGE)));
            item.setPageModule(res.getString(res.getColumnIndex(PAGE_MODULE)));
            item.setPageOrder(res.getString(res.getColumnIndex(PAGE_ORDER)));
            item.setPageParent(res.getString(res.getColumnIndex(PAGE_PARENT)));
            item.setPageTitle(res.getString(res.getColumnIndex(PAGE_TITLE)));
            item.setMenuTitle(res.getString(res.getColumnIndex(PAGE_MENUTITLE)));
            array_list.add(item);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * Covers pages under every parent, sorted only by page_order, so siblings from different
     * parents are mixed together.
     */
    public  ArrayList<StickyPageItem> getAllPages() {
        ArrayList<StickyPageItem> array_list = new ArrayList<StickyPageItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery("SELECT *FROM " + PAGES_TABLE_NAME + " ORDER BY " + PAGE_ORDER, null);
        res.moveToFirst();

        while(res.isAfterLast() == false){
            StickyPageItem item = new StickyPageItem();
            item.setPageId(res.getString(res.getColumnIndex(PAGE_ID)));
            item.setPageImage(res.getString(res.getColumnIndex(PAGE_IMAGE)));
            item.setPageModule(res.getString(res.getColumnIndex(PAGE_MODULE)));
            item.setPageOrder(res.getString(res.getColumnIndex(PAGE_ORDER)));
            item.setPageParent(res.getString(res.getColumnIndex(PAGE_PARENT)));
            item.setPageTitle(res.getString(res.getColumnIndex(PAGE_TITLE)));
            item.setMenuTitle(res.getString(res.getColumnIndex(PAGE_MENUTITLE)));
            array_list.add(item);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }
    public String getPageTile(String id){
        SQLiteDatabase db = this.getReadableDatabase();
        String result;
        Cursor res =  db.rawQuery("SELECT " + PAGE_TITLE + "," + PAGE_MENUTITLE +
                " FROM " + PAGES_TABLE_NAME + " WHERE " +
                PAGE_ID + "=?", new String[]{String.valueOf(id)} );
        // The first row is read without checking, so callers must pass an existing id whose
        // page_menutitle is not null.
        res.moveToFirst();
        // prefer the menu title when one is set
        if(!res.getString(res.getColumnIndex(PAGE_MENUTITLE)).isEmpty())
            result = res.getString(res.getColumnIndex(PAGE_MENUTITLE));
        else
            result = res.getString(res.getColumnIndex(PAGE_TITLE));
        res.close();

        return result;
    }
    public int getPagesCount(String parentId){
        SQLiteDatabase db = this.getReadableDatabase();
        // The ORDER BY does not change the count. Only the number of children of parentId is used.
        Cursor res =  db.rawQuery( "SELECT *FROM " + PAGES_TABLE_NAME + " WHERE " +
                PAGE_PARENT + "=? ORDER BY " + PAGE_ORDER, new String[]{String.valueOf(parentId)} );
        int countpage = res.getCount();
        res.close();

        return countpage;
    }
    /**
     * Once the database is open, this equals the version passed to the constructor, because
     * onCreate or onUpgrade has already run.
     */
    public int getVersion(){
        SQLiteDatabase db = this.getReadableDatabase();
        return db.getVersion();
    }
}
