/*
 * Keeps two SQLite tables: one row per tracked package with install and removal flags, and one row
 * per stored advertisement. Every public method opens the helper's writable database, runs one
 * query or change (or one loop of deletes), and closes it before returning. Package rows move
 * through flags. markInstalled or markRemoved sets a state. findPendingPackage returns a row whose
 * state is set but not yet marked sent, and markInstallSent or markRemoveSent closes that gap.
 * removeExpiredPackages and deleteStalePackages prune rows by age, or once a removal has been both
 * set and sent.
 */
package com.dallero.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallero.sdk.ad.core.AdObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Because it extends SQLiteOpenHelper, the framework runs onCreate when the file is first created
 * and onUpgrade when the stored version is lower than DATABASE_VERSION, both inside the first
 * getWritableDatabase call.
 */
public class AdDatabase extends SQLiteOpenHelper {

    public static final String ID = "KEY_ID";
    public static final String AD_ID = "KEY_AD_ID";
    public static final String AD_TYPE = "KEY_AD_TYPE";
    public static final String AD_LOGO = "KEY_AD_LOGO";
    public static final String AD_NAME = "KEY_AD_NAME";
    public static final String AD_LINK = "KEY_AD_LINK";
    public static final String AD_END_PIC = "KEY_AD_END_PIC";
    public static final String AD_ACTION = "KEY_AD_ACTION";
    public static final String AD_ACTION_TYPE = "KEY_AD_ACTION_TYPE";
    public static final String PACKAGE_NAME = "KEY_PACKAGE_NAME";
    public static final String HAS_FORCE_LINK = "KEY_AD_FORCELINK";
    public static final String MULTIMEDIA_ID = "KEY_AD_MULTIMEDIA_ID";
    /**
     * The package table names its multimedia column with this constant, while the advertisement
     * table uses MULTIMEDIA_ID. The two constants are different column names.
     */
    public static final String PACKAGE_MULTIMEDIA_ID = "KEY_MULTIMEDIA_ID";
    public static final String AD_ORIENTATION = "KEY_AD_ORIENTATION";
    public static final String START_PIC = "KEY_AD_START_PIC";
    public static final String AD_PRIZE_ENABLE = "KEY_PRIZE_ENABLE";

    public static final String BID = "KEY_BID";
    /**
     * DATE is INTEGER in the package table and TEXT in the advertisement table. The same constant
     * holds an int in the first and a caller-supplied string in the second.
     */
    public static final String DATE = "KEY_DATE";
    public static final String IS_INSTALLED = "KEY_IS_INSTALLED";
    public static final String IS_INSTALL_SENT = "KEY_IS_INSTALL_SENT";
    public static final String IS_REMOVED = "KEY_IS_REMOVED";
    public static final String IS_REMOVE_SENT = "KEY_IS_REMOVE_SENT";
    public static final String CREATED_AD = "KEY_CREATED_AD";

    public static final String TABLE_PACKAGE_INSTALLED = "TABLE_PACKAGE_INSTALLED";
    public static final String TABLE_ADVERTISEMENTS = "TABLE_ADVERTISEMENTS";

    private final static String DATABASE_NAME = "ADWATCH";
    /**
     * Raising this to 6, for example, would make onUpgrade run with oldVersion 5 and newVersion 6
     * on existing installs.
     */
    private final static int DATABASE_VERSION = 5;

    /**
     * Nothing is opened here. The file is created or upgraded lazily on the first
     * getWritableDatabase call.
     */
    public AdDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The package table stores DATE as INTEGER and CREATED_AD as TEXT. deleteStalePackages
        // does arithmetic on DATE, while removeExpiredPackages parses CREATED_AD with the
        // "dd/M/yyyy HH:mm:ss" pattern. Rows that hold null flags match neither "= 0" nor "= 1" in
        // the queries below.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PACKAGE_INSTALLED(" + ID + "  INTEGER PRIMARY KEY ,  " + PACKAGE_NAME + " TEXT ,   " + PACKAGE_MULTIMEDIA_ID + " INTEGER,  " + AD_ID + "  INTEGER ," +
                "  " + DATE + "  INTEGER ,  " + IS_INSTALLED + "  INTEGER ,  " + IS_INSTALL_SENT + "  INTEGER  ," +
                "  " + IS_REMOVED + "  INTEGER  ,  " + IS_REMOVE_SENT + "  INTEGER  ,  " + BID + "  INTEGER  ,  " + CREATED_AD + " TEXT , " +
                " " + AD_PRIZE_ENABLE + " INTEGER  ) ; ");
        // AD_ID has no unique constraint, so inserting the same ad twice makes two rows. ID, as
        // INTEGER PRIMARY KEY, is filled in by SQLite when left out of an insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_ADVERTISEMENTS ( " + ID + " INTEGER PRIMARY KEY, " + AD_ID + " INTEGER ,  " + AD_TYPE + " INTEGER , " + AD_NAME + " TEXT , " + AD_LOGO + " TEXT , " + AD_LINK + " TEXT , " + AD_END_PIC + " TEXT , " + AD_ACTION + " TEXT , " + AD_ACTION_TYPE + " INTEGER , " + PACKAGE_NAME + " TEXT , " + HAS_FORCE_LINK + " INTEGER , " + MULTIMEDIA_ID + " INTEGER , " + AD_ORIENTATION + " INTEGER , " + START_PIC + " TEXT , " + DATE + " TEXT , " + BID + " INTEGER ) ; ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both CREATE statements use IF NOT EXISTS, so existing tables are left untouched and only
        // a missing table is created before the ALTER steps run.
        onCreate(db);

        // Each branch matches the versions that lack its columns, so a direct upgrade such as 1 to
        // 5 adds all of them.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL(" ALTER TABLE " + TABLE_PACKAGE_INSTALLED + " ADD COLUMN " + IS_INSTALL_SENT + " INTEGER");
            db.execSQL(" ALTER TABLE " + TABLE_PACKAGE_INSTALLED + " ADD COLUMN " + IS_REMOVED + " INTEGER");
            db.execSQL(" ALTER TABLE " + TABLE_PACKAGE_INSTALLED + " ADD COLUMN " + IS_REMOVE_SENT + " INTEGER");
        }

        // An upgrade from 2 to 3, 4 or 5 lands here and adds only BID, since the three flag
        // columns already exist at version 2.
        if (oldVersion == 2 && newVersion >= 3) {
            db.execSQL(" ALTER TABLE " + TABLE_PACKAGE_INSTALLED + " ADD COLUMN " + BID + " INTEGER");
        }

        // This branch covers a direct jump from 1 to 3 or later and applies both earlier steps at
        // once. The 1→2 and 2→3 branches cannot fire for the same pair.
        if (oldVersion == 1 && newVersion >= 3) {
            db.execSQL(" ALTER TABLE " + TABLE_PACKAGE_INSTALLED + " ADD COLUMN " + IS_INSTALL_SENT + " INTEGER");
            db.execSQL(" ALTER TABLE " + TABLE_PACKAGE_INSTALLED + " ADD COLUMN " + IS_REMOVED + " INTEGER");
            db.execSQL(" ALTER TABLE " + TABLE_PACKAGE_INSTALLED + " ADD COLUMN " + IS_REMOVE_SENT + " INTEGER");
            db.execSQL(" ALTER TABLE " + TABLE_PACKAGE_INSTALLED + " ADD COLUMN " + BID + " INTEGER");
        }

        // Add the "created_at" and prize columns
        if (newVersion == 5) {
            // This runs for any starting version when the target is 5. For example, 4 to 5 adds
            // just these two columns, and 1 to 5 adds them after the four columns added above.
            db.execSQL(" ALTER TABLE " + TABLE_PACKAGE_INSTALLED + " ADD COLUMN " + CREATED_AD + " TEXT");
            db.execSQL(" ALTER TABLE " + TABLE_PACKAGE_INSTALLED + " ADD COLUMN " + AD_PRIZE_ENABLE + " INTEGER");
        }

        // Create the advertisements table if it is missing
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_ADVERTISEMENTS ( " + ID + " INTEGER PRIMARY KEY, " + AD_ID + " INTEGER ,  " + AD_TYPE + " INTEGER , " + AD_NAME + " TEXT , " + AD_LOGO + " TEXT , " + AD_LINK + " TEXT , " + AD_END_PIC + " TEXT , " + AD_ACTION + " TEXT , " + AD_ACTION_TYPE + " INTEGER , " + PACKAGE_NAME + " TEXT , " + HAS_FORCE_LINK + " INTEGER , " + MULTIMEDIA_ID + " INTEGER , " + AD_ORIENTATION + " INTEGER , " + START_PIC + " TEXT , " + DATE + " TEXT , " + BID + " INTEGER ) ; ");
    }

    /**
     * Each pass of the loop replaces item, so the result is the last matching row the cursor
     * visits, or null when no row has this name. Duplicates can exist because insertPackage never
     * checks for an existing name. String.valueOf turns a null name into the text "null", which is
     * then matched literally.
     */
    public PackageRecord findByPackageName(String packageName) {
        PackageRecord item = null;
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_PACKAGE_INSTALLED + " WHERE " + PACKAGE_NAME + "  =  ? ";
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(packageName)});
        c.moveToFirst();
        // moveToFirst on an empty cursor leaves nothing to read, so the count check keeps the
        // do-while from reading a row that is not there.
        if (c.getCount() > 0) {
            do {
                item = new PackageRecord();
                item.id = c.getInt(c.getColumnIndex(ID));
                item.advId = c.getInt(c.getColumnIndex(AD_ID));
                item.prizeEnable = c.getInt(c.getColumnIndex(AD_PRIZE_ENABLE));
                item.multimediaId = c.getInt(c.getColumnIndex(PACKAGE_MULTIMEDIA_ID));
                item.packageName = c.getString(c.getColumnIndex(PACKAGE_NAME));
                // A NULL flag, such as one in a row from before its column was added, reads back
                // as 0 through getInt. The SQL filters match that same row as neither 0 nor 1.
                item.installSent = c.getInt(c.getColumnIndex(IS_INSTALL_SENT));
                item.removed = c.getInt(c.getColumnIndex(IS_REMOVED));
                item.removeSent = c.getInt(c.getColumnIndex(IS_REMOVE_SENT));
                item.bid = c.getInt(c.getColumnIndex(BID));
                item.date = c.getInt(c.getColumnIndex(DATE));
                item.installed = c.getInt(c.getColumnIndex(IS_INSTALLED));
                item.createdAt = c.getString(c.getColumnIndex(CREATED_AD));
            } while (c.moveToNext());
        }
        c.close();

        // Closing releases the helper's connection. The next method reopens it through
        // getWritableDatabase.
        db.close();

        return item;
    }

    /**
     * Returns a fresh PackageRecord for every row whose IS_INSTALLED is exactly 0. The Vector is
     * empty when none match.
     */
    public Vector<PackageRecord> getUninstalledPackages() {
        Vector<PackageRecord> packageItemList = new Vector<>();
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_PACKAGE_INSTALLED + " WHERE " + IS_INSTALLED + " = 0";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();

        if (c.getCount() > 0) {
            do {
                PackageRecord item = new PackageRecord();
                item.id = c.getInt(c.getColumnIndex(ID));
                item.advId = c.getInt(c.getColumnIndex(AD_ID));
                item.prizeEnable = c.getInt(c.getColumnIndex(AD_PRIZE_ENABLE));
                item.multimediaId = c.getInt(c.getColumnIndex(PACKAGE_MULTIMEDIA_ID));
                item.packageName = c.getString(c.getColumnIndex(PACKAGE_NAME));
                item.installSent = c.getInt(c.getColumnIndex(IS_INSTALL_SENT));
                item.removed = c.getInt(c.getColumnIndex(IS_REMOVED));
                item.removeSent = c.getInt(c.getColumnIndex(IS_REMOVE_SENT));
                item.bid = c.getInt(c.getColumnIndex(BID));
                item.date = c.getInt(c.getColumnIndex(DATE));
                item.installed = c.getInt(c.getColumnIndex(IS_INSTALLED));
                item.createdAt = c.getString(c.getColumnIndex(CREATED_AD));

                packageItemList.add(item);
            } while (c.moveToNext());
        }
        c.close();

        db.close();

        return packageItemList;
    }

    /**
     * Prunes row by row. Rows whose removal is both set and sent are deleted at once. Others are
     * deleted when createdAt lies two or more whole days before now. currentDate is used only by
     * the deleteStalePackages fallback for rows whose createdAt cannot be parsed.
     */
    public void removeExpiredPackages(int currentDate) {
        // Get all packages saved in the database
        Vector<PackageRecord> packages = getAllPackages();

        // getAllPackages has already opened and closed its own handle, and the loop works from
        // that snapshot. Rows that the fallback deletes can still come up in later iterations, and
        // their deletes then match nothing.
        SQLiteDatabase db = getWritableDatabase();

        // Check package expiration date
        for (PackageRecord item : packages) {
            // item.id is an int, so the clause is built by plain concatenation, for example KEY_ID
            // =  42.
            String whereClause = AdDatabase.ID + " =  " + item.id;

            // Packages which are removed successfully are deleted from the database
            if (item.removed == 1 && item.removeSent == 1) {
                db.delete(AdDatabase.TABLE_PACKAGE_INSTALLED, whereClause, null);
                continue;
            }

            // Delete the package once two or more days have passed since it was created
            SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
            Date currentTime = new Date();
            // The current time is formatted and parsed back with the same pattern. This drops
            // milliseconds, so both ends of the difference are at whole-second precision.
            String endDate = sdf.format(currentTime);
            String startDate = item.createdAt;

            try {
                Date start = sdf.parse(startDate);
                Date end = sdf.parse(endDate);

                long dateDifference[] = DateUtils.splitDuration(start, end);
                // Only the whole-day part is used. A row created 47 hours ago gives 1 and is kept,
                // while one created 49 hours ago gives 2 and is deleted.
                long diffDays = dateDifference[0];

                if (diffDays >= 2) {
                    db.delete(AdDatabase.TABLE_PACKAGE_INSTALLED, whereClause, null);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // The fallback runs once for every row that fails to parse. Its close also closes
                // the shared handle this loop holds, so db is opened again.
                deleteStalePackages(currentDate);
                db = getWritableDatabase();
            } catch (NullPointerException e) {
                e.printStackTrace();
                deleteStalePackages(currentDate);
                db = getWritableDatabase();
            }
        }

        // Closes whichever handle is current, including one reopened inside a catch.
        db.close();
    }

    /**
     * Adds a new row on every call without checking for an existing AD_ID. date is stored as given
     * in the TEXT DATE column and comes back unchanged through the find methods.
     */
    public void insertAdvertisement(AdObject item, String date) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(AD_ID, item.getId());
        values.put(AD_TYPE, item.getAdType());
        values.put(AD_LOGO, item.getIconUrl());
        values.put(AD_NAME, item.getAdvName());
        values.put(AD_LINK, item.getAdvLink());
        values.put(AD_END_PIC, item.getEndPicUrl());
        values.put(AD_ACTION, item.getAction());
        values.put(AD_ACTION_TYPE, item.getActionType());
        values.put(PACKAGE_NAME, item.getPackageName());
        values.put(HAS_FORCE_LINK, item.getHasForceLink());
        values.put(MULTIMEDIA_ID, item.getMultimediaId());
        values.put(AD_ORIENTATION, item.getOrientation());
        values.put(START_PIC, item.getStartPicUrl());
        values.put(BID, item.getBid());
        values.put(DATE, date);
        db.insert(TABLE_ADVERTISEMENTS, null, values);
        db.close();
    }

    /**
     * item.id is not written, so SQLite assigns ID and the caller's record keeps its old id value.
     * The row is found again only by name, by the pending-flag query or by the full scan.
     */
    public void insertPackage(PackageRecord item) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PACKAGE_NAME, item.packageName);
        values.put(AD_ID, item.advId);
        values.put(PACKAGE_MULTIMEDIA_ID, item.multimediaId);
        values.put(IS_INSTALL_SENT, item.installSent);
        values.put(AD_PRIZE_ENABLE, item.prizeEnable);
        values.put(IS_INSTALLED, item.installed);
        values.put(IS_REMOVED, item.removed);
        values.put(BID, item.bid);
        values.put(IS_REMOVE_SENT, item.removeSent);
        values.put(DATE, item.date);
        values.put(CREATED_AD, item.createdAt);
        db.insert(TABLE_PACKAGE_INSTALLED, null, values);
        db.close();
    }

    /**
     * Reads every row of the package table, including rows with null flags. removeExpiredPackages
     * builds its whole pass on this list.
     */
    public Vector<PackageRecord> getAllPackages() {
        Vector<PackageRecord> packageItemList = new Vector<>();
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_PACKAGE_INSTALLED;
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();

        if (c.getCount() > 0) {
            do {
                PackageRecord item = new PackageRecord();
                item.id = c.getInt(c.getColumnIndex(ID));
                item.advId = c.getInt(c.getColumnIndex(AD_ID));
                item.prizeEnable = c.getInt(c.getColumnIndex(AD_PRIZE_ENABLE));
                item.multimediaId = c.getInt(c.getColumnIndex(PACKAGE_MULTIMEDIA_ID));
                item.packageName = c.getString(c.getColumnIndex(PACKAGE_NAME));
                item.installSent = c.getInt(c.getColumnIndex(IS_INSTALL_SENT));
                item.removed = c.getInt(c.getColumnIndex(IS_REMOVED));
                item.removeSent = c.getInt(c.getColumnIndex(IS_REMOVE_SENT));
                item.bid = c.getInt(c.getColumnIndex(BID));
                item.date = c.getInt(c.getColumnIndex(DATE));
                item.installed = c.getInt(c.getColumnIndex(IS_INSTALLED));
                item.createdAt = c.getString(c.getColumnIndex(CREATED_AD));

                packageItemList.add(item);
            } while (c.moveToNext());
        }
        c.close();

        db.close();

        return packageItemList;
    }

    /**
     * Deletes in one statement. It removes uninstalled rows whose DATE lies more than 2 below
     * currentDate, and any row whose removal is both set and sent. With currentDate 100, a row
     * with DATE 97 and IS_INSTALLED 0 gives 3 > 2 and is deleted. DATE 99 gives 1, all three tests
     * fail, and the row is kept. A NULL DATE makes the subtraction NULL, so such a row can go only
     * through the removal test.
     */
    public void deleteStalePackages(int currentDate) {
        SQLiteDatabase db = getWritableDatabase();
        String stale1day = currentDate + "  -  " + DATE + "  > 2  OR ";
        String stale7days = currentDate + "  -  " + DATE + "  > 71  OR ";
        String stale31days = currentDate + "  -  " + DATE + "  > 8871  ";
        // currentDate is concatenated in, so the clause has no bind arguments. The inner
        // parentheses keep the three age tests together under the AND with IS_INSTALLED.
        String whereClause = "(( " + stale1day + stale7days + stale31days + ")  AND  " + IS_INSTALLED + "  =  0 ) OR  (" + IS_REMOVED + " = 1  AND  " + IS_REMOVE_SENT + " =  1 ) ";
        db.delete(TABLE_PACKAGE_INSTALLED, whereClause, null);
        db.close();
    }

    /**
     * Returns a row still waiting to be reported: installed but not install-sent, or removed but
     * not remove-sent. Because the loop overwrites item, this is the last such row the cursor
     * yields, or null when nothing is pending.
     */
    public PackageRecord findPendingPackage() {
        PackageRecord item = null;
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_PACKAGE_INSTALLED + " WHERE (" + IS_INSTALLED + "  =  1  AND  " + IS_INSTALL_SENT + "  =  0 ) OR (" + IS_REMOVED + "  =  1  AND  " + IS_REMOVE_SENT + " =  0 )";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        if (c.getCount() > 0) {
            do {
                item = new PackageRecord();
                item.id = c.getInt(c.getColumnIndex(ID));
                item.advId = c.getInt(c.getColumnIndex(AD_ID));
                item.prizeEnable = c.getInt(c.getColumnIndex(AD_PRIZE_ENABLE));
                item.multimediaId = c.getInt(c.getColumnIndex(PACKAGE_MULTIMEDIA_ID));
                item.packageName = c.getString(c.getColumnIndex(PACKAGE_NAME));
                item.installSent = c.getInt(c.getColumnIndex(IS_INSTALL_SENT));
                item.removed = c.getInt(c.getColumnIndex(IS_REMOVED));
                item.removeSent = c.getInt(c.getColumnIndex(IS_REMOVE_SENT));
                item.bid = c.getInt(c.getColumnIndex(BID));
                item.date = c.getInt(c.getColumnIndex(DATE));
                item.installed = c.getInt(c.getColumnIndex(IS_INSTALLED));
                item.createdAt = c.getString(c.getColumnIndex(CREATED_AD));
            } while (c.moveToNext());
        }
        c.close();

        db.close();

        return item;
    }

    /**
     * Sets the flag on the row with this ID. An unknown id updates nothing and raises no error.
     * Once set, the row matches findPendingPackage's query until markInstallSent is called for it.
     */
    public void markInstalled(int id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(IS_INSTALLED, 1);
        db.update(TABLE_PACKAGE_INSTALLED, values, " " + AdDatabase.ID + "  =  " + id, null);
        db.close();
    }

    /**
     * Puts the row into the pending-removal case of findPendingPackage until markRemoveSent is
     * called.
     */
    public void markRemoved(int id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(IS_REMOVED, 1);
        db.update(TABLE_PACKAGE_INSTALLED, values, " " + AdDatabase.ID + "  =  " + id, null);
        db.close();
    }

    /**
     * With IS_REMOVED also 1, the row now meets the delete test in both pruning methods, whatever
     * its age.
     */
    public void markRemoveSent(int id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(IS_REMOVE_SENT, 1);
        db.update(TABLE_PACKAGE_INSTALLED, values, " " + AdDatabase.ID + "  =  " + id, null);
        db.close();
    }

    /**
     * Clears the install half of the pending condition. The row stays in the table until a pruning
     * method or deletePackage removes it.
     */
    public void markInstallSent(int id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(IS_INSTALL_SENT, 1);
        db.update(TABLE_PACKAGE_INSTALLED, values, " " + AdDatabase.ID + "  =  " + id, null);
        db.close();
    }

    /**
     * Removes the row by ID at once, without looking at its flags.
     */
    public void deletePackage(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_PACKAGE_INSTALLED, " " + AdDatabase.ID + "  =  " + id, null);
        db.close();
    }

    /**
     * Returns the last stored ad of this type that the cursor yields, or null if there is none.
     * The AdObject id is set from AD_ID, not from the table's own ID column.
     */
    public AdObject findAdvertisementByType(int type) {
        AdObject item = null;
        String query = "SELECT * FROM " + TABLE_ADVERTISEMENTS + " WHERE " + AD_TYPE + "  =  " + type + " ";
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        if (c.getCount() > 0) {
            do {
                item = new AdObject();
                item.setId(c.getInt(c.getColumnIndex(AD_ID)));
                item.setAdType(c.getInt(c.getColumnIndex(AD_TYPE)));
                item.setIconUrl(c.getString(c.getColumnIndex(AD_LOGO)));
                item.setAdvName(c.getString(c.getColumnIndex(AD_NAME)));
                item.setAdvLink(c.getString(c.getColumnIndex(AD_LINK)));
                item.setEndPicUrl(c.getString(c.getColumnIndex(AD_END_PIC)));
                item.setAction(c.getString(c.getColumnIndex(AD_ACTION)));
                item.setActionType(c.getInt(c.getColumnIndex(AD_ACTION_TYPE)));
                item.setPackageName(c.getString(c.getColumnIndex(PACKAGE_NAME)));
                item.setHasForceLink(c.getInt(c.getColumnIndex(HAS_FORCE_LINK)));
                item.setMultimediaId(c.getInt(c.getColumnIndex(MULTIMEDIA_ID)));
                item.setOrientation(c.getInt(c.getColumnIndex(AD_ORIENTATION)));
                item.setStartPicUrl(c.getString(c.getColumnIndex(START_PIC)));
                item.setBid(c.getInt(c.getColumnIndex(BID)));
                item.setDate(c.getString(c.getColumnIndex(DATE)));
            } while (c.moveToNext());
        }
        c.close();

        db.close();

        return item;
    }

    /**
     * Uses the same mapping as findAdvertisementByType but matches on AD_ID. When an ad was
     * inserted more than once, the last row visited wins.
     */
    public AdObject findAdvertisementById(int id) {
        AdObject item = null;
        String query = "SELECT * FROM " + TABLE_ADVERTISEMENTS + " WHERE " + AD_ID + "  =  " + id + " ";
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        if (c.getCount() > 0) {
            do {
                item = new AdObject();
                item.setId(c.getInt(c.getColumnIndex(AD_ID)));
                item.setAdType(c.getInt(c.getColumnIndex(AD_TYPE)));
                item.setIconUrl(c.getString(c.getColumnIndex(AD_LOGO)));
                item.setAdvName(c.getString(c.getColumnIndex(AD_NAME)));
                item.setAdvLink(c.getString(c.getColumnIndex(AD_LINK)));
                item.setEndPicUrl(c.getString(c.getColumnIndex(AD_END_PIC)));
                item.setAction(c.getString(c.getColumnIndex(AD_ACTION)));
                item.setActionType(c.getInt(c.getColumnIndex(AD_ACTION_TYPE)));
                item.setPackageName(c.getString(c.getColumnIndex(PACKAGE_NAME)));
                item.setHasForceLink(c.getInt(c.getColumnIndex(HAS_FORCE_LINK)));
                item.setMultimediaId(c.getInt(c.getColumnIndex(MULTIMEDIA_ID)));
                item.setOrientation(c.getInt(c.getColumnIndex(AD_ORIENTATION)));
                item.setStartPicUrl(c.getString(c.getColumnIndex(START_PIC)));
                item.setBid(c.getInt(c.getColumnIndex(BID)));
                item.setDate(c.getString(c.getColumnIndex(DATE)));
            } while (c.moveToNext());
        }
        c.close();

        db.close();

        return item;
    }

    /**
     * Deletes every row sharing this AD_ID, so all copies made by repeated inserts go together.
     */
    public void deleteAdvertisement(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_ADVERTISEMENTS, " " + AD_ID + "  =  " + id, null);
        db.close();
    }
}
