/*
 * Stand-in for the AudioWife library, which no registry here serves: a small replacement written
 * from the app's own calls, with only the members that they use. It plays for real through
 * android.media.MediaPlayer.
 */
package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One shared player with its controls: the play view shows while stopped and the pause view while
 * playing, the seek bar and the time views follow playback. Listeners stay registered across init
 * and release, until removed.
 */
public class AudioWife {
    private static AudioWife instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<MediaPlayer.OnCompletionListener> completionListeners = new ArrayList<>();
    private final ArrayList<View.OnClickListener> playClickListeners = new ArrayList<>();
    private final ArrayList<View.OnClickListener> pauseClickListeners = new ArrayList<>();
    private MediaPlayer player;
    private View playView, pauseView;
    private SeekBar seekBar;
    private TextView runTimeView, totalTimeView;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            showProgress();
            if (player != null && player.isPlaying())
                handler.postDelayed(this, 100);
        }
    };

    public static AudioWife getInstance() {
        if (instance == null)
            instance = new AudioWife();
        return instance;
    }

    /**
     * Loads the clip, freeing any earlier one. Throws when the clip can't be loaded.
     */
    public AudioWife init(Context ctx, Uri uri) {
        release();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(ctx, uri);
            mp.prepare();
        } catch (IOException e) {
            mp.release();
            throw new IllegalStateException("Can't load " + uri, e);
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                handler.removeCallbacks(progress);
                showProgress();
                showControls();
                for (MediaPlayer.OnCompletionListener l : new ArrayList<>(completionListeners))
                    l.onCompletion(m);
            }
        });
        player = mp;
        return this;
    }

    public AudioWife setPlayView(View view) {
        playView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
                for (View.OnClickListener l : new ArrayList<>(playClickListeners))
                    l.onClick(v);
            }
        });
        showControls();
        return this;
    }

    public AudioWife setPauseView(View view) {
        pauseView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
                for (View.OnClickListener l : new ArrayList<>(pauseClickListeners))
                    l.onClick(v);
            }
        });
        showControls();
        return this;
    }

    public AudioWife setSeekBar(SeekBar bar) {
        seekBar = bar;
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int position, boolean fromUser) {
                if (fromUser && player != null) {
                    player.seekTo(position);
                    showProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
        showProgress();
        return this;
    }

    public AudioWife setRuntimeView(TextView view) {
        runTimeView = view;
        showProgress();
        return this;
    }

    public AudioWife setTotalTimeView(TextView view) {
        totalTimeView = view;
        showProgress();
        return this;
    }

    public void play() {
        if (player == null)
            return;
        player.start();
        showControls();
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    public void pause() {
        if (player == null)
            return;
        if (player.isPlaying())
            player.pause();
        handler.removeCallbacks(progress);
        showControls();
    }

    public void release() {
        if (player == null)
            return;
        handler.removeCallbacks(progress);
        player.release();
        player = null;
        showControls();
    }

    public void addOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListeners.add(listener);
    }

    public void removeOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListeners.remove(listener);
    }

    public void addOnPlayClickListener(View.OnClickListener listener) {
        playClickListeners.add(listener);
    }

    public void addOnPauseClickListener(View.OnClickListener listener) {
        pauseClickListeners.add(listener);
    }

    private void showControls() {
        boolean playing = player != null && player.isPlaying();
        if (playView != null)
            playView.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseView != null)
            pauseView.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    private void showProgress() {
        if (player == null)
            return;
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (seekBar != null) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
        }
        if (runTimeView != null)
            runTimeView.setText(time(position));
        if (totalTimeView != null)
            totalTimeView.setText(time(duration));
    }

    private static String time(int millis) {
        return String.format(Locale.US, "%d:%02d", millis / 60000, millis / 1000 % 60);
    }
}
