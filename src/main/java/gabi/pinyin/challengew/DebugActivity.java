/*
 * Checks which syllables have a sound. Each syllable of each word bank entry goes through
 * toToneNumbers to get a numbered name, which is looked up as a raw resource and opened. Every
 * name that fails is listed in the text view, or NONE is shown if all of them open.
 */
package gabi.pinyin.challengew;

import androidx.appcompat.app.AppCompatActivity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import app.dialog.ReviewStore;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class DebugActivity extends AppCompatActivity
{
    public TextView debugText;

    /**
     * Converts one tone-marked pinyin syllable into a name that ends in the tone digit, and
     * returns at the first marked vowel it finds; e.g. "mā" matches row 0, column 0, so ā becomes
     * a and 1 is appended, giving "ma1".
     */
    public String toToneNumbers(String syllable)
    {
        // Rows are tones 1 to 4 and columns are the vowels a, e, i, o, u and ü, so row j gives
        // digit j + 1 and column n picks the plain vowel.
        final char[][] tonesChar = {
                {'ā', 'ē', 'ī', 'ō', 'ū', 'ǖ'},
                {'á', 'é', 'í', 'ó', 'ú', 'ǘ'},
                {'ǎ', 'ě', 'ǐ', 'ǒ', 'ǔ', 'ǚ'},
                {'à', 'è', 'ì', 'ò', 'ù', 'ǜ'}
        };
        char[] plainVowels = {'a', 'e', 'i', 'o', 'u'};

        if (syllable == null || syllable.isEmpty())
            return null;
        else if(syllable.equals("er")) return "er2";
        else
            {
            for (int i = 0; i < syllable.length(); i++)
            {
                // A plain ü without a tone mark falls through to the neutral suffix
                if (syllable.toCharArray()[i] == 'ü')
                {
                    syllable = String.valueOf(syllable.toCharArray()).replace("ü", "uu");
                    continue;
                }
                for (int j = 0; j < 4; j++)
                {
                    for (int n = 0; n < 6; n++)
                    {
                        if (syllable.toCharArray()[i] == tonesChar[j][n])
                        {
                            // The ü column has no entry in plainVowels, so a marked ü becomes "uu"
                            // instead; e.g. "lǜ" gives "luu4".
                            if(n == 5)
                                return String.valueOf(syllable.toCharArray()).replace(String.valueOf(tonesChar[j][n]), "uu") + (j + 1);
                            else
                                return String.valueOf(syllable.toCharArray()).replace(tonesChar[j][n], plainVowels[n]) + (j + 1);
                        }
                    }
                }
            }
        }
        // Reached only when no marked vowel is found; e.g. "nü" becomes "nuu" in the loop and then
        // "nuu3" here.
        return syllable + "3";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_layout);
        debugText = findViewById(R.id.debug_textview);

        SortedSet<String> set = new TreeSet<String>();

        String pinyin;
        String[] syllables;
        // Opens and frees the voice of every syllable of every word bank entry. If a syllable has
        // no matching raw sound, the create or release call throws and the name goes into the
        // sorted, duplicate-free set.
        for(int i = 0; i < ReviewStore.wordBank.size(); i++) // For all words
        {
            pinyin = ReviewStore.wordBank.get(i).get(1); // Get it's syllables
            syllables = pinyin.split(" ");
            for(int j = 0; j < syllables.length; j++)
            {
                String val = toToneNumbers(syllables[j]);
                try {
                    MediaPlayer.create(getApplicationContext(), getResources().getIdentifier(val, "raw", getPackageName())).release();
                }
                catch (Exception e){
                    set.add(val);
                }
            }
        }

        String failedMsg = "";
        // The TreeSet iterates in sorted order, so the failed names appear alphabetically, each
        // followed by three spaces.
        Iterator itr = set.iterator();
        while (itr.hasNext())
            failedMsg += itr.next().toString() + "   ";

        debugText.setText(set.isEmpty() ? "NONE" : failedMsg);
    }
}
