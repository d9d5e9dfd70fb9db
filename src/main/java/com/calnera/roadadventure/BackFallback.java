/*
 * Writes exactly one debug log line, tagged RoadAdventure, when back reaches a screen with no
 * handling of its own.
 */
package com.calnera.roadadventure;

import android.util.Log;

/**
 * What back does on a screen that onBackPressed does not know.
 */
public class BackFallback {
    public static void onUnknownScreen() {
        Log.d("RoadAdventure", "Back pressed on an unknown screen");
    }
}
