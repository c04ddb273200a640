/*
 * Holds the two steps every dialog in the package repeats: freeing its click player in onDestroy
 * and putting the app back into immersive full screen after it closes.
 */
package app.dialog;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

/**
 * What the dialogs do alike when they close.
 */
final class Dialogs {

    private Dialogs() {
    }

    /**
     * Frees a dialog's click sound as the dialog goes. The click that closed the dialog may still
     * be sounding; its player is then freed when it ends.
     */
    static void releaseClickSound(MediaPlayer clickSound) {
        // Releasing a playing player would cut the closing click short, so the completion listener
        // releases it once the sound finishes.
        if (clickSound.isPlaying()) {
            clickSound.setOnCompletionListener(MediaPlayer::release);
        } else {
            clickSound.release();
        }
    }

    /** Hides the status and navigation bars again; a swipe shows them for a moment. */
    static void hideSystemBars(Activity activity) {
        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly. The LAYOUT flags keep the content
        // laid out full-screen, so it does not jump when the bars come and go.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
