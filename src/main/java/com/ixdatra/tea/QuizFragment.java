/*
 * Runs a multiple-choice quiz for the selected category inside a fragment. onCreateView loads the
 * category's questions from the local SQLite database into allQuiz, wires the views and shows the
 * first question. The Check button grades the chosen option once per question, colours the options
 * and updates the running score. The next image advances currentquestion and redraws. The fields
 * isAnswered, currentquestion and point carry the quiz state between these handlers.
 */
package com.ixdatra.tea;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class QuizFragment extends Fragment {
    Button btCheck;
    TextView txtquestion, txtcoorect, txtmark;
    ImageView imgNext;
    RadioButton op1, op2, op3, op4;
    View view;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set when Check grades the current question, so further taps cannot add points again;
     * DisplayQuiz clears it for each new question.
     */
    boolean isAnswered = false;
    private String mParam1;
    private String mParam2;
    ArrayList<quizCalss> allQuiz;
    /**
     * Index into allQuiz of the question on screen; only the next image advances it, and onAttach
     * resets it to 0 when the host is not a listener.
     */
    int currentquestion = 0;
    /**
     * Count of questions answered correctly so far, shown with the total as "point / size", for
     * example "3 / 10".
     */
    int point = 0;
    private OnFragmentInteractionListener mListener;

    public QuizFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment QuizFragment.
     */
    public static QuizFragment newInstance(String param1, String param2) {
        // The two strings go into the arguments Bundle so the framework keeps them when it
        // re-creates the fragment; onCreate reads them back.
        QuizFragment fragment = new QuizFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor instead of
        // newInstance, so both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_quiz, container, false);
        // The order matters: allQuiz must exist before the size check, and DisplayQuiz writes into
        // views that BindLayoutCode looks up.
        LoadAllData();
        BindLayoutCode();
        // With no questions for the category no view is returned, so the fragment shows nothing.
        if (allQuiz.size() > 0) {
            DisplayQuiz();
            return view;
        } else
            return null;
    }

    private void BindLayoutCode() {
        imgNext = view.findViewById(R.id.img_quiz_next);
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances before redrawing; DisplayQuiz hides this image on the last question so
                // the index is not pushed past the list.
                currentquestion++;
                DisplayQuiz();
            }
        });
        txtquestion = view.findViewById(R.id.txt_qusetion);
        txtcoorect = view.findViewById(R.id.txtcoorect);
        txtmark = view.findViewById(R.id.txtpoint);
        op1 = view.findViewById(R.id.option1);
        op2 = view.findViewById(R.id.option2);
        op3 = view.findViewById(R.id.option3);
        op4 = view.findViewById(R.id.option4);
        btCheck = view.findViewById(R.id.bt_checkANswer);
        btCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grades each of the four options against qresult in turn: the matching option
                // turns green, and a checked wrong option turns red. Example: op2 is correct and
                // op3 is checked, so op2 turns green, op3 turns red, the label reads "InCorrect"
                // and point is unchanged. If nothing is checked, only the right answer turns green
                // and no label appears. Either way isAnswered stays true, so there is no second
                // try.
                if (!isAnswered) {
                    isAnswered = true;
                    // The options are checked one after another rather than with else-if, so when
                    // more than one is checked the label shows the result of the last one
                    // processed, in the order op1 to op4.
                    if (op1.getText().equals(allQuiz.get(currentquestion).qresult)) {
                        op1.setTextColor(Color.GREEN);
                        if (op1.isChecked()) {
                            point++;
                            txtcoorect.setText("Correct");
                            txtcoorect.setVisibility(View.VISIBLE);
                            txtcoorect.setTextColor(Color.GREEN);
                        }
                    } else {
                        if (op1.isChecked()) {
                            op1.setTextColor(Color.RED);
                            txtcoorect.setText("InCorrect");
                            txtcoorect.setVisibility(View.VISIBLE);
                            txtcoorect.setTextColor(Color.RED);
                        }
                    }
                    if (op2.getText().equals(allQuiz.get(currentquestion).qresult)) {
                        op2.setTextColor(Color.GREEN);
                        if (op2.isChecked()) {
                            point++;
                            txtcoorect.setText("Correct");
                            txtcoorect.setVisibility(View.VISIBLE);
                            txtcoorect.setTextColor(Color.GREEN);
                        }
                    } else {
                        if (op2.isChecked()) {
                            op2.setTextColor(Color.RED);
                            txtcoorect.setText("InCorrect");
                            txtcoorect.setVisibility(View.VISIBLE);
                            txtcoorect.setTextColor(Color.RED);
                        }
                    }
                    if (op3.getText().equals(allQuiz.get(currentquestion).qresult)) {
                        op3.setTextColor(Color.GREEN);
                        if (op3.isChecked()) {
                            point++;
                            txtcoorect.setText("Correct");
                            txtcoorect.setVisibility(View.VISIBLE);
                            txtcoorect.setTextColor(Color.GREEN);
                        }
                    } else {
                        if (op3.isChecked()) {
                            op3.setTextColor(Color.RED);
                            txtcoorect.setText("InCorrect");
                            txtcoorect.setVisibility(View.VISIBLE);
                            txtcoorect.setTextColor(Color.RED);
                        }
                    }
                    if (op4.getText().equals(allQuiz.get(currentquestion).qresult)) {
                        op4.setTextColor(Color.GREEN);
                        if (op4.isChecked()) {
                            point++;
                            txtcoorect.setText("Correct");
                            txtcoorect.setVisibility(View.VISIBLE);
                            txtcoorect.setTextColor(Color.GREEN);
                        }
                    } else {
                        if (op4.isChecked()) {
                            op4.setTextColor(Color.RED);
                            txtcoorect.setText("InCorrect");
                            txtcoorect.setVisibility(View.VISIBLE);
                            txtcoorect.setTextColor(Color.RED);
                        }
                    }
                    // Refreshes the score shown after grading; the total is the full number of
                    // questions, not the number answered.
                    txtmark.setText(point + " / " + allQuiz.size());
                }
            }
        });
    }

    /**
     * Clears the previous question's colours, checks, label and lock before filling in the new
     * text, so no grading result carries over.
     */
    private void DisplayQuiz() {
        isAnswered = false;
        txtcoorect.setVisibility(View.INVISIBLE);
        op1.setTextColor(Color.BLACK);
        op2.setTextColor(Color.BLACK);
        op1.setChecked(false);
        op2.setChecked(false);
        op3.setChecked(false);
        op4.setChecked(false);
        op3.setTextColor(Color.BLACK);
        op4.setTextColor(Color.BLACK);
        txtquestion.setText(allQuiz.get(currentquestion).qtext);
        op1.setText(allQuiz.get(currentquestion).qr1);
        op2.setText(allQuiz.get(currentquestion).qr2);
        txtmark.setText(point + " / " + allQuiz.size());
        op3.setText(allQuiz.get(currentquestion).qr3);
        op4.setText(allQuiz.get(currentquestion).qr4);
        // With 5 questions, index 4 satisfies 4 >= 4, so the next image is hidden on the last one.
        if (currentquestion >= allQuiz.size() - 1)
            imgNext.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads every quiz row whose cid equals the selected category id into a fresh allQuiz list. It
     * needs the fragment attached, because it opens the database through getActivity.
     */
    private void LoadAllData() {
        SQLiteDatabase db = getActivity().openOrCreateDatabase(Config.dbName, Context.MODE_PRIVATE, null);
        // The category id is passed as a bound "?" argument instead of being spliced into the SQL
        // text.
        Cursor cursor = db.rawQuery("select * from quiz where cid=? ;",
                new String[]{String.valueOf(ConversationActivity.SelectedCategory.id)});
        allQuiz = new ArrayList<quizCalss>();
        // Walks the cursor row by row and reads each column by name, so column order in the table
        // does not matter. An empty result leaves allQuiz empty but not null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                quizCalss c = new quizCalss();
                c.cid = cursor.getString(cursor.getColumnIndex("cid"));
                c.qid = cursor.getString(cursor.getColumnIndex("qid"));
                c.qr1 = cursor.getString(cursor.getColumnIndex("qr1"));
                c.qr2 = cursor.getString(cursor.getColumnIndex("qr2"));
                c.qr3 = cursor.getString(cursor.getColumnIndex("qr3"));
                c.qr4 = cursor.getString(cursor.getColumnIndex("qr4"));
                c.qresult = cursor.getString(cursor.getColumnIndex("qresult"));
                c.qtext = cursor.getString(cursor.getColumnIndex("qtext"));
                allQuiz.add(c);
                cursor.moveToNext();
            }
        }
        // The cursor and database are closed right after loading; the quiz later works only from
        // the in-memory list.
        cursor.close();
        db.close();
    }


    /**
     * Passes the uri to the host only while one is attached, since onDetach clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that implements the listener is kept for callbacks; any other host restarts the
        // quiz from question 0 with a score of 0.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            point = 0;
            currentquestion = 0;

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops callbacks to a host the fragment has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
