/*
 * Lists the saved recordings and plays whichever one the user taps. onCreate finds the player
 * views, then LoadData reads the records table, newest rdate first, into allrec. It shows the list
 * through RecordAdapter, which fills the name and date views for each row. A tap builds a file Uri
 * under the app path's "records/" folder and hands it to the shared AudioWife player, bound to
 * this screen's play, pause, seek and time views. Leaving the screen pauses and releases that
 * player and closes the activity.
 */
package com.ixdatra.tea;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import nl.changer.audiowife.AudioWife;

public class RecordActivity extends AppCompatActivity {
    private TextView mPlaybackTime, mRunTime, mTotalTime;
    private SeekBar mMediaSeekBar;
    private View mPlayMedia;
    /**
     * Filled once by LoadData and handed to the adapter; items are not added or removed later.
     */
    ArrayList<Record> allrec = new ArrayList<>();
    private View mPauseMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        mPlayMedia = findViewById(R.id.play);
        mPauseMedia = findViewById(R.id.pause);
        mMediaSeekBar = findViewById(R.id.media_seekbar);
        mRunTime = findViewById(R.id.run_time);
        mTotalTime = findViewById(R.id.total_time);
        // Called after the player views are found, because the click handler binds them to
        // AudioWife.
        LoadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and release sit in separate try blocks, so an exception from pause still lets
        // release run.
        try {
            AudioWife.getInstance().pause();
        }catch (Exception e){

        }
        try {
            AudioWife.getInstance().release();
        }catch (Exception e){

        }
        // The activity ends whenever it is paused, so returning to it starts a fresh list and
        // player.
        finish();
    }

    private void LoadData() {
        SQLiteDatabase db = openOrCreateDatabase(Config.dbName, MODE_PRIVATE, null);
        // The rows come back sorted on rdate by its stored value, highest first.
        Cursor cursor = db.rawQuery("select * from records order by rdate desc", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Record r = new Record();
                r.rname = cursor.getString(cursor.getColumnIndex("rname"));
                r.rdate = cursor.getString(cursor.getColumnIndex("rdate"));
                r.rfile = cursor.getString(cursor.getColumnIndex("rfile"));
                allrec.add(r);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        ListView lst = findViewById(R.id.lstRecord);

        RecordAdapter adp = new RecordAdapter(this, R.layout.item_recorder, allrec);
        lst.setAdapter(adp);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's rfile name is appended to the app path plus "records/". Tapping again
                // re-initialises the shared player with the new file before playing.
                String filename = ((Record) parent.getItemAtPosition(position)).rfile;
                Uri uri = Uri.fromFile(new File(Config.GET_PATH(RecordActivity.this) + "records/" + filename));
                AudioWife.getInstance().init(RecordActivity.this, uri)
                        .setPlayView(mPlayMedia)
                        .setPauseView(mPauseMedia)
                        .setSeekBar(mMediaSeekBar)
                        .setRuntimeView(mRunTime)
                        .setTotalTimeView(mTotalTime);
                AudioWife.getInstance().play();
            }
        });
    }

    class RecordAdapter extends ArrayAdapter<Record> {
        /**
         * The adapter keeps its own copy of the list taken at construction, and getView reads from
         * this copy.
         */
        private ArrayList<Record> ResultList = new ArrayList<Record>();

        public RecordAdapter(Context context, int textViewResourceId, ArrayList<Record> TaskList) {
            super(context, textViewResourceId, TaskList);
            ResultList.addAll(TaskList);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RecordAdapter.ViewHolder holder = null;

            // A row view is inflated only when none is offered for reuse. Its two TextViews are
            // kept in a ViewHolder stored as the tag, so reused rows skip the lookups.
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.item_recorder, null);

                holder = new RecordAdapter.ViewHolder();
                holder.txtname = convertView.findViewById(R.id.txt_item_category_name);
                holder.txtDate = convertView.findViewById(R.id.txt_item_record_date);
                convertView.setTag(holder);

            } else {
                holder = (RecordAdapter.ViewHolder) convertView.getTag();
            }
            Record t = ResultList.get(position);
            holder.txtname.setText(t.rname);
            holder.txtDate.setText(t.rdate);
            return convertView;

        }

        private class ViewHolder {
            TextView txtname, txtDate;
        }
    }
}
