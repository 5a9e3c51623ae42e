/*
 * Runs a two-speaker dialogue practice screen. It reads the lines of the currently selected
 * category from the local SQLite Sentences table in sesort order, lists them, and plays their
 * recordings one after another through the shared AudioWife player. Tapping one of the two speaker
 * layouts sets selectedPartner, which decides two things: which speaker's rows the adapter
 * relabels as "ME", and which rows playback swaps for a file named after a number derived from the
 * line's word count. The completion listener chains playback through playNext, which advances the
 * shared index current, reloads the player and scrolls the list. Playing is refused until a
 * partner is chosen.
 */
package com.ixdatra.tea;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.util.ArrayList;

import nl.changer.audiowife.AudioWife;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ParcticeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ParcticeFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores the two string arguments that onCreate reads
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    TextView txt_Category;
    ListView lst_conversation;
    ImageView img_category;
    View view;
    /**
     * Rows of the current category in sesort order, indexed by current; LoadDataAndDisplayIt
     * replaces it with a new list on each call.
     */
    ArrayList<sentenceClass> allSent;
    /**
     * Index in allSent of the line loaded into the player; playNext advances it, and it returns to
     * 0 once it runs past the last row.
     */
    int current = 0;
    /**
     * 0 until a partner is chosen. 1 makes rows whose seman is "ahmad" the user's lines, and 2
     * does the same for "john"; both comparisons ignore case.
     */
    int selectedPartner = 0;
    /**
     * Checked by both partner layouts, which refuse to switch partner while it is true.
     */
    boolean IsPlayingSound = false;
    RelativeLayout layoutAhmad, layoutJon;
    CircularImageView imgAhmad, imgJon;

    /**
     * Set in onAttach only when the host activity implements the callback, and cleared in
     * onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public ParcticeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ParcticeFragment.
     */
    public static ParcticeFragment newInstance(String param1, String param2) {
        // Arguments go into the fragment's Bundle so they are restored when Android re-creates the
        // fragment.
        ParcticeFragment fragment = new ParcticeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor, leaving both
        // params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Views handed to AudioWife on every init, so each newly loaded recording drives the same
     * play, pause, seek bar and time views.
     */
    private View mPlayMedia;
    private View mPauseMedia;
    private SeekBar mMediaSeekBar;
    private TextView mRunTime;
    private TextView mTotalTime;
    /**
     * Kept so onDetach can remove exactly this listener from the shared player.
     */
    private MediaPlayer.OnCompletionListener onCompletion;

    /**
     * Inflates the layout and wires the two partner selectors, the completion chain and the play
     * button. It then loads the category's lines, so allSent is filled before any tap handler can
     * read it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_parctice, container, false);
        lst_conversation = view.findViewById(R.id.lst_Conversation);
        mPlayMedia = view.findViewById(R.id.play);
        mPauseMedia = view.findViewById(R.id.pause);
        mMediaSeekBar = view.findViewById(R.id.media_seekbar);
        mRunTime = view.findViewById(R.id.run_time);
        mTotalTime = view.findViewById(R.id.total_time);
        layoutAhmad = view.findViewById(R.id.layout_ahmad);
        layoutJon = view.findViewById(R.id.layout_jon);
        imgAhmad = view.findViewById(R.id.img_ahmad);
        imgJon = view.findViewById(R.id.img_jon);

        // Selecting this layout gives its own image a border width of 8 and clears the other's,
        // then restarts the conversation from the first line.
        layoutAhmad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A category without lines has nothing to practise.
                if (allSent.isEmpty())
                    return;
                if (!IsPlayingSound) {
                    imgAhmad.setBorderWidth(8);
                    imgJon.setBorderWidth(0);
                    // A tap on this partner's layout makes "john" rows the user's lines (see
                    // selectedPartner).
                    selectedPartner = 2;
                    // Restarting at the first line keeps current in step with the player, which is
                    // reloaded below.
                    current = 0;
                    mMediaSeekBar.setProgress(0);
                    // The previous recording is stopped and released before a new one is loaded
                    // into the shared player.
                    AudioWife.getInstance().pause();
                    AudioWife.getInstance().release();
                    // Always prepares the first line.
                    Uri uri = Uri.fromFile(new File(Config.GET_PATH(getActivity()) + allSent.get(current).sesound));
                    AudioWife.getInstance().init(getActivity(), uri).
                            setPlayView(mPlayMedia).
                            setPauseView(mPauseMedia).
                            setSeekBar(mMediaSeekBar).
                            setRuntimeView(mRunTime).
                            setTotalTimeView(mTotalTime);
                    // current was just set to 0, so this always rewinds the seek bar.
                    if (current == 0)
                        mMediaSeekBar.setProgress(0);
                    // With selectedPartner fixed at 2 here, only the john branch can run. When the
                    // first line is the user's, its recording is replaced by a file named from
                    // GetSecond's count; for example, a five-word line loads 4.mp3 from the Config
                    // path.
                    if (selectedPartner == 1 && allSent.get(0).seman.toLowerCase().equals("ahmad")) {
                        try {
                            int valueSec = GetSecond(allSent.get(0).stext);
                            uri = Uri.fromFile(new File(Config.GET_PATH(getActivity()) + valueSec + ".mp3"));
                            AudioWife.getInstance().release();
                            AudioWife.getInstance().init(getActivity(), uri).
                                    setPlayView(mPlayMedia).
                                    setPauseView(mPauseMedia).
                                    setSeekBar(mMediaSeekBar).
                                    setRuntimeView(mRunTime).
                                    setTotalTimeView(mTotalTime);
                        } catch (Exception e) {
                            // Any failure while loading the substitute is only logged; the partner
                            // switch and list refresh still go ahead.
                            e.printStackTrace();
                        }
                    } else if (selectedPartner == 2 && allSent.get(0).seman.toLowerCase().equals("john")) {
                        try {
                            int valueSec = GetSecond(allSent.get(0).stext);
                            uri = Uri.fromFile(new File(Config.GET_PATH(getActivity()) + valueSec + ".mp3"));
                            AudioWife.getInstance().release();
                            AudioWife.getInstance().init(getActivity(), uri).
                                    setPlayView(mPlayMedia).
                                    setPauseView(mPauseMedia).
                                    setSeekBar(mMediaSeekBar).
                                    setRuntimeView(mRunTime).
                                    setTotalTimeView(mTotalTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Rebuilds the adapter so rows are recoloured and relabelled for the new
                    // selectedPartner.
                    LoadDataAndDisplayIt();
                } else {
                    // Reached only while IsPlayingSound is true.
                    Toast.makeText(getActivity(), "Stop playing sound first.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Mirrors the other layout, but with selectedPartner 1, so "ahmad" rows become the user's
        // lines and this layout's image gets the border.
        layoutJon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allSent.isEmpty())
                    return;
                if (!IsPlayingSound) {
                    imgAhmad.setBorderWidth(0);
                    imgJon.setBorderWidth(8);
                    selectedPartner = 1;
                    current = 0;
                    AudioWife.getInstance().pause();
                    AudioWife.getInstance().release();
                    Uri uri = Uri.fromFile(new File(Config.GET_PATH(getActivity()) + allSent.get(current).sesound));
                    AudioWife.getInstance().init(getActivity(), uri).
                            setPlayView(mPlayMedia).
                            setPauseView(mPauseMedia).
                            setSeekBar(mMediaSeekBar).
                            setRuntimeView(mRunTime).
                            setTotalTimeView(mTotalTime);
                    if (current == 0)
                        mMediaSeekBar.setProgress(0);

                    // With selectedPartner 1, only the ahmad branch can match; a first line spoken
                    // by the user loads the GetSecond-numbered file instead of its own recording.
                    if (selectedPartner == 1 && allSent.get(0).seman.toLowerCase().equals("ahmad")) {
                        try {
                            int valueSec = GetSecond(allSent.get(0).stext);
                            uri = Uri.fromFile(new File(Config.GET_PATH(getActivity()) + valueSec + ".mp3"));
                            AudioWife.getInstance().release();
                            AudioWife.getInstance().init(getActivity(), uri).
                                    setPlayView(mPlayMedia).
                                    setPauseView(mPauseMedia).
                                    setSeekBar(mMediaSeekBar).
                                    setRuntimeView(mRunTime).
                                    setTotalTimeView(mTotalTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (selectedPartner == 2 && allSent.get(0).seman.toLowerCase().equals("john")) {
                        try {
                            int valueSec = GetSecond(allSent.get(0).stext);
                            uri = Uri.fromFile(new File(Config.GET_PATH(getActivity()) + valueSec + ".mp3"));
                            AudioWife.getInstance().release();
                            AudioWife.getInstance().init(getActivity(), uri).
                                    setPlayView(mPlayMedia).
                                    setPauseView(mPauseMedia).
                                    setSeekBar(mMediaSeekBar).
                                    setRuntimeView(mRunTime).
                                    setTotalTimeView(mTotalTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Rewinds the seek bar after the player has been reloaded.
                    mMediaSeekBar.setProgress(0);
                    // Redraws the rows so the "ME" labels follow the new partner.
                    LoadDataAndDisplayIt();
                } else {
                    Toast.makeText(getActivity(), "Stop playing sound first.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Registered on the shared player each time the view is created; onDetach removes it
        // through the onCompletion field.
        AudioWife.getInstance().addOnCompletionListener(onCompletion = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                try {
                    // Waits 200 ms between one line ending and the next starting; an interrupt
                    // skips advancing.
                    Thread.sleep(200);
                    // When current is the last index, playNext still runs. For example, with 3
                    // rows and current 2 it steps to 3, fails to fetch that row and resets current
                    // to 0, which ends the chain.
                    if (current < allSent.size())
                        playNext();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        mPlayMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback needs a partner chosen first, because the role checks depend on
                // selectedPartner.
                if (selectedPartner == 0) {
                    Toast.makeText(getActivity(), "Please select a Partner", Toast.LENGTH_SHORT).show();
                } else {
                    // Playback uses whatever recording the player last loaded, normally the first
                    // line prepared by a partner tap.
                    mPlayMedia.setVisibility(View.INVISIBLE);
                    AudioWife.getInstance().play();
                }
            }
        });

        LoadDataAndDisplayIt();
        return view;
    }


    /**
     * Forwards the Uri to the host activity if it registered as a listener, and does nothing
     * otherwise.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the callback still work; the fragment just starts with no
        // partner chosen and at the first line.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            selectedPartner = 0;
            current = 0;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releasing the shared player and removing this fragment's completion listener keep a
        // finishing track from calling playNext after the fragment is detached.
        AudioWife.getInstance().release();
        AudioWife.getInstance().removeOnCompletionListener(onCompletion);
        mListener = null;
    }

    /**
     * Optional callback for activities that contain this fragment, used to
     * pass interactions in this fragment on to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Advances current and loads that line. For one of the user's rows the recording is swapped
     * for the GetSecond-numbered file; otherwise the row's own sesound file plays. In both cases
     * play starts at once, so the chain continues through completion callbacks, and running past
     * the last row lands in the outer catch.
     */
    private void playNext() {
        current++;
        try {
            // The path is the Config directory plus the row's sesound name; get throws here once
            // current equals allSent.size().
            Uri uri = Uri.fromFile(new File(Config.GET_PATH(getActivity()) + allSent.get(current).sesound));
            AudioWife.getInstance().release();
            AudioWife.getInstance().init(getActivity(), uri).
                    setPlayView(mPlayMedia).setPauseView(mPauseMedia).
                    setSeekBar(mMediaSeekBar).setRuntimeView(mRunTime).
                    setTotalTimeView(mTotalTime);

             // The same role test the adapter uses, so the user's own lines are not played from
             // their sesound file.
             if (selectedPartner == 1 && allSent.get(current).seman.toLowerCase().equals("ahmad")) {
                try {
                    // Example: a 7-word line gives GetSecond 4, so 4.mp3 is loaded and played in
                    // its place.
                    int valueSec = GetSecond(allSent.get(current).stext);
                    uri = Uri.fromFile(new File(Config.GET_PATH(getActivity()) + valueSec + ".mp3"));
                    AudioWife.getInstance().release();
                    AudioWife.getInstance().init(getActivity(), uri).
                            setPlayView(mPlayMedia).setPauseView(mPauseMedia).
                            setSeekBar(mMediaSeekBar).setRuntimeView(mRunTime).
                            setTotalTimeView(mTotalTime);
                    // Started directly here, because the chain runs from completion callbacks
                    // rather than from the play button.
                    AudioWife.getInstance().play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (selectedPartner == 2 && allSent.get(current).seman.toLowerCase().equals("john")) {
                try {
                    int valueSec = GetSecond(allSent.get(current).stext);
                    uri = Uri.fromFile(new File(Config.GET_PATH(getActivity()) + valueSec + ".mp3"));
                    AudioWife.getInstance().release();
                    AudioWife.getInstance().init(getActivity(), uri).
                            setPlayView(mPlayMedia).setPauseView(mPauseMedia).
                            setSeekBar(mMediaSeekBar).setRuntimeView(mRunTime).
                            setTotalTimeView(mTotalTime);
                    AudioWife.getInstance().play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {


                // The partner's line plays from the recording loaded above.
                AudioWife.getInstance().play();
            }
        } catch (Exception e) {
            // Reaching past the last row, or a failure while loading a partner's recording,
            // returns current to 0 and stops the chain without scrolling.
            current = 0;
            return;
        } // No Fies to Play

        try {
            // Scrolls the list so the row now playing is visible; a failure here is ignored.
            lst_conversation.setSelection(current);
        } catch (Exception e) {

        }
    }

    /**
     * Turns a line's word count into an even number from 2 to 16. It takes about half the words,
     * rounded up and capped at 16, then raises an odd result to the next even value. Words are the
     * pieces between single spaces, so extra spaces count as empty words.
     */
    private int GetSecond(String stext) {
        int ret;
        // An empty string still splits into one piece, so it yields 2.
        String[] list = stext.split(" ");
        // Examples: 4 words give 2; 5 give 3, then 4; 31 and 32 give 16; 40 take the final branch
        // and also give 16.
        if (list.length % 2 == 0 && list.length <= 32) {
            ret = list.length / 2;
        } else if (list.length % 2 != 0 && list.length < 32) {
            ret = (list.length + 1) / 2;
        } else
            ret = 16;

        // Keeps the result even; for example, 3 becomes 4 and 1 becomes 2.
        if (ret%2 != 0)
        ret++;
        return ret;
    }

    /**
     * Reads every Sentences row whose cid matches the category chosen in ConversationActivity into
     * a fresh allSent, ordered by sesort, then installs a new SentAdapter on the list. Each call
     * opens and closes the database, and an empty result leaves allSent empty, which the partner
     * layouts check before indexing.
     */
    private void LoadDataAndDisplayIt() {
        SQLiteDatabase db =
                getActivity().openOrCreateDatabase(
                        Config.dbName, Context.MODE_PRIVATE, null);

        // The category id is bound as a query parameter rather than joined into the SQL text.
        Cursor cursor = db.rawQuery("select * from Sentences where " +
                "cid=? order by sesort; ",
                new String[]{String.valueOf(ConversationActivity.SelectedCategory.id)});
        allSent = new ArrayList<sentenceClass>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                sentenceClass c = new sentenceClass();
                c.cid = cursor.getString(cursor.getColumnIndex("cid"));
                c.seid = cursor.getString(cursor.getColumnIndex("seid"));
                c.seman = cursor.getString(cursor.getColumnIndex("seman"));
                c.sesort = cursor.getInt(cursor.getColumnIndex("sesort"));
                // The text column is named setext in the table but is held in stext.
                c.stext = cursor.getString(cursor.getColumnIndex("setext"));
                c.sesound = cursor.getString(cursor.getColumnIndex("sesound"));
                allSent.add(c);
                cursor.moveToNext();
            }
        }
        // Closed before the adapter is built, since the rows are already copied into sentenceClass
        // objects.
        cursor.close();
        // Looked up again from view; it is the same list held in lst_conversation.
        ListView lst = view.findViewById(R.id.lst_Conversation);
        SentAdapter adp = new SentAdapter(getActivity(), R.layout.item_line, allSent);
        lst.setAdapter(adp);
        db.close();
    }

    /**
     * Binds each sentenceClass to an item_line row showing speaker name and text: grey for the
     * partner, and black with the label "ME :" for the user's role. The role is read from
     * selectedPartner at the moment a row is bound.
     */
    class SentAdapter extends ArrayAdapter<sentenceClass> {
        private ArrayList<sentenceClass> ResultList = new ArrayList<sentenceClass>();

        public SentAdapter(Context context, int textViewResourceId, ArrayList<sentenceClass> TaskList2) {
            super(context, textViewResourceId, TaskList2);
            // getView reads from this copy while the base class counts rows from the passed list;
            // both hold the same rows when the adapter is built.
            ResultList.addAll(TaskList2);
        }

        /**
         * Caches a row's two text views in the row's tag, so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView txtname, txtsent;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the list supplies the row's layout params.
                convertView = vi.inflate(R.layout.item_line, null);

                holder = new ViewHolder();
                holder.txtname = convertView.findViewById(R.id.txt_item_person_name);
                holder.txtsent = convertView.findViewById(R.id.txt_item_person_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            sentenceClass t = ResultList.get(position);
            holder.txtname.setText(t.seman + " : ");
            // Every row is reset to grey first, because a recycled row may still be black from its
            // previous use.
            holder.txtname.setTextColor(Color.GRAY);
            holder.txtsent.setTextColor(Color.GRAY);
            // The match ignores case, so a seman of "Ahmad" counts. The two checks cannot both
            // match one row, since selectedPartner holds a single value.
            if (selectedPartner == 1 && t.seman.toLowerCase().equals("ahmad")) {
                holder.txtname.setText("ME :");
                holder.txtname.setTextColor(Color.BLACK);
                holder.txtsent.setTextColor(Color.BLACK);
            }
            if (selectedPartner == 2 && t.seman.toLowerCase().equals("john")) {
                holder.txtname.setText("ME :");
                holder.txtname.setTextColor(Color.BLACK);
                holder.txtsent.setTextColor(Color.BLACK);
            }
            // The sentence text is set for every row, whatever its role.
            holder.txtsent.setText(t.stext);
            return convertView;
        }

    }
}
