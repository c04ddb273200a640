/*
 * Brings up the game screen once the fade-in set from CountdownIntroTimer ends. It makes each
 * faded view visible, looks up the four answer buttons and binds each one to its own listener,
 * records the full width of the progress bar and shows the score for the current mode. It then
 * asks the activity for the first question, in special-replay or normal mode. The answer listeners
 * keep this object to reach the activity.
 */
package gabi.pinyin.challengew;

import android.view.View;
import android.view.animation.Animation;

public class FadeInListener implements Animation.AnimationListener {
    /**
     * The timer that built this listener; it leads to IntroStarter and then to the activity.
     */
    public final CountdownIntroTimer timer;

    public FadeInListener(CountdownIntroTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        timer.introStarter.activity.mainGameIcon.setVisibility(View.VISIBLE);
        timer.introStarter.activity.answerButtonGroup.setVisibility(View.VISIBLE);
        // answerButtons is filled here rather than in onCreate, so nextQuestion, fillAnswer and
        // hasButtonWithChar rely on this having run first. The button at index k gets the listener
        // that appends digit k.
        timer.introStarter.activity.answerButtons[0] = timer.introStarter.activity
                .findViewById(R.id.answer_button_1);
        timer.introStarter.activity.answerButtons[1] = timer.introStarter.activity
                .findViewById(R.id.answer_button_2);
        timer.introStarter.activity.answerButtons[2] = timer.introStarter.activity
                .findViewById(R.id.answer_button_3);
        timer.introStarter.activity.answerButtons[3] = timer.introStarter.activity
                .findViewById(R.id.answer_button_4);
        timer.introStarter.activity.answerButtons[0].setOnClickListener(new AnswerZeroListener(this));
        timer.introStarter.activity.answerButtons[1].setOnClickListener(new AnswerOneListener(this));
        timer.introStarter.activity.answerButtons[2].setOnClickListener(new AnswerTwoListener(this));
        timer.introStarter.activity.answerButtons[3].setOnClickListener(new AnswerThreeListener(this));

        timer.introStarter.activity.mainDisplayBg.setVisibility(View.VISIBLE);
        timer.introStarter.activity.explainDisplayBg.setVisibility(View.VISIBLE);

        timer.introStarter.activity.mainDisplayTop.setVisibility(View.VISIBLE);
        timer.introStarter.activity.mainDisplayMiddle.setVisibility(View.VISIBLE);
        timer.introStarter.activity.explainDisplay.setVisibility(View.VISIBLE);

        timer.introStarter.activity.timeBackground.setVisibility(View.VISIBLE);
        timer.introStarter.activity.timeClock.setVisibility(View.VISIBLE);
        timer.introStarter.activity.countdownProgressBar.setVisibility(View.VISIBLE);
        // The bar's layout width is captured before any GameTimer shrinks it. nextQuestion
        // restores the bar to this width, and a full 10000 ms GameTimer scales from it.
        timer.introStarter.activity.countdownBarWidth =
                timer.introStarter.activity.countdownProgressBar.getLayoutParams().width;
        timer.introStarter.activity.scoreBackground.setVisibility(View.VISIBLE);

        timer.introStarter.activity.scoreLabel.setVisibility(View.VISIBLE);
        timer.introStarter.activity.scoreDisplay.setVisibility(View.VISIBLE);

        timer.introStarter.activity.pauseButton.setVisibility(View.VISIBLE);
        timer.introStarter.activity.speakerButton.setVisibility(View.VISIBLE);
        timer.introStarter.activity.countdownDigit1.setVisibility(View.VISIBLE);
        timer.introStarter.activity.countdownDigit2.setVisibility(View.VISIBLE);
        timer.introStarter.activity.countdownDigit3.setVisibility(View.VISIBLE);
        timer.introStarter.activity.countdownDot.setVisibility(View.VISIBLE);

        // Shows specialScore in special-replay mode, which starts at 0 in each new activity;
        // otherwise it shows score, which onCreate read from main_score.
        timer.introStarter.activity.showScore(timer.introStarter.activity.specialReplay ? timer.introStarter.activity.specialScore : timer.introStarter.activity.score);

        // This starts the first question of the round; later questions come from the answer
        // handlers.
        if (timer.introStarter.activity.specialReplay) {
            timer.introStarter.activity.nextSpecialQuestion();
        } else {
            timer.introStarter.activity.nextQuestion();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}
