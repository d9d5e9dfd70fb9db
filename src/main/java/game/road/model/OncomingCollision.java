/*
 * Plain shared state for oncoming hits: the two flags plus one intersection Rect, created once
 * with the object and kept for its whole life.
 */
package game.road.model;

import android.graphics.Rect;

import com.calnera.roadadventure.MainActivity;

/**
 * Whether the car touches oncoming traffic in this frame (collided) and in the frame before
 * (wasColliding). onDraw computes both.
 */
public class OncomingCollision {
    public MainActivity activity;
    public boolean collided;
    public boolean wasColliding;
    public Rect intersection = new Rect();

    public OncomingCollision(MainActivity activity) {
        this.activity = activity;
    }
}
