/*
 * Checks the voice-file check screen and the pinyin-to-file-name rules it shares with the game,
 * under Robolectric with Host's fake sound lengths. The first test builds the check screen twice,
 * before and after adding a word to ReviewStore.wordBank. The second feeds the same syllables to
 * both converters and expects the same names.
 */
package gabi.pinyin.challengew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.dialog.ReviewStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void voiceCheckListsTheSyllablesWithoutAVoiceFileOrNone() {
        Host.launch();
        List<ShadowMediaPlayer> created = new ArrayList<>();
        // Records every player the check creates, so the test can see below that each was
        // released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(shadow));
        DebugActivity check = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // With the default words every syllable has a voice, so the check prints NONE. More than
        // five players shows that it loaded voices, and the END state means each was released.
        assertEquals("NONE", check.debugText.getText().toString());
        assertTrue(created.size() > 5);
        for (ShadowMediaPlayer voice : created) {
            assertEquals(ShadowMediaPlayer.State.END, voice.getState());
        }

        ReviewStore.wordBank.add(Arrays.asList("猫", "māo", "cat"));
        check = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // Once 猫 is in wordBank, the test expects mao1 to be listed, followed by three spaces.
        assertEquals("mao1   ", check.debugText.getText().toString());
    }

    @Test
    public void syllablesTurnIntoTheNamesOfTheirVoiceFiles() {
        // Tone marks become a digit from 1 to 4 after the syllable and ü becomes uu. An unmarked
        // syllable gets 3, except er, which gets 2; an empty string gives null.
        String[][] nameOfSyllable = {
                {"mā", "ma1"}, {"má", "ma2"}, {"mǎ", "ma3"}, {"mà", "ma4"}, {"lǜ", "luu4"}, {"nǚ", "nuu3"},
                {"lü", "luu3"}, {"er", "er2"}, {"èr", "er4"}, {"de", "de3"}, {"", null}
        };
        // The activities are built but not created, since only the converters are called.
        MainActivity game = Robolectric.buildActivity(MainActivity.class).get();
        DebugActivity check = Robolectric.buildActivity(DebugActivity.class).get();
        for (String[] pair : nameOfSyllable) {
            assertEquals(pair[1], game.toNumberedPinyin(pair[0]));
            assertEquals(pair[1], check.toToneNumbers(pair[0]));
        }
    }
}
