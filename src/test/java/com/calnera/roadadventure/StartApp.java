/*
 * Builds MainActivity in Robolectric with native drawing on a 480x800dp screen, then alternates
 * view draws with main-looper time steps so the game advances under test control. save is called
 * once before and once after play, and renders the whole decor view into a PNG.
 */
package com.calnera.roadadventure;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start, not a test: runs the app in its host, Robolectric, as Android starts it (MainActivity
 * from its launcher intent), taps Single player, drives ahead with the D-pad for three seconds of
 * game time and saves the screen as target/main-screen.png and target/game-frame.png.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {
    @Test
    public void start() throws IOException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // has a nonzero size before save reads it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        View screen = activity.getWindow().getDecorView();
        save(screen, "target/main-screen.png");

        activity.findViewById(R.id.button_single_player).performClick();
        // Runs the work posted by the click, so the game screen is in place before keys arrive.
        shadowOf(getMainLooper()).idle();
        for (int press = 0; press < 3; press++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        }
        // Android draws a frame about every 20 ms; here each draw is one frame.
        for (int frame = 0; frame < 150; frame++) {
            // The 1x1 bitmap only triggers drawing and its pixels are discarded; 150 frames × 20
            // ms gives the three seconds of game time.
            screen.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            // Moves the paused looper clock forward 20 ms and runs whatever falls due.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        save(screen, "target/game-frame.png");
    }

    private static void save(View screen, String path) throws IOException {
        // createBitmap throws on a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect; the target directory must
            // already exist or the stream fails to open.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
