/*
 * Opens the app's SQLite database, defines its six tables and fills four reference tables from raw
 * text resources. The constructor runs the four import methods in turn. The first
 * getWritableDatabase call, in importCalendar, makes SQLiteOpenHelper run onCreate for a new
 * database file, or onUpgrade when the stored version differs from VERSION. Each import then makes
 * sure its table exists, returns early if it already has rows, and otherwise inserts one row per
 * line of its resource in a single transaction. The memo and config tables are created only in
 * onCreate; config starts with one 'notification' row set to 1.
 */
package com.quarador.divination;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DivinationSQL extends SQLiteOpenHelper {
    /**
     * Changing this number makes onUpgrade drop all six tables, user memos and config included;
     * the constructor's imports then refill the four reference tables because they are empty
     * again.
     */
    private static final int VERSION = 6;

    /**
     * Every new instance repeats the four existence checks, and each check opens and closes the
     * database.
     */
    public DivinationSQL(Context context, String name){
        super(context, name, null, VERSION);

        //導入資料
        importCalendar(context);
        importBirth(context);
        importPoem(context);
        importWorship(context);
    }

    void importCalendar(Context context){
        String str[];
        // The resource is read line by line; each non-null line becomes one calendar row.
        InputStream inputStream = context.getResources().openRawResource(R.raw.calendar);

        InputStreamReader file = new InputStreamReader(inputStream);
        BufferedReader buffer = new BufferedReader(file);
        String line;

        SQLiteDatabase db = this.getWritableDatabase();
        // Same definition as in onCreate; IF NOT EXISTS makes this a no-op when onCreate has
        // already built the table.
        String DATABASE_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS calendar" +
                "(id INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL," +
                "date DATETIME," +
                "pengzu TEXT," +
                "auspicious TEXT," +
                "appropriate TEXT," +
                "inauspicious TEXT," +
                "inappropriate TEXT," +
                "conflict TEXT)";

        db.execSQL(DATABASE_CREATE_TABLE);
        //確認是否有資料，有則不加入
        Cursor cursor = db.rawQuery("SELECT * FROM calendar ", null);
        // Any existing row skips the import entirely, so a table that already holds part of the
        // data is not topped up.
        if(cursor!=null && cursor.getCount() > 0){
            cursor.close();
            db.close();
            return;
        }
        cursor.close();
        db.close();

        Log.i("SQL", "importCalendar");
        db = this.getWritableDatabase();
        // All inserts go into one transaction and are committed together at endTransaction.
        db.beginTransaction();

        try {
            while ((line=buffer.readLine())!=null) {
                // Each line needs at least seven comma-separated fields. split drops trailing
                // empty strings, so "2026-01-01,a,b,c,d,e," yields only six, and reading str[6]
                // throws ArrayIndexOutOfBoundsException.
                str = line.split(",");
                ContentValues data = new ContentValues();
                data.put("date", str[0]);
                data.put("pengzu", str[1]);
                data.put("auspicious", str[2]);
                data.put("appropriate", str[3]);
                data.put("inauspicious", str[4]);
                data.put("inappropriate", str[5]);
                data.put("conflict", str[6]);

                db.insert("calendar", null, data);
            }

        } catch (IOException e) {
            // An IOException ends the loop, and the rows inserted before it are still committed
            // because setTransactionSuccessful follows.
            e.printStackTrace();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Same pattern as importCalendar for the birth table, with four fields per line.
     */
    void importBirth(Context context){
        String str[];
        InputStream inputStream = context.getResources().openRawResource(R.raw.birth);

        InputStreamReader file = new InputStreamReader(inputStream);
        BufferedReader buffer = new BufferedReader(file);
        String line;

        SQLiteDatabase db = this.getWritableDatabase();
        String DATABASE_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS birth" +
                "(id INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL," +
                "chMonth TEXT," +
                "chDay TEXT," +
                "content TEXT," +
                "category TEXT" +
                ")";

        db.execSQL(DATABASE_CREATE_TABLE);
        Cursor cursor = db.rawQuery("SELECT * FROM birth ", null);
        if(cursor!=null && cursor.getCount() > 0){
            cursor.close();
            db.close();
            return;
        }
        cursor.close();
        db.close();

        Log.i("SQL", "importBirth");
        db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            while ((line=buffer.readLine())!=null) {
                // Each line needs at least four comma-separated fields, with the same
                // trailing-empty-field rule as in importCalendar.
                str = line.split(",");
                ContentValues data = new ContentValues();
                data.put("chMonth", str[0]);
                data.put("chDay", str[1]);
                data.put("content", str[2]);
                data.put("category", str[3]);

                db.insert("birth", null, data);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Same pattern for the poem table, with twenty fields per line.
     */
    void importPoem(Context context){
        String str[];
        InputStream inputStream = context.getResources().openRawResource(R.raw.poem);

        InputStreamReader file = new InputStreamReader(inputStream);
        BufferedReader buffer = new BufferedReader(file);
        String line;

        SQLiteDatabase db = this.getWritableDatabase();
        String DATABASE_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS poem" +
                "(id INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL," +
                "poemSeq TEXT," +
                "level TEXT," +
                "title TEXT," +
                "poemText TEXT," +
                "solution TEXT," +
                "home TEXT," +
                "self TEXT," +
                "money TEXT," +
                "trade TEXT," +
                "married TEXT," +
                "children TEXT," +
                "walk TEXT," +
                "invest TEXT," +
                "pet TEXT," +
                "findMan TEXT," +
                "lawsuit TEXT," +
                "moving TEXT," +
                "lost TEXT," +
                "sick TEXT," +
                "tomb TEXT" +
                ")";

        db.execSQL(DATABASE_CREATE_TABLE);
        Cursor cursor = db.rawQuery("SELECT * FROM poem ", null);
        if(cursor!=null && cursor.getCount() > 0){
            cursor.close();
            db.close();
            return;
        }
        cursor.close();
        db.close();

        Log.i("SQL", "importPoem");
        db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            while ((line=buffer.readLine())!=null) {
                str = line.split(",");
                ContentValues data = new ContentValues();
                data.put("poemSeq", str[0]);
                data.put("level", str[1]);
                data.put("title", str[2]);
                // Turns the two-character sequence backslash-n into a real newline, so "line
                // one\nline two" becomes two lines; the other poem columns keep the sequence as
                // written.
                data.put("poemText", str[3].replace("\\n", "\n"));
                data.put("solution", str[4]);
                data.put("home", str[5]);
                data.put("self", str[6]);
                data.put("money", str[7]);
                data.put("trade", str[8]);
                data.put("married", str[9]);
                data.put("children", str[10]);
                data.put("walk", str[11]);
                data.put("invest", str[12]);
                data.put("pet", str[13]);
                data.put("findMan", str[14]);
                data.put("lawsuit", str[15]);
                data.put("moving", str[16]);
                data.put("lost", str[17]);
                data.put("sick", str[18]);
                data.put("tomb", str[19]);

                db.insert("poem", null, data);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Same pattern for the worship table, with eleven fields per line.
     */
    void importWorship(Context context){
        String str[];
        InputStream inputStream = context.getResources().openRawResource(R.raw.worship);

        InputStreamReader file = new InputStreamReader(inputStream);
        BufferedReader buffer = new BufferedReader(file);
        String line;

        SQLiteDatabase db = this.getWritableDatabase();
        String DATABASE_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS worship" +
                "(id INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL," +
                "category TEXT," +
                "title TEXT," +
                "name TEXT," +
                "date TEXT," +
                "time TEXT," +
                "offerings TEXT," +
                "worship TEXT," +
                "goldPaper TEXT," +
                "introduction TEXT," +
                "etc TEXT," +
                "image TEXT" +
                ")";

        db.execSQL(DATABASE_CREATE_TABLE);
        Cursor cursor = db.rawQuery("SELECT * FROM worship ", null);
        if(cursor!=null && cursor.getCount() > 0){
            cursor.close();
            db.close();
            return;
        }
        cursor.close();
        db.close();

        Log.i("SQL", "importWorship");
        db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            while ((line=buffer.readLine())!=null) {
                str = line.split(",");
                ContentValues data = new ContentValues();
                // Every text column except image has its backslash-n sequences turned into
                // newlines.
                data.put("category", str[0].replace("\\n", "\n"));
                data.put("title", str[1].replace("\\n", "\n"));
                data.put("name", str[2].replace("\\n", "\n"));
                data.put("date", str[3].replace("\\n", "\n"));
                data.put("time", str[4].replace("\\n", "\n"));
                data.put("offerings", str[5].replace("\\n", "\n"));
                data.put("worship", str[6].replace("\\n", "\n"));
                data.put("goldPaper", str[7].replace("\\n", "\n"));
                data.put("introduction", str[8].replace("\\n", "\n"));
                data.put("etc", str[9].replace("\\n", "\n"));
                // image is stored verbatim, without newline conversion.
                data.put("image", str[10]);

                db.insert("worship", null, data);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * SQLiteOpenHelper calls this when the database file is first created and, here, again from
     * onUpgrade. It leaves the four reference tables empty for the constructor's imports to fill.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 建立資料表
        String DATABASE_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS calendar" +
                "(id INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL," +
                "date DATETIME," +
                "pengzu TEXT," +
                "auspicious TEXT," +
                "appropriate TEXT," +
                "inauspicious TEXT," +
                "inappropriate TEXT," +
                "conflict TEXT)";
        db.execSQL(DATABASE_CREATE_TABLE);

        DATABASE_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS birth" +
                "(id INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL," +
                "chMonth TEXT," +
                "chDay TEXT," +
                "content TEXT," +
                "category TEXT" +
                ")";
        db.execSQL(DATABASE_CREATE_TABLE);

        DATABASE_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS poem" +
                "(id INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL," +
                "poemSeq TEXT," +
                "level TEXT," +
                "title TEXT," +
                "poemText TEXT," +
                "solution TEXT," +
                "home TEXT," +
                "self TEXT," +
                "money TEXT," +
                "trade TEXT," +
                "married TEXT," +
                "children TEXT," +
                "walk TEXT," +
                "invest TEXT," +
                "pet TEXT," +
                "findMan TEXT," +
                "lawsuit TEXT," +
                "moving TEXT," +
                "lost TEXT," +
                "sick TEXT," +
                "tomb TEXT" +
                ")";
        db.execSQL(DATABASE_CREATE_TABLE);

        DATABASE_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS worship" +
                "(id INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL," +
                "category TEXT," +
                "title TEXT," +
                "name TEXT," +
                "date TEXT," +
                "time TEXT," +
                "offerings TEXT," +
                "worship TEXT," +
                "goldPaper TEXT," +
                "introduction TEXT," +
                "etc TEXT," +
                "image TEXT" +
                ")";
        db.execSQL(DATABASE_CREATE_TABLE);

        DATABASE_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS memo" +
                "(id INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL," +
                "title VARCHAR," +
                "content VARCHAR," +
                "date DATETIME)";
        db.execSQL(DATABASE_CREATE_TABLE);

        // config has no key or unique constraint; rows are found by name, as ConfigFragment does
        // when it updates 'notification'.
        DATABASE_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS config" +
                "(name TEXT," +
                "textValue text ," +
                "intValue int)";
        db.execSQL(DATABASE_CREATE_TABLE);

        DATABASE_CREATE_TABLE = "INSERT INTO config VALUES ('notification', '', 1)";
        // Notifications start out on (intValue 1) in every newly created database.
        db.execSQL(DATABASE_CREATE_TABLE);

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops everything regardless of oldVersion and newVersion, so any upgrade starts from
        // empty tables.
        db.execSQL("DROP TABLE IF EXISTS calendar");
        db.execSQL("DROP TABLE IF EXISTS birth");
        db.execSQL("DROP TABLE IF EXISTS poem");
        db.execSQL("DROP TABLE IF EXISTS worship");
        db.execSQL("DROP TABLE IF EXISTS memo");
        db.execSQL("DROP TABLE IF EXISTS config");
        onCreate(db);
    }
}
