/*
 * Each test runs a JDK HttpServer on a free local port and points the static Config.DOWNLOAD_URL
 * at it. AsyncTasks run their background work at once on the calling thread, so only their results
 * wait for the main looper. Files come from served by path, and missing names give 404. Assertions
 * read the written files back through downloaded and compare bytes, and stopServer restores the
 * URL for later tests.
 */
package com.ixdatra.tea;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads from the content server (jobs 1, 2, 8 and 9), here a small HTTP server of the test's
 * own on this machine that serves the files put into {@link #served}.
 */
public class DownloadTest extends AppTest {
    /**
     * Keys are paths without the leading slash, such as greetings.png; values are the exact bytes
     * sent.
     */
    final HashMap<String, byte[]> served = new HashMap<>();
    /**
     * Read when the test instance is built, before startServer changes the static, so stopServer
     * can put the original back.
     */
    final String defaultUrl = Config.DOWNLOAD_URL;
    HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below; backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath().substring(1));
            // Length -1 tells HttpServer there is no body, and 200 replies announce their exact
            // length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Config.DOWNLOAD_URL = "http://localhost:" + server.getAddress().getPort() + "/";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop(0);
        Config.DOWNLOAD_URL = defaultUrl;
    }

    byte[] downloaded(String name) throws IOException {
        return Files.readAllBytes(new File(Config.GET_PATH(app) + name).toPath());
    }

    @Test
    public void lessonListDownloadsMissingPhotosFirst() throws IOException {
        // The server lacks restaurant.png.
        served.put("greetings.png", new byte[]{1, 2, 3});
        // Only create is run: the dialog is up and the list empty while the download's result
        // waits on the looper.
        ActivityController<CategoryActivity> launcher = Robolectric.buildActivity(CategoryActivity.class).create();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download Data ...", shadowOf(dialog).getMessage());
        assertTrue(dialog.isShowing());
        assertEquals(0, ((ListView) launcher.get().findViewById(R.id.lstCategory)).getCount());

        // Idling delivers the download's result, which closes the dialog and fills the list.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertArrayEquals(new byte[]{1, 2, 3}, downloaded("greetings.png"));
        // A 404 writes no file, yet the category still gets its row.
        assertFalse(new File(Config.GET_PATH(app) + "restaurant.png").exists());
        assertEquals(2, ((ListView) launcher.get().findViewById(R.id.lstCategory)).getCount());
    }

    Intent openGreetingsWithSoundsServed() throws IOException {
        // Both photos are on disk, so the launcher downloads nothing. Each sound's body is its own
        // name, so a file shows where it came from.
        put("greetings.png", "restaurant.png");
        for (String name : new String[]{"g1", "g2", "g3", "g4", "g5", "g6", "r1", "r2", "r3", "r4", "r5", "r6"})
            served.put(name + ".mp3", name.getBytes());
        return tapCategory(Robolectric.buildActivity(CategoryActivity.class).setup().get(), 0);
    }

    @Test
    public void conversationDownloadsMissingSoundsBeforeListen() throws IOException {
        // Until the sounds arrive the conversation shows no content fragment; the Listen tab
        // appears once the result is delivered.
        ActivityController<ConversationActivity> conversation = Robolectric.buildActivity(
                ConversationActivity.class, openGreetingsWithSoundsServed()).create();
        assertNull(conversation.get().getSupportFragmentManager().findFragmentById(R.id.content));

        shadowOf(getMainLooper()).idle();
        assertArrayEquals("g1".getBytes(), downloaded("g1.mp3"));
        assertTrue(conversation.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof listensFragment);
    }

    @Test
    public void speakingTestDownloadsItsFilesAndChecksWhatIsSaid() throws IOException {
        for (String name : new String[]{"s1.mp3", "s1.png", "s2.mp3", "s2.png", "s3.mp3", "s3.png"})
            served.put(name, name.getBytes());
        // By the end of setup the download and its result are done, so the first sentence already
        // shows.
        ActivityController<SpeakingActivity> controller = Robolectric.buildActivity(SpeakingActivity.class).setup();
        SpeakingActivity activity = controller.get();
        View root = activity.findViewById(android.R.id.content);
        assertArrayEquals("s3.png".getBytes(), downloaded("s3.png"));
        assertEquals("Good morning.", text(root, R.id.txt_speack_sentence));
        assertEquals(clip("s1.mp3"), lastClip());

        View mic = activity.findViewById(R.id.bt_speak);
        // No activity answers ACTION_RECOGNIZE_SPEECH yet, so the tap only shows a toast.
        mic.performClick();
        assertEquals("Your Device Don't Support Speech Input", ShadowToast.getTextOfLatestToast());

        // Registering a resolver for the speech action makes the next tap start it for a result,
        // and that one request is then answered twice.
        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new ActivityInfo();
        recogniser.activityInfo.packageName = "org.example.speech";
        recogniser.activityInfo.name = "org.example.speech.Recognizer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
        mic.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        shadowOf(activity).receiveResult(asked.intent, RESULT_OK, heard("good morning"));
        // "good morning" passes for "Good morning.", so the comparison ignores case and the
        // closing full stop.
        assertEquals("Correct Speaking", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(asked.intent, RESULT_OK, heard("good evening"));
        assertEquals("Not Correct. You Speak: good evening", ShadowToast.getTextOfLatestToast());

        View next = activity.findViewById(R.id.img_speak_next);
        // Next moves through the three sentences, loading each one's sound, and hides itself on
        // the last.
        next.performClick();
        assertEquals("How are you?", text(root, R.id.txt_speack_sentence));
        assertEquals(clip("s2.mp3"), lastClip());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals("Nice to meet you.", text(root, R.id.txt_speack_sentence));
        assertEquals(View.INVISIBLE, next.getVisibility());

        activity.findViewById(R.id.play).performClick();
        activity.findViewById(R.id.img_speak_exit).performClick();
        assertTrue(activity.isFinishing());
        // Leaving stops the sentence's sound.
        controller.pause().stop().destroy();
        // GONE pause view is the state AudioWife shows when nothing plays.
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void screensLeftWhileTheirFilesDownloadTakeTheResultSafely() throws IOException {
        // Tasks are queued instead of run, so each download waits until the test runs it by hand.
        ArrayList<Runnable> downloads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        // Home is pressed before the conversation's sounds are in.
        ActivityController<ConversationActivity> left = Robolectric.buildActivity(ConversationActivity.class,
                openGreetingsWithSoundsServed()).setup().pause().stop().saveInstanceState(new Bundle());
        // The conversation's download finishes while its screen is stopped, and idling delivers
        // its result before the restart.
        downloads.remove(0).run();
        shadowOf(getMainLooper()).idle();
        left.restart().start().resume();
        assertTrue(left.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof listensFragment);

        // The speaking test is turned before its files are in: only the new screen shows them.
        for (String name : new String[]{"s1.mp3", "s1.png", "s2.mp3", "s2.png", "s3.mp3", "s3.png"})
            served.put(name, name.getBytes());
        ActivityController<SpeakingActivity> turned = Robolectric.buildActivity(SpeakingActivity.class).create();
        SpeakingActivity gone = turned.get();
        // recreate replaces the screen before any download has run. Running every queued task
        // afterwards fills only the new screen and leaves the old one's sentence empty.
        turned.recreate();
        downloads.forEach(Runnable::run);
        shadowOf(getMainLooper()).idle();
        assertEquals("Good morning.", text(turned.get().findViewById(android.R.id.content), R.id.txt_speack_sentence));
        assertEquals("", text(gone.findViewById(android.R.id.content), R.id.txt_speack_sentence));
    }

    /**
     * Builds the result Intent a recogniser returns, with EXTRA_RESULTS holding the candidate
     * phrases.
     */
    static Intent heard(String... results) {
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(results)));
    }

    @Test
    public void theStartFetchesThePauseFiles() throws IOException {
        // Each body is i bytes, so the length check proves that 6.mp3, for one, came from its own
        // path. Calling onCreate again, now aimed at the test server, downloads the missing pause
        // files, and idling lets the task finish.
        for (int i = 2; i <= 16; i += 2)
            served.put(i + ".mp3", new byte[i]);
        ((TeaApplication) app).onCreate();
        shadowOf(getMainLooper()).idle();
        for (int i = 2; i <= 16; i += 2)
            assertEquals(i, downloaded(i + ".mp3").length);
    }
}
