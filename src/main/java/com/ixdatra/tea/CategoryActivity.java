/*
 * Lists the categories stored in the local category table and opens ConversationActivity for the
 * one tapped. onCreate reads every row into allCat and collects the photo names that have no file
 * yet. When every photo is present it calls ShowData directly. Otherwise it starts Download_TASK
 * with itself as the callback activity, and the task calls ShowData once the downloads end. The
 * category chosen in the list is passed on through the static
 * ConversationActivity.SelectedCategory field.
 */
package com.ixdatra.tea;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class CategoryActivity extends AppCompatActivity {

    /**
     * Filled in onCreate and only read later by ShowData, so ShowData must not run before onCreate
     * has loaded it.
     */
    ArrayList<categoryClass> allCat;
    /**
     * Holds the cphoto name of each row whose file is missing; if two rows share a photo name, it
     * is listed twice.
     */
    ArrayList<String> forDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        boolean allFilesDownloaded = true;

        forDownload = new ArrayList<>();
        allCat = new ArrayList<>();

        SQLiteDatabase db = openOrCreateDatabase(Config.dbName, Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("select * from category ;", null);
        // An empty table leaves allFilesDownloaded true, so ShowData shows an empty list straight
        // away.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Walks the rows with moveToNext for getCount steps, reading cid, cname and cphoto by
            // column name.
            for (int i = 0; i < cursor.getCount(); i++) {
                categoryClass c = new categoryClass();
                c.id = cursor.getString(cursor.getColumnIndex("cid"));
                c.cname = cursor.getString(cursor.getColumnIndex("cname"));
                c.cphoto = cursor.getString(cursor.getColumnIndex("cphoto"));

                // The path is Config.GET_PATH and cphoto joined as plain strings, with no
                // separator added between them.
                File f = new File(Config.GET_PATH(CategoryActivity.this) + c.cphoto);
                if (!f.exists()) {
                    allFilesDownloaded = false;
                    forDownload.add(c.cphoto);
                }
                // Every row is added, whether or not its photo exists, so the list keeps table
                // order.
                allCat.add(c);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();

        if (allFilesDownloaded) {
            ShowData();
        } else {

            // Passing the activity as the third argument selects the task's dialog-and-callback
            // mode.
            new Download_TASK(CategoryActivity.this, forDownload, CategoryActivity.this).execute();
        }

    }

    public void ShowData() {
        ListView lst = findViewById(R.id.lstCategory);

        CategoryAdapter adp = new CategoryAdapter(CategoryActivity.this, R.layout.item_category, allCat);
        lst.setAdapter(adp);

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item at position i is the allCat entry at i. It stays in the static field
                // until another tap replaces it.
                ConversationActivity.SelectedCategory = (categoryClass) adapterView.getItemAtPosition(i);
                startActivity(new Intent(CategoryActivity.this, ConversationActivity.class));
            }
        });
    }

    class CategoryAdapter extends ArrayAdapter<categoryClass> {
        /**
         * A copy taken once in the constructor; getView reads each row from it by position.
         */
        private ArrayList<categoryClass> ResultList = new ArrayList<>();

        public CategoryAdapter(Context context, int textViewResourceId,
                               ArrayList<categoryClass> TaskList) {
            super(context, textViewResourceId, TaskList);
            ResultList.addAll(TaskList);
        }

        private class ViewHolder {
            TextView txtname;
            ImageView photo;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Inflates and looks up child views only when no recycled view is offered; reused rows
            // get their holder back from the tag.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.item_category, null);

                holder = new ViewHolder();
                holder.txtname = convertView.findViewById(R.id.item_category_name);
                holder.photo = convertView.findViewById(R.id.item_img_category);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            categoryClass t = ResultList.get(position);
            holder.txtname.setText(t.cname);
            File wallpaperDirectory = new File(Config.GET_PATH(CategoryActivity.this) + t.cphoto);

            // Decodes the file at full size on each bind. When the file is absent, the image view
            // is left as it was.
            if (wallpaperDirectory.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();

                Bitmap bitmap = BitmapFactory.decodeFile(wallpaperDirectory.getAbsolutePath(), bmOptions);
                holder.photo.setImageBitmap(bitmap);
            }

            return convertView;
        }

    }

}
