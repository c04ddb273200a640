/*
 * Shared setup and steps for the Robolectric tests. setUp resets the fake sound lengths and the
 * static ReviewStore lists before each test, and the other helpers drive screens the way a player
 * and the system would. Most helpers let the main looper run afterwards, so posted work, fragment
 * transactions and animations have happened before a test reads the views. follow keeps the last
 * game's controller in game so tests can push it through pause and resume.
 */
package gabi.pinyin.challengew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog.ReviewStore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Does the host's part for the tests: Robolectric plays no sound files, so it is told that each
 * one lasts 200 ms, and that resource id 0 holds none, as a device finds no file there. Also
 * empties the lists that live as long as the process, and opens screens as the player does.
 */
final class Host {

    private Host() {
    }

    static void setUp() {
        // 200 ms keeps the spoken pinyin short; tests that need the clock call soundsLast(2000)
        // after setUp.
        soundsLast(200);
        // These lists are static, so without clearing them one test's words would leak into the
        // next.
        ReviewStore.wordBank.clear();
        ReviewStore.replayList.clear();
        ReviewStore.reviewList.clear();
    }

    /**
     * Tells how long each sound file lasts. Idling runs a view animation to its end at once, so a
     * test that reads the clock makes the spoken pinyin outlast the intro's animations.
     */
    static void soundsLast(int millis) {
        // Built once so the provider can compare each source with it by equality.
        final DataSource missing = DataSource.toDataSource("android.resource://gabi.pinyin.challengew/0");
        // Returning null for that one source marks it as having no media, as on a device. Every
        // other source lasts millis.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(missing) ? null : new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** Lets the main looper run for the given time, as the clock goes on. */
    static void idle(long millis) {
        // Advances the main looper's clock, running every task that falls due within the window,
        // in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the start screen as the launcher does. */
    static StartActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so its views are live on
        // return.
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    /** The game screen opened last, to take it away and back as the system does. */
    static ActivityController<MainActivity> game;

    /** Opens the game screen that the given screen asked for last, as the system does. */
    static MainActivity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Replaced on each call, so game always points at the latest game screen.
        game = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return game.get();
    }

    /** Taps start on the start screen, and the tutor's button when it shows, then opens the game. */
    static MainActivity play(StartActivity start) {
        start.findViewById(R.id.start_game_button).performClick();
        // 100 ms lets the tap's posted work run and commits the tutor dialog, if any, before it is
        // looked up.
        idle(100);
        View tutor = dialog(start, "tutor_dialog");
        if (tutor != null) {
            // With shownFirstRunTutor set, as MainActivityTest does, no tutor shows and this step
            // is skipped.
            tutor.findViewById(R.id.tutor_start_button).performClick();
        }
        // follow reads the intent the start screen sent, so play works whether or not the tutor
        // showed.
        return follow(start);
    }

    /** Runs the intro and the spoken pinyin, up to the first question's running clock. */
    static MainActivity toFirstQuestion(MainActivity game) {
        // 6000 ms covers the countdown, the gates and 200 ms sounds; callers with longer sounds
        // wait for canAnswer instead.
        idle(6000);
        return game;
    }

    /** The view of the dialog shown under the tag, or null when none is. */
    static View dialog(FragmentActivity activity, String tag) {
        // Idling first commits pending fragment transactions, so a dialog shown just before is
        // found.
        idle(0);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // getView() is still null until the fragment's view is created.
        return fragment == null ? null : fragment.getView();
    }

    /** Taps the view with the id inside the root. */
    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        // Idles so that the tap's follow-up, such as a dialog opening, has run.
        idle(0);
    }
}
