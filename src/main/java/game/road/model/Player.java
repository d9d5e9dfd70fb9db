/*
 * Plain shared state for the player's car, written by the activity's input handling and read when
 * the car is drawn and checked for hits.
 */
package game.road.model;

import android.graphics.Rect;

import com.calnera.roadadventure.MainActivity;

/**
 * The player's car. onDraw moves x by lateralSpeed and sets rect to the car's bounds every frame.
 */
public class Player {
    public MainActivity activity;
    public int x;
    public int lateralSpeed;
    public Rect rect = new Rect();

    public Player(MainActivity activity) {
        this.activity = activity;
    }
}
