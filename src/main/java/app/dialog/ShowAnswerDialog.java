/*
 * Shows the correct answer as a dialog fragment. onCreate reads the shared prefs and the stage
 * data from the arguments. onCreateView writes the three strings into the layout under a label in
 * the stored language. The single button closes the dialog, reports to the listener and hides the
 * system bars again; the click sound is freed through Dialogs in onDestroy.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import gabi.pinyin.challengew.LocaleHelper;
import gabi.pinyin.challengew.R;

/**
 * Shows the right answer after a wrong one: the pinyin, the word and the explanation passed as
 * "gameover_stage_data", in that order. Its button sends "next dialog" to the listener.
 */
public class ShowAnswerDialog extends DialogFragment {

    /**
     * Must be set before the button is tapped, since it is called without a check.
     */
    public ReviewStore.ActionListener listener;

    private MediaPlayer clickSound;
    private SharedPreferences prefs;
    /**
     * Set once in onCreate and read by index in onCreateView, so it needs at least three items or
     * index 2 throws.
     */
    private String[] stageData;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_answer_dialog, container, false);

        // Falls back to the first lang_type_entry item, which LocaleHelper reads as English, when
        // no language is stored.
        String lang = prefs.getString("type_of_lang", getResources().getStringArray(R.array.lang_type_entry)[0]);
        Resources resources = LocaleHelper.withLanguage(getContext(), lang).getResources();

        ((TextView) view.findViewById(R.id.show_answer_label)).setText(resources.getString(R.string.correct_answer));
        ((TextView) view.findViewById(R.id.show_answer_pinyin)).setText(stageData[0]);
        ((TextView) view.findViewById(R.id.show_answer_word)).setText(stageData[1]);
        ((TextView) view.findViewById(R.id.show_answer_explain)).setText(stageData[2]);

        Button nextButton = view.findViewById(R.id.show_answer_next_button);
        nextButton.setText(resources.getString(R.string.next));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                clickSound.start();
                dismiss();
                // Reported after dismiss() is requested. In the game, this signal is what brings
                // up the result dialog.
                listener.onAction("next dialog");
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
        prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The arguments must hold the array. Without a Bundle this call throws, and without the
        // key stageData is null and onCreateView fails.
        stageData = getArguments().getStringArray("gameover_stage_data");
        clickSound = MediaPlayer.create(getActivity(), R.raw.sound_click_func);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Dialogs.releaseClickSound(clickSound);
    }
}
