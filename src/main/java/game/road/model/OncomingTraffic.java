/*
 * Lays out the oncoming column before a game. generateRandomValues draws a type, a lane offset and
 * a gap for each vehicle, and positionOncomingVehicles then turns the gaps and LENGTHS into bottom
 * edges, so it must be called second. Both read screen size and density from the shared activity.
 */
package game.road.model;

import android.graphics.Rect;

import com.calnera.roadadventure.MainActivity;

import java.util.Random;

/**
 * The 600 vehicles in the lane left of the divider, driving down the screen. yPositions are their
 * bottom edges. Types: 0 bus, 1 car, 2 tractor, 3 trailer, 4 truck.
 */
public class OncomingTraffic {
    /**
     * Vehicle lengths in dp by type, as onDraw sizes the rects.
     */
    public static final int[] LENGTHS = {150, 100, 100, 200, 150};
    public MainActivity activity;
    public int[] xPositions = new int[600];
    public int[] yPositions = new int[600];
    public int[] vehicleTypes = new int[600];
    /**
     * Read only by positionOncomingVehicles, so they stay fixed until the next
     * generateRandomValues.
     */
    private final int[] gaps = new int[600];
    public Rect[] busRects = new Rect[600];
    public Rect[] carRects = new Rect[600];
    public Rect[] tractorRects = new Rect[600];
    public Rect[] trailerRects = new Rect[600];
    public Rect[] truckRects = new Rect[600];
    private final Random random = new Random();

    public OncomingTraffic(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Picks each vehicle's type, its place across the lane (the 50 dp vehicle stays between 115
     * and 5 dp left of centre) and the gap of 100 to 600 dp ahead of it.
     */
    public void generateRandomValues() {
        for (int n = 0; n < 600; n++) {
            vehicleTypes[n] = random.nextInt(5);
            // At width 320 and density 1 this is 160 − 115 plus 0 to 60, so x runs from 45 to 105;
            // the + 1 makes 60 itself reachable.
            xPositions[n] = activity.screenWidth / 2 - (int) (115 * activity.density + .5f) +
                    random.nextInt((int) (60 * activity.density + .5f) + 1);
            // nextInt(501) gives 0 to 500, so the gap is 100 to 600 dp; at density 2 that is 200
            // to 1200 px.
            gaps[n] = (int) ((100 + random.nextInt(501)) * activity.density + .5f);
        }
    }

    /**
     * Stacks the vehicles above the screen, the first one lowest, each one its gap above the one
     * before.
     */
    public void positionOncomingVehicles() {
        // Starting at 0 and subtracting the gap first puts even the first vehicle's bottom edge
        // above the top of the screen.
        int y = 0;
        for (int n = 0; n < 600; n++) {
            y -= gaps[n];
            yPositions[n] = y;
            // Moving y up past the vehicle's own length makes the next gap count from this one's
            // top edge. Example at density 1: a first gap of 100 and a bus put its bottom at −100,
            // and the next gap starts from −250.
            y -= (int) (LENGTHS[vehicleTypes[n]] * activity.density + .5f);
        }
    }
}
