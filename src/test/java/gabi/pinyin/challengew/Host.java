package gabi.pinyin.challengew;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.dialog.ReviewStore;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Does the host's part for the tests: Robolectric plays no sound files, so it is told that each
 * one lasts 200 ms, and that resource id 0 holds none, as a device finds no file there. Also
 * empties the lists that live as long as the process.
 */
final class Host {

    private Host() {
    }

    static void setUp() {
        final DataSource missing = DataSource.toDataSource("android.resource://gabi.pinyin.challengew/0");
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(missing) ? null : new ShadowMediaPlayer.MediaInfo(200, 0));
        ReviewStore.reviewHistory.clear();
        ReviewStore.replayList.clear();
        ReviewStore.reviewList.clear();
    }

    /** Lets the main looper run for the given time, as the clock goes on. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
