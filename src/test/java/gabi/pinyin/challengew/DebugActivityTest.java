package gabi.pinyin.challengew;

import static org.junit.Assert.assertEquals;

import app.dialog.ReviewStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void voiceCheckListsTheSyllablesWithoutAVoiceFileOrNone() {
        Host.launch();
        DebugActivity check = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertEquals("NONE", check.debugText.getText().toString());

        ReviewStore.reviewHistory.add(Arrays.asList("猫", "māo", "cat"));
        check = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertEquals("mao1   ", check.debugText.getText().toString());
    }

    @Test
    public void syllablesTurnIntoTheNamesOfTheirVoiceFiles() {
        String[][] nameOfSyllable = {
                {"mā", "ma1"}, {"má", "ma2"}, {"mǎ", "ma3"}, {"mà", "ma4"}, {"lǜ", "luu4"}, {"nǚ", "nuu3"},
                {"lü", "luu3"}, {"er", "er2"}, {"èr", "er4"}, {"de", "de3"}, {"", null}
        };
        MainActivity game = Robolectric.buildActivity(MainActivity.class).get();
        DebugActivity check = Robolectric.buildActivity(DebugActivity.class).get();
        for (String[] pair : nameOfSyllable) {
            assertEquals(pair[1], game.toNumberedPinyin(pair[0]));
            assertEquals(pair[1], check.toToneNumbers(pair[0]));
        }
    }
}
