/*
 * Runs a timed pinyin quiz: each question shows a word, its explanation and its pinyin with one or
 * two letters blanked, and four buttons offer letters. onCreate loads views and sounds and posts
 * IntroStarter, whose chain ends in nextQuestion or nextSpecialQuestion. Clicks go through
 * fillAnswer and isAnswerComplete to recordNormalResult or recordSpecialResult, which score the
 * answer and, after a popup, lead to the next question or to result dialogs. Each question gets a
 * 10-second GameTimer; canAnswer, timerRunning, shouldResumeTimer and millisLeft let dialogs and
 * lifecycle methods pause and restart it.
 */
package gabi.pinyin.challengew;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import app.dialog.PauseDialog;
import app.dialog.ReviewStore;
import app.dialog.ResultDialog;
import app.dialog.ReviewAllDialog;
import app.dialog.SettingsDialog;
import app.dialog.ShowAnswerDialog;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class MainActivity extends AppCompatActivity {
    // View
    public Button[] answerButtons = new Button[4];
    /**
     * Grid holding the four answer buttons; it is faded in and made visible as one view after the
     * intro.
     */
    public GridLayout answerButtonGroup;

    // Hằng số và âm thanh
    public final int[] countDrawableIds = {
            R.drawable.count0, R.drawable.count1, R.drawable.count2, R.drawable.count3, R.drawable.count4,
            R.drawable.count5, R.drawable.count6, R.drawable.count7, R.drawable.count8, R.drawable.count9
    };
    /**
     * Found and loaded 100 ms after onCreate by the posted runnable, so it is null until then.
     */
    public AdView adBanner;
    public MediaPlayer clickFuncSound; // Âm thanh nút chức năng
    public MediaPlayer clickQuesSound; // Âm thanh nút câu hỏi
    public MediaPlayer correctSound; // Âm thanh đúng
    public MediaPlayer wrongSound; // Âm thanh sai
    public MediaPlayer gateOpenSound; // Âm thanh cổng mở
    public MediaPlayer count321Sound; // Âm thanh đếm 3-2-1

 // Các nút và hiển thị điểm số
    public TextView scoreDisplay, scoreLabel;
    public Button pauseButton, speakerButton;
    public Button settingsButton;

    // Đối tượng đồng hồ đếm giờ (countdown timer)
    public GameTimer gameTimer;
    // Các yếu tố vùng đếm thời gian (countdown)
    public ImageView countdown321, countdownProgressBar, countdownDigit1, countdownDigit2, countdownDigit3, countdownDot;
    // Thanh hiển thị và các nền của màn chơi
    public ImageView preGameDisplayBar, mainGameIcon, mainDisplayBg, explainDisplayBg, timeBackground, timeClock, scoreBackground;
    /**
     * Full width of the progress bar, read by FadeInListener after the intro and 0 before that.
     * nextQuestion resets the bar to it, and a GameTimer that starts at exactly 10000 ms scales
     * its bar from it.
     */
    public int countdownBarWidth = 0;
    // Logo trước khi trận đấu bắt đầu và thông báo giữa màn hình
    public ImageView preGameIcon, centerNotice;
    // Nội dung câu hỏi
    public TextView explainDisplay, mainDisplayTop, mainDisplayMiddle;
    // Pinyin, chữ và giải thích của câu hỏi hiện tại
    public String pinyinText, questionWord, explanationText;
    /**
     * Stores main_score, review_all, used_question, type_of_ads, type_of_lang and play_bg_music.
     * Each write through the editor below is followed by commit, which saves synchronously.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Seeded with the current time in onCreate; it draws the question, the blank positions, the
     * slots and the decoy letters.
     */
    public Random random;
    /**
     * Resources of the language chosen in applyLanguage; dialogs and toasts take their strings
     * from here, so it must be set before they run.
     */
    public Resources localizedResources;
    /**
     * Pool for decoy letters on the buttons that do not hold a correct letter: tone-marked vowels
     * followed by plain letters without 'v'. A letter is drawn again while any button already
     * starts with it.
     */
    public final char[] toneChars = {
            'ā','ē','ī','ō','ū','ǖ','á','é','í','ó','ú','ǘ','ǎ','ě','ǐ','ǒ','ǔ','ǚ','à','è','ì','ò','ù','ǜ',
            'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','w','x','y','z'
    };
    // Hình cổng
    public ImageView gateLeft, gateRight;
    // Điểm số
    public int score = 0;

    // Vị trí nút đáp án đúng, số lần đã chọn và vị trí ô trống trong pinyin
    public int firstBlankSlot = -1, secondBlankSlot = -1;
    /**
     * Clicks taken for the current question; isAnswerComplete sets it back to 0 once enough are
     * in, and a time-out does too.
     */
    public int answerCount = 0;
    /**
     * Indexes in the pinyin string of the blanked letters. When both are set, firstBlankPos is the
     * smaller; -1 means no blank. fillAnswer writes the clicked letters at these positions.
     */
    public int firstBlankPos = -1, secondBlankPos = -1;
    /**
     * Button digits clicked for the current question, in click order; for example "20" after
     * buttons 2 and then 0. The listeners append to it before fillAnswer, which uses its length to
     * pick the blank, and the result methods compare its digits with the slots.
     */
    public StringBuilder typedInput = new StringBuilder();
    /**
     * Flips on each correct answer and is left alone on a wrong one; in both modes, correct
     * answers show good, great, good and so on.
     */
    public boolean streak = false;
    /**
     * Time left in the current question, copied on each GameTimer tick. The pause, settings and
     * back dialogs and onStart restart from it with a new GameTimer, and the result methods set it
     * back to 10000 ms.
     */
    public long millisLeft = 10000L;

    /**
     * Read from the special_replay intent extra in onCreate; it chooses the question source, the
     * grading path and which score is shown.
     */
    public boolean specialReplay = false;
    /**
     * Score of the special round; unlike score it is never written to preferences and starts at 0
     * with each activity.
     */
    public int specialScore = 0;
    /**
     * Indexes into ReviewStore.replayList already asked in this activity. When its size reaches
     * the list size, the special answer handlers open the result dialog instead of another
     * question.
     */
    public Set<Integer> usedIndices = new HashSet<>();

    /**
     * Asks whether to leave and stops the clock while the dialog is up. Leave sets leaving, so
     * onStop keeps the music service running, and finishes the activity. Cancel and dismissal both
     * start a new GameTimer from millisLeft, but only when a question is open and no timer is
     * running, and then hide the system bars again.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setCancelable(true);
        String leaveQuestion = localizedResources.getString(R.string.do_you_want_to_leave);
        builder.setTitle(leaveQuestion);
        String leaveText = localizedResources.getString(R.string.leave);
        DialogInterface.OnClickListener leaveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // leaving makes onStop skip stopping the music service; shouldResumeTimer false
                // keeps onStart from restarting the clock before finish completes.
                leaving = true;
                shouldResumeTimer = false;
                finish();
            }
        };
        builder.setPositiveButton(leaveText, leaveListener);
        String cancelText = localizedResources.getString(R.string.cancel);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                shouldResumeTimer = true;
                // canAnswer is false between grading and the next question, so no clock is started
                // during the result popup or the answer dialogs.
                if (gameTimer != null && !timerRunning && canAnswer) {
                    gameTimer = new GameTimer(millisLeft, 100L);
                    timerRunning = true;
                    gameTimer.start();
                }
                hideSystemUi();
            }
        };
        builder.setNegativeButton(cancelText, cancelListener);
        DialogInterface.OnCancelListener dismissListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                shouldResumeTimer = true;
                if (gameTimer != null && !timerRunning && canAnswer) {
                    gameTimer = new GameTimer(millisLeft, 100L);
                    timerRunning = true;
                    gameTimer.start();
                }
                hideSystemUi();
            }
        };
        builder.setOnCancelListener(dismissListener);
        Dialog dialog = builder.create();
        // shouldResumeTimer is cleared while the dialog is open, so passing through onStop and
        // onStart does not restart the clock behind it.
        shouldResumeTimer = false;
        dialog.show();
        // Cancelling after show leaves millisLeft at the last tick's value, which the cancel and
        // dismiss paths resume from.
        if (gameTimer != null && timerRunning) {
            timerRunning = false;
            gameTimer.cancel();
        }
    }

    /**
     * Chấm câu trả lời ở chế độ thường:
     * 1) Dừng đồng hồ đếm giờ
     * 2) Xử lý trả lời đúng hoặc sai
     * 3) Lưu "chữ, pinyin, giải thích, T/F" vào review_all
     */
    public void recordNormalResult() {
        // Closing answers first blocks more clicks, the pause button and the speaker until the
        // next question sets canAnswer again.
        canAnswer = false;
        if (gameTimer != null && timerRunning) {
            timerRunning = false;
            gameTimer.cancel();
        }
        // Reset so a restart before the next tick would begin from the full 10 seconds; the next
        // question builds its own 10000 ms timer anyway.
        millisLeft = 10000L;

        char[] guessDigits = typedInput.toString().toCharArray();

        // review_all is a JSON list of [word, pinyin, explanation, T/F] rows. A missing or empty
        // value starts a new list, and each graded question adds one row to the stored log.
        List<List<String>> reviewAll;
        String reviewAllString = prefs.getString("review_all", "");
        if (reviewAllString == null || reviewAllString.isEmpty()) {
            reviewAll = new ArrayList<>();
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<List<List<String>>>() {}.getType();
            reviewAll = gson.fromJson(reviewAllString, type);
        }

        List<String> reviewEach;
        // The typed digits are compared with button slots, not letters. guessDigits[0] must equal
        // firstBlankSlot and, with two blanks, guessDigits[1] must equal secondBlankSlot. Example:
        // correct letters in slots 2 and 0 are right only for "20"; "02" puts the second letter in
        // the first blank and is graded wrong.
        boolean first = (guessDigits[0] - '0') == firstBlankSlot;
        if (!first) {
            handleWrongAnswer();
            reviewEach = new ArrayList<>();
            reviewEach.add(questionWord); reviewEach.add(pinyinText); reviewEach.add(explanationText); reviewEach.add("F");
        } else {
            // With one blank, secondBlankSlot is -1 and typedInput has one digit, so the
            // short-circuit never reads guessDigits[1].
            boolean second = (secondBlankSlot == -1) || ((guessDigits[1] - '0') == secondBlankSlot);
            if (second) {
                handleCorrectAnswer();
                reviewEach = new ArrayList<>();
                reviewEach.add(questionWord); reviewEach.add(pinyinText); reviewEach.add(explanationText); reviewEach.add("T");
            } else {
                handleWrongAnswer();
                reviewEach = new ArrayList<>();
                reviewEach.add(questionWord); reviewEach.add(pinyinText); reviewEach.add(explanationText); reviewEach.add("F");
            }
        }
        // The row is added after the handler has run, but the handlers only start animations, so
        // the row is saved before any dialog they show.
        reviewAll.add(reviewEach);
        String jsonUpdatedReviewAll = new Gson().toJson(reviewAll);
        prefsEditor.putString("review_all", jsonUpdatedReviewAll);
        prefsEditor.commit();
    }

    /**
     * Shows the end-of-round dialog with specialScore and is called from the special answer
     * handlers. exit finishes; replay returns signal 3 in special mode or 2 otherwise through
     * setResult. review opens ReviewAllDialog with favourites off, whose replay returns 3.
     */
    public void showResultDialog() {
        // The pattern used for every dialog here: remove any fragment with the same tag in this
        // transaction, add it to the back stack, then let show commit it with the tag.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("result_dialog");
        if (null != prev) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        ResultDialog resultDialog = new ResultDialog();
        // Not cancelable, so back and outside taps cannot dismiss it; one of the listener actions
        // has to close it.
        resultDialog.setCancelable(false);

        Bundle bundle = new Bundle();
        bundle.putInt("last_score", specialScore);
        resultDialog.setArguments(bundle);
        resultDialog.listener = new ReviewStore.ActionListener() {
            @Override
            public void onAction(String action) {
                if (action.equals("exit")) {
                    leaving = true;
                    finish();
                } else if (action.equals("replay")) {
                    // gửi kết quả và đóng
                    leaving = true;
                    Intent i = new Intent();
                    // leaving is set first, so onStop does not stop the music service while the
                    // caller takes over.
                    i.putExtra("signal", specialReplay ? 3 : 2); // 2 = cũ, 3 = đặc biệt
                    setResult(RESULT_OK, i);
                    finish();
                    return;
                } else if (action.equals("review")) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    Fragment prev = getSupportFragmentManager().findFragmentByTag("review_all_dialog");
                    if (null != prev) {
                        fragmentTransaction.remove(prev);
                    }
                    fragmentTransaction.addToBackStack(null);

                    ReviewAllDialog reviewAllDialog = new ReviewAllDialog();
                    reviewAllDialog.setCancelable(false);

                    Bundle bundle = new Bundle();
                    // Favourites cannot be added from the special round's review; the normal
                    // round's review passes true.
                    bundle.putBoolean("allow_add_favourite", false);
                    reviewAllDialog.setArguments(bundle);
                    reviewAllDialog.listener = new ReviewStore.ActionListener() {
                        @Override
                        public void onAction(String action) {
                            if (action.equals("exit")) {
                                leaving = true;
                                finish();
                            } else if (action.equals("replay")) {
                                // gửi kết quả và đóng
                                leaving = true;
                                Intent i = new Intent();
                                i.putExtra("signal", 3); // 2 = cũ, 3 = đặc biệt
                                setResult(RESULT_OK, i);
                                finish();
                            }
                        }
                    };
                    reviewAllDialog.show(fragmentTransaction, "review_all_dialog");
                }
            }
        };
        resultDialog.show(fragmentTransaction, "result_dialog");
    }
    /**
     * Takes 50 points off, with a floor of 0, saves main_score and pops up the wrong image with
     * its sound. When the popup ends, ShowAnswerDialog shows the pinyin, word and explanation. Its
     * "next dialog" action opens ResultDialog with score, so in normal mode a wrong answer or a
     * time-out ends the round instead of moving on.
     */
    public void handleWrongAnswer() {
        // Examples: 120 becomes 70, and 30 or 50 both become 0 through the <= test.
        score = (score - 50 <= 0) ? 0 : (score - 50);
        showScore(score);
        prefsEditor.putInt("main_score", score);
        prefsEditor.commit();
        // The notice stays INVISIBLE while the popup animation draws it and becomes GONE when the
        // animation ends, so it shows only for the animation.
        centerNotice.setVisibility(View.INVISIBLE);
        centerNotice.setImageDrawable(getResources().getDrawable(R.mipmap.game_wrong));
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_notice);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                wrongSound.start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                centerNotice.setVisibility(View.GONE);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("show_answer_dialog");
                if (null != prev) {
                    fragmentTransaction.remove(prev);
                }
                fragmentTransaction.addToBackStack(null);

                ShowAnswerDialog showAnswerDialog = new ShowAnswerDialog();
                showAnswerDialog.setCancelable(false);

                Bundle bundle = new Bundle();
                // The dialog reads the answer from this key in the order pinyin, word,
                // explanation.
                bundle.putStringArray("gameover_stage_data", new String[]{pinyinText, questionWord, explanationText});
                showAnswerDialog.setArguments(bundle);
                showAnswerDialog.listener = new ReviewStore.ActionListener() {
                    @Override
                    public void onAction(String action) {
                        if (action.equals("next dialog")) {
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            Fragment prev = getSupportFragmentManager().findFragmentByTag("result_dialog");
                            if (null != prev) {
                                fragmentTransaction.remove(prev);
                            }
                            fragmentTransaction.addToBackStack(null);

                            ResultDialog resultDialog = new ResultDialog();
                            resultDialog.setCancelable(false);

                            Bundle bundle = new Bundle();
                            // This ResultDialog gets the normal score, while showResultDialog
                            // passes specialScore.
                            bundle.putInt("last_score", score);
                            resultDialog.setArguments(bundle);
                            resultDialog.listener = new ReviewStore.ActionListener() {
                                @Override
                                public void onAction(String action) {
                                    if (action.equals("exit")) {
                                        leaving = true;
                                        finish();
                                    } else if (action.equals("replay")) {
                                        // gửi kết quả và đóng
                                        leaving = true;
                                        Intent i = new Intent();
                                        i.putExtra("signal", specialReplay ? 3 : 2); // 2 = cũ, 3 = đặc biệt
                                        setResult(RESULT_OK, i);
                                        finish();
                                        return;
                                    } else if (action.equals("review")) {
                                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                        Fragment prev = getSupportFragmentManager().findFragmentByTag("review_all_dialog");
                                        if (null != prev) {
                                            fragmentTransaction.remove(prev);
                                        }
                                        fragmentTransaction.addToBackStack(null);

                                        ReviewAllDialog reviewAllDialog = new ReviewAllDialog();
                                        reviewAllDialog.setCancelable(false);

                                        Bundle bundle = new Bundle();
                                        // Unlike showResultDialog's review, this one allows adding
                                        // favourites.
                                        bundle.putBoolean("allow_add_favourite", true);
                                        reviewAllDialog.setArguments(bundle);
                                        reviewAllDialog.listener = new ReviewStore.ActionListener() {
                                            @Override
                                            public void onAction(String action) {
                                                if (action.equals("exit")) {
                                                    leaving = true;
                                                    finish();
                                                } else if (action.equals("replay")) {
                                                    // gửi kết quả và đóng
                                                    leaving = true;
                                                    Intent i = new Intent();
                                                    // This nested replay sends signal 3 whatever
                                                    // specialReplay is.
                                                    i.putExtra("signal", 3); // 2 = cũ, 3 = đặc biệt
                                                    setResult(RESULT_OK, i);
                                                    finish();
                                                }
                                            }
                                        };
                                        reviewAllDialog.show(fragmentTransaction, "review_all_dialog");
                                    }
                                }
                            };
                            resultDialog.show(fragmentTransaction, "result_dialog");
                        }
                    }
                };
                showAnswerDialog.show(fragmentTransaction, "show_answer_dialog");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        centerNotice.startAnimation(fadeOutAnimation);

    }
    /**
     * Adds 100, saves main_score and shows the good or great image chosen by streak. When the
     * popup ends, the next normal question starts, so correct answers keep a normal round going.
     */
    public void handleCorrectAnswer() {
    score += 100;
    prefsEditor.putInt("main_score", score);
    prefsEditor.commit();
        centerNotice.setVisibility(View.INVISIBLE);
    if (streak) centerNotice.setImageDrawable(getResources().getDrawable(R.mipmap.game_great));
    else centerNotice.setImageDrawable(getResources().getDrawable(R.mipmap.game_good));
    streak = !streak;
    Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_notice);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            correctSound.start();
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            centerNotice.setVisibility(View.GONE);
            nextQuestion();
        }
        @Override
        public void onAnimationRepeat(Animation animation) { }
    });
        centerNotice.startAnimation(fadeOutAnimation);
        // The score text changes right away, while the notice animation is still running.
        showScore(score);
}

    /**
     * Turns one pinyin syllable with a tone mark into the tone-number name used for its raw sound
     * file; for example "hǎo" gives "hao3", "lǜ" gives "luu4" and "er" gives "er2". It scans from
     * the left and stops at the first tone mark, replacing each copy of that character and
     * appending its row index plus one. A syllable with no mark gets "3". Null or empty input
     * returns null.
     */
    public String toNumberedPinyin(String pinyinWithTone) {
    // Quy tắc: 'ü' -> 'uu' + 3. Các thanh 1–4 theo thứ tự ā/ē/ī/ō/ū/ǖ.
    char[][] toneTable = {
            {'ā', 'ē', 'ī', 'ō', 'ū', 'ǖ'}, // thanh 1
            {'á', 'é', 'í', 'ó', 'ú', 'ǘ'}, // thanh 2
            {'ǎ', 'ě', 'ǐ', 'ǒ', 'ǔ', 'ǚ'}, // thanh 3
            {'à', 'è', 'ì', 'ò', 'ù', 'ǜ'}  // thanh 4
    };
    char[] plainVowels = {'a', 'e', 'i', 'o', 'u'}; // dùng khi KHÔNG phải 'ü'

    if (pinyinWithTone == null || pinyinWithTone.isEmpty()) return null;
    // Only the exact unmarked "er" gets tone 2; any other unmarked syllable falls through to "3".
    if (pinyinWithTone.equals("er")) return "er2";  // “er” luôn là er2

    char[] chars = pinyinWithTone.toCharArray();

    for (int i = 0; i < chars.length; i++) {
        // 'ü' không dấu -> đổi 'ü' thành 'uu' và gắn 3
        if (chars[i] == 'ü') { // ký tự đơn 252
            // A plain ü is spelled uu, and the rest is read again for a tone mark.
            String replaced = String.valueOf(chars).replace("ü", "uu");
            // Example: "nüè" becomes "nuuè" here, and the recursive call finds è and returns
            // "nuue4"; "lü" has no mark left, so it returns "luu3".
            return toNumberedPinyin(replaced);
        }

        // Nguyên âm có dấu thanh -> bỏ dấu + (index_thanh + 1)
        for (int j = 0; j < 4; j++) {
            for (int k = 0; k < 6; k++) {
                if (chars[i] == toneTable[j][k]) {
                    String result;
                    if (k == 5) { // là 'ǖ/ǘ/ǚ/ǜ' -> đổi sang 'uu' + j+1
                        result = String.valueOf(chars).replace(String.valueOf(toneTable[j][k]), "uu") + (j + 1);
                    } else {
                        result = String.valueOf(chars).replace(String.valueOf(toneTable[j][k]), String.valueOf(plainVowels[k])) + (j + 1);
                    }
                    return result;
                }
            }
        }
    }
    // Không tìm thấy nguyên âm có dấu -> gắn 3
    return pinyinWithTone + "3";
}



    /**
     * Đếm số lần chọn; trả về true khi đã chọn đủ cho tất cả các ô trống.
     */

    public boolean isAnswerComplete() {

        // Example: with two blanks, the first click raises answerCount to 1 and returns false; the
        // second raises it to 2, resets it to 0 and returns true. With one blank, the first click
        // already returns true.
        answerCount++;
        // Two answers are needed only when both slots are set; nextQuestion sets them together or
        // sets the first alone.
        int neededAnswers = ((firstBlankSlot != -1) && (secondBlankSlot != -1)) ? 2 : 1;
        if (answerCount >= neededAnswers) {
            answerCount = 0;
            return true;
        }
        return false;
    }
    public boolean isDigitChar(char c) {
        return c >= '0' && c <= '9';
    }
    /**
     * Looks only at the first character of each button's text and skips empty buttons, so it can
     * run while the decoys are still being added one by one.
     */
    public boolean hasButtonWithChar(Button[] btns, char ch) {
        for (int i = 0; i < btns.length; i++) {
            String s = btns[i].getText().toString();
            if (!s.isEmpty() && s.charAt(0) == ch) return true;
        }
        return false;
    }
    public void showScore(int score) {
        scoreDisplay.setText(String.valueOf(score));
    }

    /**
     * Rebuilds the pinyin line with the clicked button's letter in a blank. typedInput already
     * holds the new digit, so a length of 1 means the first click, which fills firstBlankPos; a
     * later click fills secondBlankPos. The text is read back from mainDisplayTop, so the first
     * letter is still there when the second is written.
     */
    public void fillAnswer(int buttonIndex) {
        SpannableStringBuilder updatedString = null;
        // toString drops the spans set earlier, so each branch sets all of its highlights again.
        char[] charString = mainDisplayTop.getText().toString().toCharArray();

        if (typedInput.length() <= 1) {
            charString[firstBlankPos] = answerButtons[buttonIndex].getText().toString().charAt(0);
            updatedString = new SpannableStringBuilder(String.valueOf(charString));

            ForegroundColorSpan fcsFirstHighlight = new ForegroundColorSpan(getResources().getColor(R.color.highlightRed));
            updatedString.setSpan(fcsFirstHighlight, firstBlankPos, firstBlankPos + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // With two blanks, the second '_' is now marked red and bold, as nextQuestion marked
            // the first, to show where the next click goes.
            if (secondBlankSlot != -1) {
                // Đối với ký tự thứ hai: tô đỏ
                ForegroundColorSpan fcsSecondHighlight = new ForegroundColorSpan(getResources().getColor(R.color.highlightRed));
                updatedString.setSpan(fcsSecondHighlight, secondBlankPos, secondBlankPos + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                StyleSpan bss = new StyleSpan(Typeface.BOLD);
                updatedString.setSpan(bss, secondBlankPos, secondBlankPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            charString[secondBlankPos] = answerButtons[buttonIndex].getText().toString().charAt(0);
            updatedString = new SpannableStringBuilder(String.valueOf(charString));

            ForegroundColorSpan fcsFirstHighlight = new ForegroundColorSpan(getResources().getColor(R.color.highlightRed));
            updatedString.setSpan(fcsFirstHighlight, firstBlankPos, firstBlankPos + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


            // After the second fill both letters are coloured, the second in blue, and neither is
            // bold any more.
            ForegroundColorSpan fcsSecondHighlight = new ForegroundColorSpan(getResources().getColor(R.color.highlightBlue));
            updatedString.setSpan(fcsSecondHighlight, secondBlankPos, secondBlankPos + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        }
        mainDisplayTop.setText(updatedString);
    }
    /**
     * Khởi tạo giao diện, âm thanh, quảng cáo, các nút và hoạt ảnh mở cổng.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the views below must be found before applyLanguage and the
        // listeners use them, and IntroStarter is posted last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Preferences are opened before anything reads the score, language or ad settings.
        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        specialReplay = getIntent().getBooleanExtra("special_replay", false);

    // reviewList is cleared on each creation, so recordSpecialResult collects only this round's
    // rows.
    ReviewStore.reviewList.clear();
        // Load the banner ad after 100 msec.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread 100 ms after onCreate posts it, so the banner is null
                // before then.
                adBanner = findViewById(R.id.main_ad_banner);
                adBanner.setVisibility(View.VISIBLE);

                // Determine showing mode of ad.
                Context context = getApplicationContext();
                MobileAds.initialize(context, getString(R.string.ad_app_id));
                AdRequest adRequest;
                // When type_of_ads is missing or not "pa", the request carries AdMob's npa=1
                // extra, which asks for non-personalized ads.
                if (!prefs.getString("type_of_ads", "none").equals("pa")) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");

                    AdRequest.Builder requestBuilder = new AdRequest.Builder();
                    requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    adRequest = requestBuilder.build();
                } else {
                    adRequest = new AdRequest.Builder()
                            .build();
                }
                adBanner.loadAd(adRequest);
            }
        }, 100L);

        // These players are reused for each click, answer and intro cue; onDestroy releases the
        // four used during play.
        clickFuncSound = MediaPlayer.create(this, R.raw.sound_click_func);
        clickQuesSound = MediaPlayer.create(this, R.raw.sound_click_ques);
        correctSound = MediaPlayer.create(this, R.raw.sound_correct);
        wrongSound = MediaPlayer.create(this, R.raw.sound_wrong);
        gateOpenSound = MediaPlayer.create(this, R.raw.sound_gate_open);
        count321Sound = MediaPlayer.create(this, R.raw.sound_count321);

        // Time-seeded, so each launch draws different questions, blanks and decoys.
        random = new Random(System.currentTimeMillis());

        // Register animation objects.
        ImageView upperBg = findViewById(R.id.upper_bg);
        ImageView lowerBg = findViewById(R.id.lower_bg);
        countdown321 = findViewById(R.id.countdown_321);
        preGameIcon = findViewById(R.id.pre_game_icon);
        mainGameIcon = findViewById(R.id.main_game_icon);
        ImageView iconDisplayBar = findViewById(R.id.display_bar);
        preGameDisplayBar = findViewById(R.id.pre_game_display_bar);

        answerButtonGroup = findViewById(R.id.answer_button_group);
        mainDisplayBg = findViewById(R.id.main_display_bg);
        explainDisplayBg = findViewById(R.id.explain_display_bg);
        timeBackground = findViewById(R.id.time_bg);
        timeClock = findViewById(R.id.time_clock);
        countdownProgressBar = findViewById(R.id.countdown_progress_bar);
        scoreBackground = findViewById(R.id.score_bg);

        mainDisplayTop = findViewById(R.id.main_display_top);
        mainDisplayMiddle = findViewById(R.id.main_display_middle);
        explainDisplay = findViewById(R.id.explain_display);
        scoreLabel = findViewById(R.id.score_label);
        scoreDisplay = findViewById(R.id.score_display);
        pauseButton = findViewById(R.id.pause_button);
        speakerButton = findViewById(R.id.speaker_button);

        countdownDigit1 = findViewById(R.id.countdown_digit1);
        countdownDigit2 = findViewById(R.id.countdown_digit2);
        countdownDigit3 = findViewById(R.id.countdown_digit3);
        countdownDot = findViewById(R.id.countdown_dot);

        centerNotice = findViewById(R.id.centerNotice);

        // Lấy điểm số từ SharedPreferences
        score = prefs.getInt("main_score", 0);
        settingsButton = findViewById(R.id.settings_button_main);

        // Needs prefs and scoreLabel, both set above, and must run before any localizedResources
        // lookup in the back dialog or toasts.
        applyLanguage();

        // Declare settings button functionality.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening settings stops the clock and clears shouldResumeTimer. "continue"
                // restarts from millisLeft when a question is open, "special_replay" returns
                // signal 3 and finishes, and every action reapplies the language, since settings
                // may change it.
                clickFuncSound.start();
                // Dừng đồng hồ đếm giờ nếu đang chạy.
                if (gameTimer != null) {
                    if (timerRunning) {
                        timerRunning = false;
                        gameTimer.cancel();
                    }
                }

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("settings_dialog");
                if (null != prev) {
                    fragmentTransaction.remove(prev);
                }
                fragmentTransaction.addToBackStack(null);

                SettingsDialog settingsDialog = new SettingsDialog();
                settingsDialog.listener = new ReviewStore.ActionListener() {
                    @Override
                    public void onAction(String action) {
                        if (action.equals("continue")) {
                        shouldResumeTimer = true;
                            // canAnswer keeps the clock stopped if settings were opened during a
                            // result popup or between questions.
                            if ((gameTimer != null) && !timerRunning && canAnswer) {
                                // Khởi tạo đồng hồ đếm giờ mới với thời gian còn lại
                                gameTimer = new GameTimer(millisLeft, 100L);
                                timerRunning = true;
                                gameTimer.start();
                            }
                        }
                        else if (action.equals("special_replay")) {
                            // leaving keeps onStop from stopping the music service as the activity
                            // returns signal 3.
                            leaving = true;
                            Intent i = new Intent();
                            i.putExtra("signal", 3);
                            setResult(RESULT_OK, i);
                            finish();
                        }

                        // Cập nhật ngôn ngữ mới.
                        applyLanguage();}
                };

            // Cleared before show, so onStart does not restart the clock while settings are open.
            shouldResumeTimer = false;
                settingsDialog.show(fragmentTransaction, "settings_dialog");
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // The pause dialog opens only while a question is
                                               // open; it shows the score of the current mode.
                                               if (canAnswer) {
                                                   clickFuncSound.start();
                                                   // Dừng đồng hồ đếm giờ nếu đang chạy.
                                                   if (gameTimer != null) {
                                                       if (timerRunning) {
                                                           timerRunning = false;
                                                           gameTimer.cancel();
                                                       }
                                                   }

                                                   FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                                   Fragment prev = getSupportFragmentManager().findFragmentByTag("pause_dialog");
                                                   if (null != prev) {
                                                       fragmentTransaction.remove(prev);
                                                   }
                                                   fragmentTransaction.addToBackStack(null);

                                                   PauseDialog pauseDialog = new PauseDialog();
                                                   Bundle pauseBundle = new Bundle();
                                                   pauseBundle.putInt("last_score", specialReplay ? specialScore : score);
                                                   pauseDialog.setArguments(pauseBundle);
                                                   pauseDialog.listener = new ReviewStore.ActionListener() {
                                                       @Override
                                                       public void onAction(String action) {
                                                           if (action.equals("continue")) {
                                                               shouldResumeTimer = true;
                                                               // A new timer is built because a cancelled
                                                               // CountDownTimer would start over from its original
                                                               // length, not from millisLeft.
                                                               if (gameTimer != null && !timerRunning) {
                                                                   gameTimer = new GameTimer(millisLeft, 100L);
                                                                   timerRunning = true;
                                                                   gameTimer.start();
                                                               }
                                                           }
                                                       }
                                                   };
                                                   // Set false until the dialog reports continue, so
                                                   // neither onStart nor the end of pinyin playback
                                                   // starts the clock while paused.
                                                   shouldResumeTimer = false;
                                                   pauseDialog.show(fragmentTransaction, "pause_dialog");
                                               }
                                           }
                                       });

        // Replays the current pinyin one syllable at a time, each from a raw resource named by
        // toNumberedPinyin; for example "nǐ hǎo" plays ni3 then hao3. Each player releases itself
        // on completion and starts the next. A syllable with no file ends in the catch and shows
        // the no-voice toast, and playback stops there because the previous player finds a null
        // next entry.
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canAnswer) {
                    // Syllables are split on single spaces, so each one must be a full marked
                    // syllable for toNumberedPinyin to name a file.
                    String[] splitPinyin = pinyinText.split(" ");
                    MediaPlayer[] voices = new MediaPlayer[splitPinyin.length];
                    for (int i = 0; i < splitPinyin.length; i++) {
                        try {
                            AudioManager audioManager = (AudioManager) MainActivity.this.getSystemService(AUDIO_SERVICE);
                            float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.6f;
                            voices[i] = MediaPlayer.create(
                                    MainActivity.this.getApplicationContext()
                                    , getResources().getIdentifier(toNumberedPinyin(splitPinyin[i]) ,
                                            "raw", MainActivity.this.getPackageName())
                            );
                            voices[i].setVolume(actualVolume, actualVolume);

                            if (i == 0) {
                                voices[i].start();
                            }
                            // Every player except the last starts its successor when it finishes;
                            // the last only releases itself.
                            if (i < splitPinyin.length - 1) {
                                final int index = i;
                                voices[i].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        mediaPlayer.release();
                                        if (voices[index + 1] != null) {
                                            voices[index + 1].start();
                                        }
                                    }
                                });
                            } else {
                                voices[i].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        mediaPlayer.release();
                                    }
                                });
                            }
                        } catch (Exception exception) {
                            Toast.makeText(getApplicationContext(),
                                    localizedResources.getString(R.string.error_no_voice_file),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        // Register gate images
        gateLeft = findViewById(R.id.gate_left);
        gateRight = findViewById(R.id.gate_right);

        // Gate opening animations
        TranslateAnimation gateLeftAnim = new TranslateAnimation(0f, -1000f, 0f, 0f);
        // The gates slide 1000 px out to each side over 1.5 s when CountdownIntroTimer finishes.
        // fillAfter is false, so each is made INVISIBLE at the end instead of snapping back.
        gateLeftAnim.setDuration(1500);
        gateLeftAnim.setFillAfter(false);
        gateLeftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                gateLeft.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Mirror of the left gate, moving right.
        TranslateAnimation gateRightAnim = new TranslateAnimation(0f, 1000f, 0f, 0f);
        gateRightAnim.setDuration(1500);
        gateRightAnim.setFillAfter(false);
        gateRightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                gateRight.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Waits 500 msec, then plays the 3-2-1 countdown followed by the gate
        // opening, before showing the game.
        new Handler().postDelayed(new IntroStarter(this, gateLeftAnim, gateRightAnim), 500L);
    }

    /**
     * leaving is cleared on each resume, so a later onStop, for example when the user leaves the
     * app, stops the music. The music service follows play_bg_music, which defaults to on.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Ẩn thanh hệ thống và bật/tắt nhạc nền
        leaving = false;
        // The system bars are hidden again on each resume.
        hideSystemUi();
        if (prefs.getBoolean("play_bg_music", true)) {
            startService(new Intent(this, BackgroundMusicPlayer.class));
        } else {
            stopService(new Intent(this, BackgroundMusicPlayer.class));
        }
    }

    /**
     * Restarts a paused clock from millisLeft on return to the foreground, unless a dialog has
     * cleared shouldResumeTimer or no question is open. A new GameTimer is built, since restarting
     * a cancelled one would count from its full length.
     */
    @Override
    public void onStart() {
        super.onStart();

        if ((gameTimer != null) && !timerRunning && shouldResumeTimer && canAnswer) {
            // Khởi tạo đối tượng đồng hồ đếm giờ mới
            gameTimer = new GameTimer(millisLeft, 100L);
            timerRunning = true;
            gameTimer.start();
        }
    }

    /**
     * Stops the clock; the last tick left millisLeft for onStart. The music service is stopped
     * unless leaving was set by an exit or replay choice.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (gameTimer != null) {
            if (timerRunning) {
                timerRunning = false;
                gameTimer.cancel();
            }
        }

        if (!leaving) {
            stopService(new Intent(this, BackgroundMusicPlayer.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The gate and 3-2-1 sounds stay, since a leave during the intro still starts them.
        clickFuncSound.release();
        clickQuesSound.release();
        correctSound.release();
        wrongSound.release();
    }

    /**
     * True from the end of question setup until grading or a time-out. It gates answer clicks, the
     * pause and speaker buttons and most timer restarts.
     */
    public boolean canAnswer = false;
    /**
     * Set when this class starts a GameTimer and cleared when it cancels one; the setup methods
     * play the pinyin, and so start the clock, only while it is false.
     */
    public boolean timerRunning = false;
    /**
     * Cleared while the pause, settings or back dialog is open and set again when they close.
     * onStart and the end of pinyin playback start the clock only while it is true.
     */
    public boolean shouldResumeTimer = true;
    /**
     * Set by the exit and replay paths so onStop leaves the music service running; onResume clears
     * it.
     */
    public boolean leaving = false;
    /**
     * type_of_lang defaults to the first entry of lang_type_entry. LocaleHelper gives a context in
     * that language, and its resources are kept in localizedResources; only the score label is
     * relabelled here.
     */
    public void applyLanguage() {
        String currentLanguage = prefs.getString("type_of_lang",
                getResources().getStringArray(R.array.lang_type_entry)[0]);
        localizedResources = LocaleHelper.withLanguage(this, currentLanguage).getResources();
        scoreLabel.setText(localizedResources.getString(R.string.score));
    }

    /**
     * Immersive sticky full screen: the status and navigation bars are hidden and the layout is
     * placed as if they were absent. It is applied on resume and after the back dialog closes.
     */
    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Câu hỏi tiếp theo ở chế độ thường:
     * - Chọn một câu hỏi chưa dùng.
     * - Thay 1 hoặc 2 ký tự của pinyin bằng '_' và tô đỏ.
     * - Đặt các ký tự đúng vào nút ngẫu nhiên, các nút còn lại nhận ký tự ngẫu nhiên.
     * - Phát âm thanh pinyin, rồi hiện các nút và chạy đồng hồ đếm giờ.
     */
    public void nextQuestion() {

        // Cleared first: -1 slots mean no blank, and a new typedInput makes fillAnswer treat the
        // next click as the first.
        secondBlankSlot = -1;
        firstBlankSlot = -1;
        typedInput = new StringBuilder();
        // Buttons are emptied because the slot and decoy loops below pick buttons by their empty
        // text; they stay hidden until the pinyin has been spoken.
        for (int i = 0; i < answerButtons.length; i++) {
            answerButtons[i].setText("");
            answerButtons[i].setVisibility(View.INVISIBLE);
        }
        // Font size goes back to 30 each time, because a long pinyin below may have dropped it to
        // 25.
        mainDisplayTop.setTextSize(30f);
        // First random pick; ReviewStore.wordBank must not be empty. Entries hold word,
        // pinyin and explanation, and the word is the key kept in used_question.
        int selectedIndex = random.nextInt(ReviewStore.wordBank.size());

    // Chỉ chọn câu hỏi chưa dùng (lưu trong used_question).

        Set<String> usedQuestions = prefs.getStringSet("used_question", null);
        // getStringSet returns null when used_question was never saved, as on the first run.
        if (usedQuestions == null) {
            usedQuestions = new HashSet<>();
        } else {
            // Sao chép vì không được sửa trực tiếp tập lấy từ SharedPreferences
            usedQuestions = new HashSet<>(usedQuestions);
            // When every word has been asked, the set is emptied and the first random pick stands.
            // Example: a bank of 200 words with 200 used starts the cycle over.
            if (usedQuestions.size() >= ReviewStore.wordBank.size()) {
                // Đã hỏi hết tất cả câu hỏi rồi thì bắt đầu lại
                usedQuestions.clear();
            } else if (usedQuestions.size() > 0) {
                // Only a pick already in the set goes on to the retries and the scan.
                if (usedQuestions.contains(ReviewStore.wordBank.get(selectedIndex).get(0))) {
                    boolean found = false;
                    // Up to wordBank.size() random retries, capped at 1000, then a scan in
                    // list order for the first unused word.
                    for (int attempts = 0; attempts < 1000 && attempts < ReviewStore.wordBank.size(); attempts++) {
                        selectedIndex = random.nextInt(ReviewStore.wordBank.size());
                        if (usedQuestions.contains(ReviewStore.wordBank.get(selectedIndex).get(0))) {
                            continue;
                        }
                        found = true;
                        break;
                    }
                    if (!found) {
                        for (int j = 0; j < ReviewStore.wordBank.size(); j++) {
                            if (usedQuestions.contains(ReviewStore.wordBank.get(j).get(0))) {
                                continue;
                            }
                            selectedIndex = j;
                            found = true;
                            break;
                        }
                        if (!found) {
                            // Reached when every bank word is already in the set although the set
                            // is smaller than the bank, as happens when words repeat; the set then
                            // starts over with a random pick.
                            usedQuestions.clear();
                            selectedIndex = random.nextInt(ReviewStore.wordBank.size());
                        }
                    }
                }
            }
        }

        // Entries are read as word, pinyin and explanation at indexes 0, 1 and 2.
        questionWord = ReviewStore.wordBank.get(selectedIndex).get(0);
        pinyinText = ReviewStore.wordBank.get(selectedIndex).get(1);
        explanationText = ReviewStore.wordBank.get(selectedIndex).get(2);
        // The word is saved as used as soon as it is chosen, so the set grows by one per question
        // and is kept across launches.
        usedQuestions.add(ReviewStore.wordBank.get(selectedIndex).get(0));
        prefsEditor.putStringSet("used_question", usedQuestions);
        prefsEditor.commit();

        StringBuilder spaceAdjustedQuestion = new StringBuilder();
        // Words of 2 to 4 characters are spread with spaces, so 你好 shows as "你 好"; single
        // characters and longer words show as they are.
        if(questionWord.length()>=2 && questionWord.length()<=4) {
            char[] characters = questionWord.toCharArray();
            for (int i = 0; i < characters.length; i++) {
                spaceAdjustedQuestion.append(characters[i]);
                if (i != characters.length - 1) {
                    spaceAdjustedQuestion.append(" ");
                }
            }}else{spaceAdjustedQuestion.append(questionWord);}
        mainDisplayMiddle.setText(spaceAdjustedQuestion);
        explainDisplay.setText(explanationText);

        // Tạo lại thanh đếm giờ trong 10 giây....
        // Khởi tạo lại đồng hồ đếm giờ
        countdownProgressBar.setVisibility(View.VISIBLE);
        // Restores the bar, which the last timer shrank or hid, to its full width before the new
        // timer reads it.
        countdownProgressBar.getLayoutParams().width = countdownBarWidth;
        countdownDigit1.setVisibility(View.VISIBLE);
        countdownDigit2.setImageDrawable(getResources().getDrawable(countDrawableIds[0]));
        countdownDigit3.setImageDrawable(getResources().getDrawable(countDrawableIds[0]));

        // Built after the bar is restored, because GameTimer reads barWidth from the layout in its
        // constructor. It is not started here; the end of the pinyin playback starts it.
        gameTimer = new GameTimer(10000L, 100L);

        // Reset so a one-blank question leaves secondBlankPos at -1.
        firstBlankPos = secondBlankPos = -1;

        // Pinyin of 3 or more characters gets two blanks and shorter pinyin gets one; for example
        // "hǎo" can lose h and o, while "nǐ" loses one letter.
        if (ReviewStore.wordBank.get(selectedIndex).get(1).length() >=3)
           {char[] characters = ReviewStore.wordBank.get(selectedIndex).get(1).toCharArray();

            // Chọn firstBlankPos và secondBlankPos duy nhất
            do {
                // Drawn again until the positions differ, neither is a space or a digit, and their
                // letters differ, so the two correct buttons never show the same letter. This
                // needs at least two different such letters in the pinyin.
                firstBlankPos = random.nextInt(characters.length);
                secondBlankPos = random.nextInt(characters.length);
            } while (firstBlankPos == secondBlankPos ||
                    characters[firstBlankPos] == ' ' ||
                    characters[secondBlankPos] == ' ' ||
                    isDigitChar(characters[firstBlankPos]) ||
                    isDigitChar(characters[secondBlankPos]) ||
                    characters[firstBlankPos] == characters[secondBlankPos]);

            // đảm bảo firstBlankPos < secondBlankPos
            if (firstBlankPos > secondBlankPos) {
                // The swap makes firstBlankPos the leftmost blank, which fillAnswer fills on the
                // first click.
                int tmp = firstBlankPos;
                firstBlankPos = secondBlankPos;
                secondBlankPos = tmp;
            }

           // đặt ký tự vào 2 nút khác nhau
           do {
               // A random empty button gets the leftmost blank's letter, and then a different
               // empty button gets the other. The player must click these slot numbers in this
               // order.
               firstBlankSlot = random.nextInt(4);
           } while (!answerButtons[firstBlankSlot].getText().toString().isEmpty());
           answerButtons[firstBlankSlot].setText(String.valueOf(characters[firstBlankPos]));

           do {
               secondBlankSlot = random.nextInt(4);
           } while (!answerButtons[secondBlankSlot].getText().toString().isEmpty());
           answerButtons[secondBlankSlot].setText(String.valueOf(characters[secondBlankPos]));

           // đánh dấu trên từ và hiển thị
           characters[firstBlankPos] = '_';
           // Both blanks now show '_' in the displayed pinyin.
           characters[secondBlankPos] = '_';

           // Only the first '_' is red and bold at this point; fillAnswer marks the second after
           // the first click.
           SpannableStringBuilder ssb = new SpannableStringBuilder(String.valueOf(characters));
           ForegroundColorSpan fcsFirstHighlight = new ForegroundColorSpan(getResources().getColor(R.color.highlightRed));
           ssb.setSpan(fcsFirstHighlight, firstBlankPos, firstBlankPos + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
           StyleSpan bss = new StyleSpan(Typeface.BOLD);
           ssb.setSpan(bss, firstBlankPos, firstBlankPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           mainDisplayTop.setText(ssb);
           // Pinyin lines over 19 characters drop to 25 sp.
           if (String.valueOf(characters).length() > 19) mainDisplayTop.setTextSize(25);

           // nút còn lại random, tránh trùng ký tự
           for (int i = 0; i < 4; i++) {
               // Only the two buttons still empty get decoys; the loop below draws until a letter
               // appears on no button, so all four letters differ.
               if (!answerButtons[i].getText().toString().isEmpty()) continue;
               int idx;
               do { idx = random.nextInt(toneChars.length); } while (hasButtonWithChar(answerButtons, toneChars[idx]));
               answerButtons[i].setText(String.valueOf(toneChars[idx]));
           }}
           else {
            // One-blank path for pinyin of 1 or 2 characters, with the same rules and only
            // firstBlankSlot set.
            char[] characters = ReviewStore.wordBank.get(selectedIndex).get(1).toCharArray();

            // Needs at least one character that is neither a space nor a digit.
            do {
                firstBlankPos = random.nextInt(characters.length);
            } while (characters[firstBlankPos] == ' ' || isDigitChar(characters[firstBlankPos]));

            do {
                firstBlankSlot = random.nextInt(4);
            } while (!answerButtons[firstBlankSlot].getText().toString().isEmpty());

            answerButtons[firstBlankSlot].setText(String.valueOf(characters[firstBlankPos]));

            characters[firstBlankPos] = '_';

            SpannableStringBuilder ssb = new SpannableStringBuilder(String.valueOf(characters));
            ForegroundColorSpan fcsFirstHighlight = new ForegroundColorSpan(getResources().getColor(R.color.highlightRed));
            ssb.setSpan(fcsFirstHighlight, firstBlankPos, firstBlankPos + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            ssb.setSpan(bss, firstBlankPos, firstBlankPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mainDisplayTop.setText(ssb);
            if (String.valueOf(characters).length() > 19) mainDisplayTop.setTextSize(25);

            for (int i = 0; i < 4; i++) {
                if (!answerButtons[i].getText().toString().isEmpty()) continue;
                int idx;
                do { idx = random.nextInt(toneChars.length); } while (hasButtonWithChar(answerButtons, toneChars[idx]));
                answerButtons[i].setText(String.valueOf(toneChars[idx]));
            }

        }
        // Answers open now, but the buttons stay invisible until the pinyin has played or failed.
        canAnswer = true;
        // The pinyin plays only when no timer is running. The last syllable's completion shows the
        // buttons and starts the clock, so the 10 seconds begin after the word is heard.
        if ((gameTimer != null) && !timerRunning) {

            String[] splitPinyin = pinyinText.split(" ");
            MediaPlayer[] voices = new MediaPlayer[splitPinyin.length];
            for (int i = 0; i < splitPinyin.length; i++) {
                try {
                    AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
                    // The volume is the stream's current index; the 1.6 factor is applied in
                    // setVolume below.
                    float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    voices[i] = MediaPlayer.create(getApplicationContext()
                            , getResources().getIdentifier(toNumberedPinyin(splitPinyin[i]) ,
                                    "raw", getPackageName())
                    );
                    voices[i].setVolume(1.6f * actualVolume, 1.6f * actualVolume);

                    if (i == 0) {
                        voices[i].start();
                    }
                    // Same chaining as the speaker button: each player starts its successor and
                    // releases itself.
                    if (i < splitPinyin.length - 1) {
                        final int index = i;
                        voices[i].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.release();
                                if (voices[index + 1] != null) {
                                    voices[index + 1].start();
                                }
                            }
                        });
                    } else {
                        voices[i].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.release();
                                for (int i = 0; i < answerButtons.length; i++) {
                                    answerButtons[i].setVisibility(View.VISIBLE);
                                }
                                // When a dialog opened during playback, shouldResumeTimer is
                                // false, so the clock waits for that dialog to restart it from
                                // millisLeft.
                                if (shouldResumeTimer && !timerRunning) {
                                    // Phát xong thì bắt đầu đếm giờ
                                    timerRunning = true;
                                    gameTimer.start();
                                }

                            }
                        });
                    }
                } catch (Exception exception) {
                    Toast.makeText(getApplicationContext(),
                            localizedResources.getString(R.string.error_no_voice_file),
                            Toast.LENGTH_LONG).show();
                    // The pinyin can't be spoken to its end, so the buttons and the clock don't
                    // wait for it.
                    for (int j = 0; j < answerButtons.length; j++) {
                        answerButtons[j].setVisibility(View.VISIBLE);
                    }
                    // In the catch, the clock starts at the first failed syllable, even if earlier
                    // syllables are still playing; later completions see timerRunning and start
                    // nothing.
                    if (shouldResumeTimer && !timerRunning) {
                        timerRunning = true;
                        gameTimer.start();
                    }
                }
            }
        }
    }


// ### Methods for special replay mode  ###

    /**
     * Chấm câu trả lời ở chế độ ôn tập đặc biệt:
     * 1) Dừng đồng hồ đếm giờ
     * 2) Xử lý trả lời đúng hoặc sai
     * 3) Lưu "chữ, pinyin, giải thích, T/F" vào reviewList
     */
    public void recordSpecialResult() {
        // Same order as recordNormalResult: close answers, stop the clock, reset millisLeft.
        canAnswer = false;
        if (gameTimer != null && timerRunning) {
            timerRunning = false;
            gameTimer.cancel();
        }
        millisLeft = 10000L;

        char[] guessDigits = typedInput.toString().toCharArray();

        List<String> reviewEach;
        // Graded by slot digits as in recordNormalResult, but specialScore changes and nothing is
        // saved to preferences.
        boolean first = (guessDigits[0] - '0') == firstBlankSlot;
        if (!first) {
            handleWrongSpecial();
            reviewEach = new ArrayList<>();
            reviewEach.add(questionWord); reviewEach.add(pinyinText); reviewEach.add(explanationText); reviewEach.add("F");
        } else {
            boolean second = (secondBlankSlot == -1) || ((guessDigits[1] - '0') == secondBlankSlot);
            if (second) {
                handleCorrectSpecial();
                reviewEach = new ArrayList<>();
                reviewEach.add(questionWord); reviewEach.add(pinyinText); reviewEach.add(explanationText); reviewEach.add("T");
            } else {
                handleWrongSpecial();
                reviewEach = new ArrayList<>();
                reviewEach.add(questionWord); reviewEach.add(pinyinText); reviewEach.add(explanationText); reviewEach.add("F");
            }
        }
        // Sử dụng ReviewList riêng biệt.
        ReviewStore.reviewList.add(reviewEach);
    }

    /**
     * Mirror of nextQuestion for the special round. Questions come from ReviewStore.replayList,
     * which must not be empty; used entries are kept by index in usedIndices, which lasts for this
     * activity only, and nothing is saved.
     */
    public void nextSpecialQuestion() {

        secondBlankSlot = -1;
        firstBlankSlot = -1;
        typedInput = new StringBuilder();
        for (int i = 0; i < answerButtons.length; i++) {
            answerButtons[i].setText("");
            answerButtons[i].setVisibility(View.INVISIBLE);
        }
        mainDisplayTop.setTextSize(30f);
        // Boxed as Integer to match the Set<Integer> lookups below.
        Integer selectedIndex = random.nextInt(ReviewStore.replayList.size());

    // Chế độ ôn tập đặc biệt: chỉ chọn chỉ số chưa dùng

        if (usedIndices.size() > 0) {
            if (usedIndices.contains(selectedIndex)) {
                // Nếu chỉ số này đã sử dụng, chọn một chỉ số chưa sử dụng.

                boolean found = false;
                // Up to replayList.size() random retries, capped at 1000, then a scan for the
                // first unused index in list order.
                for (int attempts = 0; attempts < 1000 && attempts < ReviewStore.replayList.size(); attempts++) {
                    selectedIndex = random.nextInt(ReviewStore.replayList.size());
                    if (usedIndices.contains(selectedIndex)) {
                        continue;
                    }
                    found = true;
                    break;
                }
                // If the scan also finds nothing, the last random index is asked again.
                if (!found) {
                    for (int j = 0; j < ReviewStore.replayList.size(); j++) {
                        if (usedIndices.contains(j)) {
                            continue;
                        }
                        selectedIndex = j;
                        break;
                    }
                }
            }
        }

        questionWord = ReviewStore.replayList.get(selectedIndex).get(0);
        pinyinText = ReviewStore.replayList.get(selectedIndex).get(1);
        explanationText = ReviewStore.replayList.get(selectedIndex).get(2);
        // The index is marked used before display, so after the last entry the answer handlers see
        // usedIndices equal in size to the list and show the result dialog.
        usedIndices.add(selectedIndex);

        StringBuilder spaceAdjustedQuestion = new StringBuilder();

        if(questionWord.length()>=2 && questionWord.length()<=4) {
            char[] characters = questionWord.toCharArray();
            for (int i = 0; i < characters.length; i++) {
                spaceAdjustedQuestion.append(characters[i]);
                if (i != characters.length - 1) {
                    spaceAdjustedQuestion.append(" ");
                }
            }}else{spaceAdjustedQuestion.append(questionWord);}
        mainDisplayMiddle.setText(spaceAdjustedQuestion);
        explainDisplay.setText(explanationText);

        // Tạo lại thanh đếm giờ cho  10 giây....
        // Tái khởi tạo đồng hồ đếm giờ
        countdownProgressBar.setVisibility(View.VISIBLE);
        // Restored to full width before the new GameTimer reads barWidth in its constructor.
        countdownProgressBar.getLayoutParams().width = countdownBarWidth;
        countdownDigit1.setVisibility(View.VISIBLE);
        countdownDigit2.setImageDrawable(getResources().getDrawable(countDrawableIds[0]));
        countdownDigit3.setImageDrawable(getResources().getDrawable(countDrawableIds[0]));

        gameTimer = new GameTimer(10000L, 100L);

        firstBlankPos = secondBlankPos = -1;

        // Two blanks for pinyin of 3 or more characters and one blank otherwise, chosen as in
        // nextQuestion.
        if (ReviewStore.replayList.get(selectedIndex).get(1).length() >=3)
           {char[] characters = ReviewStore.replayList.get(selectedIndex).get(1).toCharArray();

            // Chọn firstBlankPos và secondBlankPos duy nhất
            do {
                // The same retry rules as in nextQuestion: positions and letters must differ, and
                // spaces and digits are skipped.
                firstBlankPos = random.nextInt(characters.length);
                secondBlankPos = random.nextInt(characters.length);
            } while (firstBlankPos == secondBlankPos ||
                    characters[firstBlankPos] == ' ' ||
                    characters[secondBlankPos] == ' ' ||
                    isDigitChar(characters[firstBlankPos]) ||
                    isDigitChar(characters[secondBlankPos]) ||
                    characters[firstBlankPos] == characters[secondBlankPos]);

            // Đảm bảo firstBlankPos < secondBlankPos
            if (firstBlankPos > secondBlankPos) {
                int tmp = firstBlankPos;
                firstBlankPos = secondBlankPos;
                secondBlankPos = tmp;
            }

           // Điền ký tự vào 2 nút không trùng
           do {
               // The leftmost blank's letter goes on firstBlankSlot and the other on a different
               // empty button.
               firstBlankSlot = random.nextInt(4);
           } while (!answerButtons[firstBlankSlot].getText().toString().isEmpty());
           answerButtons[firstBlankSlot].setText(String.valueOf(characters[firstBlankPos]));

           do {
               secondBlankSlot = random.nextInt(4);
           } while (!answerButtons[secondBlankSlot].getText().toString().isEmpty());
           answerButtons[secondBlankSlot].setText(String.valueOf(characters[secondBlankPos]));

           // Đánh dấu & hiển thị trên dòng chữ
           characters[firstBlankPos] = '_';
           characters[secondBlankPos] = '_';

           SpannableStringBuilder ssb = new SpannableStringBuilder(String.valueOf(characters));
           ForegroundColorSpan fcsFirstHighlight = new ForegroundColorSpan(getResources().getColor(R.color.highlightRed));
           ssb.setSpan(fcsFirstHighlight, firstBlankPos, firstBlankPos + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
           StyleSpan bss = new StyleSpan(Typeface.BOLD);
           ssb.setSpan(bss, firstBlankPos, firstBlankPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           mainDisplayTop.setText(ssb);
           if (String.valueOf(characters).length() > 19) mainDisplayTop.setTextSize(25);

           // nút trống random, tránh trùng khớp
           for (int i = 0; i < 4; i++) {
               // Decoys fill the two buttons still empty, each with a letter no button holds yet.
               if (!answerButtons[i].getText().toString().isEmpty()) continue;
               int idx;
               do { idx = random.nextInt(toneChars.length); } while (hasButtonWithChar(answerButtons, toneChars[idx]));
               answerButtons[i].setText(String.valueOf(toneChars[idx]));
           }}
           else {
            // One-blank path, used for pinyin shorter than 3 characters.
            char[] characters = ReviewStore.replayList.get(selectedIndex).get(1).toCharArray();

            do {
                firstBlankPos = random.nextInt(characters.length);
            } while (characters[firstBlankPos] == ' ' || isDigitChar(characters[firstBlankPos]));

            do {
                firstBlankSlot = random.nextInt(4);
            } while (!answerButtons[firstBlankSlot].getText().toString().isEmpty());

            // Only firstBlankSlot is set, so isAnswerComplete wants one click.
            answerButtons[firstBlankSlot].setText(String.valueOf(characters[firstBlankPos]));

            characters[firstBlankPos] = '_';

            SpannableStringBuilder ssb = new SpannableStringBuilder(String.valueOf(characters));
            ForegroundColorSpan fcsFirstHighlight = new ForegroundColorSpan(getResources().getColor(R.color.highlightRed));
            ssb.setSpan(fcsFirstHighlight, firstBlankPos, firstBlankPos + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            ssb.setSpan(bss, firstBlankPos, firstBlankPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mainDisplayTop.setText(ssb);
            if (String.valueOf(characters).length() > 19) mainDisplayTop.setTextSize(25);

            for (int i = 0; i < 4; i++) {
                if (!answerButtons[i].getText().toString().isEmpty()) continue;
                int idx;
                do { idx = random.nextInt(toneChars.length); } while (hasButtonWithChar(answerButtons, toneChars[idx]));
                answerButtons[i].setText(String.valueOf(toneChars[idx]));
            }

        }
        // Answers open before playback, but the buttons become visible only when it ends or fails.
        canAnswer = true;
        // Playback only when no timer is running; its end reveals the buttons and starts the
        // clock, as in nextQuestion.
        if ((gameTimer != null) && !timerRunning) {

            String[] splitPinyin = pinyinText.split(" ");
            MediaPlayer[] voices = new MediaPlayer[splitPinyin.length];
            for (int i = 0; i < splitPinyin.length; i++) {
                try {
                    AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
                    float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    voices[i] = MediaPlayer.create(getApplicationContext()
                            , getResources().getIdentifier(toNumberedPinyin(splitPinyin[i]) ,
                                    "raw", getPackageName())
                    );
                    voices[i].setVolume(1.6f * actualVolume, 1.6f * actualVolume);

                    if (i == 0) {
                        voices[i].start();
                    }
                    if (i < splitPinyin.length - 1) {
                        final int index = i;
                        voices[i].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.release();
                                if (voices[index + 1] != null) {
                                    voices[index + 1].start();
                                }
                            }
                        });
                    } else {
                        voices[i].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.release();
                                // The buttons appear only after the last syllable, so no answer
                                // can be clicked before the word has played.
                                for (int i = 0; i < answerButtons.length; i++) {
                                    answerButtons[i].setVisibility(View.VISIBLE);
                                }
                                if (shouldResumeTimer && !timerRunning) {
                                    // Phát xong thì bắt đầu đếm giờ
                                    timerRunning = true;
                                    gameTimer.start();
                                }

                            }
                        });
                    }
                } catch (Exception exception) {
                    Toast.makeText(getApplicationContext(),
                            localizedResources.getString(R.string.error_no_voice_file),
                            Toast.LENGTH_LONG).show();
                    // The pinyin can't be spoken to its end, so the buttons and the clock don't
                    // wait for it.
                    for (int j = 0; j < answerButtons.length; j++) {
                        answerButtons[j].setVisibility(View.VISIBLE);
                    }
                    // A failed syllable starts the clock straight away, so the round does not wait
                    // on audio that will not finish.
                    if (shouldResumeTimer && !timerRunning) {
                        timerRunning = true;
                        gameTimer.start();
                    }
                }
            }
        }
    }



    /**
     * Takes 50 off specialScore, with a floor of 0 and without saving. After the wrong popup it
     * moves to the next replay entry, or to showResultDialog once every index is used, so unlike
     * normal mode a wrong answer does not end the round.
     */
    public void handleWrongSpecial() {
        specialScore = (specialScore - 50 <= 0) ? 0 : (specialScore - 50);
        showScore(specialScore);
        centerNotice.setVisibility(View.INVISIBLE);
        centerNotice.setImageDrawable(getResources().getDrawable(R.mipmap.game_wrong));
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_notice);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                wrongSound.start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                centerNotice.setVisibility(View.GONE);
                // Điều hướng đến câu hỏi tiếp theo hoặc kết quả
                if (usedIndices.size() >= ReviewStore.replayList.size()) {
                    // Reached once the question just graded was the last unused index.
                    showResultDialog();
                } else {
                    nextSpecialQuestion();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        centerNotice.startAnimation(fadeOutAnimation);
    }

    /**
     * Adds 100 to specialScore and shares streak with normal mode. When the popup ends it moves on
     * exactly as handleWrongSpecial does.
     */
    public void handleCorrectSpecial() {
        specialScore += 100;
        centerNotice.setVisibility(View.INVISIBLE);
        if (streak) centerNotice.setImageDrawable(getResources().getDrawable(R.mipmap.game_great));
        else centerNotice.setImageDrawable(getResources().getDrawable(R.mipmap.game_good));
        streak = !streak;
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_notice);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                correctSound.start();
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                centerNotice.setVisibility(View.GONE);
                // Chuyển đến câu hỏi tiếp theo hoặc kết quả
                if (usedIndices.size() >= ReviewStore.replayList.size()) {
                    showResultDialog();
                } else {
                    nextSpecialQuestion();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        centerNotice.startAnimation(fadeOutAnimation);
        showScore(specialScore);
    }

    /**
     * Đồng hồ đếm ngược cho mỗi câu hỏi: thu nhỏ thanh tiến trình, cập nhật các chữ số
     * và xử lý như trả lời sai khi hết giờ mà chưa chọn đủ.
     */
    public class GameTimer extends CountDownTimer {

        /**
         * Indexed by digit value, so countDrawables[7] is the image for 7.
         */
        public final int[] countDrawables = {
                R.drawable.count0, R.drawable.count1, R.drawable.count2, R.drawable.count3, R.drawable.count4,
                R.drawable.count5, R.drawable.count6, R.drawable.count7, R.drawable.count8, R.drawable.count9
        };
        /**
         * Bar width when this timer was built. A timer started with less than 10000 ms, as after a
         * pause, scales from it; a full 10000 ms timer scales from countdownBarWidth.
         */
        public final int barWidth;
        /**
         * Length this timer was started with; onTick uses it as the denominator.
         */
        public long initialMillis;

        /**
         * Must be built after the bar width is set, since the constructor reads it.
         */
        public GameTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.barWidth = countdownProgressBar.getLayoutParams().width;
            this.initialMillis = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: a timer resumed at 6000 ms starts with the bar at about 60% of full. At
            // 3000 ms left it is 3000/6000 of that, about 30% of full, so the bar keeps shrinking
            // evenly across a pause.
            countdownProgressBar.getLayoutParams().width =
                    (int) (((double) millisUntilFinished / initialMillis) * ((initialMillis == 10000L) ? countdownBarWidth : barWidth));
            countdownProgressBar.requestLayout();
            // Copied on each tick, so a pause restarts from the last tick's value, up to 100 ms
            // later than the real time left.
            millisLeft = millisUntilFinished;
            // Applies at 9900 ms or less: the first digit hides and the other two show seconds and
            // tenths. For example, 7350 ms shows 7 and 3.
            if (millisUntilFinished / 100.0 <= 99.0) {
                countdownDigit1.setVisibility(View.INVISIBLE);
                countdownDigit2.setImageDrawable(getResources().getDrawable(countDrawables[(int) (millisUntilFinished / 1000)]));
                countdownDigit3.setImageDrawable(getResources().getDrawable(countDrawables[(int) (millisUntilFinished / 100 % 10)]));
            }
            // Còn dưới 500 msec thì ẩn thanh tiến trình
            if (millisUntilFinished <= 500) {
                // The bar disappears in the last half second.
                countdownProgressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onFinish() {
            // Shows 0 0 at the end, since the last tick may have come just before zero.
            countdownProgressBar.setVisibility(View.INVISIBLE);
            countdownDigit2.setImageDrawable(getResources().getDrawable(countDrawables[0]));
            countdownDigit3.setImageDrawable(getResources().getDrawable(countDrawables[0]));
            // Counts as a time-out only when fewer clicks than blanks were made: no click with one
            // blank, or fewer than two with two blanks. A completed answer has already cancelled
            // this timer.
            if ((secondBlankSlot == -1 && typedInput.length() < 1)
                    || (secondBlankSlot != -1 && typedInput.length() < 2)) {
                canAnswer = false;
                // A two-blank answer stopped after one click leaves answerCount at 1, so it is
                // reset here for the next question.
                answerCount = 0;
                // The time-out is handled as a wrong answer through the handler of the current
                // mode.
                if (specialReplay) {
                    handleWrongSpecial();
                } else {
                    handleWrongAnswer();
                }
            }
        }
    }

}
