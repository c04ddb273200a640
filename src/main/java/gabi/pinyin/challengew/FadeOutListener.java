/*
 * Hides the pre-game logo and display bar with GONE once their shared fade-out set ends, so they
 * take no layout space and do not reappear after the alpha animation stops.
 */
package gabi.pinyin.challengew;

import android.view.View;
import android.view.animation.Animation;

public class FadeOutListener implements Animation.AnimationListener {
    public final CountdownIntroTimer timer;

    public FadeOutListener(CountdownIntroTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        timer.introStarter.activity.preGameIcon.setVisibility(View.GONE);
        timer.introStarter.activity.preGameDisplayBar.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
