/*
 * Drives a speaking exercise over the rows of the TestSpeak table. onCreate loads every sentence
 * and checks that its audio and photo files exist under the app path. When all are present it
 * shows the sentences at once; otherwise it hands the missing names to Download_TASK. Each
 * sentence is shown with its photo and bound to the shared AudioWife player. The user's spoken
 * attempt comes back from the system speech recogniser and is compared with the sentence text,
 * ignoring case and any character that is not a letter.
 */
package com.ixdatra.tea;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import nl.changer.audiowife.AudioWife;

public class SpeakingActivity extends AppCompatActivity {
    ArrayList<speakClass> allSpk;
    /**
     * The sentence now on screen; CompareAnswer checks recognised speech against its Stext.
     */
    speakClass currentSpeak;
    /**
     * File names, audio and photo mixed, that were not found on disk when the activity started.
     */
    ArrayList<String> forDownload;
    ImageView imgExit, imgNext, imgSpeak, imgPlay;
    private ImageView imgSpeakPhoto;
    /**
     * Index into allSpk; only the next image advances it.
     */
    int currentSentence = 0;
    TextView txtSentence;
    private TextView mPlaybackTime, mRunTime, mTotalTime;
    private SeekBar mMediaSeekBar;
    private View mPlayMedia;
    private View mPauseMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaking);
        // This becomes false if any sentence's audio or photo file is missing. The names of all
        // missing files are collected in forDownload.
        boolean allFilesDownloaded = true;
        forDownload = new ArrayList<>();
        allSpk = new ArrayList<>();
        SQLiteDatabase db = openOrCreateDatabase(Config.dbName, MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("select * from TestSpeak ;", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                speakClass c = new speakClass();
                c.id = cursor.getString(cursor.getColumnIndex("sid"));
                c.Stext = cursor.getString(cursor.getColumnIndex("stext"));
                c.saudio = cursor.getString(cursor.getColumnIndex("ssound"));
                c.sphoto = cursor.getString(cursor.getColumnIndex("sphoto"));
                // The path is GET_PATH plus the stored name, joined with no separator added. A
                // missing audio file and a missing photo are each recorded, so one sentence can
                // add two names.
                File f = new File(Config.GET_PATH(this) + c.saudio);
                if (!f.exists()) {
                    allFilesDownloaded = false;
                    forDownload.add(c.saudio);
                }
                f = new File(Config.GET_PATH(this) + c.sphoto);
                if (!f.exists()) {
                    allFilesDownloaded = false;
                    forDownload.add(c.sphoto);
                }
                allSpk.add(c);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        // Only a complete set of files shows the sentences right away; otherwise the download task
        // receives the missing names along with this activity.
        if (allFilesDownloaded) {
            ShowData();
        } else {
            new Download_TASK(SpeakingActivity.this, forDownload, this).execute();
        }
    }

    /**
     * The views must be found before the DisplayCurrent call at the end, which fills them.
     */
    private void BindLayoutToCode() {
        imgExit = findViewById(R.id.img_speak_exit);
        imgSpeakPhoto=findViewById(R.id.img_speak_txt_photo);
        imgExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgNext = findViewById(R.id.img_speak_next);
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances first, then redraws; DisplayCurrent hides this image on the last
                // sentence.
                currentSentence++;
                DisplayCurrent();
            }
        });
        txtSentence = findViewById(R.id.txt_speack_sentence);
        mPlayMedia = findViewById(R.id.play);
        mPauseMedia = findViewById(R.id.pause);
        mMediaSeekBar = findViewById(R.id.media_seekbar);
        mRunTime = findViewById(R.id.run_time);
        mTotalTime = findViewById(R.id.total_time);
        DisplayCurrent();

    }

    /**
     * Accepts the attempt if any recogniser alternative matches the sentence once every run of
     * non-letters is removed and both sides are lower-cased. Example: "Hello, world!" and "hello
     * world" both become "helloworld", so the attempt counts as correct.
     */
    private void CompareAnswer(ArrayList<String> data) {
        boolean istrue = false;
        for (int i = 0; i < data.size(); i++) {
            String newstr = data.get(i).replaceAll("[^A-Za-z]+", "");
            String newstr2 = currentSpeak.Stext.replaceAll("[^A-Za-z]+", "");
            if (newstr.toLowerCase().equals(newstr2.toLowerCase()))
                istrue = true;
        }
        if (istrue)
            Toast.makeText(SpeakingActivity.this, "Correct Speaking", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(SpeakingActivity.this, "Not Correct. You Speak: " + data.get(0), Toast.LENGTH_SHORT).show();

    }

    private void DisplayCurrent() {
        // Any exception in these steps is caught and ignored, so the screen keeps whatever was set
        // before the failure.
        try {
            currentSpeak = allSpk.get(currentSentence);
            txtSentence.setText(currentSpeak.Stext);
            File wallpaperDirectory = new File(Config.GET_PATH(SpeakingActivity.this) + currentSpeak.sphoto);
            // The photo is decoded only when its file exists; otherwise the image view keeps the
            // previous picture.
            if (wallpaperDirectory.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(wallpaperDirectory.getAbsolutePath(), bmOptions);
                imgSpeakPhoto.setImageBitmap(bitmap);
            }

            // hide "next" on the last sentence
            if (currentSentence >= allSpk.size() - 1)
                imgNext.setVisibility(View.INVISIBLE);
            else
                imgNext.setVisibility(View.VISIBLE);
            Uri uri = Uri.fromFile(new File(Config.GET_PATH(this) + currentSpeak.saudio));
            // The shared player is re-initialised with the current sentence's audio and bound to
            // this screen's play, pause, seek and time views each time a sentence is shown.
            AudioWife.getInstance().init(this, uri)
                    .setPlayView(mPlayMedia)
                    .setPauseView(mPauseMedia)
                    .setSeekBar(mMediaSeekBar)
                    .setRuntimeView(mRunTime)
                    .setTotalTimeView(mTotalTime);

            AudioWife.getInstance().addOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {


                }
            });

            AudioWife.getInstance().addOnPlayClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            AudioWife.getInstance().addOnPauseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Public entry point that binds the views and shows the current sentence; onCreate calls it
     * when no download is needed.
     */
    public void ShowData() {
        BindLayoutToCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared player would otherwise keep playing this screen's sentence after it is gone.
        AudioWife.getInstance().release();
    }

    /**
     * Asks for free-form speech in the device's default locale, with request code 10, which
     * onActivityResult matches.
     */
    public void getSpeechInput(View view) {

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        // Without an activity that can handle the intent, starting it would throw, so a message is
        // shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 10);
        } else {
            Toast.makeText(this, "Your Device Don't Support Speech Input", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10 with RESULT_OK and non-null data is graded; a cancelled or failed
        // recognition does nothing.
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    CompareAnswer(result);
                }
                break;
        }
    }
}
