/*
 * Starts the intro when the activity posts it 500 ms after creation. It pops up the countdown
 * image with the popup animation and plays the 3-2-1 sound, then starts a CountdownIntroTimer of
 * 3000 ms with 1000 ms ticks. The timer carries this object, so later steps can reach the activity
 * and the two gate animations.
 */
package gabi.pinyin.challengew;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

public class IntroStarter implements Runnable {
    public final MainActivity activity;
    public final TranslateAnimation gateLeftAnim, gateRightAnim;

    public IntroStarter(MainActivity activity,
                        TranslateAnimation gateLeftAnim, TranslateAnimation gateRightAnim) {
        this.activity = activity;
        this.gateLeftAnim = gateLeftAnim;
        this.gateRightAnim = gateRightAnim;
    }

    @Override
    public void run() {
        activity.countdown321.setVisibility(View.INVISIBLE);
        final Animation popupAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.popup_countdown321);
        activity.countdown321.startAnimation(popupAnimation);
        activity.count321Sound.start();
        new CountdownIntroTimer(this, 3000L, 1000L, popupAnimation).start();
    }
}
