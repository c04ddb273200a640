/*
 * Click handler for the answer button at index 3, reached through the FadeInListener that bound
 * it. While the activity takes answers it appends '3' to typedInput before calling fillAnswer,
 * which uses that length to pick the blank. It grades the answer once isAnswerComplete returns
 * true.
 */
package gabi.pinyin.challengew;

import android.view.View;

public class AnswerThreeListener implements View.OnClickListener {
    public final FadeInListener fadeIn;

    public AnswerThreeListener(FadeInListener fadeIn) {
        this.fadeIn = fadeIn;
    }

    @Override
    public void onClick(View v) {
        if(fadeIn.timer.introStarter.activity.canAnswer){
            fadeIn.timer.introStarter.activity.clickQuesSound.start();
            fadeIn.timer.introStarter.activity.typedInput.append('3');
            fadeIn.timer.introStarter.activity.fillAnswer(3);
            if (fadeIn.timer.introStarter.activity.isAnswerComplete()) {
                if (fadeIn.timer.introStarter.activity.specialReplay) {
                    fadeIn.timer.introStarter.activity.recordSpecialResult();
                } else {
                    fadeIn.timer.introStarter.activity.recordNormalResult();
                }
            }}
    }
}
