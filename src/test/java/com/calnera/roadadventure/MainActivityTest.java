/*
 * Drives the real activity under Robolectric with native graphics, so frames are drawn into
 * bitmaps and pixel colours can be checked. Each test builds a fresh activity through start, moves
 * between screens by clicking buttons, and reads or sets the activity's public fields directly.
 * Time passes only through idle: the game loop's ticks, the clock and the collision countdown
 * advance only when the main looper is idled for a span. The saved record in the private file
 * ralocal is decoded with the activity's own xorText and compared as plain text.
 */
package com.calnera.roadadventure;

import static android.os.Looper.getMainLooper;
import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/**
 * One test for each thing the game does, through MainActivity started from its launcher intent,
 * then the rules those rest on. The display is 320 x 470 px at density 1, so dp are px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start(Intent intent) {
        // setup runs create, start and resume, so views and the loaded record are ready. Each call
        // makes a new controller, so a second start in one test reads whatever the first one
        // saved.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    private void start() {
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private void startGame() {
        start();
        click(R.id.button_single_player);
    }

    private void chooseSportCar() {
        click(R.id.button_game_settings);
        click(R.id.radio_sport);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling afterwards runs anything the click left queued on the main looper before the test
        // checks state.
        shadowOf(getMainLooper()).idle();
    }

    private void idle(long millis) {
        // Runs every task scheduled within the span on the paused main looper; the tests count one
        // game tick as 250 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void key(int action, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; x and y are screen pixels, the same as
        // dp at density 1.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private Bitmap frame() {
        // Draws the game view straight into a bitmap. As the frame tests show, drawing also
        // advances the game by one step.
        Bitmap bitmap = Bitmap.createBitmap(activity.screenWidth, activity.screenHeight, Bitmap.Config.ARGB_8888);
        ((ViewGroup) activity.findViewById(R.id.screen_game)).getChildAt(0).draw(new Canvas(bitmap));
        return bitmap;
    }

    private void endGame() {
        // With timeLeftFraction at 0.25, one 250 ms tick is enough to end the game and reach the
        // results screen.
        activity.timeLeftFraction = 0.25f;
        idle(250);
    }

    private String record() throws IOException {
        // Reads the whole file and undoes the XOR with key 71. The plain record is false or true
        // for sensor steering, then three digits each for high score, gear multiplier and sport
        // countdown.
        return MainActivity.xorText(new String(Files.readAllBytes(activity.getFileStreamPath("ralocal").toPath())), 71);
    }

    private boolean checked(int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        // Each call takes the next started intent off the queue, so the next call sees a newer one
        // or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startWiresTheButtonsWritesDefaultsAndShowsTheMainScreen() throws IOException {
        start();
        for (int id : MainActivity.buttonIds) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        for (int id : MainActivity.screenIds) {
            assertEquals(id == R.id.screen_main ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
        }
        // First-run defaults: no sensor steering, high score 000, gear 001, countdown 000.
        assertEquals("false000001000", record());
        assertTrue(checked(R.id.radio_buttons) && checked(R.id.radio_standard));
        ViewGroup game = activity.findViewById(R.id.screen_game);
        assertTrue(game.getChildAt(0) instanceof MainActivity.GameView);
        assertSame(activity.collisionImage, game.getChildAt(1));
    }

    @Test
    public void singlePlayerResetsEverythingAndStartsTheLoop() {
        start();
        // Choosing sport first is what makes the collision image show the sport car's stop
        // drawable after the reset.
        chooseSportCar();
        // Leftovers from an earlier game that the reset must clear.
        activity.score = 7;
        activity.road.distance = 900;
        activity.passingCollision.collided = true;
        activity.oncomingCollisionTimer = 3;
        click(R.id.button_single_player);
        assertEquals(R.id.screen_game, activity.currentScreen);
        assertEquals(500, activity.timeLeft);
        assertEquals(0, activity.score + activity.road.distance + activity.oncomingCollisionTimer);
        assertFalse(activity.passingCollision.collided);
        // Only the extra slot is checked; visibleSegments * 100 − 50 is what a 100 px step from
        // −50 gives.
        assertEquals(activity.visibleSegments * 100 - 50, activity.road.segmentY[activity.visibleSegments]);
        // 165 = 320 / 2 + 5, the left edge of the passing lane at density 1.
        assertEquals(165, activity.player.x);
        assertTrue(activity.oncomingTraffic.yPositions[0] < 0);
        assertTrue(activity.passingTraffic.yPositions[599] > activity.screenHeight);
        assertTrue(activity.buildings.yPositions[1] < activity.buildings.yPositions[0]);
        assertSame(activity.stopSportCarDrawable, activity.collisionImage.getDrawable());
        // Four 250 ms ticks take the whole-second clock down by one.
        idle(1000);
        assertEquals(499, activity.timeLeft);
    }

    @Test
    public void dpadSteersAndChangesSpeedWithinTheLimitUntilACollision() {
        startGame();
        key(ACTION_DOWN, KEYCODE_DPAD_RIGHT);
        assertEquals(4, activity.player.lateralSpeed);
        key(ACTION_UP, KEYCODE_DPAD_RIGHT);
        assertEquals(0, activity.player.lateralSpeed);
        for (int press = 0; press < 10; press++) {
            key(ACTION_DOWN, KEYCODE_DPAD_UP);
        }
        // The limit 9 is tested before the step of 2 is added.
        assertEquals(10, activity.road.speed);
        // From 10, the first ten presses step down to −10 and the other ten change nothing, so the
        // floor works like the ceiling.
        for (int press = 0; press < 20; press++) {
            key(ACTION_DOWN, KEYCODE_DPAD_DOWN);
        }
        assertEquals(-10, activity.road.speed);

        // While a hit is live and the countdown runs, neither steering nor throttle responds.
        activity.oncomingCollision.collided = true;
        activity.oncomingCollisionTimer = 10;
        key(ACTION_DOWN, KEYCODE_DPAD_LEFT);
        key(ACTION_DOWN, KEYCODE_DPAD_UP);
        assertEquals(0, activity.player.lateralSpeed);
        // With the countdown at zero steering works again, but speed stays at −10 while collided
        // is still set.
        activity.oncomingCollisionTimer = 0;
        key(ACTION_DOWN, KEYCODE_DPAD_LEFT);
        key(ACTION_DOWN, KEYCODE_DPAD_UP);
        assertEquals(-4, activity.player.lateralSpeed);
        assertEquals(-10, activity.road.speed);
    }

    @Test
    public void touchSteersInTheOuterCornersAndBrakesOrAcceleratesInside() {
        startGame();
        // At this height a touch 30 px from either edge steers, and one 90 px in changes speed:
        // the left spot brakes and the right one accelerates.
        float y = activity.screenHeight - 90;
        touch(MotionEvent.ACTION_DOWN, 30, y);
        assertEquals(-4, activity.player.lateralSpeed);
        touch(MotionEvent.ACTION_UP, 30, y);
        assertEquals(0, activity.player.lateralSpeed);
        touch(MotionEvent.ACTION_DOWN, activity.screenWidth - 30, y);
        assertEquals(4, activity.player.lateralSpeed);
        touch(MotionEvent.ACTION_DOWN, activity.screenWidth - 90, y);
        assertEquals(2, activity.road.speed);
        // Two brake touches from 2 pass through 0 to reach −2.
        touch(MotionEvent.ACTION_DOWN, 90, y);
        touch(MotionEvent.ACTION_DOWN, 90, y);
        assertEquals(-2, activity.road.speed);
    }

    @Test
    public void tiltSteersWithButtonsPlusSensorWhereOnlyBrakeAndThrottleAreLaidOut() {
        // The choice of buttons plus sensor needs an accelerometer, and the shadow sensor manager
        // reports one only once it has been added.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        start();
        click(R.id.button_game_settings);
        click(R.id.radio_buttons_plus_sensor);
        click(R.id.button_single_player);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{3.7f, 0, 9.8f}).build());
        assertEquals(-12, activity.player.lateralSpeed);
        // In this mode the outer-left touch that steers elsewhere brakes instead, and the tilt
        // steering is left as it was.
        touch(MotionEvent.ACTION_DOWN, 30, activity.screenHeight - 90);
        assertEquals(-2, activity.road.speed);
        assertEquals(-12, activity.player.lateralSpeed);
    }

    @Test
    public void aFrameScrollsTheRoadMovesTrafficAndDrawsCarsAndHud() {
        startGame();
        // Starting values are kept so that each change after one frame can be checked as a
        // difference.
        activity.road.speed = 4;
        int divider = activity.road.segmentY[0];
        int building = activity.buildings.yPositions[0];
        int oncoming = activity.oncomingTraffic.yPositions[0];
        // A passing car that has caught up with the player's car, 40 px to its right.
        int passingX = activity.player.x + 40;
        activity.passingTraffic.vehicleTypes[0] = 1;
        activity.passingTraffic.xPositions[0] = passingX;
        activity.passingTraffic.yPositions[0] = activity.screenHeight / 2;
        Bitmap frame = frame();
        assertEquals(divider + 4, activity.road.segmentY[0]);
        assertEquals(4, activity.road.distance);
        assertEquals(building + 4, activity.buildings.yPositions[0]);
        // Oncoming vehicles move twice the road speed, 8 at speed 4, as both closing speeds add
        // up.
        assertEquals(oncoming + 8, activity.oncomingTraffic.yPositions[0]);
        assertEquals(activity.screenHeight / 2, activity.passingTraffic.yPositions[0]);
        assertTrue(activity.passingCollision.collided);
        // The three colours sampled are the player's car 80 px below the middle, the passing car
        // 50 px below its top, and the lower-left control.
        assertEquals(0xFF42A5F5, frame.getPixel(activity.player.x + 25, activity.screenHeight / 2 + 80));
        assertEquals(0xFFFF1744, frame.getPixel(passingX + 25, activity.screenHeight / 2 + 50));
        assertEquals(0xFF00897B, frame.getPixel(15, activity.screenHeight - 90));
    }

    @Test
    public void hittingTrafficStopsTheCarForATenCountThenFreesSteering() {
        startGame();
        activity.road.speed = 6;
        // An oncoming car placed on the player's x, with its bottom 50 px below the middle,
        // overlaps the player's car in the next frame.
        activity.oncomingTraffic.vehicleTypes[0] = 1;
        activity.oncomingTraffic.xPositions[0] = activity.player.x;
        activity.oncomingTraffic.yPositions[0] = activity.screenHeight / 2 + 50;
        frame();
        assertTrue(activity.oncomingCollision.collided);
        assertEquals(10, activity.oncomingCollisionTimer);
        assertEquals(0, activity.road.speed);
        assertTrue(shadowOf(activity.soundPlayer.soundPool).wasResourcePlayed(R.raw.crash));
        // One tick brings up the collision image.
        idle(250);
        assertEquals(View.VISIBLE, activity.collisionImage.getVisibility());
        key(ACTION_DOWN, KEYCODE_DPAD_LEFT);
        assertEquals(0, activity.player.lateralSpeed);
        // One count takes five ticks: 50 ticks in all.
        idle(49 * 250);
        assertEquals(0, activity.oncomingCollisionTimer);
        assertEquals(View.GONE, activity.collisionImage.getVisibility());
        key(ACTION_DOWN, KEYCODE_DPAD_LEFT);
        assertEquals(-4, activity.player.lateralSpeed);
    }

    @Test
    public void theLoopRunsTheClockKeepsTheBestScoreAndEndsWithANewHighScore() throws IOException {
        startGame();
        // A distance of 4000 px gives a score of 10 on the next tick.
        activity.road.distance = 4000;
        idle(250);
        assertEquals(10, activity.score);
        // Setting the distance back to 0 leaves the score at 10, so the best score reached is what
        // counts.
        activity.road.distance = 0;
        idle(500);
        assertEquals(10, activity.score);
        // 499.25 after three ticks
        assertEquals(499, activity.timeLeft);
        endGame();
        assertFalse(activity.running);
        assertEquals(R.id.screen_results, activity.currentScreen);
        assertEquals("10", text(R.id.score0));
        assertEquals("New high score!", text(R.id.game_results_result));
        // The record now holds 010 as the high score.
        assertEquals("false010001000", record());
    }

    @Test
    public void backPausesAndResumesAndResetEndsTheGame() throws IOException {
        startGame();
        // While paused the loop stops, so a full second passes with timeLeft still at 500.
        activity.onBackPressed();
        assertEquals(R.id.screen_pause, activity.currentScreen);
        idle(1000);
        assertEquals(500, activity.timeLeft);
        activity.onBackPressed();
        assertEquals(R.id.screen_game, activity.currentScreen);
        idle(1000);
        assertEquals(499, activity.timeLeft);
        // Resumed before the paused loop's last tick, by back and by Continue: still one clock
        activity.onBackPressed();
        activity.onBackPressed();
        idle(1000);
        assertEquals(498, activity.timeLeft);
        activity.onBackPressed();
        click(R.id.button_game_continue);
        assertTrue(activity.running);
        idle(1000);
        assertEquals(497, activity.timeLeft);
        activity.onBackPressed();
        // Reset saves the current score as the high score, 030, before returning to the main
        // screen.
        activity.score = 30;
        click(R.id.button_game_reset);
        assertEquals(R.id.screen_main, activity.currentScreen);
        assertEquals("false030001000", record());
        // Home starts an intent with the home category.
        click(R.id.button_game_home);
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void settingsShowTheSavedChoicesAndSaveNewOnes() throws IOException {
        start();
        click(R.id.button_game_settings);
        assertEquals(R.id.screen_settings, activity.currentScreen);
        click(R.id.radio_sport);
        // Choosing sport sets the gear multiplier to 2 and saves the record straight away.
        assertEquals(2, activity.gearMultiplier);
        assertEquals("false000002000", record());
        // No accelerometer here: the sensor choice is refused.
        click(R.id.radio_buttons_plus_sensor);
        assertFalse(activity.sensorSteering);
        assertTrue(checked(R.id.radio_buttons));
        click(R.id.button_done);
        assertEquals(R.id.screen_main, activity.currentScreen);
    }

    @Test
    public void highScoreShowsTheBestScore() {
        start();
        activity.highScore = 42;
        click(R.id.button_game_high_score);
        assertEquals(R.id.screen_high_score, activity.currentScreen);
        // The spacing between the label and 42 is part of the exact text checked.
        assertEquals("High score:   42", text(R.id.value_high_score));
        click(R.id.button_continue_2);
        assertEquals(R.id.screen_main, activity.currentScreen);
    }

    @Test
    public void resultsContinueSavesAndReturnsToMain() throws IOException {
        startGame();
        endGame();
        // Continue saves whatever sportCountdown holds at that moment, here 005.
        activity.sportCountdown = 5;
        click(R.id.button_continue);
        assertEquals(R.id.screen_main, activity.currentScreen);
        assertEquals("false000001005", record());
    }

    @Test
    public void backOnTheOtherScreens() {
        start();
        click(R.id.button_game_settings);
        activity.onBackPressed();
        assertEquals(R.id.screen_main, activity.currentScreen);
        click(R.id.button_game_high_score);
        activity.onBackPressed();
        assertEquals(R.id.screen_main, activity.currentScreen);
        activity.onBackPressed();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        // A screen id that no branch knows makes back log exactly one line, under the tag
        // BackFallback uses.
        activity.currentScreen = -1;
        activity.onBackPressed();
        assertEquals(1, ShadowLog.getLogsForTag("RoadAdventure").size());
    }

    @Test
    public void theRecordIsReadBackOnTheNextStartAndStopSavesARunningGame() throws IOException {
        start();
        chooseSportCar();
        activity.highScore = 42;
        activity.sportCountdown = 5;
        // saveState writes the record straight away, with no game running.
        activity.saveState();
        assertEquals("false042002005", record());
        // A new start builds a new activity that reads the file back.
        start();
        assertEquals(42, activity.highScore);
        assertEquals(2, activity.gearMultiplier);
        assertEquals(5, activity.sportCountdown);
        assertTrue(checked(R.id.radio_sport));
        // A high score past three digits is kept as 999, so the later fields stay in place
        activity.highScore = 1234;
        activity.saveState();
        start();
        assertEquals(999, activity.highScore);
        assertEquals(2, activity.gearMultiplier);
        assertEquals(5, activity.sportCountdown);
        // An empty record, as left by a failed write, starts with the defaults
        new FileOutputStream(activity.getFileStreamPath("ralocal")).close();
        start();
        assertEquals(0, activity.highScore);
        assertEquals(1, activity.gearMultiplier);

        // A record written by hand, with sensor steering on and a high score of 7.
        try (FileOutputStream out = activity.openFileOutput("ralocal", Context.MODE_PRIVATE)) {
            out.write(MainActivity.xorText("true007001000", 71).getBytes());
        }
        startGame();
        assertTrue(activity.sensorSteering && checked(R.id.radio_buttons_plus_sensor));
        assertEquals(7, activity.highScore);
        activity.score = 77;
        // Pausing and then stopping a running game saves the current score as the high score and
        // leaves the pause screen showing.
        controller.pause().stop();
        assertFalse(activity.running);
        assertEquals(R.id.screen_pause, activity.currentScreen);
        assertEquals("true077001000", record());
    }

    @Test
    public void aViewLinkOpensTheStoreListing() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("roadadventure://open")));
        // Launching with the view link opens an intent whose id query parameter is the app's
        // package name.
        assertEquals("com.calnera.roadadventure", nextStarted().getData().getQueryParameter("id"));
        // A view intent with no data starts nothing.
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        assertNull(nextStarted());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("roadadventure://open")));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void soundsFollowSpeedAndStopWithTheGame() {
        startGame();
        ShadowSoundPool pool = shadowOf(activity.soundPlayer.soundPool);
        activity.road.speed = 2;
        // Half a second at speed 2 starts each loop once.
        idle(500);
        assertEquals(1, pool.getResourcePlaybacks(R.raw.engine).size());
        assertEquals(-1, pool.getResourcePlaybacks(R.raw.road).get(0).loop);
        activity.road.speed = 0;
        // Speed 0 stops the engine and clears its id.
        idle(250);
        assertEquals(0, activity.soundPlayer.engineStream);
        activity.road.speed = 2;
        idle(250);
        // Because the id was cleared, speed 2 starts a second engine playback.
        assertEquals(2, pool.getResourcePlaybacks(R.raw.engine).size());
        endGame();
        // Ending the game stops both loops and clears both ids.
        assertEquals(0, activity.soundPlayer.engineStream + activity.soundPlayer.roadStream);
    }

    @Test
    public void theRecordFieldsAreThreeDigitsAndXorIsItsOwnInverse() {
        start();
        assertEquals("007", activity.formatThreeDigits(7));
        assertEquals("042", activity.formatThreeDigits(42));
        // Negative values clamp to 000, and values over 999 clamp to 999.
        assertEquals("000", activity.formatThreeDigits(-3));
        assertEquals("999", activity.formatThreeDigits(1234));
        assertEquals("false042002005", MainActivity.xorText(MainActivity.xorText("false042002005", 71), 71));
    }

    @Test
    public void dividersWrapAtBothEnds() {
        startGame();
        activity.road.speed = 2;
        // segmentY[0] past screenHeight + 100 wraps to −50, and segmentY[1] above −50 wraps to
        // screenHeight + 100; both then move down by the speed of 2.
        activity.road.segmentY[0] = activity.screenHeight + 101;
        activity.road.segmentY[1] = -51;
        frame();
        assertEquals(-50 + 2, activity.road.segmentY[0]);
        assertEquals(activity.screenHeight + 100 + 2, activity.road.segmentY[1]);
    }

    @Test
    public void aGameWithoutANewHighScoreUsesUpTheLastSportGame() throws IOException {
        start();
        chooseSportCar();
        activity.highScore = 50;
        // With the high score of 50 not reached, the last sport game is used up: the gear falls
        // back to 1 and the countdown to 000.
        activity.sportCountdown = 1;
        click(R.id.button_single_player);
        endGame();
        assertEquals("", text(R.id.game_results_result));
        assertEquals(1, activity.gearMultiplier);
        assertEquals("false050001000", record());
    }

    @Test
    public void aSportCarWithNoCountdownStaysSport() {
        start();
        // With a countdown of 0 there is no game to use up, so the gear stays at 2 after the game
        // ends.
        chooseSportCar();
        click(R.id.button_single_player);
        endGame();
        assertEquals(2, activity.gearMultiplier);
    }
}
