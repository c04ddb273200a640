/*
 * Handles a click on the answer button at index 0. The digit '0' goes into typedInput first, since
 * the grading compares each typed digit with firstBlankSlot or secondBlankSlot. fillAnswer then
 * shows the letter, and the last needed click triggers recordSpecialResult or recordNormalResult.
 */
package gabi.pinyin.challengew;

import android.view.View;

public class AnswerZeroListener implements View.OnClickListener {
    public final FadeInListener fadeIn;

    public AnswerZeroListener(FadeInListener fadeIn) {
        this.fadeIn = fadeIn;
    }

    @Override
    public void onClick(View v) {
        if(fadeIn.timer.introStarter.activity.canAnswer){
            fadeIn.timer.introStarter.activity.clickQuesSound.start();
            fadeIn.timer.introStarter.activity.typedInput.append('0');
            fadeIn.timer.introStarter.activity.fillAnswer(0);
            if (fadeIn.timer.introStarter.activity.isAnswerComplete()) {
                if (fadeIn.timer.introStarter.activity.specialReplay) {
                    fadeIn.timer.introStarter.activity.recordSpecialResult();
                } else {
                    fadeIn.timer.introStarter.activity.recordNormalResult();
                }
            }}
    }
}
