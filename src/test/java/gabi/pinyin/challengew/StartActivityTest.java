/*
 * Drives the start screen under Robolectric and checks what it does through the "pref"
 * preferences, shown labels, dialogs, toasts, and the activities and services it starts. Every
 * test begins with Host.setUp, then gets screens from Host.launch, so values in the preferences
 * and in ReviewStore carry over from one launch to the next within a test. Dialogs are found by
 * tag with Host.dialog and pressed through Host.tap. Host.idle is called between an action and any
 * check on work that the action sets off. Game outcomes are fed back with receiveResult to see how
 * the screen reacts to each returned signal.
 */
package gabi.pinyin.challengew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import app.dialog.ReviewStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * This is the same file the app writes. Tests seed it before a launch to choose a path, and
     * read it afterwards to see what was stored.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Each test below expects its first launch to be a first run with no stored choices, and
        // relies on this call for that.
        Host.setUp();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    /**
     * The cast means id must name a TextView in the activity. An id that is not found gives null,
     * and getText then throws a NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartShowsTheLabelsStoresTheDefaultsAndLoadsTheWordBankOnce() {
        StartActivity start = Host.launch();
        assertEquals("Version 3.3", text(start, R.id.version_number));
        assertEquals("Pinyin Challenge", text(start, R.id.name_of_app));
        assertEquals("Privacy policy", text(start, R.id.privacy_policy_button));
        // A first run writes these defaults: English labels and music on. It also sets first_run
        // to false so that later launches skip this step.
        assertEquals("English", prefs.getString("type_of_lang", null));
        assertTrue(prefs.getBoolean("play_bg_music", false));
        assertFalse(prefs.getBoolean("first_run", true));
        assertEquals(5, ReviewStore.wordBank.size());

        // The second launch must not load the bank again: the size stays 5 instead of becoming 10.
        Host.launch();
        assertEquals(5, ReviewStore.wordBank.size());
    }

    @Test
    public void wordBankLinesSplitOnCommaRunsAndKeepAQuotedCommaInTheExplanation() {
        Host.launch();
        // Each entry is characters, pinyin and explanation. The quoted "I, me" stays one field
        // instead of being split at its comma.
        assertEquals(Arrays.asList("你好", "nǐ hǎo", "hello"), ReviewStore.wordBank.get(0));
        assertEquals(Arrays.asList("我", "wǒ", "I, me"), ReviewStore.wordBank.get(1));
        assertEquals(Arrays.asList("绿色", "lǜ sè", "green"), ReviewStore.wordBank.get(2));
        assertEquals(Arrays.asList("二", "èr", "two"), ReviewStore.wordBank.get(4));
    }

    @Test
    public void storedLanguageLabelsTheStartScreen() {
        // Setting first_run to false keeps the launch from writing the English default over the
        // seeded language.
        prefs.edit().putBoolean("first_run", false).putString("type_of_lang", "简体中文").commit();
        StartActivity start = Host.launch();
        assertEquals("拼音挑战", text(start, R.id.name_of_app));
        assertEquals("版本 3.3", text(start, R.id.version_number));
    }

    @Test
    public void adsConsentStoresPaForWantAndTheSecondValueForDontWant() {
        Host.launch();
        // After launch, the consent question is the newest dialog.
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals("pa", prefs.getString("type_of_ads", null));

        // With the stored answer removed, the next launch asks again.
        prefs.edit().remove("type_of_ads").commit();
        Host.launch();
        consent = (AlertDialog) ShadowDialog.getLatestDialog();
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(0);
        assertEquals("npa", prefs.getString("type_of_ads", null));

        // Once an answer is stored, a launch shows no dialog. The reset clears earlier dialogs so
        // that getLatestDialog can return null.
        ShadowDialog.reset();
        Host.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void musicPlaysLoopingFromTheStartScreenAndStopsWhenItIsLeftOrTurnedOff() {
        // The controller is built by hand so the test can step through the lifecycle itself.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // Only the start request is recorded, so the service is built separately below to inspect
        // its player.
        assertEquals(BackgroundMusicPlayer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        BackgroundMusicPlayer music = Robolectric.buildService(BackgroundMusicPlayer.class).create().startCommand(0, 1).get();
        assertEquals(R.raw.bg_music, shadowOf(music.player).getSourceResId());
        assertTrue(music.player.isLooping());
        assertTrue(music.player.isPlaying());

        controller.pause().stop();
        // The stop request is checked only after Host.idle(600), so it is not expected to appear
        // at the moment of stop.
        Host.idle(600);
        assertEquals(BackgroundMusicPlayer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        controller.restart().resume();
        assertEquals(BackgroundMusicPlayer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With play_bg_music false, a resume starts nothing and sends a stop instead.
        prefs.edit().putBoolean("play_bg_music", false).commit();
        controller.pause().resume();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(BackgroundMusicPlayer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyOpensTheAddressInABrowser() {
        StartActivity start = Host.launch();
        start.findViewById(R.id.privacy_policy_button).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://app.example/privacy", intent.getDataString());
    }

    @Test
    public void cartTellsThatThePurchaseWasNotCompleted() {
        StartActivity start = Host.launch();
        // Tapping through the decor view finds the button anywhere in the window.
        Host.tap(start.getWindow().getDecorView(), R.id.cart_button);
        View cart = Host.dialog(start, "cart_dialog");
        // The billing stub never reports payment, so buying shows the failure toast and the cart
        // stays open.
        Host.tap(cart, R.id.cart_buy_button);
        assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
        assertNotNull(Host.dialog(start, "cart_dialog"));

        Host.tap(cart, R.id.cart_close_button);
        // Host.dialog returns null once the tagged dialog is gone.
        assertNull(Host.dialog(start, "cart_dialog"));
    }

    @Test
    public void settingsChangeTheLanguageAndTurnTheMusicOff() {
        StartActivity start = Host.launch();
        Host.tap(start.getWindow().getDecorView(), R.id.settings_button_start);
        View settings = Host.dialog(start, "settings_dialog");
        RadioGroup languages = settings.findViewById(R.id.settings_language_group);
        // The second radio button selects traditional Chinese, which the title check below
        // confirms.
        languages.getChildAt(1).performClick();
        // Unticking music stops the service and saves false at once, before OK is pressed.
        Host.tap(settings, R.id.settings_music_checkbox);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(BackgroundMusicPlayer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs.getBoolean("play_bg_music", true));

        // OK closes the dialog and relabels the start screen in the chosen language.
        Host.tap(settings, R.id.settings_ok_button);
        assertEquals("拼音挑戰", text(start, R.id.name_of_app));
        assertNull(Host.dialog(start, "settings_dialog"));
    }

    @Test
    public void playFavouritesStartsASpecialReplayAndWithNoneStaysOpen() {
        StartActivity start = Host.launch();
        Host.tap(start.getWindow().getDecorView(), R.id.settings_button_start);
        View settings = Host.dialog(start, "settings_dialog");
        Host.tap(settings, R.id.settings_favourites_button);
        // With no favourites, the button shows a toast, keeps settings open and starts nothing.
        assertEquals("No favourites yet", ShadowToast.getTextOfLatestToast());
        assertNotNull(Host.dialog(start, "settings_dialog"));
        assertNull(shadowOf(start).getNextStartedActivity());

        // Favourites are stored as a JSON array of four-field entries. replayList receives only
        // the first three fields of each entry.
        prefs.edit().putString("my_favourite", "[[\"我\",\"wǒ\",\"I, me\",\"F\"]]").commit();
        Host.tap(settings, R.id.settings_favourites_button);
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("special_replay", false));
        assertEquals(Arrays.asList(Arrays.asList("我", "wǒ", "I, me")), ReviewStore.replayList);
    }

    @Test
    public void startGameShowsTheTutorTheFirstTimeOnly() {
        StartActivity start = Host.launch();
        // On the first start the tutor dialog opens in place of the game, and only its start
        // button launches MainActivity.
        Host.tap(start.getWindow().getDecorView(), R.id.start_game_button);
        assertNull(shadowOf(start).getNextStartedActivity());
        Host.tap(Host.dialog(start, "tutor_dialog"), R.id.tutor_start_button);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // The second start goes straight to MainActivity.
        Host.tap(start.getWindow().getDecorView(), R.id.start_game_button);
        assertNull(Host.dialog(start, "tutor_dialog"));
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameResultSignalsStartANewGameASpecialReplayOrCloseTheStartScreen() {
        StartActivity start = Host.launch();
        Host.play(start);
        // Signal 2 starts a new game that is not a special replay, and it is checked after
        // Host.idle(400).
        shadowOf(start).receiveResult(new Intent(start, MainActivity.class), Activity.RESULT_OK, new Intent().putExtra("signal", 2));
        Host.idle(400);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertFalse(next.getBooleanExtra("special_replay", false));

        // Each result is delivered against the intent of the game started just before, which
        // chains one game to the next.
        shadowOf(start).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("signal", 3));
        Host.idle(400);
        next = shadowOf(start).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("special_replay", false));

        // A result with no signal finishes the start screen.
        shadowOf(start).receiveResult(next, Activity.RESULT_OK, new Intent());
        assertTrue(start.isFinishing());
    }
}
