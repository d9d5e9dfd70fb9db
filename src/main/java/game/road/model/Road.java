/*
 * Shared road state whose arrays are sized once, from activity.visibleSegments, so that value must
 * be set before construction; the segmentRects slots start null.
 */
package game.road.model;

import android.graphics.Rect;

import com.calnera.roadadventure.MainActivity;

/**
 * The road: distance driven and speed, both in pixels, and the centre dividers. segmentY holds the
 * dividers' bottom edges; it has one more slot than segmentRects, as single player's layout loop
 * writes index visibleSegments.
 */
public class Road {
    public MainActivity activity;
    public int distance;
    public int speed;
    public int[] segmentY;
    public Rect[] segmentRects;

    public Road(MainActivity activity) {
        this.activity = activity;
        // With visibleSegments of 5, segmentY has indices 0 to 5 and segmentRects 0 to 4.
        segmentY = new int[activity.visibleSegments + 1];
        segmentRects = new Rect[activity.visibleSegments];
    }
}
