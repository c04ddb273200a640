/*
 * Shows an end-of-round result popup with the level, up to three stars and three choices. onCreate
 * loads the "pref" store, the "last_score" argument and a click sound before onCreateView builds
 * the view from them. The exit, replay and review buttons each play the sound, dismiss the dialog
 * and send their key ("exit", "replay" or "review") to the host-assigned listener, then restore
 * immersive fullscreen. Cancelling sends no key at all.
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
import android.widget.ImageView;
import android.widget.TextView;

import gabi.pinyin.challengew.LocaleHelper;
import gabi.pinyin.challengew.R;

public class ResultDialog extends DialogFragment {

    public TextView resultLabel, levelLabel;
    public Button exitButton, replayButton, reviewButton;
    public MediaPlayer clickSound;
    public ImageView star1, star2, star3;

    public ReviewStore.ActionListener listener;
    public SharedPreferences prefs;
    public int lastScore = 0;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.result_dialog, container, false);

        resultLabel = view.findViewById(R.id.result_label);

        // Only the title and the level prefix get their text from these Resources; the three
        // buttons get no text from code.
        String lang = prefs.getString("type_of_lang", getResources().getStringArray(R.array.lang_type_entry)[0]);
        Resources resources = LocaleHelper.withLanguage(getContext(), lang).getResources();
        resultLabel.setText(resources.getString(R.string.result));

        exitButton = view.findViewById(R.id.result_exit_button);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                clickSound.start();
                dismiss();
                listener.onAction("exit");
                hideSystemBars();
            }
        });

        replayButton = view.findViewById(R.id.result_replay_button);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                clickSound.start();
                dismiss();
                listener.onAction("replay");
                hideSystemBars();
            }
        });

        reviewButton = view.findViewById(R.id.result_review_button);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                clickSound.start();
                dismiss();
                listener.onAction("review");
                hideSystemBars();
            }
        });

        levelLabel = view.findViewById(R.id.result_level);
        // The label is the level word, a space, then lastScore / 100 truncated; for a score of
        // 5050 that is the word followed by 50.
        levelLabel.setText(String.format("%s %s", resources.getString(R.string.level), String.valueOf((int) (lastScore / 100f))));

        star1 = view.findViewById(R.id.star_1);
        star2 = view.findViewById(R.id.star_2);
        star3 = view.findViewById(R.id.star_3);

        // All stars start empty and are then filled by independent thresholds, so the star count
        // depends only on lastScore.
        star1.setImageDrawable(getResources().getDrawable(R.drawable.star_empty));
        star2.setImageDrawable(getResources().getDrawable(R.drawable.star_empty));
        star3.setImageDrawable(getResources().getDrawable(R.drawable.star_empty));

        // Thresholds are 100 for one star, 5000 for two and 5100 for three; for example 5050 fills
        // two stars, and 99 fills none.
        if (lastScore >= 100) { star1.setImageDrawable(getResources().getDrawable(R.drawable.star_full)); }
        if (lastScore >= 5000) { star2.setImageDrawable(getResources().getDrawable(R.drawable.star_full)); }
        if (lastScore >= 5100) { star3.setImageDrawable(getResources().getDrawable(R.drawable.star_full)); }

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
        prefs.edit();

        lastScore = getArguments().getInt("last_score", 0);
        clickSound = MediaPlayer.create(getActivity(), R.raw.sound_click_func);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Dialogs.releaseClickSound(clickSound);
    }

    /**
     * A back press or outside tap closes the result without sending any key to the listener,
     * unlike the buttons; only the bars are hidden again.
     */
    @Override public void onCancel(DialogInterface dialog) {
        hideSystemBars();
    }

    /**
     * Uses the same immersive sticky fullscreen flags as the pause popup and also needs an
     * attached activity.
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
