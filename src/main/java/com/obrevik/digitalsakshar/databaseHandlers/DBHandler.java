/*
 * Keeps a local SQLite copy of video rows in one flat table, where each row repeats the fields of
 * the competency the video belongs to. InsertVideoTable adds one row per video. GetCompData
 * collapses rows into one item per competency with a video count. GetVideoData lists the rows of
 * one competency. UpdateVideoTable rewrites rows by topic id, and DeleteVideoTable empties the
 * table. InsertVideoTable and DeleteVideoTable close the database after their write, while the
 * read methods and UpdateVideoTable leave it open.
 */
package com.obrevik.digitalsakshar.databaseHandlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obrevik.digitalsakshar.model.VideosData;

import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper
{
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "DigitalSaksharDb";

    // Videos table name
    private static final String TABLE_VIDEOTABLE = "videotable";

    // videotable Table Columns names
    private static final String KEY_COMP_ID = "Comp_Id";
    private static final String KEY_COMP_NAME = "Comp_Name";
    private static final String KEY_COMP_DESC = "Comp_Desc";
    private static final String KEY_COMP_CAT = "Comp_Cat";
    private static final String KEY_COMP_BACKIMG = "Comp_BackImg";
    private static final String KEY_TOPIC_ID = "Topic_Id";
    private static final String KEY_TOPIC_NAME = "Topic_Name";
    private static final String KEY_VIEWCOUNT = "View_Count";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_THUMBNAIL = "Thumbnail";
    private static final String KEY_OFFLINEURL = "OfflineURL";
    private static final String KEY_URL = "URL";

    /**
     * These five statements run only from onUpgrade, in this order, and each adds one column to an
     * existing table.
     */
    private static final String DATABASE_ALTER_KEY_COMP_NAME = "ALTER TABLE " + TABLE_VIDEOTABLE + " ADD COLUMN "+KEY_COMP_NAME+" string;";
    private static final String DATABASE_ALTER_KEY_COMP_DESC = "ALTER TABLE " + TABLE_VIDEOTABLE + " ADD COLUMN "+KEY_COMP_DESC+" string;";
    private static final String DATABASE_ALTER_KEY_COMP_CAT = "ALTER TABLE " + TABLE_VIDEOTABLE + " ADD COLUMN "+KEY_COMP_CAT+" string;";
    private static final String DATABASE_ALTER_KEY_COMP_BACKIMG = "ALTER TABLE " + TABLE_VIDEOTABLE + " ADD COLUMN "+KEY_COMP_BACKIMG+" string;";
    private static final String DATABASE_ALTER_KEY_OFFLINEURL = "ALTER TABLE " + TABLE_VIDEOTABLE + " ADD COLUMN "+KEY_OFFLINEURL+" string;";


    /**
     * Android runs onUpgrade only when DATABASE_VERSION is higher than the version stored in an
     * existing database file, so the ALTER path needs this number raised.
     */
    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Twelve TEXT columns with no key, so repeated inserts of the same video give duplicate
        // rows. InsertVideoTable binds values by position, so this column order must match its
        // argument order.
        String CREATE_VIDEOTABLE_TABLE = "CREATE TABLE " + TABLE_VIDEOTABLE + "("
                + KEY_COMP_ID + " TEXT,"
                + KEY_COMP_NAME + " TEXT,"+ KEY_COMP_DESC + " TEXT,"
                + KEY_COMP_CAT + " TEXT," + KEY_COMP_BACKIMG + " TEXT,"
                + KEY_TOPIC_ID + " TEXT," + KEY_TOPIC_NAME + " TEXT,"
                + KEY_VIEWCOUNT + " TEXT,"+ KEY_DESCRIPTION + " TEXT,"
                + KEY_THUMBNAIL + " TEXT,"+ KEY_OFFLINEURL + " TEXT,"
                + KEY_URL + " TEXT"+ ")";
        db.execSQL(CREATE_VIDEOTABLE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // OfflineURL stands for all five added columns: if it is present, the other four are
        // assumed present and nothing is altered.
        if (!existsColumnInTable(db, TABLE_VIDEOTABLE, KEY_OFFLINEURL))
        {
            Log.d(">>>>>>::IF::","The columns are added");
            db.execSQL(DATABASE_ALTER_KEY_COMP_NAME);
            db.execSQL(DATABASE_ALTER_KEY_COMP_DESC);
            db.execSQL(DATABASE_ALTER_KEY_COMP_CAT);
            db.execSQL(DATABASE_ALTER_KEY_COMP_BACKIMG);
            db.execSQL(DATABASE_ALTER_KEY_OFFLINEURL);
        }
        else
        {
            Log.d(">>>>>>::ELSE::","The columns are already updated");
        }
    }

    /**
     * Returns false rather than throwing when the query fails, so a failure reads the same as an
     * absent column. The finally block closes the cursor on both paths.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck)
    {
        Cursor mCursor = null;
        try
        {
            // Query no rows, only the column layout
            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            return mCursor.getColumnIndex(columnToCheck) != -1;
        }
        catch (Exception Exp)
        {
            // Something went wrong. Missing the database? The table?
            Log.d("...existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
            return false;
        }
        finally
        {
            if (mCursor != null)
            {
                mCursor.close();
            }
        }
    }

    // Inserts one video row
    public void InsertVideoTable(VideosData vd)
    {
        // The statement below lists no columns, so each of the twelve values fills the column at
        // the same position in onCreate.
        SQLiteDatabase db = this.getWritableDatabase();
        // Values in the column order of the table
        Object[] args = new Object[]{
                String.valueOf(vd.getCompId()), String.valueOf(vd.getCompName()), String.valueOf(vd.getCompDesc()),
                String.valueOf(vd.getCompCat()), String.valueOf(vd.getCompBackImg()), String.valueOf(vd.getTopicid()),
                String.valueOf(vd.getTopicName()), String.valueOf(vd.getViewCount()), String.valueOf(vd.getDescription()),
                String.valueOf(vd.getThumbnail()), String.valueOf(vd.getOfflineUrl()), String.valueOf(vd.getURL())
        };
        // String.valueOf turns a null getter result into the text "null" rather than SQL NULL, so
        // later reads get that text back.
        db.execSQL("insert into " + TABLE_VIDEOTABLE + " values(?,?,?,?,?,?,?,?,?,?,?,?)", args);
        // The next caller's getWritableDatabase or getReadableDatabase reopens the database after
        // this close.
        db.close(); // Closing database connection
    }

    // Gets the competencies, ordered by their number of videos
    public ArrayList<VideosData> GetCompData()
    {
        ArrayList<VideosData> list = new ArrayList<VideosData>();
        SQLiteDatabase db = this.getReadableDatabase();
        // COUNT(Comp_Id) is aliased to the View_Count column name, so the same key reads the group
        // size. The name, description, category and image columns come from one row of each group.
        // For example, three rows with Comp_Id "5" and one with "7" give "5" with count 3 first,
        // then "7" with 1; ties have no set order.
        String query="SELECT "+KEY_COMP_ID+","+KEY_COMP_NAME+","+KEY_COMP_DESC+","+KEY_COMP_CAT+","+KEY_COMP_BACKIMG+","+
                "COUNT("+KEY_COMP_ID+") AS "+KEY_VIEWCOUNT+" FROM "+TABLE_VIDEOTABLE+" GROUP BY "+KEY_COMP_ID+" ORDER BY "+
                "COUNT("+KEY_COMP_ID+") DESC";
        Cursor cursor = db.rawQuery(query, null);
        // An empty table gives an empty list, never null.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    VideosData vd=new VideosData();
                    vd.setCompId(cursor.getString(cursor.getColumnIndex(KEY_COMP_ID)));
                    vd.setCompName(cursor.getString(cursor.getColumnIndex(KEY_COMP_NAME)));
                    vd.setCompDesc(cursor.getString(cursor.getColumnIndex(KEY_COMP_DESC)));
                    vd.setCompCat(cursor.getString(cursor.getColumnIndex(KEY_COMP_CAT)));
                    vd.setCompBackImg(cursor.getString(cursor.getColumnIndex(KEY_COMP_BACKIMG)));
                    // This reads the COUNT value as text, for example "3", and never the stored
                    // View_Count column.
                    vd.setViewCount(cursor.getString(cursor.getColumnIndex(KEY_VIEWCOUNT)));
                    list.add(vd);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return list;
    }

    // Gets the videos of one competency
    public ArrayList<VideosData> GetVideoData(String pCompId)
    {
        ArrayList<VideosData> list = new ArrayList<VideosData>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Unlike GetCompData, View_Count here is the stored column value, not a count.
        String query="SELECT "+KEY_COMP_ID+","+
                KEY_TOPIC_ID+","+KEY_TOPIC_NAME+","+KEY_DESCRIPTION+","+KEY_THUMBNAIL+","+KEY_VIEWCOUNT+","+KEY_OFFLINEURL+","+KEY_URL+
                " FROM "+TABLE_VIDEOTABLE+
                " WHERE "+ KEY_COMP_ID+"=?";
        // A null id binds as the text "null", so it matches only rows stored with that text.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(pCompId)});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    // Only the topic fields, URLs and view count are filled; the competency fields
                    // stay null in these objects.
                    VideosData vd=new VideosData();
                    vd.setTopicid(cursor.getString(cursor.getColumnIndex(KEY_TOPIC_ID)));
                    vd.setTopicName(cursor.getString(cursor.getColumnIndex(KEY_TOPIC_NAME)));
                    vd.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
                    vd.setThumbnail(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)));
                    vd.setURL(cursor.getString(cursor.getColumnIndex(KEY_URL)));
                    vd.setOfflineUrl(cursor.getString(cursor.getColumnIndex(KEY_OFFLINEURL)));
                    vd.setViewCount(cursor.getString(cursor.getColumnIndex(KEY_VIEWCOUNT)));
                    list.add(vd);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return list;
    }

    public boolean IsVideoDataAvailable()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Fetches every row only to count them, and returns true for a count of 1 or more.
        Cursor cursor=db.rawQuery("select * from "+TABLE_VIDEOTABLE,null);
        int count = cursor.getCount();
        cursor.close();
        if(count>0)
            return true;
        else
            return false;
    }

    // Updates the row of one video
    public int UpdateVideoTable(VideosData vd)
    {
        // Every row with the same Topic_Id is rewritten and the count of changed rows is returned,
        // 0 when none match. Comp_Id is not in the values, so it never changes here. A null field
        // is stored as SQL NULL here, unlike the "null" text that InsertVideoTable writes.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_COMP_NAME, vd.getCompName());
        values.put(KEY_COMP_DESC, vd.getCompDesc());
        values.put(KEY_COMP_CAT, vd.getCompCat());
        values.put(KEY_COMP_BACKIMG, vd.getCompBackImg());
        values.put(KEY_TOPIC_ID, vd.getTopicid());
        values.put(KEY_TOPIC_NAME, vd.getTopicName());
        values.put(KEY_DESCRIPTION, vd.getDescription());
        values.put(KEY_THUMBNAIL, vd.getThumbnail());
        values.put(KEY_URL, vd.getURL());
        values.put(KEY_OFFLINEURL, vd.getOfflineUrl());
        values.put(KEY_VIEWCOUNT, vd.getViewCount());

        // updating rows
        return db.update(TABLE_VIDEOTABLE, values, KEY_TOPIC_ID + " = ?", new String[]{String.valueOf(vd.getTopicid())});
    }

    // Deletes all videos
    public void DeleteVideoTable()
    {
        // Removes every row but keeps the table and its columns, so inserts work straight after.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_VIDEOTABLE);
        db.close();
    }
}
