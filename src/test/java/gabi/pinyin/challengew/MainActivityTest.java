/*
 * Drives the game screen end to end with Robolectric. Each test resets through Host, seeds
 * ReviewStore.wordBank or replayList, opens the screen as a player would, and idles the main
 * looper to move the intro, the spoken pinyin and the ten-second clock along. Results are read
 * from the activity's fields, the shared "pref" file, the dialogs found by tag and the result
 * intent. The helpers answer, clockStart and toResult bundle steps that many tests share. The
 * expected level is the stored score divided by 100, rounded down.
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
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.dialog.ResultDialog;
import app.dialog.ReviewStore;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.setUp();
        // First run off, English, non-personalised ads and the tutor already seen: play goes
        // straight to the game, and labels read in English.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("first_run", false).putString("type_of_lang", "English")
                .putString("type_of_ads", "npa").putBoolean("shownFirstRunTutor", true).commit();
    }

    /**
     * Gives the resource id an image view's drawable was made from, for comparison with R ids.
     */
    private static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the buttons holding the missing letters, or a wrong one first. */
    private static void answer(MainActivity game, boolean right) {
        // With four buttons, (firstBlankSlot + 1) % 4 is always a different button; slot 3 wraps
        // to 0. A second blank is filled only when secondBlankSlot is not -1.
        game.answerButtons[right ? game.firstBlankSlot : (game.firstBlankSlot + 1) % 4].performClick();
        if (game.secondBlankSlot != -1) {
            game.answerButtons[game.secondBlankSlot].performClick();
        }
        Host.idle(0);
    }

    /**
     * Seeds the bank with the given words so the first question is one of them, then runs to that
     * question's clock.
     */
    private MainActivity firstQuestion(List<String>... words) {
        ReviewStore.wordBank.addAll(Arrays.asList(words));
        return Host.toFirstQuestion(Host.play(Host.launch()));
    }

    @Test
    public void introCountsDownOpensTheGatesAndFadesInTheFirstQuestion() {
        MainActivity game = Host.play(Host.launch());
        // Right after play, the gates still cover the screen and the question is hidden.
        assertEquals(View.VISIBLE, game.gateLeft.getVisibility());
        assertEquals(View.INVISIBLE, game.mainDisplayTop.getVisibility());
        Host.idle(2000);
        // At 2000 ms the countdown shows its 2 image.
        assertEquals(R.mipmap.count_2, shown(game.countdown321));
        Host.toFirstQuestion(game);
        assertEquals(View.INVISIBLE, game.gateLeft.getVisibility());
        assertEquals(View.INVISIBLE, game.gateRight.getVisibility());
        assertEquals(View.GONE, game.countdown321.getVisibility());
        assertEquals(View.GONE, game.preGameIcon.getVisibility());
        assertEquals(View.VISIBLE, game.mainDisplayTop.getVisibility());
        assertEquals(View.VISIBLE, game.pauseButton.getVisibility());
        assertEquals("Score", game.scoreLabel.getText().toString());
        // A blank shows as _ in the question text.
        assertTrue(game.mainDisplayTop.getText().toString().contains("_"));
    }

    @Test
    public void questionBlanksLettersPutsThemOnButtonsAndShowsTheButtonsAfterTheSpokenPinyin() {
        prefs.edit().putInt("main_score", 130).commit();
        // 2000 ms sounds make the spoken pinyin outlast the intro, so the buttons can be checked
        // before they show.
        Host.soundsLast(2000);
        MainActivity game = Host.play(Host.launch());
        // Steps 1 ms at a time to stop at the first moment answering is allowed.
        while (!game.canAnswer) {
            Host.idle(1);
        }
        for (Button button : game.answerButtons) {
            assertEquals(View.INVISIBLE, button.getVisibility());
        }
        assertFalse(game.timerRunning);
        // Going to the background and back while the pinyin is spoken must not start the clock
        // early; the buttons and the clock still arrive afterwards.
        Host.game.pause().stop().restart().resume();
        Host.idle(8000);
        for (Button button : game.answerButtons) {
            assertEquals(View.VISIBLE, button.getVisibility());
        }
        assertTrue(game.timerRunning);

        String shown = game.mainDisplayTop.getText().toString();
        assertEquals('_', shown.charAt(game.firstBlankPos));
        assertEquals(String.valueOf(game.pinyinText.charAt(game.firstBlankPos)), game.answerButtons[game.firstBlankSlot].getText().toString());
        // Pinyin of three or more characters gets two blanks and shorter pinyin one: "wǒ" has one,
        // "nǐ hǎo" two.
        int blanks = game.pinyinText.length() >= 3 ? 2 : 1;
        assertEquals(blanks, shown.length() - shown.replace("_", "").length());
        if (blanks == 2) {
            assertEquals(String.valueOf(game.pinyinText.charAt(game.secondBlankPos)), game.answerButtons[game.secondBlankSlot].getText().toString());
        }
        // Only the current word is in used_question.
        assertEquals(Collections.singleton(game.questionWord), prefs.getStringSet("used_question", null));
        Host.idle(10000);
        // 10000 more ms runs the clock out, which counts as wrong: 130 - 50 = 80.
        assertEquals(80, prefs.getInt("main_score", 0));

        Host.setUp();
        // With the default 200 ms sounds, the first question is answerable as soon as
        // toFirstQuestion returns.
        game = firstQuestion(Arrays.asList("好猫", "hǎo māo", "good cat"));
        assertEquals(View.VISIBLE, game.answerButtons[0].getVisibility());
        assertTrue(game.timerRunning);
    }

    /** The entries stored under review_all. */
    private List<List<String>> reviewAll() {
        return new Gson().fromJson(prefs.getString("review_all", "[]"), new TypeToken<List<List<String>>>(){}.getType());
    }

    @Test
    public void rightAnswerScoresSavesAndMovesToTheNextQuestion() {
        MainActivity game = Host.toFirstQuestion(Host.play(Host.launch()));
        // review_all stores the word, the pinyin, the explanation and T for a right answer.
        List<String> asked = Arrays.asList(game.questionWord, game.pinyinText, game.explanationText, "T");
        answer(game, true);
        // A right answer adds 100, so 0 becomes 100, and it is saved at once.
        assertEquals("100", game.scoreDisplay.getText().toString());
        assertEquals(100, prefs.getInt("main_score", 0));
        assertEquals(R.mipmap.game_good, shown(game.centerNotice));
        assertEquals(Collections.singletonList(asked), reviewAll());
        // One second later the next question is ready, with another word.
        Host.idle(1000);
        assertTrue(game.canAnswer);
        assertFalse(asked.get(0).equals(game.questionWord));
    }

    @Test
    public void wrongAnswerTakesFiftyShowsTheAnswerThenTheResult() {
        prefs.edit().putInt("main_score", 130).commit();
        // A one-word bank makes the question known in advance.
        MainActivity game = firstQuestion(Arrays.asList("你好", "nǐ hǎo", "hello"));
        answer(game, false);
        // A wrong answer costs 50: 130 becomes 80.
        assertEquals(80, prefs.getInt("main_score", 0));
        assertEquals(Collections.singletonList(Arrays.asList("你好", "nǐ hǎo", "hello", "F")), reviewAll());
        assertEquals(R.mipmap.game_wrong, shown(game.centerNotice));
        Host.idle(1000);
        View answer = Host.dialog(game, "show_answer_dialog");
        assertEquals("nǐ hǎo", text(answer, R.id.show_answer_pinyin));
        assertEquals("你好", text(answer, R.id.show_answer_word));
        assertEquals("hello", text(answer, R.id.show_answer_explain));
        // The result dialog waits until Next is tapped on the answer dialog.
        assertNull(Host.dialog(game, "result_dialog"));
        Host.tap(answer, R.id.show_answer_next_button);
        // 80 points is level 0.
        assertEquals("Level 0", text(Host.dialog(game, "result_dialog"), R.id.result_level));
    }

    @Test
    public void gradingNeedsEveryBlankRightAndTheScoreStopsAtZero() {
        prefs.edit().putInt("main_score", 30).commit();
        MainActivity game = firstQuestion(Arrays.asList("我", "wǒ", "I, me"));
        // wǒ is two characters, so it has one blank and secondBlankSlot is -1.
        assertEquals(-1, game.secondBlankSlot);
        game.answerButtons[(game.firstBlankSlot + 1) % 4].performClick();
        // The score stops at 0: 30 - 50 does not go below it.
        assertEquals(0, prefs.getInt("main_score", -1));

        Host.setUp();
        prefs.edit().putInt("main_score", 0).remove("review_all").commit();
        game = firstQuestion(Arrays.asList("你好", "nǐ hǎo", "hello"));
        // Getting the first blank right leaves the question open. Tapping the same button again
        // for the second blank is wrong, ends the question and logs it as F.
        game.answerButtons[game.firstBlankSlot].performClick();
        assertTrue(game.canAnswer);
        game.answerButtons[game.firstBlankSlot].performClick();
        assertFalse(game.canAnswer);
        assertEquals("F", reviewAll().get(0).get(3));
    }

    /** The first question of a one-word bank, up to the moment its clock starts. */
    private MainActivity clockStart(List<String> word) {
        ReviewStore.wordBank.add(word);
        Host.soundsLast(2000);
        MainActivity game = Host.play(Host.launch());
        // Waiting for timerRunning in 1 ms steps makes later idle times count from the clock's
        // start.
        while (!game.timerRunning) {
            Host.idle(1);
        }
        return game;
    }

    @Test
    public void clockShowsSecondsAndTenthsShrinksTheBarAndTimesOutAsWrong() {
        MainActivity game = clockStart(Arrays.asList("我", "wǒ", "I, me"));
        Host.idle(2600);
        // 2600 ms into 10000 leaves 7400, shown as the digits 7 and 4 with countdownDigit1 hidden.
        assertEquals(7400, game.millisLeft);
        assertEquals(View.INVISIBLE, game.countdownDigit1.getVisibility());
        assertEquals(R.drawable.count7, shown(game.countdownDigit2));
        assertEquals(R.drawable.count4, shown(game.countdownDigit3));
        // The bar is 160 wide at 10000 ms: 7400 / 10000 * 160 = 118.4, truncated to 118.
        assertEquals(118, game.countdownProgressBar.getLayoutParams().width);

        Host.idle(7400);
        // At 0, answering stops and the bar hides; a second later the answer dialog opens, as it
        // does for a wrong answer.
        assertFalse(game.canAnswer);
        assertEquals(View.INVISIBLE, game.countdownProgressBar.getVisibility());
        Host.idle(1000);
        assertNotNull(Host.dialog(game, "show_answer_dialog"));
        Host.game.pause().stop().restart().resume();
        // Coming back after the time-out must not start the clock again.
        assertFalse(game.timerRunning);
    }

    @Test
    public void pauseStopsTheClockShowsTheLevelAndResumesWithTheTimeLeft() {
        // 5150 points shows as level 51 in the pause dialog.
        prefs.edit().putInt("main_score", 5150).commit();
        MainActivity game = clockStart(Arrays.asList("我", "wǒ", "I, me"));
        Host.idle(5000);
        Host.tap(game.pauseButton.getRootView(), R.id.pause_button);
        View pause = Host.dialog(game, "pause_dialog");
        assertEquals("51", text(pause, R.id.last_level_number_pause));
        Host.idle(3000);
        // While paused, the clock holds at 5000 however long the wait.
        assertEquals(5000, game.millisLeft);

        Host.tap(pause, R.id.pause_ok_button);
        Host.idle(2500);
        // After resuming, 2500 ms leaves about 2500; the range lets the reading lag by under 100
        // ms.
        assertTrue(game.millisLeft > 2400 && game.millisLeft <= 2500);
        // The bar width follows the same formula as above, applied to the time actually left.
        assertEquals((int) (game.millisLeft / 10000.0 * 160), game.countdownProgressBar.getLayoutParams().width);
    }

    @Test
    public void speakerSpeaksThePinyinAgainAndToastsAMissingVoice() {
        MainActivity game = firstQuestion(Arrays.asList("你好", "nǐ hǎo", "hello"));
        List<ShadowMediaPlayer> created = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(shadow));
        // Each syllable gets its own player, created in order: ni3 then hao3, with the first one
        // playing.
        Host.tap(game.speakerButton.getRootView(), R.id.speaker_button);
        assertEquals(R.raw.ni3, created.get(0).getSourceResId());
        assertEquals(R.raw.hao3, created.get(1).getSourceResId());
        assertTrue(created.get(0).isReallyPlaying());
        assertNull(ShadowToast.getTextOfLatestToast());

        Host.setUp();
        // The test expects a toast for māo's syllable; the reset makes sure the toast comes from
        // this tap only.
        game = firstQuestion(Arrays.asList("猫", "māo", "cat"));
        ShadowToast.reset();
        Host.tap(game.speakerButton.getRootView(), R.id.speaker_button);
        assertEquals("No voice file for this syllable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksToLeaveCancelResumesTheClockAndOnlyLeavingKeepsTheMusic() {
        ReviewStore.wordBank.add(Arrays.asList("我", "wǒ", "I, me"));
        StartActivity start = Host.launch();
        start.findViewById(R.id.start_game_button).performClick();
        // Built from the start screen's intent directly instead of through Host.follow, so the
        // controller stays local.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        MainActivity game = Host.toFirstQuestion(controller.get());
        Application app = RuntimeEnvironment.getApplication();

        // Back stops the clock and asks; Cancel starts it again.
        game.onBackPressed();
        assertFalse(game.timerRunning);
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leave", leave.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(0);
        assertTrue(game.timerRunning);

        controller.pause().stop();
        // Going to the background while still in the game stops the music service.
        assertEquals(BackgroundMusicPlayer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.restart().resume();
        game.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertTrue(game.isFinishing());
        controller.pause().stop();
        // After leaving, no stop is recorded, so the music goes on.
        assertNull(shadowOf(app).getNextStoppedService());
    }

    /** Answers the first question of a one-word bank wrong and opens the result dialog. */
    private MainActivity toResult(int score) {
        prefs.edit().putInt("main_score", score).commit();
        MainActivity game = firstQuestion(Arrays.asList("你好", "nǐ hǎo", "hello"));
        answer(game, false);
        // The answer dialog opens after one second, and tapping Next brings up the result dialog.
        Host.idle(1000);
        Host.tap(Host.dialog(game, "show_answer_dialog"), R.id.show_answer_next_button);
        return game;
    }

    @Test
    public void resultShowsLevelAndStarsAndReplaySendsSignalTwo() {
        MainActivity game = toResult(5150);
        View result = Host.dialog(game, "result_dialog");
        assertEquals("Level 51", text(result, R.id.result_level));
        // 5150 gives level 51 and all three stars.
        assertEquals(R.drawable.star_full, shown(result.findViewById(R.id.star_3)));
        Host.tap(result, R.id.result_replay_button);
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        // Replay finishes with RESULT_OK and signal 2 for the caller; exit finishes with
        // RESULT_CANCELED.
        assertEquals(2, shadowOf(game).getResultIntent().getIntExtra("signal", 0));

        Host.setUp();
        game = toResult(0);
        Host.tap(Host.dialog(game, "result_dialog"), R.id.result_exit_button);
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(game).getResultCode());
    }

    @Test
    public void starsFillAtOneHundredFiveThousandAndFiftyOneHundred() {
        // Each pair is a score and the stars the test expects: one from 100, two from 5000, three
        // from 5100.
        int[][] starsOfScore = {{99, 0}, {100, 1}, {4999, 1}, {5000, 2}, {5099, 2}, {5100, 3}};
        // A bare FragmentActivity hosts the dialog, so only ResultDialog's own code decides the
        // stars.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        for (int[] scoreAndStars : starsOfScore) {
            ResultDialog result = new ResultDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("last_score", scoreAndStars[0]);
            result.setArguments(bundle);
            result.show(host.getSupportFragmentManager(), "result_dialog");
            Host.idle(0);
            int full = 0;
            for (int star : new int[] {R.id.star_1, R.id.star_2, R.id.star_3}) {
                full += shown(result.getView().findViewById(star)) == R.drawable.star_full ? 1 : 0;
            }
            assertEquals(scoreAndStars[1], full);
            // Dismissed so that the next round's dialog is the only one under the tag.
            result.dismiss();
        }
    }

    @Test
    public void reviewMarksEachWordAndThePlusTogglesItsFavouriteForTheReplay() {
        // Two words, answered in whichever order the game asks them: the first right, the second
        // wrong.
        MainActivity game = firstQuestion(Arrays.asList("我", "wǒ", "I, me"), Arrays.asList("二", "èr", "two"));
        String right = game.questionWord;
        answer(game, true);
        Host.idle(1000);
        answer(game, false);
        Host.idle(1000);
        Host.tap(Host.dialog(game, "show_answer_dialog"), R.id.show_answer_next_button);
        Host.tap(Host.dialog(game, "result_dialog"), R.id.result_review_button);
        View review = Host.dialog(game, "review_all_dialog");
        ListView rows = review.findViewById(R.id.review_all_listview);
        assertEquals(right, text(rows.getChildAt(0), R.id.review_chinese_word));
        // A width above 0 shows that the row was laid out.
        assertTrue(rows.getChildAt(0).findViewById(R.id.review_chinese_word).getWidth() > 0);
        assertEquals(R.mipmap.orange_circle, shown(rows.getChildAt(0).findViewById(R.id.review_correctness)));
        assertEquals(R.mipmap.game_wrong, shown(rows.getChildAt(1).findViewById(R.id.review_correctness)));

        View plus = rows.getChildAt(0).findViewById(R.id.review_plus_sign);
        // The plus shows while a word is not a favourite; each tap of the add button flips it, and
        // the third tap leaves it a favourite.
        for (int visibility : new int[] {View.INVISIBLE, View.VISIBLE, View.INVISIBLE}) {
            Host.tap(rows.getChildAt(0), R.id.add_review_button);
            assertEquals(visibility, plus.getVisibility());
        }
        Host.tap(review, R.id.review_all_replay_button);
        // Replay saves the favourites as JSON starting with the right word, fills replayList with
        // that word's three-field bank entry and sends signal 3.
        assertTrue(prefs.getString("my_favourite", "").startsWith("[[\"" + right + "\""));
        assertEquals(Collections.singletonList(ReviewStore.wordBank.get(right.equals("我") ? 0 : 1)), ReviewStore.replayList);
        assertEquals(3, shadowOf(game).getResultIntent().getIntExtra("signal", 0));
    }

    @Test
    public void specialReplayAsksTheFavouritesWithItsOwnScoreAndMovesOnAfterAWrongAnswer() {
        // Two stored favourites with their T and F marks, which the replay drops.
        prefs.edit().putInt("main_score", 700).putString("my_favourite",
                "[[\"我\",\"wǒ\",\"I, me\",\"T\"],[\"二\",\"èr\",\"two\",\"F\"]]").commit();
        StartActivity start = Host.launch();
        Host.tap(start.getWindow().getDecorView(), R.id.settings_button_start);
        Host.tap(Host.dialog(start, "settings_dialog"), R.id.settings_favourites_button);
        MainActivity game = Host.toFirstQuestion(Host.follow(start));
        // Special replay keeps its own score, starting at 0.
        assertTrue(game.specialReplay);
        assertEquals("0", game.scoreDisplay.getText().toString());
        String first = game.questionWord;
        answer(game, false);
        Host.idle(1000);
        // A wrong answer in special replay skips the answer dialog and goes straight to the next
        // favourite.
        assertNull(Host.dialog(game, "show_answer_dialog"));
        assertFalse(first.equals(game.questionWord));
        answer(game, true);
        Host.idle(1000);
        // The stored score stays at 700, while the result shows level 1 from the replay's own 100.
        assertEquals(700, prefs.getInt("main_score", 0));
        View result = Host.dialog(game, "result_dialog");
        assertEquals("Level 1", text(result, R.id.result_level));

        Host.tap(result, R.id.result_review_button);
        ListView rows = Host.dialog(game, "review_all_dialog").findViewById(R.id.review_all_listview);
        assertEquals(2, rows.getChildCount());
        // Review rows in special replay have no add button, and exit finishes the game.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.add_review_button).getVisibility());
        Host.tap(Host.dialog(game, "review_all_dialog"), R.id.review_all_exit_button);
        assertTrue(game.isFinishing());
    }

    @Test
    public void specialReplayResultSendsSignalThree() {
        ReviewStore.replayList.add(Arrays.asList("我", "wǒ", "I, me"));
        // Opened directly with the special_replay extra, as the start screen would ask for it.
        Intent special = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("special_replay", true);
        MainActivity game = Host.toFirstQuestion(Robolectric.buildActivity(MainActivity.class, special).setup().get());
        answer(game, true);
        Host.idle(1000);
        Host.tap(Host.dialog(game, "result_dialog"), R.id.result_replay_button);
        // Replay from a special replay's result sends signal 3 instead of 2.
        assertEquals(3, shadowOf(game).getResultIntent().getIntExtra("signal", 0));
    }

    @Test
    public void bannerAdIsAskedWithNpaUnlessPersonalisedAdsWereChosen() {
        MainActivity game = Host.play(Host.launch());
        Host.idle(100);
        AdView banner = game.findViewById(R.id.main_ad_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // With type_of_ads set to npa, the request carries an AdMob extra npa = 1; with pa, it
        // carries no network extras.
        assertEquals("1", banner.request.networkExtras.get(AdMobAdapter.class).getString("npa"));

        prefs.edit().putString("type_of_ads", "pa").commit();
        game = Host.play(Host.launch());
        Host.idle(100);
        assertTrue(((AdView) game.findViewById(R.id.main_ad_banner)).request.networkExtras.isEmpty());
    }

    @Test
    public void questionsSkipUsedWordsAndStartOverOnceAllWereAsked() {
        // Four of the default words are marked used, so the fifth, 二, is asked and the set reaches
        // five.
        prefs.edit().putStringSet("used_question", new HashSet<>(Arrays.asList("你好", "我", "绿色", "谢谢你们"))).commit();
        MainActivity game = Host.toFirstQuestion(Host.play(Host.launch()));
        assertEquals("二", game.questionWord);
        assertEquals(5, prefs.getStringSet("used_question", null).size());
        answer(game, true);
        Host.idle(1000);
        // With every word used, the next question starts the set over, holding only itself.
        assertEquals(Collections.singleton(game.questionWord), prefs.getStringSet("used_question", null));
    }

    @Test
    public void specialReplayTimeOutAfterOneOfTwoBlanksMovesOnAndTheNextQuestionWaitsForBoth() {
        ReviewStore.replayList.add(Arrays.asList("你好", "nǐ hǎo", "hello"));
        ReviewStore.replayList.add(Arrays.asList("绿色", "lǜ sè", "green"));
        Intent special = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("special_replay", true);
        MainActivity game = Host.toFirstQuestion(Robolectric.buildActivity(MainActivity.class, special).setup().get());
        String first = game.questionWord;
        // Only the first of two blanks is filled before 11000 ms let the clock run out; the next
        // question must still need both of its blanks.
        game.answerButtons[game.firstBlankSlot].performClick();
        Host.idle(11000);
        assertFalse(first.equals(game.questionWord));
        game.answerButtons[game.firstBlankSlot].performClick();
        assertTrue(game.canAnswer);
        game.answerButtons[game.secondBlankSlot].performClick();
        // Filling both blanks grades the question right, and the test expects the first reviewList
        // entry to read T.
        assertEquals("T", ReviewStore.reviewList.get(0).get(3));
    }

    @Test
    public void settingsInTheGameStopTheClockAndContinueInTheChosenLanguage() {
        MainActivity game = clockStart(Arrays.asList("我", "wǒ", "I, me"));
        Host.tap(game.settingsButton.getRootView(), R.id.settings_button_main);
        // Opening settings stops the clock.
        assertFalse(game.timerRunning);
        View settings = Host.dialog(game, "settings_dialog");
        ((RadioGroup) settings.findViewById(R.id.settings_language_group)).getChildAt(2).performClick();
        Host.tap(settings, R.id.settings_ok_button);
        assertTrue(game.timerRunning);
        assertEquals("分数", game.scoreLabel.getText().toString());
    }
}
