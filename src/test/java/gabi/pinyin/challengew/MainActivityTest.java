package gabi.pinyin.challengew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.ReviewStore;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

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
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("first_run", false).putString("type_of_lang", "English")
                .putString("type_of_ads", "npa").putBoolean("shownFirstRunTutor", true).commit();
    }

    private static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the buttons holding the missing letters, or a wrong one first. */
    private static void answer(MainActivity game, boolean right) {
        game.answerButtons[right ? game.firstBlankSlot : (game.firstBlankSlot + 1) % 4].performClick();
        if (game.secondBlankSlot != -1) {
            game.answerButtons[game.secondBlankSlot].performClick();
        }
        Host.idle(0);
    }

    private MainActivity firstQuestion(List<String>... words) {
        ReviewStore.reviewHistory.addAll(Arrays.asList(words));
        return Host.toFirstQuestion(Host.play(Host.launch()));
    }

    @Test
    public void introCountsDownOpensTheGatesAndFadesInTheFirstQuestion() {
        MainActivity game = Host.play(Host.launch());
        assertEquals(View.VISIBLE, game.gateLeft.getVisibility());
        assertEquals(View.INVISIBLE, game.mainDisplayTop.getVisibility());
        Host.idle(2000);
        assertEquals(R.mipmap.count_2, shown(game.countdown321));
        Host.toFirstQuestion(game);
        assertEquals(View.INVISIBLE, game.gateLeft.getVisibility());
        assertEquals(View.INVISIBLE, game.gateRight.getVisibility());
        assertEquals(View.GONE, game.countdown321.getVisibility());
        assertEquals(View.GONE, game.preGameIcon.getVisibility());
        assertEquals(View.VISIBLE, game.mainDisplayTop.getVisibility());
        assertEquals(View.VISIBLE, game.pauseButton.getVisibility());
        assertEquals("Score", game.scoreLabel.getText().toString());
        assertTrue(game.mainDisplayTop.getText().toString().contains("_"));
    }

    @Test
    public void questionBlanksLettersPutsThemOnButtonsAndShowsTheButtonsAfterTheSpokenPinyin() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MainActivity game = Host.play(Host.launch());
        while (!game.canAnswer) {
            Host.idle(1);
        }
        for (Button button : game.answerButtons) {
            assertEquals(View.INVISIBLE, button.getVisibility());
        }
        assertFalse(game.timerRunning);
        Host.idle(8000);
        for (Button button : game.answerButtons) {
            assertEquals(View.VISIBLE, button.getVisibility());
        }
        assertTrue(game.timerRunning);

        String shown = game.mainDisplayTop.getText().toString();
        assertEquals('_', shown.charAt(game.firstBlankPos));
        assertEquals(String.valueOf(game.pinyinText.charAt(game.firstBlankPos)), game.answerButtons[game.firstBlankSlot].getText().toString());
        int blanks = game.pinyinText.length() >= 3 ? 2 : 1;
        assertEquals(blanks, shown.length() - shown.replace("_", "").length());
        if (blanks == 2) {
            assertEquals(String.valueOf(game.pinyinText.charAt(game.secondBlankPos)), game.answerButtons[game.secondBlankSlot].getText().toString());
        }
        assertEquals(Collections.singleton(game.questionWord), prefs.getStringSet("used_question", null));
    }

    @Test
    public void rightAnswerScoresAndMovesToTheNextQuestion() {
        MainActivity game = Host.toFirstQuestion(Host.play(Host.launch()));
        String first = game.questionWord;
        answer(game, true);
        assertEquals("100", game.scoreDisplay.getText().toString());
        assertEquals(100, prefs.getInt("main_score", 0));
        assertEquals(R.mipmap.game_good, shown(game.centerNotice));
        Host.idle(1000);
        assertTrue(game.canAnswer);
        assertFalse(first.equals(game.questionWord));
        assertTrue(prefs.getString("review_all", "").contains("\"" + first + "\",\"" + ReviewStore.reviewHistory.get(0).get(1).substring(0, 0)));
        assertTrue(prefs.getString("review_all", "").endsWith("\"T\"]]"));
    }
}
