/*
 * Lists review rows, marking each by whether it was answered correctly, and when allowed lets the
 * player toggle each word in a favourites list. onCreate picks the rows and favourites before
 * onCreateView binds them. When the "allow_add_favourite" argument is false, the rows are the
 * shared ReviewStore.reviewList and the favourite controls are hidden; otherwise the rows are read
 * from the "review_all" JSON in prefs. Favourites come from the "my_favourite" JSON, are edited in
 * memory and written back on exit, replay or cancel. Replay copies the favourites into
 * ReviewStore.replayList before telling the listener.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import gabi.pinyin.challengew.R;

import java.util.ArrayList;
import java.util.List;

public class ReviewAllDialog extends DialogFragment {

    public Button exitButton, replayButton;
    public MediaPlayer clickSound;
    public ListView reviewListView;

    public ReviewStore.ActionListener listener;
    public Boolean allowFavourite = true;
    /**
     * Each row is a list of strings: index 0 is the word and also the key for matching favourites,
     * index 2 is the explanation text, and index 3 is "T" for a correct answer; replay also copies
     * index 1.
     */
    public List<List<String>> reviewList, favouriteList;

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.review_all_dialog, container, false);
        exitButton = view.findViewById(R.id.review_all_exit_button);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                clickSound.start();
                // Favourites are committed before the listener hears "exit", so anything reading
                // "my_favourite" in response sees the edits.
                saveFavourites();
                dismiss();
                listener.onAction("exit");
                hideSystemBars();
            }
        });

        replayButton = view.findViewById(R.id.review_all_replay_button);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                clickSound.start();
                // Clearing first makes the replay list hold exactly the current favourites, with
                // nothing left from an earlier replay; each copy keeps only elements 0 to 2, so
                // every favourite needs at least three elements.
                ReviewStore.replayList.clear();
                for (int i = 0; i < favouriteList.size(); i++) {
                    List<String> val = new ArrayList<>();
                    val.add(favouriteList.get(i).get(0));
                    val.add(favouriteList.get(i).get(1));
                    val.add(favouriteList.get(i).get(2));
                    ReviewStore.replayList.add(val);
                }
                saveFavourites();
                dismiss();
                listener.onAction("replay");
                hideSystemBars();
            }
        });

        reviewListView = view.findViewById(R.id.review_all_listview);

        // With no rows, no adapter is set and the list view stays blank.
        if (!reviewList.isEmpty()) {
            // The adapter needs only one string per row for its count; getView reads the full rows
            // from reviewList by position.
            final List<String> correctWordList = new ArrayList<>();
            for (int i = 0; i < reviewList.size(); i++) {
                correctWordList.add(reviewList.get(i).get(0));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getContext(),
                    R.layout.review_row,
                    correctWordList
            ) {
                @Override public View getView(final int position, View convertView, ViewGroup parent) {
                    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // A fresh row is inflated on every call, so the visibility and listener set
                    // below always belong to this position.
                    convertView = layoutInflater.inflate(R.layout.review_row, parent, false);

                    ImageView correctness = convertView.findViewById(R.id.review_correctness);
                    TextView chineseWord = convertView.findViewById(R.id.review_chinese_word);
                    TextView explain = convertView.findViewById(R.id.review_explain);
                    Button plusSign = convertView.findViewById(R.id.review_plus_sign);

                    // Any value other than exactly "T" shows the wrong-answer image.
                    if (reviewList.get(position).get(3).equals("T")) {
                        correctness.setImageDrawable(getResources().getDrawable(R.mipmap.orange_circle));
                    } else {
                        correctness.setImageDrawable(getResources().getDrawable(R.mipmap.game_wrong));
                    }
                    chineseWord.setText(reviewList.get(position).get(0));
                    explain.setText(reviewList.get(position).get(2));

                    if (allowFavourite) {
                        // The plus sign shows while the word is not yet a favourite; with an empty
                        // favourites list, its visibility is left as the layout sets it.
                        if (favouriteList.size() > 0) {
                            boolean has = false;
                            for (int i = 0; !has && i < favouriteList.size(); i++) {
                                if (reviewList.get(position).get(0).equals(favouriteList.get(i).get(0))) {
                                    has = true;
                                }
                            }
                            if (!has) {
                                plusSign.setVisibility(View.VISIBLE);
                            } else {
                                plusSign.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        plusSign.setVisibility(View.GONE);
                    }

                    final Button addReviewButton = convertView.findViewById(R.id.add_review_button);
                    if (allowFavourite) {
                        addReviewButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                clickSound.start();
                                // Each tap toggles: a word already present is removed (first match
                                // only) and its plus sign shown again; otherwise the row is
                                // appended and the plus sign hidden. Nothing is saved until
                                // saveFavourites runs.
                                if (favouriteList.size() > 0) { // check whether this one has been added
                                    boolean has = false;
                                    for (int i = 0; !has && i < favouriteList.size(); i++) {
                                        if (reviewList.get(position).get(0).equals(favouriteList.get(i).get(0))) {
                                            has = true;
                                        }
                                    }
                                    if (has) { // if contains the word
                                        for (int i = 0; i < favouriteList.size(); i++) {
                                            if (reviewList.get(position).get(0).equals(favouriteList.get(i).get(0))) {
                                                favouriteList.remove(i);
                                                break;
                                            }
                                        }
                                        plusSign.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                }
                                // The appended entry is the review row object itself, with all of
                                // its elements, not a copy.
                                favouriteList.add(reviewList.get(position));
                                plusSign.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else {
                        addReviewButton.setVisibility(View.GONE);
                    }

                    return convertView;
                }
            };

            reviewListView.setAdapter(adapter);
        }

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
        editor = prefs.edit();

        allowFavourite = getArguments().getBoolean("allow_add_favourite", true);

        if (!allowFavourite) {
            // This shares the static list object, so changes made elsewhere to
            // ReviewStore.reviewList show up here.
            reviewList = ReviewStore.reviewList;
        } else {
            String reviewAll = prefs.getString("review_all", "");
            if (reviewAll != null && !reviewAll.isEmpty()) {
                // Gson needs the TypeToken to rebuild the nested list type; an empty or missing
                // string gives an empty list instead of being parsed.
                reviewList = (new Gson()).fromJson(reviewAll, new TypeToken<List<List<String>>>(){}.getType());
            } else {
                reviewList = new ArrayList<>();
            }
        }

        String myFavourite = prefs.getString("my_favourite", "");
        if (myFavourite != null && !myFavourite.isEmpty()) {
            favouriteList = (new Gson()).fromJson(myFavourite, new TypeToken<List<List<String>>>(){}.getType());
        } else {
            favouriteList = new ArrayList<>();
        }

        clickSound = MediaPlayer.create(getActivity(), R.raw.sound_click_func);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Dialogs.releaseClickSound(clickSound);
    }

    /**
     * Cancelling saves favourites like exit does, but sends no key to the listener.
     */
    @Override public void onCancel(DialogInterface dialog) {
        saveFavourites();
        hideSystemBars();
    }

    /**
     * Serialises the whole in-memory favourites list over "my_favourite"; commit() writes
     * synchronously, so the data is stored when this returns. The editor comes from onCreate, so
     * this must run after it.
     */
    public void saveFavourites() {
        String json = (new Gson()).toJson(favouriteList);
        editor.putString("my_favourite", json);
        editor.commit();
    }

    private void hideSystemBars() {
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
