/*
 * Wraps one SoundPool that loads three clips when it is built, and starts or stops the two loops
 * through their stored stream ids. Each start and stop checks the stored id first: a repeated
 * start plays no second copy, and a stop clears the id so the next start plays again.
 */
package game.road.model;

import android.media.AudioManager;
import android.media.SoundPool;

import com.calnera.roadadventure.MainActivity;
import com.calnera.roadadventure.R;

/**
 * The engine and road loops and the crash, on the music stream. A stream id of 0 means that loop
 * is not playing, so a start while it plays changes nothing.
 */
public class SoundPlayer {
    public MainActivity activity;
    /**
     * Up to three streams at once, enough for both loops plus a crash.
     */
    public SoundPool soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
    public int engineSound;
    public int roadSound;
    public int crashSound;
    public int engineStream = 0;
    public int roadStream = 0;

    public SoundPlayer(MainActivity activity) {
        this.activity = activity;
        engineSound = soundPool.load(activity, R.raw.engine, 1);
        roadSound = soundPool.load(activity, R.raw.road, 1);
        crashSound = soundPool.load(activity, R.raw.crash, 1);
    }

    public void startEngine() {
        if (engineStream == 0) {
            // A loop count of −1 repeats until stopped. play returns 0 when it fails, so a failed
            // start is tried again on the next call.
            engineStream = soundPool.play(engineSound, 1, 1, 1, -1, 1);
        }
    }

    public void stopEngine() {
        if (engineStream != 0) {
            soundPool.stop(engineStream);
            // Clearing the id is what lets startEngine play again later.
            engineStream = 0;
        }
    }

    public void startRoadSound() {
        if (roadStream == 0) {
            roadStream = soundPool.play(roadSound, 1, 1, 1, -1, 1);
        }
    }

    public void stopRoadSound() {
        if (roadStream != 0) {
            soundPool.stop(roadStream);
            roadStream = 0;
        }
    }

    public void startCollision() {
        // Priority 2 outranks the loops' 1 when streams run short. With a loop count of 0 it plays
        // once, and as no id is kept it cannot be stopped here.
        soundPool.play(crashSound, 1, 1, 2, 0, 1);
    }
}
