/*
 * Base for the Robolectric tests. Tests compare lastClip with clip(name) to see which file a
 * player loaded, and advance the paused main looper with idleFor to reach completions. The row,
 * text and tapCategory helpers read and drive the lists.
 */
package com.ixdatra.tea;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the app as Robolectric starts it, with the lessons from
 * res/raw/lessons.sql, and every clip a player loads, each a second long.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ArrayList<DataSource> sources = new ArrayList<>();

    @Before
    public void recordClips() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            // MediaInfo(1000, 0) is a 1000 ms duration with no preparation delay, so idleFor(1000)
            // reaches the completion of one clip.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /** Puts files into Config.GET_PATH, as if downloaded before. */
    void put(String... names) throws IOException {
        // mkdirs comes first because createNewFile does not create missing parent folders; the
        // files are left empty.
        new File(Config.GET_PATH(app)).mkdirs();
        for (String name : names)
            new File(Config.GET_PATH(app) + name).createNewFile();
    }

    DataSource clip(String name) {
        // Built from a file Uri, so it equals a logged source for the same path loaded that way.
        return DataSource.toDataSource(app, Uri.fromFile(new File(Config.GET_PATH(app) + name)));
    }

    DataSource lastClip() {
        // Throws IndexOutOfBoundsException when no clip has been loaded yet.
        return sources.get(sources.size() - 1);
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static View row(ListView list, int position) {
        // Passing no recycled view makes the adapter build a fresh row, even for rows off screen.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a category on the launcher's list and gives the start that the tap asks for. */
    static Intent tapCategory(CategoryActivity launcher, int position) {
        ListView list = launcher.findViewById(R.id.lstCategory);
        // The position doubles as the row id. The started Intent is only read, not run, so callers
        // build the next activity from it.
        list.performItemClick(row(list, position), position, position);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
