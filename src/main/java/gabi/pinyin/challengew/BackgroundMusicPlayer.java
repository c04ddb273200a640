/*
 * Plays the bg_music raw track in a loop as a started service: onCreate prepares the player once,
 * each start command sets half volume and starts it, and onDestroy stops and frees it.
 */
package gabi.pinyin.challengew;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class BackgroundMusicPlayer extends Service
{
    public MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it can only be started and stopped.
        return null;
    }

    @Override
    public void onCreate()
    {
        player = MediaPlayer.create(this, R.raw.bg_music);
        player.setLooping(true); // Set looping
    }

    @Override
    public void onDestroy()
    {
        player.stop();
        player.release();
        stopSelf();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        player.setVolume(0.5f, 0.5f);
        player.start();
        // A killed service is not recreated until it is started again.
        return START_NOT_STICKY;
    }
}
