/*
 * Runs the 3-2-1 intro countdown and then swaps the pre-game screen for the game screen.
 * IntroStarter builds it with 3000 ms in total and 1000 ms ticks, and has already popped up the
 * first countdown image before starting it. onTick swaps in the 2 and 1 images and replays the
 * shared popup animation. onFinish hides the countdown, slides both gates open with their sound,
 * and attaches a fade-out set to the pre-game views and a fade-in set to the game views. The
 * listeners built here hold this timer, and the answer listeners reach the activity through that
 * same chain.
 */
package gabi.pinyin.challengew;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

public class CountdownIntroTimer extends CountDownTimer {

    /**
     * Popup animation loaded by IntroStarter; the same object is restarted on the countdown view
     * at each tick that changes the image.
     */
    public final Animation popupAnimation;
    /**
     * Link back to the activity and to the gate animations that onFinish starts.
     */
    public final IntroStarter introStarter;

    public CountdownIntroTimer(IntroStarter introStarter, long millisInFuture,
            long countDownInterval, Animation popupAnimation) {
        super(millisInFuture, countDownInterval);
        this.introStarter = introStarter;
        this.popupAnimation = popupAnimation;
    }

    @Override
    public void onFinish() {
        // GONE removes the countdown image from the layout once the intro ends.
        introStarter.activity.countdown321.setVisibility(View.GONE);
        // The gate animations end by making the gates INVISIBLE, so they do not snap back once the
        // slide stops.
        introStarter.activity.gateLeft.startAnimation(introStarter.gateLeftAnim);
        introStarter.activity.gateRight.startAnimation(introStarter.gateRightAnim);
        introStarter.activity.gateOpenSound.start();

        // One-second alpha fade from opaque to clear for the pre-game logo and bar.
        Animation fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setStartOffset(0);
        fadeOutAnimation.setDuration(1000L);
        // One set object goes to both pre-game views, so FadeOutListener is tied to the set and
        // hides both views when it ends.
        AnimationSet fadeOutSet = new AnimationSet(true);
        fadeOutSet.addAnimation(fadeOutAnimation);
        fadeOutSet.setAnimationListener(new FadeOutListener(this));

        // setAnimation attaches the set to the view; no startAnimation call is made for these
        // views here.
        introStarter.activity.preGameIcon.setAnimation(fadeOutSet);
        introStarter.activity.preGameDisplayBar.setAnimation(fadeOutSet);

        // The game views fade in over the same one second in which the pre-game views fade out.
        Animation fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(1000);
        AnimationSet fadeInSet = new AnimationSet(true);
        fadeInSet.addAnimation(fadeInAnimation);
        // FadeInListener's end callback makes these views visible for good and asks for the first
        // question, so the game starts only when this fade ends.
        fadeInSet.setAnimationListener(new FadeInListener(this));

        introStarter.activity.mainGameIcon.setAnimation(fadeInSet);
        introStarter.activity.answerButtonGroup.setAnimation(fadeInSet);
        introStarter.activity.mainDisplayBg.setAnimation(fadeInSet);
        introStarter.activity.explainDisplayBg.setAnimation(fadeInSet);

        introStarter.activity.mainDisplayTop.setAnimation(fadeInSet);
        introStarter.activity.mainDisplayMiddle.setAnimation(fadeInSet);
        introStarter.activity.explainDisplay.setAnimation(fadeInSet);
        introStarter.activity.timeBackground.setAnimation(fadeInSet);
        introStarter.activity.timeClock.setAnimation(fadeInSet);
        introStarter.activity.countdownProgressBar.setAnimation(fadeInSet);
        introStarter.activity.scoreBackground.setAnimation(fadeInSet);

        introStarter.activity.scoreLabel.setAnimation(fadeInSet);
        introStarter.activity.scoreDisplay.setAnimation(fadeInSet);
        introStarter.activity.pauseButton.setAnimation(fadeInSet);
        introStarter.activity.speakerButton.setAnimation(fadeInSet);
        introStarter.activity.countdownDigit1.setAnimation(fadeInSet);
        introStarter.activity.countdownDigit2.setAnimation(fadeInSet);
        introStarter.activity.countdownDigit3.setAnimation(fadeInSet);
        introStarter.activity.countdownDot.setAnimation(fadeInSet);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Ticks come about once a second. One near 3000 ms left adds nothing, because IntroStarter
        // already showed the first image; one at 2000 ms or less shows count_2, and one at 1000 ms
        // or less shows count_1. For example, a tick at 1990 ms left takes the count_2 branch.
        if (millisUntilFinished <= 1000) {
            introStarter.activity.countdown321.setImageDrawable(introStarter.activity.getResources().getDrawable(R.mipmap.count_1));
            introStarter.activity.countdown321.startAnimation(popupAnimation);
        } else if (millisUntilFinished <= 2000) {
            introStarter.activity.countdown321.setImageDrawable(introStarter.activity.getResources().getDrawable(R.mipmap.count_2));
            introStarter.activity.countdown321.startAnimation(popupAnimation);
        }
    }
}
