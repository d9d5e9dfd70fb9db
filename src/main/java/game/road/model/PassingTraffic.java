/*
 * Lays out and draws the column of vehicles overtaking the player. generateRandomValues picks a
 * type, a lane offset and a gap for each vehicle, and positionPassingVehicles must follow it to
 * turn the gaps and the shared OncomingTraffic.LENGTHS into top edges below the screen. draw then
 * renders every vehicle near the screen, using the activity's drawables and the per-type Rect
 * arrays. Those arrays need a Rect at each drawn index before draw runs. Screen size, density, the
 * drawables and the passing collision flag all come from the shared activity.
 */
package game.road.model;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.calnera.roadadventure.MainActivity;

import java.util.Random;

/**
 * The 600 vehicles in the player's lane, right of the divider, coming up from behind to pass.
 * yPositions are their top edges. Types: 0 bus, 1 car, 2 tractor, 3 trailer, 4 truck.
 */
public class PassingTraffic {
    public MainActivity activity;
    public int[] xPositions = new int[600];
    public int[] yPositions = new int[600];
    public int[] vehicleTypes = new int[600];
    /**
     * Read only by positionPassingVehicles, so the spacing stays fixed until the next
     * generateRandomValues.
     */
    private final int[] gaps = new int[600];
    public Rect[] busRects = new Rect[600];
    public Rect[] carRects = new Rect[600];
    public Rect[] tractorRects = new Rect[600];
    public Rect[] trailerRects = new Rect[600];
    public Rect[] truckRects = new Rect[600];
    private final Random random = new Random();

    public PassingTraffic(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Picks each vehicle's type, its place across the lane (the 50 dp vehicle stays between 5 and
     * 115 dp right of centre) and the gap of 100 to 600 dp behind the one ahead of it.
     */
    public void generateRandomValues() {
        for (int n = 0; n < 600; n++) {
            vehicleTypes[n] = random.nextInt(5);
            xPositions[n] = activity.screenWidth / 2 + (int) (5 * activity.density + .5f) +
                    random.nextInt((int) (60 * activity.density + .5f) + 1);
            gaps[n] = (int) ((100 + random.nextInt(501)) * activity.density + .5f);
        }
    }

    /**
     * Stacks the vehicles below the screen, behind the car: entry 599 leads, just below the
     * bottom, and entry 0 is the last, as onDraw moves the column only while entry 0 is not yet
     * two screen heights past the distance driven.
     */
    public void positionPassingVehicles() {
        int y = activity.screenHeight;
        for (int n = 599; n >= 0; n--) {
            // y gains the gap before it is stored, so the leading vehicle's top edge is at least
            // 100 dp below screenHeight and never starts on screen.
            y += gaps[n];
            yPositions[n] = y;
            // y then moves past this vehicle's length, so the next entry's gap counts from this
            // one's bottom edge; both columns use the same five types, so they share one length
            // table.
            y += (int) (OncomingTraffic.LENGTHS[vehicleTypes[n]] * activity.density + .5f);
        }
    }

    /**
     * Draws each vehicle in onDraw's window, with the stop overlay over it during a passing
     * collision.
     */
    public void draw(Canvas g) {
        for (int n = 0; n < 600; n++) {
            // Only top edges strictly between half a screen above the top and half a screen below
            // the bottom pass. At height 470 that is −235 to 705, so vehicles just off screen are
            // still drawn.
            if ((yPositions[n] > (activity.screenHeight / 2 - activity.screenHeight))
                    && (yPositions[n] < (activity.screenHeight / 2 + activity.screenHeight))) {
                Drawable vehicle;
                Drawable stop;
                Rect rect;
                // Each branch pairs a type's normal and stop drawables with that type's Rect
                // array; any type other than 0 to 3 falls through to the truck.
                if (vehicleTypes[n] == 0) {
                    vehicle = activity.passingBusDrawable;
                    stop = activity.stopPassingBusDrawable;
                    rect = busRects[n];
                } else if (vehicleTypes[n] == 1) {
                    vehicle = activity.passingCarDrawable;
                    stop = activity.stopPassingCarDrawable;
                    rect = carRects[n];
                } else if (vehicleTypes[n] == 2) {
                    vehicle = activity.passingTractorDrawable;
                    stop = activity.stopPassingTractorDrawable;
                    rect = tractorRects[n];
                } else if (vehicleTypes[n] == 3) {
                    vehicle = activity.passingTrailerDrawable;
                    stop = activity.stopPassingTrailerDrawable;
                    rect = trailerRects[n];
                } else {
                    vehicle = activity.passingTruckDrawable;
                    stop = activity.stopPassingTruckDrawable;
                    rect = truckRects[n];
                }
                // One Drawable serves every vehicle of a type, so its bounds are set again for
                // each vehicle just before it draws.
                vehicle.setBounds(rect);
                vehicle.draw(g);
                // The flag covers the whole column, so while it is set every drawn passing vehicle
                // gets its stop overlay, not only the one that was hit.
                if (activity.passingCollision.collided) {
                    stop.setBounds(rect);
                    stop.draw(g);
                }
            }
        }
    }
}
