/*
 * Shows the sentences of the selected category in a list and plays their sound files one after
 * another through the shared AudioWife player. onCreateView fills the header and calls
 * LoadDataAndDisplayIt to load the Sentences rows into allSent. It then binds the player to the
 * sentence at index current and adds a completion listener. Each completion calls playNext, which
 * advances current, rebinds the player to the next file, starts it and scrolls the list to that
 * row. onPause releases the player and rewinds current to 0.
 */
package com.ixdatra.tea;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import nl.changer.audiowife.AudioWife;

public  class listensFragment extends Fragment{


    /**
     * Holds the rows in sesort order; list positions and current share these indices.
     */
    ArrayList <sentenceClass> allSent ;
    ListView lst_conversation ;
    View view ;
    /**
     * Index of the sentence loaded into the player; only playNext increments it and only onPause
     * resets it.
     */
    int current=0;
    ImageView img_category;
    TextView txt_Category;

    private TextView mPlaybackTime ;
    private TextView mRunTime ;
    private TextView mTotalTime ;
    private SeekBar mMediaSeekBar ;
    private View mPlayMedia;
    private View mPauseMedia;
    /**
     * Kept so that onDestroyView removes the same listener instance that was added.
     */
    private MediaPlayer.OnCompletionListener onCompletion;

    @Override
    public void onPause() {
        super.onPause();
        AudioWife.getInstance().release();
        // Playback set up by a later onCreateView then starts again from the first sentence.
        current=0;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_listens, container, false);
        lst_conversation=view.findViewById(R.id.lst_Conversation);
        mPlayMedia = view.findViewById(R.id.play);
        mPauseMedia = view.findViewById(R.id.pause);
        mMediaSeekBar = view.findViewById(R.id.media_seekbar);
        mRunTime = view.findViewById(R.id.run_time);
        mTotalTime = view.findViewById(R.id.total_time);
        img_category=view.findViewById(R.id.item_img_category);
        txt_Category=view.findViewById(R.id.item_category_name);
        txt_Category.setText(ConversationActivity.SelectedCategory.cname);


        // The path is plain string concatenation, so any separator has to come from GET_PATH or
        // cphoto.
        File wallpaperDirectory = new File(Config.GET_PATH(getActivity()) + ConversationActivity.SelectedCategory.cphoto);
        // If the file is missing, the image view keeps whatever the layout gives it.
        if (wallpaperDirectory.exists()) {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(wallpaperDirectory.getAbsolutePath(), bmOptions);
            img_category.setImageBitmap(bitmap);
        }

        LoadDataAndDisplayIt();

        // get(current) would throw on an empty list; in this case no player is bound and
        // onCompletion stays null.
        if (allSent.isEmpty()) {
            return view;
        }

        Uri uri = Uri.fromFile(new File(Config.GET_PATH(getActivity()) + allSent.get(current).sesound));
        // Binds the player controls to the first sentence's file; playNext repeats the same
        // binding for each later file.
        AudioWife.getInstance().init(getActivity(), uri)
                .setPlayView(mPlayMedia)
                .setPauseView(mPauseMedia)
                .setSeekBar(mMediaSeekBar)
                .setRuntimeView(mRunTime)
                .setTotalTimeView(mTotalTime);
        // When a sentence finishes, move on to the next one
        AudioWife.getInstance().addOnCompletionListener(onCompletion = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    // Waits 200 ms between sentences on the callback thread before switching
                    // files.
                    Thread.sleep(200);
                    // current is always a valid index here, so playNext always runs. After the
                    // last of 3 sentences, current goes from 2 to 3 and get(3) throws inside
                    // playNext's catch, so playback stops with current left at 3.
                    if(current<allSent.size())
                    playNext();
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        });

        return  view;
    }

    /**
     * The shared player outlives this view, so the view's completion listener leaves with it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AudioWife.getInstance().removeOnCompletionListener(onCompletion);
    }


    private void playNext(){
        // Incremented before the lookup, so the new index decides which file is loaded.
        current++;
        try {
                Uri uri2 = Uri.fromFile(new File(Config.GET_PATH(getActivity())+ allSent.get(current).sesound));
                // The old player is released before init builds one for the next file.
                AudioWife.getInstance().release();
                AudioWife.getInstance().init(getActivity(), uri2)
                        .setPlayView(mPlayMedia)
                        .setPauseView(mPauseMedia)
                        .setSeekBar(mMediaSeekBar)
                        .setRuntimeView(mRunTime)
                        .setTotalTimeView(mTotalTime);
                AudioWife.getInstance().play();

            // The adapter uses allSent's order, so current is also the row position of the playing
            // sentence.
            lst_conversation.setSelection(current);
        } catch (Exception ex) {
        }
    }


    private void LoadDataAndDisplayIt() {

        // Opens the app-private database; it stays open until the adapter is set and is closed at
        // the end.
        SQLiteDatabase db = getActivity().openOrCreateDatabase(Config.dbName, Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("select * from Sentences where cid=? order by sesort; ",
                new String[]{String.valueOf(ConversationActivity.SelectedCategory.id)});
        // A new list is created on each call, so reloading replaces the rows rather than
        // appending.
        allSent = new ArrayList<>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                sentenceClass c = new sentenceClass();
                c.cid = cursor.getString(cursor.getColumnIndex("cid"));
                c.seid = cursor.getString(cursor.getColumnIndex("seid"));
                c.seman = cursor.getString(cursor.getColumnIndex("seman"));
                c.sesort = cursor.getInt(cursor.getColumnIndex("sesort"));
                // The setext column is stored in the stext field.
                c.stext = cursor.getString(cursor.getColumnIndex("setext"));
                c.sesound = cursor.getString(cursor.getColumnIndex("sesound"));
                allSent.add(c);

                cursor.moveToNext();
            }
        }
        cursor.close();

        // This is the same ListView as lst_conversation.
        ListView lst = view.findViewById(R.id.lst_Conversation);

        SentAdapter adp = new SentAdapter(getActivity(), R.layout.item_line, allSent);
        lst.setAdapter(adp);
        db.close();
    }

    class SentAdapter extends ArrayAdapter<sentenceClass> {
        /**
         * getView reads from this copy taken at construction, not from the list the base adapter
         * holds.
         */
        private ArrayList<sentenceClass> ResultList = new ArrayList<>();

        public SentAdapter(Context context, int textViewResourceId, ArrayList<sentenceClass> TaskList2) {
            super(context, textViewResourceId, TaskList2);
            ResultList.addAll(TaskList2);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // New row views are inflated once and their two TextViews are cached in a ViewHolder
            // tag for reuse.
            if (convertView == null) {
                convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_line, null);

                holder = new ViewHolder();
                holder.txtname = convertView.findViewById(R.id.txt_item_person_name);
                holder.txtsent = convertView.findViewById(R.id.txt_item_person_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final sentenceClass t = ResultList.get(position);
            // For seman "A" and stext "Hello", the row shows "A : " followed by "Hello".
            holder.txtname.setText(t.seman + " : ");
            holder.txtsent.setText(t.stext);

            return convertView;
        }


        private class ViewHolder {

            TextView txtname, txtsent;
        }
    }

}
