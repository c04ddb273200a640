/*
 * Shows a pause popup with the level reached and lets the player resume. onCreate loads the shared
 * "pref" store, the "last_score" argument and a click sound. onCreateView then uses them to set
 * the label text and the level number. Resuming, by the OK button or by cancelling the dialog,
 * sends "continue" to the listener the host assigns and reapplies immersive fullscreen on the host
 * activity. When the fragment is destroyed, the click sound is passed to
 * Dialogs.releaseClickSound.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

import android.content.Context;
import android.content.DialogInterface;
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

public class PauseDialog extends DialogFragment {

    public TextView restTimeLabel, levelLabel, lastLevelLabel, completedLabel;
    public Button okButton;
    public MediaPlayer clickSound;

    /**
     * Assigned by the host after construction; it receives "continue" and must be set before the
     * user can tap OK or cancel.
     */
    public ReviewStore.ActionListener listener;
    public SharedPreferences prefs;
    public int lastScore = 0;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pause_dialog, container, false);

        restTimeLabel = view.findViewById(R.id.rest_time_label);
        levelLabel = view.findViewById(R.id.level_label);
        completedLabel = view.findViewById(R.id.completed_label);

        // Labels use the language stored under "type_of_lang", or the first lang_type_entry item
        // if none is stored; prefs must already be set by onCreate.
        String lang = prefs.getString("type_of_lang", getResources().getStringArray(R.array.lang_type_entry)[0]);
        Resources resources = LocaleHelper.withLanguage(getContext(), lang).getResources();

        restTimeLabel.setText(resources.getString(R.string.rest_time));
        levelLabel.setText(resources.getString(R.string.level));
        completedLabel.setText(resources.getString(R.string.completed));

        okButton = view.findViewById(R.id.pause_ok_button);
        // The listener is told only after dismiss() is requested, and the system bars are hidden
        // last, after the host has reacted to "continue".
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                clickSound.start();
                dismiss();
                listener.onAction("continue");
                hideSystemBars();
            }
        });

        lastLevelLabel = view.findViewById(R.id.last_level_number_pause);
        // The level is the score in hundreds, truncated toward zero: 250 gives 2.5, shown as 2,
        // and 99 shows 0.
        lastLevelLabel.setText(String.valueOf((int) (lastScore / 100f)));

        try {
            // Makes the dialog window behind the layout transparent; if the dialog or its window
            // is null, the NullPointerException is only logged and the view is still returned.
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (NullPointerException n) {
            n.printStackTrace();
        }

        return view;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        prefs.edit();

        // lastScore is read here before onCreateView builds the view that shows it; a missing
        // "last_score" gives 0.
        lastScore = getArguments().getInt("last_score", 0);
        clickSound = MediaPlayer.create(getActivity(), R.raw.sound_click_func);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Dialogs.releaseClickSound(clickSound);
    }

    /**
     * A back press or outside tap resumes just like OK, but without the click sound.
     */
    @Override public void onCancel(DialogInterface dialog) {
        listener.onAction("continue");
        hideSystemBars();
    }

    /**
     * Sets immersive sticky fullscreen flags on the host activity's decor view; the fragment must
     * still be attached, since getActivity() is dereferenced directly.
     */
    public final void hideSystemBars() {
        getActivity()
                .getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                );
    }

}
