/*
 * Builds the settings dialog. onCreate opens the shared "pref" file and one editor kept for all
 * changes. onCreateView then labels everything in the stored language and wires the radio buttons,
 * the music box and the two buttons. Choices are committed at once instead of on OK, so closing by
 * any route keeps them. Playing the favourites fills ReviewStore.replayList from the stored
 * "my_favourite" JSON before the listener hears "special_replay". Every exit hides the system bars
 * again through Dialogs.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gabi.pinyin.challengew.BackgroundMusicPlayer;
import gabi.pinyin.challengew.LocaleHelper;
import gabi.pinyin.challengew.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings: the language (stored under "type_of_lang"), the background music (stored under
 * "play_bg_music", started or stopped at once) and playing the favourites. The OK button and
 * cancelling send "continue"; playing the favourites sends "special_replay".
 */
public class SettingsDialog extends DialogFragment {

    /**
     * Must be set before the dialog is shown: OK, the favourites button and cancelling all call it
     * without a check.
     */
    public ReviewStore.ActionListener listener;

    private MediaPlayer clickSound;
    private SharedPreferences prefs;
    /**
     * One editor from onCreate is reused by every listener, and each change is committed right
     * after it is put.
     */
    private SharedPreferences.Editor editor;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_dialog, container, false);

        String[] languages = getResources().getStringArray(R.array.lang_type_entry);
        // Read before any button is built. prefs is already set because onCreate runs before
        // onCreateView.
        String lang = prefs.getString("type_of_lang", languages[0]);
        final Resources resources = LocaleHelper.withLanguage(getContext(), lang).getResources();

        ((TextView) view.findViewById(R.id.settings_title)).setText(resources.getString(R.string.settings));
        ((TextView) view.findViewById(R.id.settings_language_label)).setText(resources.getString(R.string.language));

        // One choice for each lang_type_entry item, written in its own language.
        RadioGroup languageGroup = view.findViewById(R.id.settings_language_group);
        // Each item's text is both the label and the value stored. The stored string must
        // therefore match an item exactly for LocaleHelper and the check below to find it.
        for (final String language : languages) {
            RadioButton languageButton = new RadioButton(getContext());
            languageButton.setText(language);
            languageGroup.addView(languageButton);
            // Only the stored item starts checked; with an unknown stored value, none is.
            languageButton.setChecked(language.equals(lang));
            languageButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    clickSound.start();
                    // Picking a language only stores it. The labels of this open dialog stay as
                    // they are; the new language shows in whatever is labelled next.
                    editor.putString("type_of_lang", language);
                    editor.commit();
                }
            });
        }

        CheckBox musicCheckBox = view.findViewById(R.id.settings_music_checkbox);
        musicCheckBox.setText(resources.getString(R.string.background_music));
        // With nothing stored, the music counts as on. The box is checked before its listener is
        // set, so showing the stored state does not start or stop the music service.
        musicCheckBox.setChecked(prefs.getBoolean("play_bg_music", true));
        musicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                clickSound.start();
                editor.putBoolean("play_bg_music", isChecked);
                editor.commit();
                // The same intent starts or stops BackgroundMusicPlayer, so the service follows
                // the box as soon as it changes.
                Intent music = new Intent(getActivity(), BackgroundMusicPlayer.class);
                if (isChecked) {
                    getActivity().startService(music);
                } else {
                    getActivity().stopService(music);
                }
            }
        });

        Button favouritesButton = view.findViewById(R.id.settings_favourites_button);
        favouritesButton.setText(resources.getString(R.string.play_favourites));
        favouritesButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                clickSound.start();
                // my_favourite holds a JSON array of string arrays, e.g. [["我","wǒ","I, me","T"]].
                // A missing or empty value leaves the list empty without parsing.
                String myFavourite = prefs.getString("my_favourite", "");
                List<List<String>> favouriteList = new ArrayList<>();
                if (myFavourite != null && !myFavourite.isEmpty()) {
                    favouriteList = (new Gson()).fromJson(myFavourite, new TypeToken<List<List<String>>>(){}.getType());
                }
                // With no favourites there is nothing to replay, so the dialog stays open.
                if (favouriteList.isEmpty()) {
                    Toast.makeText(getContext(), resources.getString(R.string.no_favourites), Toast.LENGTH_LONG).show();
                    return;
                }
                // Rebuilt like the review dialog's replay: copies of the first three fields.
                ReviewStore.replayList.clear();
                for (List<String> favourite : favouriteList) {
                    // Each favourite needs at least three fields, or subList throws. A stored
                    // ["我","wǒ","I, me","T"] becomes ["我","wǒ","I, me"], dropping the
                    // right-or-wrong mark.
                    ReviewStore.replayList.add(new ArrayList<>(favourite.subList(0, 3)));
                }
                // replayList is complete before the listener is told, so whatever the listener
                // starts can read it at once.
                dismiss();
                listener.onAction("special_replay");
                Dialogs.hideSystemBars(getActivity());
            }
        });

        Button okButton = view.findViewById(R.id.settings_ok_button);
        okButton.setText(resources.getString(R.string.ok));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                clickSound.start();
                dismiss();
                listener.onAction("continue");
                Dialogs.hideSystemBars(getActivity());
            }
        });

        try {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (NullPointerException n) {
            n.printStackTrace();
        }

        return view;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here because onCreateView and every listener use prefs and editor.
        prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        clickSound = MediaPlayer.create(getActivity(), R.raw.sound_click_func);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Dialogs.releaseClickSound(clickSound);
    }

    @Override public void onCancel(DialogInterface dialog) {
        // Cancelling counts as OK: the listener hears "continue" here too, so back is treated the
        // same as the OK button.
        listener.onAction("continue");
        Dialogs.hideSystemBars(getActivity());
    }
}
