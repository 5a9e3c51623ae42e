/*
 * Records microphone audio into a records subfolder of the download folder and logs each finished
 * recording as a row in the records table. One button toggles between starting and stopping.
 * StartRecording fills the shared fields recorder, rdate and rfile, and StopAndSave consumes them,
 * so a non-null recorder marks a running recording. Without RECORD_AUDIO the tap only asks for it,
 * and onPause ends any recording left running.
 */
package com.ixdatra.tea;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the user's voice into Config.GET_PATH + "records/" and saves a row in records for each
 * recording. A second button opens the list of recordings, RecordActivity.
 */
public class RecordFragment extends Fragment {
    Button btRecord;
    MediaRecorder recorder;
    String rdate, rfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        btRecord = view.findViewById(R.id.bt_record);
        btRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder != null) {
                    StopAndSave();
                } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    // This tap only asks, under request code 20. Nothing starts when the answer
                    // comes, so the user taps again once granted, and the button still reads
                    // Record.
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 20);
                } else {
                    StartRecording();
                }
            }
        });
        view.findViewById(R.id.bt_records).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RecordActivity.class));
            }
        });
        return view;
    }

    /**
     * A recording still running when the fragment goes away is stopped and saved.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (recorder != null)
            StopAndSave();
    }

    private void StartRecording() {
        File folder = new File(Config.GET_PATH(getActivity()) + "records/");
        folder.mkdirs();
        Date now = new Date();
        // rdate sorts as text, so RecordActivity can order by it.
        rdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now);
        // Same instant as rdate, so a recording at 2020-01-02 09:00:00 gets the file
        // 20200102_090000.3gp.
        rfile = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now) + ".3gp";
        recorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the encoder and output
        // file, all before prepare; out of order it throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(new File(folder, rfile).getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
            btRecord.setText("Stop");
        } catch (IOException e) {
            e.printStackTrace();
            // Releasing and nulling on a failed prepare leaves the button reading Record, so the
            // next tap tries a fresh recorder instead of stopping.
            recorder.release();
            recorder = null;
        }
    }

    private void StopAndSave() {
        recorder.stop();
        recorder.release();
        recorder = null;
        btRecord.setText("Record");
        SQLiteDatabase db = getActivity().openOrCreateDatabase(Config.dbName, Context.MODE_PRIVATE, null);
        // rname is the category ConversationActivity holds at stop time. Only the bare file name
        // is stored, because the folder can be rebuilt from GET_PATH plus records/.
        db.execSQL("insert into records (rname, rdate, rfile) values (?, ?, ?)",
                new Object[]{ConversationActivity.SelectedCategory.cname, rdate, rfile});
        db.close();
    }
}
