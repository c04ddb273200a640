/*
 * Builds the how-to-play dialog. The click sound comes from onCreate, and onCreateView reads the
 * title, text and button label in the stored language. The button dismisses the dialog, reports
 * "start" and hides the bars again. The sound is released through Dialogs in onDestroy.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

import android.content.Context;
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
 * Tells a first-time player how to play. Its button closes it and sends "start" to the listener.
 */
public class TutorDialog extends DialogFragment {

    /**
     * Must be set before the start button is tapped; it is called without a check.
     */
    public ReviewStore.ActionListener listener;

    private MediaPlayer clickSound;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutor_dialog, container, false);

        // With no stored language the first lang_type_entry item is used, which LocaleHelper turns
        // into English.
        String lang = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
                .getString("type_of_lang", getResources().getStringArray(R.array.lang_type_entry)[0]);
        Resources resources = LocaleHelper.withLanguage(getContext(), lang).getResources();

        ((TextView) view.findViewById(R.id.tutor_title)).setText(resources.getString(R.string.how_to_play));
        ((TextView) view.findViewById(R.id.tutor_text)).setText(resources.getString(R.string.tutor_text));

        Button startButton = view.findViewById(R.id.tutor_start_button);
        startButton.setText(resources.getString(R.string.start));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                clickSound.start();
                dismiss();
                // Host.play taps this button and then opens the game screen the start screen asked
                // for, so play begins after this report.
                listener.onAction("start");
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
        clickSound = MediaPlayer.create(getActivity(), R.raw.sound_click_func);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Dialogs.releaseClickSound(clickSound);
    }
}
