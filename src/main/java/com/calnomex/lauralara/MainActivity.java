package com.calnomex.lauralara;

import android.app.Activity;
import android.os.Bundle;

/** Starts the game: GameView is the whole screen, and a pause of the Activity pauses and saves it. */
public class MainActivity extends Activity {
    private GameView game;

    @Override protected void onCreate(Bundle state) { super.onCreate(state); game = new GameView(this); setContentView(game); }
    /**
     * Pauses and saves the game before the Activity's own pause runs.
     */
    @Override protected void onPause() { game.pauseGame(); super.onPause(); }
}
