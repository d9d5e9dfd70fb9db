/*
 * Holds the roadside scenery: one type and one bottom edge per building, plus four fixed strips
 * running the full height of the screen. generateRandomValues fills the types and positionSides
 * fills the edges and strips. positionSides reads screen size and density from the shared
 * activity, so those must be known before it runs. The five Rect arrays start with null slots and
 * nothing here fills them.
 */
package game.road.model;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calnera.roadadventure.MainActivity;

import java.util.Random;

/**
 * The 300 buildings beside the road, 200 dp tall with yPositions as their bottom edges, and the
 * road's edge lines and the verges between road and buildings.
 */
public class Buildings {
    public MainActivity activity;
    public int[] yPositions = new int[300];
    public int[] buildingTypes = new int[300];
    public Rect[] building0Rects = new Rect[300];
    public Rect[] building1Rects = new Rect[300];
    public Rect[] building2Rects = new Rect[300];
    public Rect[] building3Rects = new Rect[300];
    public Rect[] building4Rects = new Rect[300];
    public Rect leftLine = new Rect();
    public Rect rightLine = new Rect();
    public Rect leftVerge = new Rect();
    public Rect rightVerge = new Rect();
    public Paint lineColor = new Paint();
    public Paint vergeColor = new Paint();
    private final Random random = new Random();

    public Buildings(MainActivity activity) {
        this.activity = activity;
        lineColor.setColor(Color.WHITE);
        vergeColor.setColor(Color.rgb(56, 142, 60));
    }

    /**
     * Types 0, 2 and 4 stand right of the road, 1 and 3 left.
     */
    public void generateRandomValues() {
        for (int n = 0; n < 300; n++) {
            // nextInt(5) gives 0 to 4, one of the five types; with equal odds, about three
            // buildings in five land on the right.
            buildingTypes[n] = random.nextInt(5);
        }
    }

    /**
     * The first building stands on the bottom of the screen and each next one above the last, so
     * they scroll into view as the car drives forward. The car keeps within 120 dp of the centre:
     * the edge lines are 5 dp wide outside that, and the verges reach from them to the buildings
     * at 150 dp.
     */
    public void positionSides() {
        for (int n = 0; n < 300; n++) {
            // Adding .5 before the cast rounds dp to the nearest pixel: at density 2 the step is
            // (int) 400.5 = 400 px, so building 0 sits at screenHeight and building 299 at
            // screenHeight − 119600.
            yPositions[n] = activity.screenHeight - n * (int) (200 * activity.density + .5f);
        }

        // The strips are fixed to the screen and are set once per call; only yPositions describe
        // scrolling scenery.
        int centre = activity.screenWidth / 2;
        int road = (int) (120 * activity.density + .5f);
        int line = (int) (125 * activity.density + .5f);
        int verge = (int) (150 * activity.density + .5f);
        leftLine.set(centre - line, 0, centre - road, activity.screenHeight);
        rightLine.set(centre + road, 0, centre + line, activity.screenHeight);
        leftVerge.set(centre - verge, 0, centre - line, activity.screenHeight);
        rightVerge.set(centre + line, 0, centre + verge, activity.screenHeight);
    }
}
