/*
 * At each process start, seeds the database from a raw SQL script when no category table exists.
 * It then starts one background download for whichever of the eight pause clips, 2.mp3 to 16.mp3,
 * are not yet on disk.
 */
package com.ixdatra.tea;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The start: fills the lessons database from res/raw/lessons.sql while it has no category table, and
 * fetches the pause files that Practice plays in place of the user's lines.
 */
public class TeaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SQLiteDatabase db = openOrCreateDatabase(Config.dbName, MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("select name from sqlite_master where type=? and name=?",
                new String[]{"table", "category"});
        if (cursor.getCount() == 0) {
            // The \\A delimiter makes Scanner return the whole resource as a single token.
            String sql = new Scanner(getResources().openRawResource(R.raw.lessons), "UTF-8")
                    .useDelimiter("\\A").next();
            // execSQL runs one statement per call, so the script is cut at every ';'. Blank
            // pieces, such as the text after the last ';', are skipped.
            for (String statement : sql.split(";")) {
                if (!statement.trim().isEmpty())
                    db.execSQL(statement);
            }
        }
        cursor.close();
        db.close();

        // ParcticeFragment.GetSecond names the pause files 2.mp3, 4.mp3, ..., 16.mp3.
        ArrayList<String> forDownload = new ArrayList<>();
        for (int i = 2; i <= 16; i += 2) {
            if (!new File(Config.GET_PATH(this) + i + ".mp3").exists())
                forDownload.add(i + ".mp3");
        }
        if (!forDownload.isEmpty())
            new Download_TASK(this, forDownload).execute();
    }
}
