/*
 * Hosts four screens in R.id.content, switched by the bottom navigation bar. Before showing the
 * first screen, it checks that each sound file named in the Sentences table exists locally. Any
 * missing file is fetched through Download_TASK, which then calls ShowData. SelectedCategory
 * carries the category tapped in CategoryActivity.
 */
package com.ixdatra.tea;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.io.File;
import java.util.ArrayList;

public class ConversationActivity extends AppCompatActivity {

    /**
     * Starts as an empty instance, so a read before any tap gets an object rather than null.
     */
    public static categoryClass SelectedCategory = new categoryClass();

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            FragmentManager frag = getSupportFragmentManager();
            FragmentTransaction trans = frag.beginTransaction();

            // Each id puts a new fragment in place of whatever R.id.content holds, and returning
            // true marks the item selected. For an unknown id it returns false and the begun
            // transaction is never committed.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    trans.replace(R.id.content, new listensFragment()).commit();
                    return true;
                case R.id.navigation_dashboard:
                    trans.replace(R.id.content, new QuizFragment()).commit();
                    return true;
                case R.id.navigation_notifications:
                    trans.replace(R.id.content, new ParcticeFragment()).commit();
                    return true;
                case R.id.navigation_Record:
                    trans.replace(R.id.content, new RecordFragment()).commit();
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);


        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // A null tint list shows the icons in their own colours instead of the default tint.
        navigation.setItemIconTintList(null);

        boolean allFilesDownloaded = true;

        ArrayList<String> forDownload = new ArrayList<>();

        SQLiteDatabase db = openOrCreateDatabase(Config.dbName, Context.MODE_PRIVATE, null);
        // Checks every row of Sentences, not only those of SelectedCategory.
        Cursor cursor = db.rawQuery("select * from Sentences ;", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // A null sesound is still added to forDownload; Download_TASK skips null names.
                String sesound = cursor.getString(cursor.getColumnIndex("sesound"));

                File f = new File(Config.GET_PATH(ConversationActivity.this) + sesound);
                if (!f.exists()) {
                    allFilesDownloaded = false;
                    forDownload.add(sesound);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();

        // The first screen appears only when no audio is missing. Otherwise Download_TASK calls
        // ShowData when it finishes.
        if (allFilesDownloaded) {
            ShowData();
        } else {
            new Download_TASK(ConversationActivity.this, forDownload, ConversationActivity.this).execute();
        }
    }

    public void ShowData() {
        FragmentManager frag = getSupportFragmentManager();
        FragmentTransaction trans = frag.beginTransaction();
        // ShowData can run from the task's onPostExecute after the activity state is saved. A
        // plain commit would throw IllegalStateException at that point.
        trans.replace(R.id.content, new listensFragment()).commitAllowingStateLoss();
    }

}
