/*
 * Runs a top-down driving game in one activity. Layouts listed in screenIds are switched by
 * showScreen, and GameView moves the road, buildings, traffic and player on every frame, tests
 * collisions and draws the scene. A Handler loop every 250 ms counts down the time, steps the
 * collision countdowns, raises the score and ends the game. Steering mode, car type, high score
 * and sport countdown are saved by saveState as one XOR-encoded fixed-width record in the private
 * file "ralocal", which onCreate reads back. onCreate must run before any click, key, touch or
 * tick, because it builds the models, drawables and animators those handlers use.
 */
package com.calnera.roadadventure;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import game.road.model.Buildings;
import game.road.model.OncomingCollision;
import game.road.model.OncomingTraffic;
import game.road.model.PassingCollision;
import game.road.model.PassingTraffic;
import game.road.model.Player;
import game.road.model.Road;
import game.road.model.SoundPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Holds all game state in public fields. The model objects are given this activity and read and
 * write these fields through it, as the drawing code does with calls such as
 * road.activity.density.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, SensorEventListener {

    /**
     * onCreate gives every id here this activity as its click listener, and onClick switches on
     * the id. An id added here without a matching case in onClick falls through to the default and
     * does nothing.
     */
    public static final int[] buttonIds = {
            R.id.button_single_player,
            R.id.button_game_settings,
            R.id.button_game_high_score,
            R.id.radio_buttons,
            R.id.radio_buttons_plus_sensor,
            R.id.radio_standard,
            R.id.radio_sport,
            R.id.button_done,
            R.id.button_continue,
            R.id.button_continue_2,
            R.id.button_game_continue,
            R.id.button_game_reset,
            R.id.button_game_home
    };
    /**
     * showScreen makes the one matching id VISIBLE and every other id in this list GONE. A screen
     * layout missing from this list keeps whatever visibility it already had.
     */
    public static final int[] screenIds = {
            R.id.screen_main,
            R.id.screen_settings,
            R.id.screen_high_score,
            R.id.screen_game,
            R.id.screen_results,
            R.id.screen_pause,
            R.id.screen_wait
    };
    /**
     * These are created in onCreate with this activity, after the screen metrics are set. The
     * start button resets them, and GameView.onDraw moves and tests them on every frame.
     */
    public Player player;
    public Road road;
    public Buildings buildings;
    public OncomingTraffic oncomingTraffic;
    public PassingTraffic passingTraffic;
    public OncomingCollision oncomingCollision;
    public PassingCollision passingCollision;
    /**
     * Raw pixel sizes from the display metrics. Every dp-like constant in this class is turned
     * into pixels as (int) (value * density + .5f), which rounds to the nearest pixel.
     */
    public int screenHeight;
    public int screenWidth;
    public float density;
    /**
     * The number of road divider dashes drawn. The start button also writes
     * segmentY[visibleSegments], one past the last drawn dash, so that array needs at least
     * visibleSegments + 1 entries.
     */
    public int visibleSegments;
    public SoundPlayer soundPlayer;
    /**
     * All three are set up the same way in onCreate. textPaint draws the time, scorePaint the
     * score, and overlayPaint the collision countdown and the go text.
     */
    public Paint textPaint;
    public Paint overlayPaint;
    public Paint scorePaint;
    /**
     * Each drawable is a single instance shared by every item of its kind. Drawing sets its bounds
     * to one item's rect, draws it, then moves on, so the bounds left afterwards belong to the
     * last item drawn.
     */
    public Drawable carDrawable;
    public Drawable sportCarDrawable;
    public Drawable roadDividerDrawable;
    public Drawable oncomingBusDrawable;
    public Drawable oncomingCarDrawable;
    public Drawable oncomingTractorDrawable;
    public Drawable oncomingTrailerDrawable;
    public Drawable oncomingTruckDrawable;
    public Drawable passingBusDrawable;
    public Drawable passingCarDrawable;
    public Drawable passingTractorDrawable;
    public Drawable passingTrailerDrawable;
    public Drawable passingTruckDrawable;
    /**
     * The stop drawables are laid on top of the plain vehicle images during a collision. stopCar
     * and stopSportCar are shown in collisionImage instead, chosen by gearMultiplier.
     */
    public Drawable stopCarDrawable;
    public Drawable stopSportCarDrawable;
    public Drawable stopOncomingBusDrawable;
    public Drawable stopOncomingCarDrawable;
    public Drawable stopOncomingTractorDrawable;
    public Drawable stopOncomingTrailerDrawable;
    public Drawable stopOncomingTruckDrawable;
    public Drawable stopPassingBusDrawable;
    public Drawable stopPassingCarDrawable;
    public Drawable stopPassingTractorDrawable;
    public Drawable stopPassingTrailerDrawable;
    public Drawable stopPassingTruckDrawable;
    public Drawable building0Drawable;
    public Drawable building1Drawable;
    public Drawable building2Drawable;
    public Drawable building3Drawable;
    public Drawable building4Drawable;
    /**
     * The four HUD icons, drawn into steerLeftArea, steerRightArea, brakeArea and throttleArea.
     */
    public Drawable moveLeftDrawable;
    public Drawable moveRightDrawable;
    public Drawable moveBackDrawable;
    public Drawable moveForwardDrawable;
    /**
     * A blinking overlay at the player's position during a collision countdown. It is added to the
     * game screen after GameView, so it sits above the drawn scene.
     */
    public ImageView collisionImage;
    /**
     * Guards the timer loop only. Start, continue and leaving the pause screen set it. Pausing,
     * onStop and running out of time clear it. GameView keeps moving the scene while its screen is
     * shown, whatever this flag holds.
     */
    public boolean running = false;
    /**
     * Touch rectangles in pixels. They also serve as the bounds for the HUD icons. onCreate and
     * the steering radio handlers lay them out, so they change only when the steering mode
     * changes.
     */
    public Rect steerLeftArea = new Rect();
    public Rect steerRightArea = new Rect();
    public Rect brakeArea = new Rect();
    public Rect throttleArea = new Rect();
    /**
     * When true, the accelerometer steers, and touch only brakes and accelerates. It is saved as
     * the first field of the record.
     */
    public boolean sensorSteering = false;
    /**
     * 1 for the standard car, 2 for the sport car. It scales speed and steering steps and picks
     * the car images. Example at density 2: the speed step is 4 px with the standard car and 8 px
     * with the sport car.
     */
    public int gearMultiplier = 1;
    /**
     * These are in dp-like units, scaled by gearMultiplier and density. The limit is checked
     * before the step is added. At density 2 with the sport car the limit is 36 and the step 8, so
     * speed climbs 0, 8, 16, 24, 32, 40 and stops there.
     */
    public int maxSpeed = 9;
    public int speedStep = 2;
    public int steerStep = 4;
    /**
     * onDraw sets a timer to 10 when a new contact begins. Each tick adds 0.25 to its fraction,
     * and when the fraction reaches 1.0 it resets to 0 and the timer drops by one. One count
     * therefore takes 5 ticks, or 1250 ms, and 10 down to 0 takes 12.5 s.
     */
    public int oncomingCollisionTimer = 0;
    public float oncomingCollisionFraction = 0;
    public int passingCollisionTimer = 0;
    public float passingCollisionFraction = 0;
    /**
     * -1 until the first game starts. The start button sets both to 500. Each tick takes 0.25 from
     * the fraction and rounds it into timeLeft, so timeLeft counts seconds: 499.75 shows 500, and
     * 499.25 shows 499.
     */
    public int timeLeft = -1;
    public float timeLeftFraction = -1;
    /**
     * score only ever rises during a game. highScore takes over a larger score at the end of a
     * game, on reset and in onStop, and is saved as a 3-digit field, so it is held at 999 in the
     * file.
     */
    public int score = 0;
    public int highScore = 0;
    /**
     * The number of sport-car games left. It drops once for each game finished or reset while
     * gearMultiplier is 2, and when it reaches 0 the car falls back to standard. A value of 0
     * leaves the car choice free.
     */
    public int sportCountdown = 0;
    /**
     * All animate alpha. The title and results animators fade in over 500 ms. collisionAnimator
     * fades out over 1000 ms and repeats until end() is called.
     */
    public ObjectAnimator mainTitleAnimator;
    public ObjectAnimator settingsTitleAnimator;
    public ObjectAnimator highScoreTitleAnimator;
    public ObjectAnimator resultsAnimator;
    public ObjectAnimator collisionAnimator;
    /**
     * accelerometer stays null when the device has none. That case turns the sensor steering
     * choice back to buttons and skips the sensor registration in onStart.
     */
    public SensorManager sensorManager;
    public Sensor accelerometer;

    /**
     * Built during construction on the main thread, so posted runnables run on the UI thread and
     * may touch views directly.
     */
    public final Handler handler = new Handler();
    /**
     * Ticks every 250 ms while running. It counts down the time, steps the collision countdowns
     * and the blink, raises the score from the distance, and ends the game when the time runs out.
     */
    public final Runnable gameLoop = new Runnable() {

        @Override
        public void run() {
            if (running) {
                // The loop re-posts itself before doing any work, so exactly one more tick always
                // follows. That tick sees running false, stops the sounds and does not post again.
                // Every start posts a new chain, and a resume first drops a tick still pending.
                handler.postDelayed(this, 250);
                // Called on every tick. The tick after running goes false stops it again.
                soundPlayer.startRoadSound();
                // The tick where time first reaches 0 skips this block and ends the game below.
                // For example, a fraction of 0.25 rounds to 0.
                if (timeLeft > 0) {
                    timeLeftFraction -= 0.25f;
                    timeLeft = (int) (timeLeftFraction + .5f);

                    // onDraw sets the collided flags and starts the timers. This block only reacts
                    // to them on the 250 ms clock.
                    if ((oncomingCollision.collided || passingCollision.collided)) {

                        if (oncomingCollision.collided) {
                            // A timer of 10 means a fresh contact. The blink moves to the current
                            // player.x and restarts, and the other timer is cleared, so only the
                            // latest contact counts down. The timer stays at 10 for its first five
                            // ticks, so this runs on each of those ticks.
                            if (oncomingCollisionTimer == 10) {
                                passingCollisionTimer = 0;
                                collisionAnimator.end();
                                collisionImage.setVisibility(View.GONE);
                                collisionImage.setX(player.x);
                                collisionImage.setY(screenHeight / 2.0f);
                                collisionImage.setVisibility(View.VISIBLE);
                                collisionAnimator.start();
                            }
                        }

                        if (passingCollision.collided) {
                            if (passingCollisionTimer == 10) {
                                oncomingCollisionTimer = 0;
                                collisionAnimator.end();
                                collisionImage.setVisibility(View.GONE);
                                collisionImage.setX(player.x);
                                collisionImage.setY(screenHeight / 2.0f);
                                collisionImage.setVisibility(View.VISIBLE);
                                collisionAnimator.start();
                            }
                        }

                        // The flag is cleared in onDraw as soon as the rects stop overlapping, so
                        // the countdown only advances while the car is still touching.
                        if (oncomingCollision.collided) {
                            if (oncomingCollisionTimer > 0) {
                                if (oncomingCollisionFraction == 1.0f) {
                                    oncomingCollisionFraction = 0;
                                    oncomingCollisionTimer--;
                                } else {
                                    oncomingCollisionFraction += 0.25f;
                                }
                            }
                        }

                        if (passingCollision.collided) {
                            if (passingCollisionTimer > 0) {
                                if (passingCollisionFraction == 1.0f) {
                                    passingCollisionFraction = 0;
                                    passingCollisionTimer--;
                                } else {
                                    passingCollisionFraction += 0.25f;
                                }
                            }
                        }

                        // Once both countdowns end, the blink stops. The input handlers accept
                        // steering again under the same condition, which lets the player steer
                        // clear.
                        if ((oncomingCollisionTimer == 0) && (passingCollisionTimer == 0)) {
                            collisionAnimator.end();
                            collisionImage.setVisibility(View.GONE);
                        }
                    }

                    // Once the rects no longer overlap, a blink still showing is stopped, even
                    // when its countdown has not finished.
                    if (!oncomingCollision.collided && !passingCollision.collided) {
                        if (collisionImage.getVisibility() == View.VISIBLE) {
                            collisionAnimator.end();
                            collisionImage.setVisibility(View.GONE);
                        }
                    }

                    // One point for every 400 density-scaled pixels of distance, rounded. For
                    // example, a distance of 12000 at density 3 gives 12000 / 400 / 3 = 10.
                    // Reversing lowers the distance, but the check below never lets the score
                    // drop.
                    int distanceScore = (int) (road.distance / 400 / density + .5f);

                    if (distanceScore > score) {
                        score = distanceScore;
                    }

                    // Start engine sound if needed
                    if (road.speed != 0) {
                        soundPlayer.startEngine();
                    } else {
                        soundPlayer.stopEngine();
                    }
                }

                // Ends the game: both sounds stop, and the results screen shows the score and,
                // when the score beats it, the high score text.
                if (timeLeft <= 0) {
                    running = false;
                    // Stop engine sound
                    soundPlayer.stopEngine();
                    soundPlayer.stopRoadSound();

                    // highScore is raised here, before saveState at the end of this block, so the
                    // new best is written.
                    if (score > highScore) {
                        highScore = score;
                        TextView tw = findViewById(R.id.game_results_result);
                        tw.setText(R.string.game_results_high_score);
                    } else {
                        TextView tw = findViewById(R.id.game_results_result);
                        tw.setText("");
                    }

                    // score0 is the results-screen field for this game's score.
                    TextView tw1 = findViewById(R.id.score0);
                    tw1.setText(String.valueOf(score));

                    // The results animator fades in game_results_result, which holds either the
                    // high score text or an empty string.
                    showScreen(R.id.screen_results);
                    resultsAnimator.start();

                    //Decrease the remaining sport car games; when none are left, switch back to the normal car
                    if (sportCountdown > 0) {
                        // Only a game played with the sport car uses up one of the remaining sport
                        // games, while the fallback to the standard car happens whenever the count
                        // is at zero inside this branch.
                        if (gearMultiplier == 2) {
                            sportCountdown--;
                        }
                        if (sportCountdown == 0) {
                            gearMultiplier = 1;
                        }
                    }

                    //Save all current values
                    saveState();
                }
            } else {
                // Reached by the one extra tick after a pause, by onStop or by the end of the
                // game, which silences both sounds started on earlier ticks.
                soundPlayer.stopEngine();
                soundPlayer.stopRoadSound();
            }
        }
    };
    /**
     * Holds the id last passed to showScreen. onBackPressed and onStop branch on it, and it stays
     * -1 only until onCreate shows the main screen.
     */
    public int currentScreen = -1;

    /**
     * XORs every character with the key; applying it twice restores the text.
     */
    public static String xorText(String text, int key) {
        // Each char is XORed with the key and cast back to char, so the length is kept. The
        // fixed-width fields of the save record therefore sit at the same positions before and
        // after decoding.
        char[] data = text.toCharArray();

        for (int index = 0; index < data.length; ++index) {
            data[index] = (char) (data[index] ^ key);
        }
        return String.valueOf(data);
    }

    //What the back button should do in each screen
    @Override
    public void onBackPressed() {
        // Pausing from the game or wait screen clears running. The loop's next tick then stops the
        // sounds and posts no more ticks.
        if (currentScreen == R.id.screen_game || currentScreen == R.id.screen_wait) {
            running = false;
            showScreen(R.id.screen_pause);
        } else if (currentScreen == R.id.screen_pause) {
            // Same steps as the continue button. Removing the pending callback first keeps a
            // single tick chain, even when a tick from before the pause has not run yet.
            running = true;
            handler.removeCallbacks(gameLoop);
            handler.postDelayed(gameLoop, 250);
            keepScreenOn();
            showScreen(R.id.screen_game);
        } else if (currentScreen == R.id.screen_settings) {
            // Settings take effect and are saved as each radio button is clicked, so going back
            // here needs no save.
            showMainScreen();
        } else if (currentScreen == R.id.screen_high_score) {
            showMainScreen();
        } else if (currentScreen == R.id.screen_results) {
            // Saves before going home. highScore and sportCountdown were already updated when this
            // game ended.
            saveState();
            showMainScreen();
        } else if (currentScreen == R.id.screen_main) {
            // Sends the user to the launcher instead of finishing, so the activity stays alive,
            // and its onStop saves the state.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } else {
            BackFallback.onUnknownScreen();
        }
    }

    @Override
    public void onClick(View v) {
        // Every id in buttonIds reaches this switch. Ids with no case fall to the default and do
        // nothing.
        switch (v.getId()) {
            case R.id.button_single_player:
                // Resets the whole world before running is set and the first tick is posted, so
                // the first tick and the first frame both see a fresh game.
                showScreen(R.id.screen_wait);
                // The tick works timeLeft out from timeLeftFraction, so both must start at the
                // same value.
                timeLeft = 500;
                timeLeftFraction = 500.0f;
                score = 0;

                //Delete the results
                TextView tw = findViewById(R.id.game_results_result);
                tw.setText("");

                //Road dividing rectangles
                road.distance = 0;
                road.speed = 0;
                // The first dash ends at -50 dp, and each later dash ends 100 dp below the one
                // before. At density 2 the ends fall at -100, 100, 300 and so on. A dash is 50 dp
                // tall, so dashes and gaps both span 50 dp, or 100 px at density 2.
                road.segmentY[0] = -(int) (50 * road.activity.density + .5f);
                for (int n = 0; n < road.activity.visibleSegments; n++) {
                    road.segmentY[n + 1] = (road.segmentY[n]) +
                            (int) (100 * road.activity.density + .5f);
                }

                //Player position
                player.lateralSpeed = 0;
                // The car starts 5 dp right of the centre line. onDraw only accepts x between
                // centre - 120 dp and centre + 70 dp.
                player.x = (screenWidth / 2) + (int) (5 * density + .5f);

                //Buildings
                buildings.generateRandomValues();
                // Each model regenerates its random layout and then places its items, so every
                // game starts with new scenery and traffic.
                buildings.positionSides();

                //Oncoming traffic
                oncomingTraffic.generateRandomValues();
                // The oncoming vehicles are reset in the same way as the buildings above.
                oncomingTraffic.positionOncomingVehicles();

                //Passing traffic
                passingTraffic.generateRandomValues();
                passingTraffic.positionPassingVehicles();

                //Collision detection
                oncomingCollision.collided = false;
                // The timers and fractions are cleared along with the flags, so a countdown left
                // over from the last game cannot carry into this one.
                oncomingCollisionTimer = 0;
                oncomingCollisionFraction = 0.0f;

                //Collision detection
                passingCollision.collided = false;
                passingCollisionTimer = 0;
                passingCollisionFraction = 0.0f;

                // Stops any blink left from the last game. The overlay image is picked again here,
                // because the car type may have changed in settings since onCreate.
                collisionAnimator.end();
                if (gearMultiplier == 2) {
                    collisionImage.setImageDrawable(stopSportCarDrawable);
                } else {
                    collisionImage.setImageDrawable(stopCarDrawable);
                }
                collisionImage.setVisibility(View.GONE);

                // The first tick runs 250 ms after the game starts, and the loop keeps itself
                // going from there.
                running = true;
                handler.postDelayed(gameLoop, 250);
                keepScreenOn();
                showScreen(R.id.screen_game);
                break;

            // Resumes from the pause screen. The world was frozen while the game screen was GONE,
            // because a hidden view is not drawn.
            case R.id.button_game_continue:
                running = true;
                handler.removeCallbacks(gameLoop);
                handler.postDelayed(gameLoop, 250);
                keepScreenOn();
                showScreen(R.id.screen_game);
                break;

            case R.id.button_game_settings:
                // Sets the radio buttons to match the current fields, so that opening settings
                // shows the values loaded from the file.
                restoreRadioSelection();
                showScreen(R.id.screen_settings);
                settingsTitleAnimator.start();
                break;

            case R.id.button_game_high_score:
                // Fills in the high score text each time the screen opens, so it always shows the
                // latest value.
                TextView value = findViewById(R.id.value_high_score);
                value.setText(getString(R.string.value_high_score_text) +
                        "   " + String.valueOf(highScore));
                showScreen(R.id.screen_high_score);
                highScoreTitleAnimator.start();
                break;

            // Leaving a paused game counts as finishing it. It uses up a sport game and can raise
            // the high score with the partial score, but no results screen is shown.
            case R.id.button_game_reset:
                //Decrease the remaining sport car games; when none are left, switch back to the normal car
                if (sportCountdown > 0) {
                    if (gearMultiplier == 2) {
                        sportCountdown--;
                    }
                    if (sportCountdown == 0) {
                        gearMultiplier = 1;
                    }
                }

                // score still holds the abandoned game's points at this moment, and they are
                // checked against the best before saving.
                if (score > highScore) {
                    highScore = score;
                }

                saveState();
                showMainScreen();
                break;

            // Like back on the main screen, this leaves the activity running under the launcher,
            // and onStop saves the state.
            case R.id.button_game_home:
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                break;

            // button_done leaves a screen without saving. The settings radios have already saved
            // each change themselves.
            case R.id.button_done:
                showMainScreen();
                break;

            // All four areas sit in one band, from 120 dp to 60 dp above the bottom edge. On a
            // 1080 by 1920 screen at density 2: steer left (0,1680,120,1800), brake
            // (120,1680,240,1800), throttle (840,1680,960,1800), steer right (960,1680,1080,1800).
            case R.id.radio_buttons:
                sensorSteering = false;
                // Button mode: the outer corners steer, and brake and throttle sit inward of them.
                steerLeftArea = new Rect(
                        0, screenHeight - (int) (120 * density + .5f),
                        (int) (60 * density + .5f), screenHeight - (int) (60 * density + .5f));
                steerRightArea = new Rect(
                        screenWidth - (int) (60 * density + .5f), screenHeight - (int) (120 * density
                        + .5f), screenWidth, screenHeight - (int) (60 * density + .5f));
                brakeArea = new Rect(
                        (int) (60 * density + .5f), screenHeight - (int) (120 * density + .5f),
                        (int) (120 * density + .5f), screenHeight - (int) (60 * density + .5f));
                throttleArea = new Rect(
                        screenWidth - (int) (120 * density + .5f), screenHeight - (int) (120 * density
                        + .5f), screenWidth - (int) (60 * density + .5f),
                        screenHeight - (int) (60 * density + .5f));
                saveState();
                break;

            case R.id.radio_buttons_plus_sensor:
                // In sensor mode brake and throttle move out to the corners. The steer areas keep
                // their old rects, but no touch or draw code uses them while sensorSteering is
                // true.
                if (accelerometer != null) {
                    sensorSteering = true;
                    brakeArea = new Rect(
                            0, screenHeight - (int) (120 * density + .5f),
                            (int) (60 * density + .5f), screenHeight - (int) (60 * density + .5f));
                    throttleArea = new Rect(
                            screenWidth - (int) (60 * density + .5f), screenHeight - (int) (120 * density
                            + .5f), screenWidth, screenHeight - (int) (60 * density + .5f));
                    saveState();
                } else {
                    // setChecked does not fire the click listener, so sensorSteering and the areas
                    // stay as they were and nothing is saved.
                    RadioButton rb = findViewById(R.id.radio_buttons);
                    rb.setChecked(true);
                }
                break;

            // The new car type shows on the next frame, and the collision overlay image is picked
            // again when the next game starts.
            case R.id.radio_standard:
                gearMultiplier = 1;
                saveState();
                break;

            case R.id.radio_sport:
                gearMultiplier = 2;
                saveState();
                break;

            // button_continue saves before going home.
            case R.id.button_continue:
                saveState();
                showMainScreen();
                break;

            // button_continue_2 goes home without saving.
            case R.id.button_continue_2:
                showMainScreen();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById. The saved record must be read before
        // restoreRadioSelection and before the areas are chosen, because both depend on the loaded
        // fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The hardware volume keys then control the music stream, whatever is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The click listeners are attached for every id in buttonIds.
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(this);
        }

        // Looks up "ralocal" in the app's private files directory. If it exists it is read, and if
        // not, a record holding the field defaults is written.
        File filePath = getFileStreamPath("ralocal");

        //Get the saved values from local/internal memory and restore them
        if (filePath.exists()) {
            // The lines are joined with no separator. saveState writes no line breaks, so a whole
            // record arrives as one string.
            String line = "";
            try {
                FileInputStream stream = openFileInput("ralocal");
                if (stream != null) {
                    InputStreamReader input = new InputStreamReader(stream);
                    BufferedReader buffer = new BufferedReader(input);
                    StringBuilder builder = new StringBuilder();
                    String receiveLine;
                    while ((receiveLine = buffer.readLine()) != null) {
                        builder.append(receiveLine);
                    }
                    stream.close();
                    line = builder.toString();
                }
            } catch (FileNotFoundException e) {
                // A failed read leaves line empty, which the default record below then covers.
                Log.e("login activity", "File not found: " + e.toString());
            } catch (IOException e) {
                Log.e("login activity", "Can not read file: " + e.toString());
            }

            // Nothing was read, as from an empty file after a failed write: the defaults are read.
            if (line.isEmpty()) {
                // The fallback is built from the current field values and encoded with the same
                // key, so decoding yields them again. With the field defaults it decodes to
                // "false000001000".
                line = xorText("" + sensorSteering + formatThreeDigits(highScore) +
                        formatThreeDigits(gearMultiplier) + formatThreeDigits(sportCountdown), 71);
            }

            // The same key applied a second time restores the plain record.
            line = xorText(line, 71);

            // The decoded record is fixed-width: "true" or "false", then three 3-digit fields for
            // high score, multiplier and sport countdown. For example, false, 42, 2, 5 reads
            // "false042002005". Parsing assumes saveState wrote the whole record, or nothing.
            StringBuilder newLine = new StringBuilder(line);

            //First one is for the sensor
            if (line.charAt(0) == 't') //String equal to true
            {
                // Only the first character decides the flag. Then 4 characters for "true" or 5 for
                // "false" are removed, so the high score starts at index 0.
                sensorSteering = true;
                newLine.delete(0, 4);
            } else { //String equal to false
                sensorSteering = false;
                newLine.delete(0, 5);
            }

            line = newLine.toString();

            // Each 3-digit field is read from indexes 0 to 2 and then removed, so the next field
            // again starts at index 0.
            newLine = new StringBuilder(line);

            //Second one is for the highscore
            highScore = Integer.parseInt("" + line.charAt(0) + line.charAt(1) + line.charAt(2));
            // highScore has been read, so its three digits are cut off here.
            newLine.delete(0, 3);

            line = newLine.toString();

            newLine = new StringBuilder(line);

            //Third one is the multiplier
            gearMultiplier = Integer.parseInt("" + line.charAt(0) + line.charAt(1) + line.charAt(2));
            // gearMultiplier has been read, so its three digits are cut off here.
            newLine.delete(0, 3);

            line = newLine.toString();

            newLine = new StringBuilder(line);

            //Fourth is the sport car counter
            sportCountdown = Integer.parseInt("" + line.charAt(0) + line.charAt(1) + line.charAt(2));
            // The last field is gone as well, so newLine is empty after a well-formed record.
            newLine.delete(0, 3);
        } else {
            //If doesn't exist then the file will be saved with default values
            saveState();
        }

        // The settings radios are set from the loaded values. This does not fire their click
        // handlers, so nothing is saved again.
        restoreRadioSelection();

        screenHeight = getResources().getDisplayMetrics().heightPixels;

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        density = getResources().getDisplayMetrics().density;

        // This is half the number of 50 dp rows that fit on screen, plus 2. A 1920 px screen at
        // density 3 gives 1920 / 150 = 12, then 12 / 2 = 6, then 6 + 2 = 8.
        visibleSegments = ((screenHeight / (int) (50 * density + .5f)) / 2 + 2);

        // The models are built after the metrics are set. They read those values back through the
        // activity.
        player = new Player(this);
        road = new Road(this);
        buildings = new Buildings(this);
        oncomingTraffic = new OncomingTraffic(this);
        passingTraffic = new PassingTraffic(this);
        oncomingCollision = new OncomingCollision(this);
        passingCollision = new PassingCollision(this);

        // SoundPlayer is also given this activity. The loop and onDraw call it for the road,
        // engine and collision sounds.
        soundPlayer = new SoundPlayer(this);

        // All three paints are black, use the default typeface, and have a text size of 30 *
        // density pixels.
        textPaint = new Paint();
        overlayPaint = new Paint();
        scorePaint = new Paint();

        textPaint.setTypeface(Typeface.DEFAULT);
        overlayPaint.setTypeface(Typeface.DEFAULT);
        scorePaint.setTypeface(Typeface.DEFAULT);

        textPaint.setTextSize(30 * density);
        overlayPaint.setTextSize(30 * density);
        scorePaint.setTextSize(30 * density);

        textPaint.setColor(Color.BLACK);
        overlayPaint.setColor(Color.BLACK);
        scorePaint.setColor(Color.BLACK);

        // Each drawable is loaded once, with no theme, and reused on every frame.
        carDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.car, null);
        sportCarDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.carsport, null);
        roadDividerDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dividingline, null);
        oncomingBusDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.oncomingbus, null);
        oncomingCarDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.oncomingcar, null);
        oncomingTractorDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.oncomingtractor, null);
        oncomingTrailerDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.oncomingtrailer, null);
        oncomingTruckDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.oncomingtruck, null);
        passingBusDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.passingbus, null);
        passingCarDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.passingcar, null);
        passingTractorDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.passingtractor, null);
        passingTrailerDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.passingtrailer, null);
        passingTruckDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.passingtruck, null);
        stopCarDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.stopcar, null);
        ResourcesCompat.getDrawable(getResources(), R.drawable.stopcar0, null);
        stopSportCarDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.stopcarsport, null);
        stopOncomingBusDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.stoponcomingbus, null);
        stopOncomingCarDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.stoponcomingcar, null);
        stopOncomingTractorDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.stoponcomingtractor, null);
        stopOncomingTrailerDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.stoponcomingtrailer, null);
        stopOncomingTruckDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.stoponcomingtruck, null);
        stopPassingBusDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.stoppassingbus, null);
        stopPassingCarDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.stoppassingcar, null);
        stopPassingTractorDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.stoppassingtractor, null);
        stopPassingTrailerDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.stoppassingtrailer, null);
        stopPassingTruckDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.stoppassingtruck, null);
        building0Drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.building0, null);
        building1Drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.building1, null);
        building2Drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.building2, null);
        building3Drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.building3, null);
        building4Drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.building4, null);
        moveLeftDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.moveleft, null);
        moveRightDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.moveright, null);
        moveBackDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.moveback, null);
        moveForwardDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.moveforward, null);
        ResourcesCompat.getDrawable(getResources(), R.drawable.buttonreset, null);
        ResourcesCompat.getDrawable(getResources(), R.drawable.buttoncontinue, null);
        ResourcesCompat.getDrawable(getResources(), R.drawable.buttonhome, null);

        // GameView fills the game screen. It takes focus so that the D-pad keys reach its
        // onKeyDown.
        RelativeLayout gameScreen = findViewById(R.id.screen_game);

        gameScreen.addView(new GameView(this));

        // The accelerometer found here is registered in onStart and unregistered in onStop.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        // The same two layouts as the radio handlers. The button layout is used whenever the
        // device has no accelerometer, whatever the saved flag says.
        if ((accelerometer != null) && sensorSteering) {
            brakeArea = new Rect(
                    0, screenHeight - (int) (120 * density + .5f),
                    (int) (60 * density + .5f), screenHeight - (int) (60 * density + .5f));
            throttleArea = new Rect(
                    screenWidth - (int) (60 * density + .5f), screenHeight - (int) (120 * density
                    + .5f), screenWidth, screenHeight - (int) (60 * density + .5f));
        } else {
            // Button mode lays out all four areas, including the two steer areas, which sensor
            // mode leaves unset.
            steerLeftArea = new Rect(
                    0, screenHeight - (int) (120 * density + .5f),
                    (int) (60 * density + .5f), screenHeight - (int) (60 * density + .5f));
            steerRightArea = new Rect(
                    screenWidth - (int) (60 * density + .5f), screenHeight - (int) (120 * density
                    + .5f), screenWidth, screenHeight - (int) (60 * density + .5f));
            brakeArea = new Rect(
                    (int) (60 * density + .5f), screenHeight - (int) (120 * density + .5f),
                    (int) (120 * density + .5f), screenHeight - (int) (60 * density + .5f));
            throttleArea = new Rect(
                    screenWidth - (int) (120 * density + .5f), screenHeight - (int) (120 * density
                    + .5f), screenWidth - (int) (60 * density + .5f),
                    screenHeight - (int) (60 * density + .5f));
        }

        // Created in code so it can be added on top of GameView. Its image follows the car type
        // loaded from the file.
        collisionImage = new ImageView(this);
        if (gearMultiplier == 2) {
            collisionImage.setImageDrawable(stopSportCarDrawable);
        } else {
            collisionImage.setImageDrawable(stopCarDrawable);
        }
        gameScreen.addView(collisionImage);

        // Fades from fully visible to clear over one second and restarts each time, which gives a
        // blink. With INFINITE repeats it only stops when end() is called.
        collisionAnimator = ObjectAnimator.ofFloat(collisionImage, "alpha", 1f, 0f);
        collisionAnimator.setDuration(1000);
        collisionAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        collisionImage.setVisibility(View.GONE);

        // The title fades in over half a second. showMainScreen starts it each time the main
        // screen appears.
        mainTitleAnimator = ObjectAnimator.ofFloat(findViewById(R.id.game_title), "alpha", 0f, 1f);
        mainTitleAnimator.setDuration(500);
        settingsTitleAnimator = ObjectAnimator.ofFloat(findViewById(R.id.text_setting_title), "alpha", 0f, 1f);
        settingsTitleAnimator.setDuration(500);
        highScoreTitleAnimator = ObjectAnimator.ofFloat(findViewById(R.id.title_high_score), "alpha", 0f, 1f);
        highScoreTitleAnimator.setDuration(500);
        resultsAnimator = ObjectAnimator.ofFloat(findViewById(R.id.game_results_result), "alpha", 0f, 1f);
        resultsAnimator.setDuration(500);

        // Handles a launch by a view intent before the main screen is shown.
        handleViewIntent(getIntent());
        showMainScreen();
    }

    /**
     * Allow for deep linking.
     *
     * @see #handleViewIntent(Intent)
     */
    @Override
    public void onNewIntent(Intent intent) {
        // Passes later intents sent to this running activity to the same handler.
        super.onNewIntent(intent);
        handleViewIntent(intent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only accelerometer events steer. Other sensor types are ignored.
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
            return;
        if (sensorSteering) {
            // The x-axis reading is cut toward zero and negated, and is not scaled by density. For
            // example, 3.7 becomes 3, then -3, which gives a lateral speed of -3 * 4 * 1 = -12 px
            // per frame. Readings between -1 and 1 give 0.
            int direction = (int) event.values[0];
            direction = -direction;
            if (!oncomingCollision.collided && !passingCollision.collided) {
                // Steering is blocked only while a collision countdown runs. onDraw zeroes
                // lateralSpeed on every frame of contact, so after the countdown each new reading
                // moves the car one more step.
                player.lateralSpeed = (direction * steerStep) * gearMultiplier;
            } else if ((oncomingCollision.collided || passingCollision.collided) &&
                    (oncomingCollisionTimer == 0) && (passingCollisionTimer == 0)) {
                player.lateralSpeed = (direction * steerStep) * gearMultiplier;
            }
        }
    }

    @Override
    public void onStart() {
        // Registers for accelerometer events at a requested 10 ms sampling period. Registration is
        // undone in onStop.
        if (accelerometer != null) {
            // Sampling period in microseconds
            sensorManager.registerListener(this, accelerometer, 10000);
        }
        // The superclass call comes after the sensor registration here.
        super.onStart();
    }

    @Override
    public void onStop() {
        // A running game is paused first, so the tick loop stops. The scene also freezes, because
        // the game screen is hidden.
        if (currentScreen == R.id.screen_game) {
            running = false;
            showScreen(R.id.screen_pause);
        }

        // The partial score of a game cut short can become the high score before it is saved.
        if (score > highScore) {
            highScore = score;
        }

        // The state is written every time the activity leaves the foreground, so the file stays
        // current even if the process ends.
        saveState();

        // This undoes keepScreenOn, so the screen can turn off while the game is not in front.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Unregistering stops accelerometer events until onStart registers them again.
        sensorManager.unregisterListener(this);
        super.onStop();
    }

    /**
     * Take the output int and logically translate it into 3 digits.
     *
     * @return String
     */
    public String formatThreeDigits(int number) {
        // Negative values are written as 0 and values above 999 as 999, to fit the fixed-width
        // reader in onCreate. The rest are zero-padded, so 7 becomes "007" and 42 becomes "042".
        String value = "" + (Math.min(Math.max(number, 0), 999));
        // A value already three digits long is left as it is.
        if (value.length() == 1) {
            value = "00" + value;
        } else if (value.length() == 2) {
            value = "0" + value;
        }
        return value;
    }

    public final void handleViewIntent(Intent intent) {

        // Only ACTION_VIEW intents that carry data open a fixed store page for this package. The
        // incoming URI itself is not read.
        String action = intent.getAction();
        Uri intentUri = intent.getData();

        if (Intent.ACTION_VIEW.equals(action)) {
            if (intentUri != null) {
                // Code to handle external links.
                Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.calnera.roadadventure"));
                startActivity(storeIntent);
            }
        }
    }

    public void keepScreenOn() {
        // The flag is set when a game starts or resumes, and cleared only in onStop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Class to render the game view
     */
    public class GameView extends View {
        /**
         * The scene is drawn from the public fields of the outer activity and the models. This
         * view keeps no state of its own.
         */
        public GameView(Context context) {
            super(context);
            // The view takes focus, in touch mode too, so the D-pad key events reach it.
            setFocusableInTouchMode(true);
            requestFocus();
        }

        /**
         * Each frame moves the dashes, distance, buildings and traffic by road.speed. It then
         * rebuilds the rects, tests for collisions and draws. Movement is per frame, not per unit
         * of time, so the pace follows the frame rate.
         */
        @Override
        public void onDraw(Canvas g) {
            //Road dividers
            for (int n = 0; n < road.activity.visibleSegments; n++) {
                // The dashes wrap around. Below screenHeight + 100 dp a dash jumps to -50 dp, and
                // above -50 dp it jumps to the bottom. On a 1920 px screen at density 2, any value
                // over 2120 becomes -100, and any value under -100 becomes 2120.
                if (road.segmentY[n] > (road.activity.screenHeight) + (int) (100 * road.activity.density + .5f)) {
                    road.segmentY[n] = -(int) (50 * road.activity.density + .5f);
                }
                if (road.segmentY[n] < -(int) (50 * road.activity.density + .5f)) {
                    road.segmentY[n] = (road.activity.screenHeight + (int) (100 * road.activity.density + .5f));
                }

                // The wrap is checked before the move, so a dash can sit one step past a limit for
                // a single frame.
                road.segmentY[n] += road.speed;

                road.segmentRects[n] = new Rect(
                        road.activity.screenWidth / 2 - (int) (5 * road.activity.density + .5f),
                        (road.segmentY[n]) - (int) (50 * road.activity.density + .5f),
                        road.activity.screenWidth / 2 + (int) (5 * road.activity.density + .5f),
                        road.segmentY[n]);
            }

            //Distance
            road.distance += road.speed;

            //Buildings: change the vertical positions
            for (int n = 0; n < 300; n++) {
                // Only entries within one screen height of the middle get rects. On a 1920 px
                // screen that is y between -960 and 2880. Types 1 and 3 stand 150 to 350 dp left
                // of the centre, and all other types stand 150 to 350 dp right of it. Each is 200
                // dp tall with its bottom at y.
                buildings.yPositions[n] += buildings.activity.road.speed;
                if ((buildings.yPositions[n] > (buildings.activity.screenHeight / 2 - buildings.activity.screenHeight))
                        && (buildings.yPositions[n] < (buildings.activity.screenHeight / 2 + buildings.activity.screenHeight))) {
                    if (buildings.buildingTypes[n] == 0) {
                        buildings.building0Rects[n] = new Rect(
                                (buildings.activity.screenWidth / 2) +
                                        (int) (150 * buildings.activity.density + .5f),
                                buildings.yPositions[n] -
                                        (int) (200 * buildings.activity.density + .5f),
                                (buildings.activity.screenWidth / 2) +
                                        (int) (350 * buildings.activity.density + .5f),
                                buildings.yPositions[n]);
                    } else if (buildings.buildingTypes[n] == 1) {
                        buildings.building1Rects[n] = new Rect(
                                (buildings.activity.screenWidth / 2) -
                                        (int) (350 * buildings.activity.density + .5f),
                                buildings.yPositions[n] -
                                        (int) (200 * buildings.activity.density + .5f),
                                (buildings.activity.screenWidth / 2) -
                                        (int) (150 * buildings.activity.density + .5f),
                                buildings.yPositions[n]);
                    } else if (buildings.buildingTypes[n] == 2) {
                        buildings.building2Rects[n] = new Rect(
                                (buildings.activity.screenWidth / 2) +
                                        (int) (150 * buildings.activity.density + .5f),
                                buildings.yPositions[n] -
                                        (int) (200 * buildings.activity.density + .5f),
                                (buildings.activity.screenWidth / 2) +
                                        (int) (350 * buildings.activity.density + .5f),
                                buildings.yPositions[n]);
                    } else if (buildings.buildingTypes[n] == 3) {
                        buildings.building3Rects[n] = new Rect(
                                (buildings.activity.screenWidth / 2) -
                                        (int) (350 * buildings.activity.density + .5f),
                                buildings.yPositions[n] -
                                        (int) (200 * buildings.activity.density + .5f),
                                (buildings.activity.screenWidth / 2) -
                                        (int) (150 * buildings.activity.density + .5f),
                                buildings.yPositions[n]);
                    } else {
                        buildings.building4Rects[n] = new Rect(
                                (buildings.activity.screenWidth / 2) +
                                        (int) (150 * buildings.activity.density + .5f),
                                buildings.yPositions[n] -
                                        (int) (200 * buildings.activity.density + .5f),
                                (buildings.activity.screenWidth / 2) +
                                        (int) (350 * buildings.activity.density + .5f),
                                buildings.yPositions[n]);
                    }
                }
            }

            //Animation of oncoming vehicles
            //Change the vertical positions
            for (int n = 0; n < 600; n++) {
                //Move the vehicle towards the player
                if (!oncomingTraffic.activity.oncomingCollision.collided) {
                    // Oncoming vehicles move down by 4 dp plus the road speed on each frame, and
                    // all of them freeze while any oncoming collision lasts. At density 2 and a
                    // speed of 20, that is 9 + 20 = 29 px per frame.
                    oncomingTraffic.yPositions[n] +=
                            (int) (4 * oncomingTraffic.activity.density + .5f) +
                                    oncomingTraffic.activity.road.speed;
                }
                // Oncoming rects hang upward from y, 50 dp wide. A bus or truck is 150 dp long, a
                // car or tractor 100 dp, and a trailer 200 dp.
                if ((oncomingTraffic.yPositions[n] > (oncomingTraffic.activity.screenHeight / 2 - oncomingTraffic.activity.screenHeight))
                        && (oncomingTraffic.yPositions[n] < (oncomingTraffic.activity.screenHeight / 2 + oncomingTraffic.activity.screenHeight))) {
                    if (oncomingTraffic.vehicleTypes[n] == 0) {
                        oncomingTraffic.busRects[n] = new Rect(
                                oncomingTraffic.xPositions[n],
                                oncomingTraffic.yPositions[n] -
                                        (int) (150 * oncomingTraffic.activity.density + .5f),
                                oncomingTraffic.xPositions[n] +
                                        (int) (50 * oncomingTraffic.activity.density + .5f),
                                oncomingTraffic.yPositions[n]);
                    } else if (oncomingTraffic.vehicleTypes[n] == 1) {
                        oncomingTraffic.carRects[n] = new Rect(
                                oncomingTraffic.xPositions[n],
                                oncomingTraffic.yPositions[n] -
                                        (int) (100 * oncomingTraffic.activity.density + .5f),
                                oncomingTraffic.xPositions[n] +
                                        (int) (50 * oncomingTraffic.activity.density + .5f),
                                oncomingTraffic.yPositions[n]);
                    } else if (oncomingTraffic.vehicleTypes[n] == 2) {
                        oncomingTraffic.tractorRects[n] = new Rect(
                                oncomingTraffic.xPositions[n],
                                oncomingTraffic.yPositions[n] -
                                        (int) (100 * oncomingTraffic.activity.density + .5f),
                                oncomingTraffic.xPositions[n] +
                                        (int) (50 * oncomingTraffic.activity.density + .5f),
                                oncomingTraffic.yPositions[n]);
                    } else if (oncomingTraffic.vehicleTypes[n] == 3) {
                        oncomingTraffic.trailerRects[n] = new Rect(
                                oncomingTraffic.xPositions[n],
                                oncomingTraffic.yPositions[n] -
                                        (int) (200 * oncomingTraffic.activity.density + .5f),
                                oncomingTraffic.xPositions[n] +
                                        (int) (50 * oncomingTraffic.activity.density + .5f),
                                oncomingTraffic.yPositions[n]);
                    } else {
                        oncomingTraffic.truckRects[n] = new Rect(
                                oncomingTraffic.xPositions[n],
                                oncomingTraffic.yPositions[n] -
                                        (int) (150 * oncomingTraffic.activity.density + .5f),
                                oncomingTraffic.xPositions[n] +
                                        (int) (50 * oncomingTraffic.activity.density + .5f),
                                oncomingTraffic.yPositions[n]);
                    }
                }
            }

            //Animation of passing vehicles
            //Change the vertical positions
            for (int n = 0; n < 600; n++) {
                //Move the vehicle relative to the road
                if (!passingTraffic.activity.passingCollision.collided) {
                    // The guard reads entry 0, which the first pass of this loop has already
                    // moved. All 600 vehicles therefore move or stop together, and they stop once
                    // road.distance plus that y reaches -2 * screenHeight.
                    if ((passingTraffic.activity.road.distance + passingTraffic.yPositions[0]) >
                            (-2 * passingTraffic.activity.screenHeight)) {
                        // Subtracting (4 dp - speed) moves the vehicles up by 4 dp less the road
                        // speed. At density 2 and a speed of 20, y grows by 12 px, so a faster
                        // player sees passing traffic drift down the screen.
                        passingTraffic.yPositions[n] -=
                                (int) (4 * passingTraffic.activity.density + .5f) -
                                        passingTraffic.activity.road.speed;
                    }
                }
                // Passing rects hang downward from y, the opposite of oncoming rects, using the
                // same widths and lengths.
                if ((passingTraffic.yPositions[n] > (passingTraffic.activity.screenHeight / 2 - passingTraffic.activity.screenHeight))
                        && (passingTraffic.yPositions[n] < (passingTraffic.activity.screenHeight / 2 + passingTraffic.activity.screenHeight))) {
                    if (passingTraffic.vehicleTypes[n] == 0) {
                        passingTraffic.busRects[n] = new Rect(
                                passingTraffic.xPositions[n],
                                passingTraffic.yPositions[n],
                                passingTraffic.xPositions[n] +
                                        (int) (50 * passingTraffic.activity.density + .5f),
                                passingTraffic.yPositions[n] +
                                        (int) (150 * passingTraffic.activity.density + .5f));
                    } else if (passingTraffic.vehicleTypes[n] == 1) {
                        passingTraffic.carRects[n] = new Rect(
                                passingTraffic.xPositions[n],
                                passingTraffic.yPositions[n],
                                passingTraffic.xPositions[n] +
                                        (int) (50 * passingTraffic.activity.density + .5f),
                                passingTraffic.yPositions[n] +
                                        (int) (100 * passingTraffic.activity.density + .5f));
                    } else if (passingTraffic.vehicleTypes[n] == 2) {
                        passingTraffic.tractorRects[n] = new Rect(
                                passingTraffic.xPositions[n],
                                passingTraffic.yPositions[n],
                                passingTraffic.xPositions[n] +
                                        (int) (50 * passingTraffic.activity.density + .5f),
                                passingTraffic.yPositions[n] +
                                        (int) (100 * passingTraffic.activity.density + .5f));
                    } else if (passingTraffic.vehicleTypes[n] == 3) {
                        passingTraffic.trailerRects[n] = new Rect(
                                passingTraffic.xPositions[n],
                                passingTraffic.yPositions[n],
                                passingTraffic.xPositions[n] +
                                        (int) (50 * passingTraffic.activity.density + .5f),
                                passingTraffic.yPositions[n] +
                                        (int) (200 * passingTraffic.activity.density + .5f));
                    } else {
                        passingTraffic.truckRects[n] = new Rect(
                                passingTraffic.xPositions[n],
                                passingTraffic.yPositions[n],
                                passingTraffic.xPositions[n] +
                                        (int) (50 * passingTraffic.activity.density + .5f),
                                passingTraffic.yPositions[n] +
                                        (int) (150 * passingTraffic.activity.density + .5f));
                    }
                }
            }

            //Player horizontal position
            int playerX = player.x + player.lateralSpeed;
            // The move is applied only when the new x stays strictly inside the road limits.
            // Otherwise x keeps its old value. On a 1080 px screen at density 2, x must lie
            // between 300 and 680, so the 100 px car reaches at most 780.
            if ((playerX > player.activity.screenWidth / 2 -
                    (int) (120 * player.activity.density + .5f)) &&
                    (playerX < player.activity.screenWidth / 2 +
                            (int) (70 * player.activity.density + .5f))) {
                player.x = playerX;
            }

            //Player rectangle
            player.rect = new Rect(
                    player.x, player.activity.screenHeight / 2,
                    player.x + (int) (50 * player.activity.density + .5f),
                    player.activity.screenHeight / 2 +
                            (int) (100 * player.activity.density + .5f));

            //Oncoming collision
            //Collision detection between player and traffic
            oncomingCollision.collided = false;
            // The flag is cleared, then set again by the first in-band vehicle whose rect meets
            // the player's rect, which is 50 by 100 dp with its top at mid-screen. The loop stops
            // at the first hit.
            for (int n = 0; n < 600; n++) {
                if ((oncomingCollision.activity.oncomingTraffic.yPositions[n] >
                        (oncomingCollision.activity.screenHeight / 2 - oncomingCollision.activity.screenHeight))
                        &&
                        (oncomingCollision.activity.oncomingTraffic.yPositions[n]
                                < (oncomingCollision.activity.screenHeight / 2 + oncomingCollision.activity.screenHeight))) {
                    switch (oncomingTraffic.vehicleTypes[n]) {
                        case 0:
                            // setIntersect returns whether the two rects overlap, and stores their
                            // overlap in intersection.
                            if (oncomingCollision.intersection.setIntersect(
                                    oncomingCollision.activity.player.rect,
                                    oncomingTraffic.busRects[n])) {
                                oncomingCollision.collided = true;
                            }
                            break;
                        case 1:
                            if (oncomingCollision.intersection.setIntersect(
                                    oncomingCollision.activity.player.rect,
                                    oncomingTraffic.carRects[n])) {
                                oncomingCollision.collided = true;
                            }
                            break;
                        case 2:
                            if (oncomingCollision.intersection.setIntersect(
                                    oncomingCollision.activity.player.rect,
                                    oncomingTraffic.tractorRects[n])) {
                                oncomingCollision.collided = true;
                            }
                            break;
                        case 3:
                            if (oncomingCollision.intersection.setIntersect(
                                    oncomingCollision.activity.player.rect,
                                    oncomingTraffic.trailerRects[n])) {
                                oncomingCollision.collided = true;
                            }
                            break;
                        case 4:
                            if (oncomingCollision.intersection.setIntersect(
                                    oncomingCollision.activity.player.rect,
                                    oncomingTraffic.truckRects[n])) {
                                oncomingCollision.collided = true;
                            }
                            break;
                        // Any type outside 0 to 4 is only logged here, and no collision is tested
                        // for it.
                        default:
                            Log.d("RoadAdventure",
                                    "No vehicle setup?.., wrong switch statement input");
                    }
                }
                if (oncomingCollision.collided) break;
            }

            // wasColliding turns a long overlap into a single event. The timer and the sound start
            // only on the frame contact begins, while speed and steering are zeroed on every frame
            // of contact.
            if (oncomingCollision.collided) {
                if (!oncomingCollision.wasColliding) {
                    oncomingCollision.activity.oncomingCollisionTimer = 10;
                    oncomingCollision.activity.soundPlayer.startCollision();
                }
                oncomingCollision.wasColliding = true;
                // lateralSpeed is zeroed after this frame's move, so the car moves again only when
                // input sets a new speed.
                oncomingCollision.activity.player.lateralSpeed = 0;
                oncomingCollision.activity.road.speed = 0;
            } else {
                oncomingCollision.wasColliding = false;
            }

            //Passing collision
            //Collision detection between player and traffic
            passingCollision.collided = false;
            // This runs the same test as the oncoming loop, against the passing vehicles, with its
            // own flag and wasColliding.
            for (int n = 0; n < 600; n++) {
                if ((passingCollision.activity.passingTraffic.yPositions[n] >
                        (passingCollision.activity.screenHeight / 2 -
                                passingCollision.activity.screenHeight)) &&
                        (passingCollision.activity.passingTraffic.yPositions[n] <
                                (passingCollision.activity.screenHeight / 2 +
                                        passingCollision.activity.screenHeight))) {
                    switch (passingTraffic.vehicleTypes[n]) {
                        case 0:
                            if (passingCollision.intersection.setIntersect(
                                    passingCollision.activity.player.rect,
                                    passingTraffic.busRects[n])) {
                                passingCollision.collided = true;
                            }
                            break;
                        case 1:
                            if (passingCollision.intersection.setIntersect(
                                    passingCollision.activity.player.rect,
                                    passingTraffic.carRects[n])) {
                                passingCollision.collided = true;
                            }
                            break;
                        case 2:
                            if (passingCollision.intersection.setIntersect(
                                    passingCollision.activity.player.rect,
                                    passingTraffic.tractorRects[n])) {
                                passingCollision.collided = true;
                            }
                            break;
                        case 3:
                            if (passingCollision.intersection.setIntersect(
                                    passingCollision.activity.player.rect,
                                    passingTraffic.trailerRects[n])) {
                                passingCollision.collided = true;
                            }
                            break;
                        case 4:
                            if (passingCollision.intersection.setIntersect(
                                    passingCollision.activity.player.rect,
                                    passingTraffic.truckRects[n])) {
                                passingCollision.collided = true;
                            }
                            break;
                        default:
                            Log.d("RoadAdventure",
                                    "No vehicle setup?.., wrong switch statement input");
                    }
                }
                if (passingCollision.collided) break;
            }

            // The passing collision uses the same edge detection as the oncoming one, with
            // passingCollisionTimer as its countdown.
            if (passingCollision.collided) {
                if (!passingCollision.wasColliding) {
                    passingCollision.activity.passingCollisionTimer = 10;
                    passingCollision.activity.soundPlayer.startCollision();
                }
                passingCollision.wasColliding = true;
                passingCollision.activity.player.lateralSpeed = 0;
                passingCollision.activity.road.speed = 0;
            } else {
                passingCollision.wasColliding = false;
            }

            //Draw road
            for (int n = 0; n < road.activity.visibleSegments; n++) {
                //Road dividers
                road.activity.roadDividerDrawable.setBounds(road.segmentRects[n]);
                // Each dash is drawn at the rect built earlier in this frame. The draw order sets
                // the layering: dashes, road lines and verges, buildings, traffic, the player, the
                // text, then the HUD on top.
                road.activity.roadDividerDrawable.draw(g);
            }

            //Draw buildings, verges and lines
            g.drawRect(buildings.leftLine, buildings.lineColor);
            // leftLine, rightLine and the two verges are rects held by buildings, and lineColor
            // and vergeColor are the Paints used to fill them.
            g.drawRect(buildings.rightLine, buildings.lineColor);
            g.drawRect(buildings.leftVerge, buildings.vergeColor);
            g.drawRect(buildings.rightVerge, buildings.vergeColor);

            // The band test matches the one used in the update loop above, so every building drawn
            // has a rect rebuilt this frame.
            for (int n = 0; n < 300; n++) {
                if ((buildings.yPositions[n] > (buildings.activity.screenHeight / 2 - buildings.activity.screenHeight))
                        && (buildings.yPositions[n] < (buildings.activity.screenHeight / 2 + buildings.activity.screenHeight))) {
                    if (buildings.buildingTypes[n] == 0) {
                        buildings.activity.building0Drawable.setBounds(buildings.building0Rects[n]);
                        buildings.activity.building0Drawable.draw(g);
                    } else if (buildings.buildingTypes[n] == 1) {
                        buildings.activity.building1Drawable.setBounds(buildings.building1Rects[n]);
                        buildings.activity.building1Drawable.draw(g);
                    } else if (buildings.buildingTypes[n] == 2) {
                        buildings.activity.building2Drawable.setBounds(buildings.building2Rects[n]);
                        buildings.activity.building2Drawable.draw(g);
                    } else if (buildings.buildingTypes[n] == 3) {
                        buildings.activity.building3Drawable.setBounds(buildings.building3Rects[n]);
                        buildings.activity.building3Drawable.draw(g);
                    } else {
                        buildings.activity.building4Drawable.setBounds(buildings.building4Rects[n]);
                        buildings.activity.building4Drawable.draw(g);
                    }
                }
            }

            //Draw oncoming traffic
            for (int n = 0; n < 600; n++) {
                // This uses the same band test as the oncoming update, so each drawn vehicle uses
                // a rect rebuilt this frame.
                if ((oncomingTraffic.yPositions[n] > (oncomingTraffic.activity.screenHeight / 2 - oncomingTraffic.activity.screenHeight))
                        && (oncomingTraffic.yPositions[n] < (oncomingTraffic.activity.screenHeight / 2 + oncomingTraffic.activity.screenHeight))) {
                    if (oncomingTraffic.vehicleTypes[n] == 0) {
                        // During an oncoming collision the stop image is laid over every visible
                        // oncoming vehicle, not only the one that was hit.
                        if (oncomingTraffic.activity.oncomingCollision.collided) {
                            oncomingTraffic.activity.oncomingBusDrawable.setBounds(oncomingTraffic.busRects[n]);
                            oncomingTraffic.activity.oncomingBusDrawable.draw(g);
                            oncomingTraffic.activity.stopOncomingBusDrawable.setBounds(oncomingTraffic.busRects[n]);
                            oncomingTraffic.activity.stopOncomingBusDrawable.draw(g);
                        } else {
                            oncomingTraffic.activity.oncomingBusDrawable.setBounds(oncomingTraffic.busRects[n]);
                            oncomingTraffic.activity.oncomingBusDrawable.draw(g);
                        }
                    } else if (oncomingTraffic.vehicleTypes[n] == 1) {
                        if (oncomingTraffic.activity.oncomingCollision.collided) {
                            oncomingTraffic.activity.oncomingCarDrawable.setBounds(oncomingTraffic.carRects[n]);
                            oncomingTraffic.activity.oncomingCarDrawable.draw(g);
                            oncomingTraffic.activity.stopOncomingCarDrawable.setBounds(oncomingTraffic.carRects[n]);
                            oncomingTraffic.activity.stopOncomingCarDrawable.draw(g);
                        } else {
                            oncomingTraffic.activity.oncomingCarDrawable.setBounds(oncomingTraffic.carRects[n]);
                            oncomingTraffic.activity.oncomingCarDrawable.draw(g);
                        }
                    } else if (oncomingTraffic.vehicleTypes[n] == 2) {
                        if (oncomingTraffic.activity.oncomingCollision.collided) {
                            oncomingTraffic.activity.oncomingTractorDrawable.setBounds(oncomingTraffic.tractorRects[n]);
                            oncomingTraffic.activity.oncomingTractorDrawable.draw(g);
                            oncomingTraffic.activity.stopOncomingTractorDrawable.setBounds(oncomingTraffic.tractorRects[n]);
                            oncomingTraffic.activity.stopOncomingTractorDrawable.draw(g);
                        } else {
                            oncomingTraffic.activity.oncomingTractorDrawable.setBounds(oncomingTraffic.tractorRects[n]);
                            oncomingTraffic.activity.oncomingTractorDrawable.draw(g);
                        }
                    } else if (oncomingTraffic.vehicleTypes[n] == 3) {
                        if (oncomingTraffic.activity.oncomingCollision.collided) {
                            oncomingTraffic.activity.oncomingTrailerDrawable.setBounds(oncomingTraffic.trailerRects[n]);
                            oncomingTraffic.activity.oncomingTrailerDrawable.draw(g);
                            oncomingTraffic.activity.stopOncomingTrailerDrawable.setBounds(oncomingTraffic.trailerRects[n]);
                            oncomingTraffic.activity.stopOncomingTrailerDrawable.draw(g);
                        } else {
                            oncomingTraffic.activity.oncomingTrailerDrawable.setBounds(oncomingTraffic.trailerRects[n]);
                            oncomingTraffic.activity.oncomingTrailerDrawable.draw(g);
                        }
                    } else {
                        if (oncomingTraffic.activity.oncomingCollision.collided) {
                            oncomingTraffic.activity.oncomingTruckDrawable.setBounds(oncomingTraffic.truckRects[n]);
                            oncomingTraffic.activity.oncomingTruckDrawable.draw(g);
                            oncomingTraffic.activity.stopOncomingTruckDrawable.setBounds(oncomingTraffic.truckRects[n]);
                            oncomingTraffic.activity.stopOncomingTruckDrawable.draw(g);
                        } else {
                            oncomingTraffic.activity.oncomingTruckDrawable.setBounds(oncomingTraffic.truckRects[n]);
                            oncomingTraffic.activity.oncomingTruckDrawable.draw(g);
                        }
                    }
                }
            }

            //Draw passing traffic
            passingTraffic.draw(g);

            //Draw player's car
            if (player.activity.gearMultiplier == 2) {
                // The player's car is drawn after all traffic, so it appears on top of any vehicle
                // it overlaps.
                player.activity.sportCarDrawable.setBounds(player.rect);
                player.activity.sportCarDrawable.draw(g);
            } else {
                player.activity.carDrawable.setBounds(player.rect);
                player.activity.carDrawable.draw(g);
            }

            //Write time left
            g.drawText(Integer.toString(timeLeft), (10 * density), (30 * density), textPaint);

            //Write score
            g.drawText(Integer.toString(score), (screenWidth - (int) (60 * density + .5f)),
                    (30 * density), scorePaint);

            //Write countdowns
            if (oncomingCollision.collided && (oncomingCollisionTimer > 0)) {
                // Only one countdown is shown, and the oncoming one wins when both flags are set.
                // It is drawn just below the middle of the screen, near the car.
                g.drawText(Integer.toString(oncomingCollisionTimer), (player.x + (15 * density)),
                        screenHeight / 2 + (60 * density), overlayPaint);
            } else if (passingCollision.collided && (passingCollisionTimer > 0)) {
                g.drawText(Integer.toString(passingCollisionTimer), (player.x + (15 * density)),
                        screenHeight / 2 + (60 * density), overlayPaint);
            }
            // Shown while the car is still touching but both countdowns have ended, the moment
            // steering is allowed again.
            if ((oncomingCollision.collided || passingCollision.collided) &&
                    (oncomingCollisionTimer == 0) && (passingCollisionTimer == 0)) {
                g.drawText(getString(R.string.collision_go), (player.x + (5 * density)),
                        screenHeight / 2 + (60 * density), overlayPaint);
            }

            //Draw hud
            if (!sensorSteering) {
                // The steer icons are hidden in sensor mode. The brake and throttle icons are
                // always drawn in their current areas.
                moveLeftDrawable.setBounds(steerLeftArea);
                moveLeftDrawable.draw(g);

                moveRightDrawable.setBounds(steerRightArea);
                moveRightDrawable.draw(g);
            }
            moveBackDrawable.setBounds(brakeArea);
            moveBackDrawable.draw(g);

            moveForwardDrawable.setBounds(throttleArea);
            moveForwardDrawable.draw(g);

            // The 20 ms pause runs on the UI thread between frames.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Do nothing
            }

            // invalidate asks for the next onDraw, so frames follow one another for as long as the
            // view is shown. A GONE game screen stops the chain, and the next showScreen of the
            // game screen starts it again.
            invalidate();
        }

        /**
         * Key presses set speeds that onDraw applies on every frame. Holding a key repeats
         * onKeyDown, so the road speed keeps stepping up or down until it reaches its limit.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!oncomingCollision.collided && !passingCollision.collided) {
                        // The key steering step is density-scaled, unlike sensor steering. With
                        // density 2 and the standard car it is (int) (4 * 1 * 2 + .5f) = 8 px per
                        // frame.
                        player.lateralSpeed = -((int) (steerStep * gearMultiplier * density + .5f));
                    }
                    if ((oncomingCollision.collided || passingCollision.collided) &&
                            (oncomingCollisionTimer == 0) && (passingCollisionTimer == 0)) {
                        player.lateralSpeed = -((int) (steerStep * gearMultiplier * density + .5f));
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (!oncomingCollision.collided && !passingCollision.collided) {
                        player.lateralSpeed = (int) (steerStep * gearMultiplier * density + .5f);
                    }
                    if ((oncomingCollision.collided || passingCollision.collided) &&
                            (oncomingCollisionTimer == 0) && (passingCollisionTimer == 0)) {
                        player.lateralSpeed = (int) (steerStep * gearMultiplier * density + .5f);
                    }
                    return true;
                // Throttle and brake are refused for the whole time the car touches another
                // vehicle, even after the countdowns end. onDraw holds the road speed at 0 during
                // contact.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (!oncomingCollision.collided && !passingCollision.collided) {
                        if (road.speed < ((int) (maxSpeed * gearMultiplier * density + .5f))) {
                            road.speed += (int) (speedStep * gearMultiplier * density + .5f);
                        }
                    }
                    return true;
                // Braking below zero drives in reverse, down to minus the same limit as forward,
                // which lowers road.distance.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!oncomingCollision.collided && !passingCollision.collided) {
                        if (road.speed > -((int) (maxSpeed * gearMultiplier * density + .5f))) {
                            road.speed -= (int) (speedStep * gearMultiplier * density + .5f);
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Releasing left or right stops sideways motion, while up and down keep the current road
         * speed.
         */
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    player.lateralSpeed = 0;
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Only a finger going down and coming up are acted on. Each tap in the brake or throttle
         * area is one speed step, and holding a finger there does not repeat it.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // In sensor mode the steer areas are not checked, so touches there do nothing.
                    if (!sensorSteering) {
                        if (!oncomingCollision.collided && !passingCollision.collided) {
                            if (steerLeftArea.contains((int) (event.getX() + .5f),
                                    (int) (event.getY() + .5f))) {
                                player.lateralSpeed = -((int) (steerStep * gearMultiplier * density + .5f));
                            }
                        }
                        if ((oncomingCollision.collided || passingCollision.collided) &&
                                (oncomingCollisionTimer == 0) && (passingCollisionTimer == 0)) {
                            if (steerLeftArea.contains((int) (event.getX() + .5f),
                                    (int) (event.getY() + .5f))) {
                                player.lateralSpeed = -((int) (steerStep * gearMultiplier * density + .5f));
                            }
                        }
                        if (!oncomingCollision.collided && !passingCollision.collided) {
                            if (steerRightArea.contains((int) (event.getX() + .5f),
                                    (int) (event.getY() + .5f))) {
                                player.lateralSpeed = (int) (steerStep * gearMultiplier * density + .5f);
                            }
                        }
                        if ((oncomingCollision.collided || passingCollision.collided) &&
                                (oncomingCollisionTimer == 0) && (passingCollisionTimer == 0)) {
                            if (steerRightArea.contains((int) (event.getX() + .5f),
                                    (int) (event.getY() + .5f))) {
                                player.lateralSpeed = (int) (steerStep * gearMultiplier * density + .5f);
                            }
                        }
                    }
                    // Brake and throttle taps follow the same limits and collision lock as the
                    // D-pad keys.
                    if (!oncomingCollision.collided && !passingCollision.collided) {
                        if (brakeArea.contains((int) (event.getX() + .5f),
                                (int) (event.getY() + .5f))) {
                            if (road.speed > -((int) (maxSpeed * gearMultiplier * density + .5f))) {
                                road.speed -= (int) (speedStep * gearMultiplier * density + .5f);
                            }
                        }
                    }
                    if (!oncomingCollision.collided && !passingCollision.collided) {
                        if (throttleArea.contains((int) (event.getX() + .5f),
                                (int) (event.getY() + .5f))) {
                            if (road.speed < ((int) (maxSpeed * gearMultiplier * density + .5f))) {
                                road.speed += (int) (speedStep * gearMultiplier * density + .5f);
                            }
                        }
                    }
                    break;
                // A steer tap stops only when the finger lifts inside a steer area. Lifting
                // elsewhere leaves lateralSpeed as it was.
                case MotionEvent.ACTION_UP:
                    if (!sensorSteering) {
                        if (steerLeftArea.contains((int) (event.getX() + .5f),
                                (int) (event.getY() + .5f)) ||
                                steerRightArea.contains((int) (event.getX() + .5f),
                                        (int) (event.getY() + .5f))) {
                            player.lateralSpeed = 0;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    break;
                default:
                    // Other actions, such as extra pointers going down, go to the default View
                    // handling, which may return false.
                    return super.onTouchEvent(event);
            }
            return true;
        }
    }

    /**
     * Builds the same fixed-width record that onCreate parses. For example, true, 123, 2 and 4
     * give "true123002004", which is then encoded with key 71.
     */
    public void saveState() {
        //Created a new line where the boolean will be as a string and the highscore will also be saved
        String save = "" + sensorSteering +
                //High score
                formatThreeDigits(highScore) +
                //Multiplier
                formatThreeDigits(gearMultiplier) +
                //Sport car time
                formatThreeDigits(sportCountdown);

        //Obfuscate the saved text
        save = xorText(save, 71);

        try {
            // MODE_PRIVATE replaces the whole file on each save. getBytes and the reader in
            // onCreate both use the platform default charset.
            FileOutputStream stream = openFileOutput("ralocal", Context.MODE_PRIVATE);

            //Save the information to the file
            stream.write(save.getBytes());
            stream.close();
        } catch (Exception e) {
            // A failed write is only printed. The game state in memory is kept.
            e.printStackTrace();
        }
    }

    /**
     * Show main screen and play pop up animation.
     */
    public void showMainScreen() {
        // Used after settings, the high score screen, the results screen and a reset, so the title
        // fades in again each time.
        showScreen(R.id.screen_main);
        mainTitleAnimator.start();
    }

    /**
     * Method call to change the screen
     */
    public void showScreen(int screenId) {
        // The shown screen requests focus, and GameView, which sits inside the game screen, then
        // receives the key events.
        for (int id : screenIds) {
            findViewById(id).setVisibility(screenId == id ? View.VISIBLE : View.GONE);
            // The shown screen takes focus, so on the game screen the D-pad keys reach GameView.
            if (screenId == id) findViewById(id).requestFocus();
        }
        // currentScreen is set after the visibility loop, so the back and onStop branches see the
        // new screen.
        currentScreen = screenId;
    }

    /**
     * Method call to check the currently selected radio buttons
     */
    public void restoreRadioSelection() {
        // Both radio pairs are set from the fields, so this must run after the saved record has
        // been loaded.
        if (sensorSteering) {
            RadioButton rb = findViewById(R.id.radio_buttons_plus_sensor);
            rb.setChecked(true);
        } else {
            RadioButton rb = findViewById(R.id.radio_buttons);
            rb.setChecked(true);
        }
        if (gearMultiplier == 2) {
            RadioButton rb1 = findViewById(R.id.radio_sport);
            rb1.setChecked(true);
        } else {
            RadioButton rb1 = findViewById(R.id.radio_standard);
            rb1.setChecked(true);
        }
    }
}
