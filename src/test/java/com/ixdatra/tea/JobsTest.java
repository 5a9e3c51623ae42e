/*
 * Drives the app from the launcher through every tab. Each test first asks the seeded database for
 * every photo and sound file the lessons name and creates them empty, so no screen downloads
 * anything. greetings opens the first category and tab switches the bottom bar. Assertions read
 * views, the latest toast, the last loaded clip and the records table.
 */
package com.ixdatra.tea;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 7, from the launcher on, with every photo and sound that the lessons name on disk.
 */
public class JobsTest extends AppTest {

    @Before
    public void putLessonFiles() throws IOException {
        // Mode 0 is MODE_PRIVATE. The union over four columns yields each file name once, even one
        // used in two tables.
        SQLiteDatabase db = app.openOrCreateDatabase(Config.dbName, 0, null);
        Cursor cursor = db.rawQuery("select cphoto from category union select sesound from Sentences"
                + " union select ssound from TestSpeak union select sphoto from TestSpeak", null);
        while (cursor.moveToNext())
            put(cursor.getString(0));
        cursor.close();
        db.close();
    }

    static ConversationActivity greetings() {
        // The tap sets the static SelectedCategory, which RecordFragment reads when saving.
        Intent start = tapCategory(Robolectric.buildActivity(CategoryActivity.class).setup().get(), 0);
        return Robolectric.buildActivity(ConversationActivity.class, start).setup().get();
    }

    static Fragment tab(ConversationActivity activity, int item) {
        activity.findViewById(item).performClick();
        // Fragment transactions commit on the looper, so idling is needed before findFragmentById
        // sees the new tab.
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    Cursor records() {
        // Newest first: rdate is yyyy-MM-dd HH:mm:ss text, which sorts in time order.
        return app.openOrCreateDatabase(Config.dbName, 0, null)
                .rawQuery("select * from records order by rdate desc", null);
    }

    @Test
    public void lessonListShowsCategoriesAndOpensOne() {
        CategoryActivity launcher = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        ListView list = launcher.findViewById(R.id.lstCategory);
        // The seed script holds two categories, with Greetings first.
        assertEquals(2, list.getCount());
        assertEquals("Greetings", text(row(list, 0), R.id.item_category_name));
        assertEquals("At the Restaurant", text(row(list, 1), R.id.item_category_name));

        tapCategory(launcher, 1);
        // The tap stores the chosen row in the static SelectedCategory.
        assertEquals("At the Restaurant", ConversationActivity.SelectedCategory.cname);
    }

    @Test
    public void conversationShowsListenAndTheBarSwitchesTabs() {
        ConversationActivity activity = greetings();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof listensFragment);
        assertTrue(tab(activity, R.id.navigation_dashboard) instanceof QuizFragment);
        assertTrue(tab(activity, R.id.navigation_notifications) instanceof ParcticeFragment);
        assertTrue(tab(activity, R.id.navigation_Record) instanceof RecordFragment);
        assertTrue(tab(activity, R.id.navigation_home) instanceof listensFragment);
    }

    @Test
    public void listenPlaysEachLineAndThenTheNext() {
        ConversationActivity activity = greetings();
        assertEquals("Greetings", ((TextView) activity.findViewById(R.id.item_category_name)).getText());
        ListView lines = activity.findViewById(R.id.lst_Conversation);
        assertEquals(6, lines.getCount());
        assertEquals("ahmad : ", text(row(lines, 0), R.id.txt_item_person_name));
        assertEquals("Hello John, how are you today?", text(row(lines, 0), R.id.txt_item_person_text));
        assertEquals("john : ", text(row(lines, 1), R.id.txt_item_person_name));
        // Opening Listen loads the first line's sound without playing it.
        assertEquals(clip("g1.mp3"), lastClip());

        activity.findViewById(R.id.play).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        // One clip lasts 1000 ms here, so its completion loads g2 and keeps playing, and the pause
        // view still shows.
        idleFor(1000);
        assertEquals(clip("g2.mp3"), lastClip());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());

        // A Listen tab that was left no longer follows the player.
        listensFragment left = (listensFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        tab(activity, R.id.navigation_dashboard);
        // Coming back builds a new Listen tab whose play reaches g2 after one clip, while the left
        // fragment's current stays 0.
        tab(activity, R.id.navigation_home).getView().findViewById(R.id.play).performClick();
        idleFor(1000);
        assertEquals(clip("g2.mp3"), lastClip());
        assertEquals(0, left.current);
    }

    @Test
    public void quizMarksTheRightChoice() {
        View quiz = tab(greetings(), R.id.navigation_dashboard).getView();
        assertEquals("How does John feel?", text(quiz, R.id.txt_qusetion));
        // option2 is the right answer to the first question, so it turns green and the score
        // becomes 1 of 3 questions.
        RadioButton fine = quiz.findViewById(R.id.option2);
        fine.performClick();
        quiz.findViewById(R.id.bt_checkANswer).performClick();
        assertEquals(Color.GREEN, fine.getCurrentTextColor());
        assertEquals("Correct", text(quiz, R.id.txtcoorect));
        assertEquals("1 / 3", text(quiz, R.id.txtpoint));
    }

    @Test
    public void quizRevealsTheAnswerAfterAWrongOrNoChoiceAndEndsOnTheLast() {
        View quiz = tab(greetings(), R.id.navigation_dashboard).getView();
        View check = quiz.findViewById(R.id.bt_checkANswer);
        View next = quiz.findViewById(R.id.img_quiz_next);
        RadioButton tired = quiz.findViewById(R.id.option1);
        tired.performClick();
        check.performClick();
        // A wrong choice turns red and the right one, option2, is still shown in green; the score
        // stays 0 / 3.
        assertEquals(Color.RED, tired.getCurrentTextColor());
        assertEquals(Color.GREEN, ((RadioButton) quiz.findViewById(R.id.option2)).getCurrentTextColor());
        assertEquals("InCorrect", text(quiz, R.id.txtcoorect));
        assertEquals("0 / 3", text(quiz, R.id.txtpoint));

        next.performClick();
        assertEquals("Where is Ahmad going?", text(quiz, R.id.txt_qusetion));
        // Checking with nothing chosen hides the verdict but still marks the right option,
        // option3, green.
        check.performClick();
        assertEquals(View.INVISIBLE, quiz.findViewById(R.id.txtcoorect).getVisibility());
        assertEquals(Color.GREEN, ((RadioButton) quiz.findViewById(R.id.option3)).getCurrentTextColor());
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        // The third question is the last, so next hides.
        assertEquals(View.INVISIBLE, next.getVisibility());
    }

    @Test
    public void quizOfACategoryWithoutQuestionsShowsNothing() {
        SQLiteDatabase db = app.openOrCreateDatabase(Config.dbName, 0, null);
        // Greetings has cid 1 here; with no questions, the Quiz tab's fragment has no view.
        db.execSQL("delete from quiz where cid=?", new Object[]{1});
        db.close();
        assertNull(tab(greetings(), R.id.navigation_dashboard).getView());
    }

    @Test
    public void practiceWithoutAPartnerAsksForOne() {
        ConversationActivity activity = greetings();
        tab(activity, R.id.navigation_notifications);
        activity.findViewById(R.id.play).performClick();
        // Play before tapping a partner only shows this toast.
        assertEquals("Please select a Partner", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void practiceOfACategoryWithoutLinesTakesAPartnerTap() {
        SQLiteDatabase db = app.openOrCreateDatabase(Config.dbName, 0, null);
        // Removing Greetings' lines leaves Practice an empty list, and tapping either partner must
        // cope with that.
        db.execSQL("delete from Sentences where cid=?", new Object[]{1});
        db.close();
        ConversationActivity activity = greetings();
        tab(activity, R.id.navigation_notifications);
        activity.findViewById(R.id.layout_ahmad).performClick();
        activity.findViewById(R.id.layout_jon).performClick();
        assertEquals(0, ((ListView) activity.findViewById(R.id.lst_Conversation)).getCount());
    }

    @Test
    public void practicePlaysPausesForTheUsersLines() {
        ConversationActivity activity = greetings();
        tab(activity, R.id.navigation_notifications);
        // With John as the partner, the user reads Ahmad's lines.
        activity.findViewById(R.id.layout_jon).performClick();
        ListView lines = activity.findViewById(R.id.lst_Conversation);
        // The user's rows read ME : and stay black.
        assertEquals("ME :", text(row(lines, 0), R.id.txt_item_person_name));
        assertEquals(Color.BLACK, ((TextView) row(lines, 0).findViewById(R.id.txt_item_person_text)).getCurrentTextColor());
        assertEquals("john : ", text(row(lines, 1), R.id.txt_item_person_name));
        // Six words give GetSecond's 4.
        assertEquals(clip("4.mp3"), lastClip());

        activity.findViewById(R.id.play).performClick();
        idleFor(1000);
        // At one second per clip, John's line g2 plays next, then the pause for the user's next
        // line, again 4.mp3.
        assertEquals(clip("g2.mp3"), lastClip());
        idleFor(1000);
        assertEquals(clip("4.mp3"), lastClip());
    }

    @Test
    public void recordAsksForTheMicAndSavesEachRecording() {
        ConversationActivity activity = greetings();
        tab(activity, R.id.navigation_Record);
        Button record = activity.findViewById(R.id.bt_record);
        // Without the permission the tap only requests it, and the button keeps reading Record.
        record.performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("Record", record.getText());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once the permission is granted, taps alternate start and stop, and the text follows.
        record.performClick();
        assertEquals("Stop", record.getText());
        record.performClick();
        assertEquals("Record", record.getText());
        // A recording still running when the tab is left is saved too.
        record.performClick();
        // Leaving the tab pauses RecordFragment, whose onPause saves the third tap's recording.
        tab(activity, R.id.navigation_home);

        assertTrue(new File(Config.GET_PATH(app) + "records").isDirectory());
        Cursor cursor = records();
        // Two rows result: the stopped recording and the one saved on leaving, both under
        // Greetings, the open category.
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Greetings", cursor.getString(cursor.getColumnIndex("rname")));
        cursor.close();
    }

    @Test
    public void recordingsListNewestFirstAndPlayOnTap() {
        SQLiteDatabase db = app.openOrCreateDatabase(Config.dbName, 0, null);
        // An older row under another category checks the order, and that the list shows every
        // category's recordings.
        db.execSQL("insert into records (rname, rdate, rfile) values (?, ?, ?)",
                new Object[]{"At the Restaurant", "2020-01-02 09:00:00", "old.3gp"});
        db.close();
        ConversationActivity conversation = greetings();
        tab(conversation, R.id.navigation_Record);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Two taps make one recording, and the third tap opens RecordActivity.
        conversation.findViewById(R.id.bt_record).performClick();
        conversation.findViewById(R.id.bt_record).performClick();
        conversation.findViewById(R.id.bt_records).performClick();

        // The Intent bt_records started is used to build the list screen.
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class,
                shadowOf(conversation).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.lstRecord);
        assertEquals(2, list.getCount());
        assertEquals("Greetings", text(row(list, 0), R.id.txt_item_category_name));
        assertEquals("At the Restaurant", text(row(list, 1), R.id.txt_item_category_name));
        // Row 1 is the older inserted recording, shown with its stored date.
        assertEquals("2020-01-02 09:00:00", text(row(list, 1), R.id.txt_item_record_date));

        Cursor cursor = records();
        cursor.moveToFirst();
        // Row 0 is the newest, the cursor's first row, so the tap loads records/ plus its rfile
        // and starts playing.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(clip("records/" + cursor.getString(cursor.getColumnIndex("rfile"))), lastClip());
        cursor.close();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
    }
}
