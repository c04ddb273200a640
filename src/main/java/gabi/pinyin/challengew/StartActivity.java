/*
 * Runs the start screen. On first launch it picks a language from the device locale and stores it,
 * and it fills the shared ReviewStore.wordBank from a CSV asset while that list is empty. It asks
 * for ad consent until one of two values is stored. Buttons open the settings, tutor and cart
 * dialogs or launch MainActivity with request code 1, and the signal in that result decides
 * whether to relaunch or finish. The inGame flag ties game launches to the background music
 * service: onResume clears it, each launch sets it, and a delayed check after onStop stops the
 * music only while it is still false.
 */
package gabi.pinyin.challengew;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.dialog.CartDialog;
import app.dialog.ReviewStore;
import app.dialog.SettingsDialog;
import app.dialog.TutorDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class StartActivity extends AppCompatActivity
{
    public MediaPlayer clickSound;
    public Button appNameButton;
    public TextView rightsReservedText;
    public TextView versionText;
    public Button settingsButton;
    public Button startGameButton;
    public Button privacyPolicyButton;
    public Button cartButton;
    /**
     * Set before MainActivity is launched and cleared in onResume; the delayed check in onStop
     * reads it to decide whether the music service keeps running.
     */
    public boolean inGame = false;
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;

    /**
     * Resources for the stored language, rebuilt on each applyLocalizedText call.
     */
    public Resources localizedResources;

    /**
     * Shows a consent dialog that back presses and outside touches cannot dismiss. The positive
     * button stores entry 0 of ads_type_entry_value under type_of_ads and the negative button
     * stores entry 1. commit writes each choice at once, so onCreate stops showing the dialog on
     * later launches.
     */
    public void showAdsConsentDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setCancelable(false); // Not cancelable
        builder.setTitle(getString(R.string.ask_for_personalized_ads_title));
        builder.setPositiveButton(builder.getContext().getText(R.string.want),
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                prefsEditor.putString("type_of_ads", getResources().getStringArray(R.array.ads_type_entry_value)[0]);
                prefsEditor.commit();
            }
        });
        builder.setNegativeButton(builder.getContext().getText(R.string.dont_want),
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                prefsEditor.putString("type_of_ads", getResources().getStringArray(R.array.ads_type_entry_value)[1]);
                prefsEditor.commit();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                hideSystemUi();
            }
        });
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled, which every MainActivity launch here uses, and only with
        // RESULT_OK; a missing signal extra defaults to 1 and so finishes this screen.
        switch(requestCode) {
            case (1):
                if (resultCode == Activity.RESULT_OK) {
                    int retval = data.getIntExtra("signal", 1);
                    // Signal 2 relaunches the game and signal 3 relaunches it with special_replay,
                    // each after 400 ms. onResume has cleared inGame by then, so the flag is set
                    // again just before the launch to keep the music running through the following
                    // onStop.
                    if(retval == 2) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                inGame = true;
                                startActivityForResult(new Intent(getApplicationContext(), MainActivity.class), 1);
                            }
                        }, 400);
                    }
                    else if(retval == 1) finish();
                    else if(retval == 3) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                inGame = true;
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.putExtra("special_replay", true);
                                startActivityForResult(intent, 1);
                            }
                        }, 400);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Only clickSound is kept for the button handlers and released in onDestroy; the other
        // three players are created and released straight away.
        clickSound = MediaPlayer.create(this, R.raw.sound_click_func);
        MediaPlayer questionSounds = MediaPlayer.create(this, R.raw.sound_click_ques);
        MediaPlayer correctSounds = MediaPlayer.create(this, R.raw.sound_correct);
        MediaPlayer wrongSounds = MediaPlayer.create(this, R.raw.sound_wrong);
        questionSounds.release();
        correctSounds.release();
        wrongSounds.release();

        versionText = findViewById(R.id.version_number);
        // The version label set here is overwritten by applyLocalizedText in onResume with the
        // localized label.
        versionText.setText(String.format("%s %s", getText(R.string.version), "3.3"));

        settingsButton = findViewById(R.id.settings_button_start);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickSound.start();
                // Each dialog opening removes any dialog still attached under the same tag before
                // showing a new one, and adds the transaction to the back stack.
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("settings_dialog");
                if (prev != null) {
                    trans.remove(prev);
                }
                trans.addToBackStack(null);

                SettingsDialog settingsDialog = new SettingsDialog();
                settingsDialog.listener = new ReviewStore.ActionListener() {
                    public void onAction(String retval) {
                        // The labels are refreshed on every settings action, since the language
                        // may have changed; the game is launched with special_replay only when the
                        // action is exactly that string.
                        applyLocalizedText();
                        if(retval.equals("special_replay")) {
                            inGame = true;
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("special_replay", true);
                            startActivityForResult(intent, 1);
                        }
                    }
                };
                settingsDialog.show(trans, "settings_dialog");
            }
        });

        startGameButton = findViewById(R.id.start_game_button);
        startGameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                inGame = true;
                clickSound.start();
                // The tutor is shown until it first reports an action. Its listener stores
                // shownFirstRunTutor and then launches the game, so later taps go straight to
                // MainActivity with inGame still true from above.
                if(prefs.getBoolean("shownFirstRunTutor", false) == false)
                {
                    FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                    Fragment prev = getSupportFragmentManager().findFragmentByTag("tutor_dialog");
                    if (prev != null) {
                        trans.remove(prev);
                    }
                    trans.addToBackStack(null);

                    TutorDialog tutorDialog = new TutorDialog();
                    tutorDialog.listener = new ReviewStore.ActionListener() {
                        public void onAction(String retval) {
                            prefsEditor.putBoolean("shownFirstRunTutor", true);
                            prefsEditor.commit();
                            inGame = true;
                            startActivityForResult(new Intent(getApplicationContext(), MainActivity.class), 1);
                        }
                    };
                    tutorDialog.setCancelable(false); // Not cancelable
                    // inGame stays false while the tutor dialog is open, and the listener sets it
                    // again just before the launch.
                    inGame = false;
                    tutorDialog.show(trans, "tutor_dialog");
                }
                else
                    startActivityForResult(new Intent(getApplicationContext(), MainActivity.class), 1);
            }
        });

        privacyPolicyButton = findViewById(R.id.privacy_policy_button);
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                clickSound.start();
                // Opens the privacy policy page in whatever app handles viewing that address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy"));
                startActivity(browserIntent);
            }
        });

        cartButton = findViewById(R.id.cart_button);
        cartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                clickSound.start();
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("cart_dialog");
                if (prev != null) {
                    trans.remove(prev);
                }
                trans.addToBackStack(null);

                CartDialog cartDialog = new CartDialog();
                cartDialog.analytics = new ReviewStore.ActionListener() {
                    public void onAction(String retval) {
                    }
                };
                cartDialog.show(trans, "cart_dialog");
            }
        });

        appNameButton = findViewById(R.id.name_of_app);

        rightsReservedText = findViewById(R.id.right_reserved_label);

        // Check for first run to set the language
        boolean firstRun = prefs.getBoolean("first_run", true);
        if(firstRun)
        {
            // Only the last five characters of the locale string are compared; e.g. "zh_CN_#Hans"
            // ends in "#Hans" and picks entry 2, "zh_TW_#Hant" picks entry 1, and "en_US" is
            // exactly five long, matches neither and picks entry 0.
            String str = Locale.getDefault().toString();
            if(str.length() > 5)
                str = str.substring(str.length() - 5);

            if(str.equals("#Hans"))
                str = getResources().getStringArray(R.array.lang_type_entry)[2]; // Simplified Chinese
            else if(str.equals("#Hant"))
                str = getResources().getStringArray(R.array.lang_type_entry)[1]; // Traditional Chinese
            else
                str = getResources().getStringArray(R.array.lang_type_entry)[0]; // Default

            // The language, music-on and first_run=false values are each committed right away, so
            // this block runs only on a launch where first_run is absent or true.
            prefsEditor.putString("type_of_lang", str);
            prefsEditor.commit();
            prefsEditor.putBoolean("play_bg_music", true);
            prefsEditor.commit();
            prefsEditor.putBoolean("first_run", false);
            prefsEditor.commit();
        }

        // Load the word bank if not loaded yet
        if(ReviewStore.wordBank.isEmpty())
        {
            try
            {
                // wordBank outlives this screen, so the file is read only while the list is
                // empty, which avoids duplicate entries when the screen is created again. On a
                // read error, lines added before the error stay in the list.
                InputStream inputStream = getAssets().open("wordbank.csv");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // A comma with any surrounding spaces, or a run of such commas, counts as one
                    // separator; e.g. "a , b,,c" gives [a, b, c].
                    List<String> text = Arrays.asList(line.split("\\s*(,\\s*)+"));
                    // Lines with more than three fields are folded into three. The fields from
                    // index 2 on are joined with ", " and quotes are removed, so x,y,"p, q" splits
                    // into x, y, "p and q" and is stored as [x, y, p, q] with "p, q" as one third
                    // field. Shorter lines are stored as the split list itself, which has a fixed
                    // size.
                    if(text.size() > 3)
                    {
                        StringBuilder str = new StringBuilder();
                        for(int i = 2; i < text.size(); i++)
                        {
                            str.append(text.get(i));
                            if(i != text.size() - 1) //If not last
                                str.append(", ");
                        }
                        List<String> entry = new ArrayList<String>();
                        entry.add(text.get(0));
                        entry.add(text.get(1));
                        entry.add(str.toString().replaceAll("\"", ""));
                        ReviewStore.wordBank.add(entry);
                    }
                    else
                        ReviewStore.wordBank.add(text);
                }
                reader.close();
            }
            catch(IOException e)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.error_cannot_read_db), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        // Check type of ad
        String typeOfAd = prefs.getString("type_of_ads", "none");
        // Any stored value other than the two entries of ads_type_entry_value, including the
        // "none" default, shows the consent dialog again on this launch.
        String[] adsEntryValue = getResources().getStringArray(R.array.ads_type_entry_value);
        if(!typeOfAd.equals(adsEntryValue[0]) && !typeOfAd.equals(adsEntryValue[1]))
            showAdsConsentDialog();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clearing inGame on return means this screen stopping without a new launch stops the
        // music. When play_bg_music is on, which is the default, each resume sends a start
        // command, so BackgroundMusicPlayer sets its volume and calls start again on the same
        // player.
        inGame = false;
        hideSystemUi();

        // Start bg music
        if(prefs.getBoolean("play_bg_music", true))
            startService(new Intent(this, BackgroundMusicPlayer.class));
        else
            stopService(new Intent(this, BackgroundMusicPlayer.class));

        applyLocalizedText();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        clickSound.release();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Stop the music unless another screen of the game was opened meanwhile
        Handler handler = new Handler();
        // The flag is read when the runnable fires 600 ms later, not when onStop runs, so a launch
        // that sets inGame within that time keeps the music playing.
        handler.postDelayed(new Runnable() {
            public void run() {
                if(!inGame)
                    stopService(new Intent(StartActivity.this, BackgroundMusicPlayer.class));
            }
        }, 600);
    }

    /**
     * Reapplies the four text labels in the stored language; it runs on every resume and after
     * each settings action, so a language change shows at once.
     */
    public void applyLocalizedText()
    {
        // The stored language value is passed to LocaleHelper.withLanguage, falling back to entry 0
        // of lang_type_entry. The labels are then read from the resulting resources instead of
        // getResources.
        localizedResources = LocaleHelper.withLanguage(
                this,
                prefs.getString("type_of_lang",
                        getResources().getStringArray(R.array.lang_type_entry)[0])).getResources();

        // Update labels
        appNameButton.setText(localizedResources.getString(R.string.app_name));
        privacyPolicyButton.setText(localizedResources.getString(R.string.privacy_policy));
        rightsReservedText.setText(localizedResources.getString(R.string.all_right_reserved));
        versionText.setText(String.format("%s %s", localizedResources.getString(R.string.version), "3.3"));
    }

    public void hideSystemUi()
    {
        // Hides the status and navigation bars in sticky immersive mode and lays content out
        // beneath them; it runs on resume and when the consent dialog is cancelled.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
